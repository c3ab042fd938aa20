/*
 * Holds one mind-test row; Populars and Qualities extend it unchanged, so all three share these
 * fields.
 */
package com.evvinix.common.lib.bean.Mind.Content;

/**
 * One mind test in a list: its cover, name, title, player count and the page it opens.
 */
public class MindListBean {

    /**
     * testid and players are ints, so they are 0 when never set.
     */
    public int testid;
    public String name;
    public String title;
    public String title_img_url;
    public int players;
    public String home_url;

    public int getTestid() {
        return testid;
    }

    public String getName() {
        return name;
    }

    public String getTitle() {
        return title;
    }

    public String getTitle_img_url() {
        return title_img_url;
    }

    public int getPlayers() {
        return players;
    }

    public String getHome_url() {
        return home_url;
    }
}
