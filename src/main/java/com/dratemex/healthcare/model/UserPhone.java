/*
 * A mutable record of a phone number used to log in and the time it was saved. Both fields are
 * strings with plain setters and no checks.
 */
package com.dratemex.healthcare.model;

/**
 * 登录过的手机号(号码、保存时间)
 */
public class UserPhone {
    private String phoneNumber;
    private String insertTime;

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public String getInsertTime() {
        return insertTime;
    }

    public void setInsertTime(String insertTime) {
        this.insertTime = insertTime;
    }
}
