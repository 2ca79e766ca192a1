/*
 * Pairs a live category title with its list of LiveBean entries. setLives keeps the caller's list
 * object itself, so later changes to that list show through getLives.
 */
package com.fendario.dafc.live;

import java.util.List;

/**
 * 直播分类及其直播列表
 */
public class LiveMenuBean {
    private String title;
    private List<LiveBean> lives;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public List<LiveBean> getLives() {
        return lives;
    }

    public void setLives(List<LiveBean> lives) {
        this.lives = lives;
    }
}
