/*
 * Write-only main payment record with five setters and no getters. AilpayModel holds it as
 * mainRecordJson next to the detail list.
 */
package com.dratemex.healthcare.model;

/**
 * 处方缴费主记录 (预支付请求体)
 */
public class FormulationPayMain {
    private String userId;
    private String patientId;
    private String hisOutPatId;
    private String hospitalCode;
    /**
     * A string, so the amount keeps exactly the format the caller supplies.
     */
    private String payAmount;

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setPatientId(String patientId) {
        this.patientId = patientId;
    }

    public void setHisOutPatId(String hisOutPatId) {
        this.hisOutPatId = hisOutPatId;
    }

    public void setHospitalCode(String hospitalCode) {
        this.hospitalCode = hospitalCode;
    }

    public void setPayAmount(String payAmount) {
        this.payAmount = payAmount;
    }
}
