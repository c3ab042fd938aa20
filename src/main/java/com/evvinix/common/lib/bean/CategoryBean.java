/*
 * Holds one wallpaper category, with public fields and getters.
 */
package com.evvinix.common.lib.bean;

/**
 * Wallpaper category: the key sent as "category" and its tab title.
 */
public class CategoryBean {

    public String category;
    public String title;

    public String getCategory() {
        return category;
    }

    public String getTitle() {
        return title;
    }
}
