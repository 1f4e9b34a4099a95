/*
 * A serializable logged-in user. The constructor sets id, code, name, phone and project type.
 * lateperiod is set later through its setter, while childbirth_date has no setter, so it stays
 * null unless filled from outside the class. user_code and user_name have no getters.
 * GlobalVar.users is a shared static field of this type.
 */
package com.dratemex.healthcare.model;

import java.io.Serializable;

/**
 * 登录用户
 */
public class Users implements Serializable {
    private String user_id;
    private String user_code;
    private String user_name;
    private String user_phone;
    private String projectCodeType;
    private String lateperiod;
    private String childbirth_date;

    public Users(String user_id, String user_code, String user_name, String user_phone, String projectCodeType) {
        this.user_id = user_id;
        this.user_code = user_code;
        this.user_name = user_name;
        this.user_phone = user_phone;
        this.projectCodeType = projectCodeType;
    }

    public String getUser_id() {
        return user_id;
    }

    public String getUser_phone() {
        return user_phone;
    }

    public String getProjectCodeType() {
        return projectCodeType;
    }

    public String getLateperiod() {
        return lateperiod;
    }

    public void setLateperiod(String lateperiod) {
        this.lateperiod = lateperiod;
    }

    public String getChildbirth_date() {
        return childbirth_date;
    }
}
