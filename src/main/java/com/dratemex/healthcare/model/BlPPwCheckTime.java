/*
 * Plain holder for one check-up entry keyed by week. weeks is a string and the only field with a
 * setter.
 */
package com.dratemex.healthcare.model;

/**
 * 产检时间和产检重点(按孕周)
 */
public class BlPPwCheckTime {
    private String weeks;
    private String checkContent;
    private String contentIntroduction;

    public String getWeeks() {
        return weeks;
    }

    public void setWeeks(String weeks) {
        this.weeks = weeks;
    }

    public String getCheckContent() {
        return checkContent;
    }

    public String getContentIntroduction() {
        return contentIntroduction;
    }

}
