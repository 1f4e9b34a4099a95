/*
 * Plain holder for a due date as separate int parts, with the last period date kept as a string.
 */
package com.dratemex.healthcare.model;

/**
 * 预产期(年、从0开始的月、日)和末次月经日期
 */
public class Datas {
    private int year;
    /**
     * Zero-based, so 0 is the first month and display code must add 1.
     */
    private int month;
    private int days;
    private String last;

    public int getYear() {
        return year;
    }

    public void setYear(int year) {
        this.year = year;
    }

    public int getMonth() {
        return month;
    }

    public void setMonth(int month) {
        this.month = month;
    }

    public int getDays() {
        return days;
    }

    public void setDays(int days) {
        this.days = days;
    }

    public String getLast() {
        return last;
    }

    public void setLast(String last) {
        this.last = last;
    }

}
