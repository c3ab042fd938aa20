/*
 * Holds one home icon, with public fields and getters.
 */
package com.evvinix.common.lib.bean;

/**
 * Home icon. type: 1 face, 2 tab switch (tabIndex), 3 mind tab, 4 ad.
 */
public class IconsBean {

    public String id;
    public String title;
    public String imgUrl;
    public int type;
    /**
     * Read for type 2, per the class note; it is an int, so it is 0 when never set.
     */
    public int tabIndex;
    public FaceBean face;
    public BannerAdBean ad;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public int getType() {
        return type;
    }

    public int getTabIndex() {
        return tabIndex;
    }

    public FaceBean getFace() {
        return face;
    }

    public BannerAdBean getAd() {
        return ad;
    }
}
