/*
 * Holds the ad target of a banner or icon, with public fields and read-only getters.
 */
package com.evvinix.common.lib.bean;

/**
 * Ad behind a banner or icon: its title and deep link.
 */
public class BannerAdBean {

    public String title;
    public String dplnk;

    public String getTitle() {
        return title;
    }

    public String getDplnk() {
        return dplnk;
    }
}
