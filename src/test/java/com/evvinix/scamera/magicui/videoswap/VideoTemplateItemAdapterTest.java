/*
 * Checks that VideoTemplateItemAdapter binds each TemplateBean to a grid row. It attaches a list
 * of two templates to a Robolectric activity, lays it out, and reads the row views back by
 * position. The first template has download progress 0 and the second 40, so one run checks the
 * description text, the progress ring's value, and that the ring is hidden at zero.
 */
package com.evvinix.scamera.magicui.videoswap;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evvinix.common.lib.bean.TemplateBean;
import com.evvinix.scamera.R;
import com.king.view.circleprogressview.CircleProgressView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class VideoTemplateItemAdapterTest {

    /**
     * Builds a bean whose url is derived from the description, so the rows' data differ only by
     * description and progress.
     */
    public static TemplateBean template(String description, int progress) {
        TemplateBean bean = new TemplateBean();
        bean.setDescription(description);
        bean.setUrl("http://127.0.0.1/videos/" + description + ".zip");
        bean.setFaceId("ai_change_face");
        bean.setDwlProgress(progress);
        return bean;
    }

    @Test
    public void rowsAreBoundFromTheDataWithTheDownloadRingShownOnlyWhileDownloading() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new GridLayoutManager(activity, 2));
        VideoTemplateItemAdapter adapter = new VideoTemplateItemAdapter(
                Arrays.asList(template("sea", 0), template("city", 40)));
        list.setAdapter(adapter);
        activity.setContentView(list);
        // Runs the pending main-looper work, including the layout pass that creates the row views
        // read by findViewByPosition below.
        shadowOf(Looper.getMainLooper()).idle();

        View second = list.getLayoutManager().findViewByPosition(1);
        assertEquals("city", ((TextView) second.findViewById(R.id.tv_desc)).getText().toString());
        CircleProgressView ring = second.findViewById(R.id.cpv);
        assertEquals(View.VISIBLE, ring.getVisibility());
        assertEquals(40, ring.progress);
        assertEquals(View.GONE, list.getLayoutManager().findViewByPosition(0).findViewById(R.id.cpv).getVisibility());
    }
}
