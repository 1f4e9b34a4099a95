/*
 * Holds one chargeable line of a payment list: codes, names, price, quantity, unit, billing
 * department and doctor, time and amounts, all kept as text with plain accessors. No value is
 * parsed, checked or derived here, so callers do any numeric work. Two boolean flags ride along
 * with the data. onclick starts true and isTrue starts false. The class is Serializable, so
 * instances can be written whole through Java serialization.
 */
package com.dratemex.healthcare.model;

import java.io.Serializable;

public class PaymentListModel implements Serializable {

    /**
     * Java serialization compares this value on reading; changing it makes previously serialized
     * instances fail to load.
     */
    private static final long serialVersionUID = 1L;
    private String AutoId;

    /**
     * Reports true until setOnclick(false) is called, because the field initializer sets it.
     */
    public boolean isOnclick() {
        return onclick;
    }

    public void setOnclick(boolean onclick) {
        this.onclick = onclick;
    }
    /**
     * The getter is named isTrue and reads the field of the same name, so JavaBeans introspection
     * sees a property called "true", not "isTrue".
     */
    public boolean isTrue() {
        return isTrue;
    }
    public void setTrue(boolean aTrue) {
        isTrue = aTrue;
    }

    private boolean isTrue;
    private boolean onclick=true;

    private String PresCode;
    private String ChargeType;
    private String ChargeId;
    private String ChargeName;
    /**
     * Price, Quantity, PreferentialAmount and Amount are separate strings. Amount is not computed
     * from Price times Quantity here, so keeping them consistent is up to whoever sets them.
     */
    private String Price;
    private String Quantity;
    private String Unit;
    private String Specs;
    private String BillDept;
    private String BillDoc;
    /**
     * Stored as given, with no date format imposed, so an empty or malformed value passes through.
     */
    private String CreatTime;
    private String PreferentialAmount;
    private String Amount;

    public String getAutoId() {
        return AutoId;
    }

    public void setAutoId(String AutoId) {
        this.AutoId = AutoId;
    }

    public String getPresCode() {
        return PresCode;
    }

    public void setPresCode(String PresCode) {
        this.PresCode = PresCode;
    }

    public String getChargeType() {
        return ChargeType;
    }

    public void setChargeType(String ChargeType) {
        this.ChargeType = ChargeType;
    }

    public String getChargeId() {
        return ChargeId;
    }

    public void setChargeId(String ChargeId) {
        this.ChargeId = ChargeId;
    }

    public String getChargeName() {
        return ChargeName;
    }

    public void setChargeName(String ChargeName) {
        this.ChargeName = ChargeName;
    }

    public String getPrice() {
        return Price;
    }

    public void setPrice(String Price) {
        this.Price = Price;
    }

    public String getQuantity() {
        return Quantity;
    }

    public void setQuantity(String Quantity) {
        this.Quantity = Quantity;
    }

    public String getUnit() {
        return Unit;
    }

    public void setUnit(String Unit) {
        this.Unit = Unit;
    }

    public String getSpecs() {
        return Specs;
    }

    public void setSpecs(String Specs) {
        this.Specs = Specs;
    }

    public String getBillDept() {
        return BillDept;
    }

    public void setBillDept(String BillDept) {
        this.BillDept = BillDept;
    }

    public String getBillDoc() {
        return BillDoc;
    }

    public void setBillDoc(String BillDoc) {
        this.BillDoc = BillDoc;
    }

    public String getCreatTime() {
        return CreatTime;
    }

    public void setCreatTime(String CreatTime) {
        this.CreatTime = CreatTime;
    }

    public String getPreferentialAmount() {
        return PreferentialAmount;
    }

    public void setPreferentialAmount(String PreferentialAmount) {
        this.PreferentialAmount = PreferentialAmount;
    }

    public String getAmount() {
        return Amount;
    }

    public void setAmount(String Amount) {
        this.Amount = Amount;
    }
}
