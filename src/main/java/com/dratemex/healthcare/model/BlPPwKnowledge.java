/*
 * Plain holder for one article. days and weeks are strings, and pw_type can be set but has no
 * getter.
 */
package com.dratemex.healthcare.model;

/**
 * 孕期知识/营养课堂(按孕周和天数, pw_type 1 知识, 2 营养)
 */
public class BlPPwKnowledge {
    private String days;
    private String weeks;
    /**
     * Kept as a string, so checks against "1" or "2" must compare text.
     */
    private String pw_type;
    private String title;
    private String knowledgecontent;

    public String getDays() {
        return days;
    }

    public void setDays(String days) {
        this.days = days;
    }

    public String getWeeks() {
        return weeks;
    }

    public void setWeeks(String weeks) {
        this.weeks = weeks;
    }

    public void setPw_type(String pw_type) {
        this.pw_type = pw_type;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getKnowledgecontent() {
        return knowledgecontent;
    }

}
