/*
 * Holds one template category; it has the same shape as CategoryBean but is a separate type.
 */
package com.evvinix.common.lib.bean;

/**
 * Template category: the key sent as "category" and its tab title.
 */
public class TempCategoryBean {

    public String category;
    public String title;

    public String getCategory() {
        return category;
    }

    public String getTitle() {
        return title;
    }
}
