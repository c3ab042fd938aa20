/*
 * Holds one home banner page; every field is public and is also exposed by a getter.
 */
package com.evvinix.common.lib.bean;

/**
 * Home banner page. type: 1 face, 2 none, 3 web page, 4 ad.
 */
public class BannerBean {

    public String id;
    /**
     * The face and ad fields carry the payload for types 1 and 4, per the class note.
     */
    public int type;
    public String title;
    public String imgUrl;
    public String contentUrl;
    public FaceBean face;
    public BannerAdBean ad;

    public String getId() {
        return id;
    }

    public int getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public String getContentUrl() {
        return contentUrl;
    }

    public FaceBean getFace() {
        return face;
    }

    public BannerAdBean getAd() {
        return ad;
    }
}
