/*
 * Generic envelope for list replies, where T is the element type of data.list.
 */
package com.evvinix.common.lib.bean;

import java.util.List;

/**
 * Reply of the list endpoints: {code, msg, data: {list: [...]}}. Code 0 means success.
 */
public class BaseBean<T> {

    public int code;
    public String msg;
    public DataBean<T> data;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    /**
     * Named getDataBean, although the field is called data.
     */
    public DataBean<T> getDataBean() {
        return data;
    }

    public static class DataBean<T> {
        public List<T> list;
    }
}
