package com.evvinix.common.lib.bean.Mind;

import com.evvinix.common.lib.bean.Mind.Content.MindListBean;

/**
 * A popular test on the mind home page; the same row as a list entry.
 */
public class Populars extends MindListBean {
}
