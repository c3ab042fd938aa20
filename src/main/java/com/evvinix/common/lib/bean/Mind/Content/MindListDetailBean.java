/*
 * Holds a reply whose data.list is the tests of one list; code is read through a getter.
 */
package com.evvinix.common.lib.bean.Mind.Content;

import java.util.List;

/**
 * Reply of the mind-test list endpoints (category, popular, more).
 */
public class MindListDetailBean {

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
        public List<MindListBean> list;
    }
}
