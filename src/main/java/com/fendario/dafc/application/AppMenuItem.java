/*
 * Mutable bean for one application-center or to-do entry. It holds the display title and icon, the
 * feature and action that form the page address, a count string, and extra values for log type,
 * practice key and quota item type. Every field starts as null and is set only through the
 * setters.
 */
package com.fendario.dafc.application;

/**
 * 应用/待办的一个菜单项，点击打开 feature/action.do 的网页
 */
public class AppMenuItem {
    private String title;
    private String action;
    private String feature;
    private String icon;
    private String key;
    /**
     * 消息数，为null时不显示
     */
    private String count;
    /**
     * logType, practiceKey and quotaItemTypeKey are stored and returned unchanged; this class does
     * not interpret them.
     */
    private String logType;
    private String practiceKey;
    private String quotaItemTypeKey;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public String getFeature() {
        return feature;
    }

    public void setFeature(String feature) {
        this.feature = feature;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getCount() {
        return count;
    }

    public void setCount(String count) {
        this.count = count;
    }

    public String getLogType() {
        return logType;
    }

    public void setLogType(String logType) {
        this.logType = logType;
    }

    public String getPracticeKey() {
        return practiceKey;
    }

    public void setPracticeKey(String practiceKey) {
        this.practiceKey = practiceKey;
    }

    public String getQuotaItemTypeKey() {
        return quotaItemTypeKey;
    }

    public void setQuotaItemTypeKey(String quotaItemTypeKey) {
        this.quotaItemTypeKey = quotaItemTypeKey;
    }
}
