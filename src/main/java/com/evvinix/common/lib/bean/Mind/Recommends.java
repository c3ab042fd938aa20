/*
 * Holds one mind home banner page; testid is an int, so it is 0 when never set.
 */
package com.evvinix.common.lib.bean.Mind;

/**
 * Banner page of the mind home: the test it opens and its image.
 */
public class Recommends {

    public int testid;
    public String title;
    public String img_url;
    public String home_url;

    public int getTestid() {
        return testid;
    }

    public String getTitle() {
        return title;
    }

    public String getImg_url() {
        return img_url;
    }

    public String getHome_url() {
        return home_url;
    }
}
