/*
 * Carries one offline-downloaded course as three string properties (key, image and title) with
 * plain getters and setters. Nothing is checked or converted, so each getter returns the last
 * value set, or null before any set.
 */
package com.fendario.dafc.course.sdk.data;

/**
 * 离线下载的课程
 */
public class CourseBean {
    private String courseKey;
    private String courseImage;
    private String courseTitle;

    public String getCourseKey() {
        return courseKey;
    }

    public void setCourseKey(String courseKey) {
        this.courseKey = courseKey;
    }

    public String getCourseImage() {
        return courseImage;
    }

    public void setCourseImage(String courseImage) {
        this.courseImage = courseImage;
    }

    public String getCourseTitle() {
        return courseTitle;
    }

    public void setCourseTitle(String courseTitle) {
        this.courseTitle = courseTitle;
    }
}
