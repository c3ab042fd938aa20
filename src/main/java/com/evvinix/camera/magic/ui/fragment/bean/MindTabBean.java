/*
 * Describes one row of the mind-test home list. Only itemType is set at construction. The list or
 * title field that the type uses is assigned afterwards, and the others stay null.
 */
package com.evvinix.camera.magic.ui.fragment.bean;

import com.evvinix.common.lib.bean.Mind.Categories;
import com.evvinix.common.lib.bean.Mind.Content.MindListBean;
import com.evvinix.common.lib.bean.Mind.Populars;
import com.evvinix.common.lib.bean.Mind.Recommends;

import java.util.List;

/**
 * One row of the mind-test home list. itemType: 0 banner, 1 category icons, 2/4/6 titles,
 * 3 popular list, 7 recommended list.
 */
public class MindTabBean {
    public int itemType;
    public List<Recommends> banners;
    public List<Categories> iconCategories;
    public List<Populars> populars;
    public String title;
    public List<MindListBean> qualities;

    public MindTabBean(int itemType) {
        this.itemType = itemType;
    }
}
