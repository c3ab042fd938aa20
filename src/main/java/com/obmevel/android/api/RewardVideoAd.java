/*
 * Contract: load, which may throw, show, and a query for the reward.
 */
package com.obmevel.android.api;

/**
 * Rewarded video ad; getRewarded tells whether the user earned the reward.
 */
public interface RewardVideoAd extends IAd {

    void load() throws Exception;

    void show();

    boolean getRewarded();
}
