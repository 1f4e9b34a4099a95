/*
 * Plain holder that pairs a tip label with a week count. Here weeks is an int, unlike the string
 * weeks in the other pregnancy models.
 */
package com.dratemex.healthcare.model;

/**
 * 第几次产检(小贴士序号和孕周)
 */
public class Checks {
    private String smallTieshi;
    private int weeks;

    public String getSmallTieshi() {
        return smallTieshi;
    }

    public void setSmallTieshi(String smallTieshi) {
        this.smallTieshi = smallTieshi;
    }

    public int getWeeks() {
        return weeks;
    }

    public void setWeeks(int weeks) {
        this.weeks = weeks;
    }

}
