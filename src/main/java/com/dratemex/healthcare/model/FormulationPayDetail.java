/*
 * Read-only payment detail row. Every value, including amount, pay_amount and recordState, is a
 * string, and amount and pay_amount are separate fields.
 */
package com.dratemex.healthcare.model;

/**
 * 缴费历史明细
 */
public class FormulationPayDetail {
    private String hospital_name;
    private String patient_name;
    private String his_card_code;
    private String chargeName;
    private String amount;
    private String recordState;
    private String payrecordMainId;
    private String pay_amount;
    private String createDate;

    public String getHospital_name() {
        return hospital_name;
    }

    public String getPatient_name() {
        return patient_name;
    }

    public String getHis_card_code() {
        return his_card_code;
    }

    public String getChargeName() {
        return chargeName;
    }

    public String getAmount() {
        return amount;
    }

    public String getRecordState() {
        return recordState;
    }

    public String getPayrecordMainId() {
        return payrecordMainId;
    }

    public String getPay_amount() {
        return pay_amount;
    }

    public String getCreateDate() {
        return createDate;
    }
}
