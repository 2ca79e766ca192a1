/*
 * Plain holder for one course-outline entry: its course key, its own key, its title and its
 * parent's key, which the outline list compares with "root" to tell headings from sub-items.
 */
package com.fendario.dafc.course.sdk.data;

import java.util.List;

public class CourseStructureBean {
    private String courseKey;
    private String parentKey;
    private String courseStructureTitle;
    private String courseStructureKey;

    /**
     * Nested entries; nothing in this class fills the list, so it stays null until setChildCS is
     * called.
     */
    private List<CourseStructureBean> childCS;

    public List<CourseStructureBean> getChildCS() {
        return childCS;
    }

    public void setChildCS(List<CourseStructureBean> childCS) {
        this.childCS = childCS;
    }

    public String getCourseKey() {
        return courseKey;
    }

    public void setCourseKey(String courseKey) {
        this.courseKey = courseKey;
    }

    public String getCourseStructureKey() {
        return courseStructureKey;
    }

    public void setCourseStructureKey(String courseStructureKey) {
        this.courseStructureKey = courseStructureKey;
    }

    public String getCourseStructureTitle() {
        return courseStructureTitle;
    }

    public void setCourseStructureTitle(String courseStructureTitle) {
        this.courseStructureTitle = courseStructureTitle;
    }

    public String getParentKey() {
        return parentKey;
    }

    public void setParentKey(String parentKey) {
        this.parentKey = parentKey;
    }
}
