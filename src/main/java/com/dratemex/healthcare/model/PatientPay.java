/*
 * A serializable fee item that is read-only except for drugFirmId, which has only a setter.
 * Trade.setTradeInfo takes a list of these, and GlobalVar.patientPays is a shared list of them.
 * Price and date are kept as strings, so any arithmetic or comparison needs parsing first.
 */
package com.dratemex.healthcare.model;

import java.io.Serializable;

/**
 * 待缴/已缴费用项
 */
public class PatientPay implements Serializable {
    private String id;
    private String type;
    private String title;
    private String content;
    private String price;
    private String creatDate;
    private String state;
    private String userPatientId;
    private String patientId;
    private String drugFirmId;

    public String getId() {
        return id;
    }

    public String getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getPrice() {
        return price;
    }

    public String getCreatDate() {
        return creatDate;
    }

    public String getState() {
        return state;
    }

    public String getUserPatientId() {
        return userPatientId;
    }

    public String getPatientId() {
        return patientId;
    }

    public void setDrugFirmId(String drugFirmId) {
        this.drugFirmId = drugFirmId;
    }
}
