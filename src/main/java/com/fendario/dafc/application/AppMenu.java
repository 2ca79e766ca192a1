/*
 * Holds the data for one menu view as a mutable bean: menu items, a title, two free-text strings
 * and test beans, each read and replaced through a getter and setter with no checks.
 */
package com.fendario.dafc.application;

import com.fendario.dafc.hippo.sdk.data.TestBean;

import java.util.List;

public class AppMenu {
    /**
     * Starts null until set; the setter keeps the caller's own list, so later edits to that list
     * show through the getter.
     */
    private List<AppMenuItem> appMenuItemList;
    private String title;
    private String practicePost;
    private String result;
    /**
     * Same as above: stored and returned as given, null included.
     */
    private List<TestBean> testBeanList;

    public List<AppMenuItem> getAppMenuItemList() {
        return appMenuItemList;
    }

    public void setAppMenuItemList(List<AppMenuItem> appMenuItemList) {
        this.appMenuItemList = appMenuItemList;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getPracticePost() {
        return practicePost;
    }

    public void setPracticePost(String practicePost) {
        this.practicePost = practicePost;
    }

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public List<TestBean> getTestBeanList() {
        return testBeanList;
    }

    public void setTestBeanList(List<TestBean> testBeanList) {
        this.testBeanList = testBeanList;
    }
}
