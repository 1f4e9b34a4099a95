/*
 * A write-only payment order body. Each setter stores its argument, and there are no getters, so
 * the object is read only by whatever serializes its fields. setTradeInfo keeps the list reference
 * it is given rather than a copy, so later changes to that list, such as to GlobalVar.patientPays,
 * show up in the order. totalFee is a string and is not checked against the items' prices.
 */
package com.dratemex.healthcare.model;

import java.util.List;

/**
 * 支付订单 (请求体)
 */
public class Trade {
    private List<PatientPay> tradeInfo;
    private String phoneNo;
    private String address;
    private String hospitalCode;
    private String patientId;
    private String tradeId;
    private String seller;
    private String subject;
    private String totalFee;
    private String cardNo;

    public void setTradeInfo(List<PatientPay> tradeInfo) {
        this.tradeInfo = tradeInfo;
    }

    public void setPhoneNo(String phoneNo) {
        this.phoneNo = phoneNo;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setHospitalCode(String hospitalCode) {
        this.hospitalCode = hospitalCode;
    }

    public void setPatientId(String patientId) {
        this.patientId = patientId;
    }

    public void setTradeId(String tradeId) {
        this.tradeId = tradeId;
    }

    public void setSeller(String seller) {
        this.seller = seller;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public void setTotalFee(String totalFee) {
        this.totalFee = totalFee;
    }

    public void setCardNo(String cardNo) {
        this.cardNo = cardNo;
    }
}
