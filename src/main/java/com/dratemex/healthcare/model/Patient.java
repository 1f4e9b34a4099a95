/*
 * A serializable patient record with read-only getters. Nothing shown here sets the fields, so
 * they start null and are filled only from outside the class. Being Serializable lets it be
 * written by FileUtil.saveObject.
 */
package com.dratemex.healthcare.model;

import java.io.Serializable;

/**
 * 就诊人
 */
public class Patient implements Serializable {
    private String hisOutPatId;
    private String patientName;
    private String hisCardCode;
    private String hospitalCode;
    private String sex;
    private String birthdate;
    private String phoneNo;

    public String getHisOutPatId() {
        return hisOutPatId;
    }

    public String getPatientName() {
        return patientName;
    }

    public String getHisCardCode() {
        return hisCardCode;
    }

    public String getHospitalCode() {
        return hospitalCode;
    }

    public String getSex() {
        return sex;
    }

    public String getBirthdate() {
        return birthdate;
    }

    public String getPhoneNo() {
        return phoneNo;
    }
}
