// Stand-in for Umeng remote config (com.umeng.umsdk:abtest): fetch / activation callbacks.
package com.umeng.cconfig.listener;

public interface OnConfigStatusChangedListener {
    void onFetchComplete();

    void onActiveComplete();
}
