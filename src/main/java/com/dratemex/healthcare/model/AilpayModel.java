/*
 * Has only setters, so the main record and its detail list are read back from the fields directly,
 * not through methods.
 */
package com.dratemex.healthcare.model;

import java.util.List;

/**
 * 预支付请求体: 主记录和明细
 */
public class AilpayModel {
    private List<PaymentListModel> detailRecordJson;
    private FormulationPayMain mainRecordJson;

    public void setDetailRecordJson(List<PaymentListModel> detailRecordJson) {
        this.detailRecordJson = detailRecordJson;
    }

    public void setMainRecordJson(FormulationPayMain mainRecordJson) {
        this.mainRecordJson = mainRecordJson;
    }
}
