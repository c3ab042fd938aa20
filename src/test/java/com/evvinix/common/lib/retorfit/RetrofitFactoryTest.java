/*
 * Runs RetrofitFactory against a local ContentServer started on a free port before each test.
 * magic.api.base points at that server, and the factory singleton is cleared so it is built again
 * from the property. The test fetches picture and video templates by face id and category. Through
 * ids, it checks that only matching templates come back, in server order, and that their URLs
 * start with the server's base URL. tearDown stops the server and clears both the property and the
 * singleton.
 */
package com.evvinix.common.lib.retorfit;

import static org.junit.Assert.assertEquals;

import com.evvinix.common.lib.bean.BaseBean;
import com.evvinix.common.lib.bean.TemplateBean;

import example.app.api.ContentServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RetrofitFactoryTest {

    public ContentServer server = new ContentServer();

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system choose a free port; baseUrl then reports the actual address.
        server.start(0);
        System.setProperty("magic.api.base", server.baseUrl());
        RetrofitFactory.instance = null;
    }

    @After
    public void tearDown() {
        server.stop();
        System.clearProperty("magic.api.base");
        RetrofitFactory.instance = null;
    }

    /**
     * Formats each template as id@faceId/category, so one string comparison checks the ids, face
     * ids and categories together.
     */
    public static List<String> ids(BaseBean<TemplateBean> bean) {
        List<String> ids = new ArrayList<>();
        for (TemplateBean template : bean.getDataBean().list) {
            ids.add(template.getId() + "@" + template.getFaceId() + "/" + template.getCategory());
        }
        return ids;
    }

    @Test
    public void templatePicturesComeFilteredByFaceIdAndCategory() {
        RetrofitFactory factory = RetrofitFactory.getInstance();

        // blockingFirst waits for the first emitted item, so each request completes within the
        // test thread's call.
        BaseBean<TemplateBean> shortHair = factory.fetchTemplatePictures("change_hairstyle", "short").blockingFirst();
        BaseBean<TemplateBean> longHair = factory.fetchTemplatePictures("change_hairstyle", "long").blockingFirst();

        assertEquals(0, shortHair.getCode());
        assertEquals("[change_hairstyle_short_1@change_hairstyle/short, change_hairstyle_short_2@change_hairstyle/short]",
                ids(shortHair).toString());
        assertEquals("[change_hairstyle_long_1@change_hairstyle/long, change_hairstyle_long_2@change_hairstyle/long]",
                ids(longHair).toString());
        // The second long-hair template's URL is the server base plus its file path, so URLs
        // follow whichever server the property names.
        assertEquals(server.baseUrl() + "/files/picture/change_hairstyle_long_2_240x320.zip",
                longHair.getDataBean().list.get(1).getUrl());
        assertEquals("[video_funny_1@ai_change_face/funny, video_funny_2@ai_change_face/funny]",
                ids(factory.fetchTemplateVideos("ai_change_face", "funny").blockingFirst()).toString());
    }
}
