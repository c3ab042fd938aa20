package com.evvinix.camera.magic.ui.viewmodel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.evvinix.camera.magic.ContentTestBase;
import com.evvinix.common.lib.bean.MainBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CommonViewModelTest extends ContentTestBase {

    @Test
    public void theHomeFeedComesAsBannerIconsTitleAndTheCamerasGrid() throws Exception {
        CommonViewModel viewModel = new CommonViewModel();
        viewModel.loadMainData();
        await("home rows", () -> viewModel.mainData.getValue() != null);

        List<MainBean> rows = viewModel.mainData.getValue();
        assertEquals(4, rows.size());
        assertEquals(3, rows.get(0).getBannerBeans().size());
        assertEquals(4, rows.get(1).getIconsBeans().size());
        assertEquals("热门功能", rows.get(2).getTitle());
        // MainAdapter binds only the row titled "cameras" and keeps its faces as an ArrayList.
        assertEquals(3, rows.get(3).getItemType());
        assertEquals("cameras", rows.get(3).getTitle());
        assertTrue(rows.get(3).getFaceBeans() instanceof ArrayList);
        assertEquals(11, rows.get(3).getFaceBeans().size());
    }
}
