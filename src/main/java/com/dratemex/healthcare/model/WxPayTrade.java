/*
 * Holds three text values, an order number, a fee and bmorzj. The fee stays a String, so numeric
 * conversion falls to callers.
 */
package com.dratemex.healthcare.model;

public class WxPayTrade {
    private String orderNo ;
    private String totle_fee;
    private String bmorzj;

    public String getBmorzj() {
        return bmorzj;
    }

    public void setBmorzj(String bmorzj) {
        this.bmorzj = bmorzj;
    }

    public String getOrderNo() {
        return orderNo;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }

    /**
     * The bean property name follows this getter's spelling, "totle_fee".
     */
    public String getTotle_fee() {
        return totle_fee;
    }

    public void setTotle_fee(String totle_fee) {
        this.totle_fee = totle_fee;
    }
}
