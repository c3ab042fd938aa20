/*
 * Holds the mind home reply; the four lists in data feed the page's banner, icons and two test
 * lists.
 */
package com.evvinix.common.lib.bean.Mind;

import java.util.List;

/**
 * Reply of the mind home endpoint: banner, category icons, popular and recommended tests.
 */
public class MindHomeBean {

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
        /**
         * Recommends are banner pages, while populars and qualities use the shared list row
         * fields.
         */
        public List<Recommends> recommends;
        public List<Categories> categories;
        public List<Populars> populars;
        public List<Qualities> qualities;
    }
}
