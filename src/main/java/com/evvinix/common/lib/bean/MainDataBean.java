/*
 * Holds the home reply; code and data are read through getters, and msg only as a field.
 */
package com.evvinix.common.lib.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * Reply of the home endpoint: banners, icons and the face grid ("cameras") under its title.
 */
public class MainDataBean {

    public int code;
    public String msg;
    public DataBean data;

    public int getCode() {
        return code;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        public List<BannerBean> banners;
        public List<IconsBean> icons;
        public String title;
        /**
         * Declared as ArrayList rather than List, unlike the other lists.
         */
        public ArrayList<FaceBean> cameras;
    }
}
