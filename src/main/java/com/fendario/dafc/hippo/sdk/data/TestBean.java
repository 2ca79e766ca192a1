/*
 * Holds one pre-job assessment test as three plain string properties: its key, its title and a
 * practice activity key. All three start null and are neither checked nor converted.
 */
package com.fendario.dafc.hippo.sdk.data;

/**
 * 岗前考核的测验
 */
public class TestBean {
    private String testKey;
    private String title;
    private String practiceActivityKey;

    public String getTestKey() {
        return testKey;
    }

    public void setTestKey(String testKey) {
        this.testKey = testKey;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getPracticeActivityKey() {
        return practiceActivityKey;
    }

    public void setPracticeActivityKey(String practiceActivityKey) {
        this.practiceActivityKey = practiceActivityKey;
    }
}
