/*
 * Read-only timeline record whose values all arrive as strings, including the date and sort order.
 * Only usersPatientId can be set afterwards.
 */
package com.dratemex.healthcare.model;

/**
 * 健康档案时间轴的一条记录（按就诊日期统计）
 */
public class BlPatientHealthrecordCount {
    private String type;
    private String treat_date;
    private String out_pat_id;
    /**
     * A string, so ordering by it is lexical unless it is parsed first: "10" sorts before "9".
     */
    private String sort;
    private String hospital_code;
    private String hospital_name;
    private String usersPatientId;

    public String getType() {
        return type;
    }

    public String getTreat_date() {
        return treat_date;
    }

    public String getOut_pat_id() {
        return out_pat_id;
    }

    public String getSort() {
        return sort;
    }

    public String getHospital_code() {
        return hospital_code;
    }

    public String getHospital_name() {
        return hospital_name;
    }

    public String getUsersPatientId() {
        return usersPatientId;
    }

    public void setUsersPatientId(String usersPatientId) {
        this.usersPatientId = usersPatientId;
    }
}
