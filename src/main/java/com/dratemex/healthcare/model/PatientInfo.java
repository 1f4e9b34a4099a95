/*
 * A mutable record of a saved patient: card number, name and the time it was saved. All three are
 * strings with plain setters and no checks, so any of them may be null or empty.
 */
package com.dratemex.healthcare.model;

/**
 * 就诊人(卡号、姓名、保存时间)
 */
public class PatientInfo {
    private String cardNumber;
    private String patientName;
    private String insertTime;

    public String getCardNumber() {
        return cardNumber;
    }

    public void setCardNumber(String cardNumber) {
        this.cardNumber = cardNumber;
    }

    public String getPatientName() {
        return patientName;
    }

    public void setPatientName(String patientName) {
        this.patientName = patientName;
    }

    public String getInsertTime() {
        return insertTime;
    }

    public void setInsertTime(String insertTime) {
        this.insertTime = insertTime;
    }
}
