/*
 * Read-only, Serializable pharmacy entry. totalPrice is a string, so it must be parsed before any
 * arithmetic.
 */
package com.dratemex.healthcare.model;

import java.io.Serializable;

/**
 * 药店信息
 */
public class DrugFirmInfo implements Serializable {
    private String drugFirmId;
    private String drugFirmName;
    private String totalPrice;
    private String address;
    private String phoneNo;

    public String getDrugFirmId() {
        return drugFirmId;
    }

    public String getDrugFirmName() {
        return drugFirmName;
    }

    public String getTotalPrice() {
        return totalPrice;
    }

    public String getAddress() {
        return address;
    }

    public String getPhoneNo() {
        return phoneNo;
    }
}
