/*
 * Describes one live broadcast as plain string properties: key, title, preview image blob key,
 * start and end times, status, host user key and name, and the push server address. Setters store
 * values unchanged and getters return them, so every field starts null.
 */
package com.fendario.dafc.live;

/**
 * 一场直播
 */
public class LiveBean {
    private String key;
    private String title;
    /**
     * 预览图的blob key
     */
    private String preImage;
    /**
     * Times are kept as strings; no format is parsed or checked here, so any comparing or ordering
     * of times happens outside this class.
     */
    private String startTime;
    private String endTime;
    /**
     * finish、nostart 等
     */
    private String status;
    /**
     * 主播
     */
    private String userKey;
    /**
     * It is set separately from userKey; nothing in this class keeps the two consistent.
     */
    private String userName;
    /**
     * 推流服务器地址
     */
    private String serviceAddress;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getPreImage() {
        return preImage;
    }

    public void setPreImage(String preImage) {
        this.preImage = preImage;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setUserKey(String userKey) {
        this.userKey = userKey;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getServiceAddress() {
        return serviceAddress;
    }

    public void setServiceAddress(String serviceAddress) {
        this.serviceAddress = serviceAddress;
    }
}
