/*
 * Describes one downloaded resource, either inside a course structure or, when resManagement is
 * true, a resource-management item. It also holds its URL, its file name, a download flag and the
 * DownloadManager id kept in referenceId. Every accessor stores or returns the field unchanged
 * with no checks, so strings start null and both flags start false.
 */
package com.fendario.dafc.course.sdk.data;

/**
 * 下载的资源：课程目录下的资源，或资源管理（resManagement）下载的资源
 */
public class ResourceBean {
    private String courseStructureKey;
    private String resKey;
    private String downLoadUrl;
    private String fileName;
    /**
     * This is a primitive flag, so it reads false until setDownload is called; nothing here keeps
     * it in step with referenceId.
     */
    private boolean download;
    private boolean resManagement;
    /**
     * DownloadManager的下载id
     */
    private String referenceId;

    public String getCourseStructureKey() {
        return courseStructureKey;
    }

    public void setCourseStructureKey(String courseStructureKey) {
        this.courseStructureKey = courseStructureKey;
    }

    public String getResKey() {
        return resKey;
    }

    public void setResKey(String resKey) {
        this.resKey = resKey;
    }

    public String getDownLoadUrl() {
        return downLoadUrl;
    }

    public void setDownLoadUrl(String downLoadUrl) {
        this.downLoadUrl = downLoadUrl;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public boolean getDownload() {
        return download;
    }

    public void setDownload(boolean download) {
        this.download = download;
    }

    public boolean getResManagement() {
        return resManagement;
    }

    public void setResManagement(boolean resManagement) {
        this.resManagement = resManagement;
    }

    public String getReferenceId() {
        return referenceId;
    }

    public void setReferenceId(String referenceId) {
        this.referenceId = referenceId;
    }
}
