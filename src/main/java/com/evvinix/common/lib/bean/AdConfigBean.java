/*
 * Carries the code, msg and data of the ad-config reply, where data maps string keys to integers.
 */
package com.evvinix.common.lib.bean;

import java.util.Map;

/**
 * Reply of the ad-config endpoint; data holds "ad_level".
 */
public class AdConfigBean {

    public int code;
    public String msg;
    public Map<String, Integer> data;

    public Map<String, Integer> getData() {
        return data;
    }
}
