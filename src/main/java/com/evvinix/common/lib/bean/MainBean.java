/*
 * Holds one row of the home list; a single class serves every row kind.
 */
package com.evvinix.common.lib.bean;

import java.util.List;

/**
 * One row of the home list. itemType: 0 banner, 1 icon row, 2 title, 3 face grid.
 */
public class MainBean {

    /**
     * itemType says which of bannerBeans, iconsBeans, title or faceBeans the row uses.
     */
    public int itemType;
    public List<BannerBean> bannerBeans;
    public List<IconsBean> iconsBeans;
    public String title;
    public List<FaceBean> faceBeans;

    public int getItemType() {
        return itemType;
    }

    public List<BannerBean> getBannerBeans() {
        return bannerBeans;
    }

    public List<IconsBean> getIconsBeans() {
        return iconsBeans;
    }

    public String getTitle() {
        return title;
    }

    public List<FaceBean> getFaceBeans() {
        return faceBeans;
    }
}
