/*
 * Holds one mind-test category as shown on the mind home page, with public fields and getters.
 */
package com.evvinix.common.lib.bean.Mind;

/**
 * Mind-test category icon; id is sent as "category" to the category list.
 */
public class Categories {

    public String id;
    public String name;
    public String icon_url;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getIcon_url() {
        return icon_url;
    }
}
