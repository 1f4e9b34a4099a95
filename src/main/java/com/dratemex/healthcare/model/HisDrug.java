/*
 * Carries one drug record as twenty-five string fields with getter/setter pairs and nothing else.
 * Identifiers, codes, names, units, prices and counts are all held as text, so any arithmetic or
 * comparison happens in callers after parsing. Nothing links fields to each other, so setting one
 * never changes another. A new instance has every field null, since only the implicit no-argument
 * constructor exists.
 */
package com.dratemex.healthcare.model;

public class HisDrug {
    /**
     * hospitalCode and drugFirmId share names with fields in Hospital, and hospitalCode also
     * appears in other models here. Comparing them is left to callers.
     */
    private String hospitalCode;
    private String hisDrugId;
    private String drugName;
    private String inputCode;
    private String packageSpec;
    private String packageUnit;
    private String doseUnit;
    private String businessCode;
    private String countryMedicineCode;
    private String sfdaCde;
    /**
     * price is text. A value such as "12.50" must be parsed before use, and a malformed value is
     * not rejected here.
     */
    private String price;
    private String producAreaName;
    private String packageNum;
    private String drugFirmId;
    private String inHospitalId;
    private String drugCode;
    private String firmId;
    private String inHospitalExeDmp;
    private String inHospitalChargeId;
    private String inHospitalStockVirtual;
    /**
     * sum is also text. A parsed count of 3 at a price of 12.50 would give 37.50, but this class
     * computes no such product.
     */
    private String sum;
    private String patientDrugId;

    private String patientDrugItemId;
    /**
     * totalPrice is independent of price and sum. Setting either of those leaves it as it was, so
     * whoever fills the record must set it separately for the three to agree.
     */
    private String totalPrice;
    /**
     * noDrugTip has no default text and stays null until set.
     */
    private String noDrugTip;

    public String getHospitalCode() {
        return hospitalCode;
    }

    public void setHospitalCode(String hospitalCode) {
        this.hospitalCode = hospitalCode;
    }

    public String getHisDrugId() {
        return hisDrugId;
    }

    public void setHisDrugId(String hisDrugId) {
        this.hisDrugId = hisDrugId;
    }

    public String getDrugName() {
        return drugName;
    }

    public void setDrugName(String drugName) {
        this.drugName = drugName;
    }

    public String getInputCode() {
        return inputCode;
    }

    public void setInputCode(String inputCode) {
        this.inputCode = inputCode;
    }

    public String getPackageSpec() {
        return packageSpec;
    }

    public void setPackageSpec(String packageSpec) {
        this.packageSpec = packageSpec;
    }

    public String getPackageUnit() {
        return packageUnit;
    }

    public void setPackageUnit(String packageUnit) {
        this.packageUnit = packageUnit;
    }

    public String getDoseUnit() {
        return doseUnit;
    }

    public void setDoseUnit(String doseUnit) {
        this.doseUnit = doseUnit;
    }

    public String getBusinessCode() {
        return businessCode;
    }

    public void setBusinessCode(String businessCode) {
        this.businessCode = businessCode;
    }

    public String getCountryMedicineCode() {
        return countryMedicineCode;
    }

    public void setCountryMedicineCode(String countryMedicineCode) {
        this.countryMedicineCode = countryMedicineCode;
    }

    public String getSfdaCde() {
        return sfdaCde;
    }

    public void setSfdaCde(String sfdaCde) {
        this.sfdaCde = sfdaCde;
    }

    public String getPrice() {
        return price;
    }

    /**
     * Stores the string exactly as given, without trimming or number checks, so an empty string,
     * null and non-numeric text all pass through.
     */
    public void setPrice(String price) {
        this.price = price;
    }

    public String getProducAreaName() {
        return producAreaName;
    }

    public void setProducAreaName(String producAreaName) {
        this.producAreaName = producAreaName;
    }

    public String getPackageNum() {
        return packageNum;
    }

    public void setPackageNum(String packageNum) {
        this.packageNum = packageNum;
    }

    public String getDrugFirmId() {
        return drugFirmId;
    }

    public void setDrugFirmId(String drugFirmId) {
        this.drugFirmId = drugFirmId;
    }

    public String getInHospitalId() {
        return inHospitalId;
    }

    public void setInHospitalId(String inHospitalId) {
        this.inHospitalId = inHospitalId;
    }

    public String getDrugCode() {
        return drugCode;
    }

    public void setDrugCode(String drugCode) {
        this.drugCode = drugCode;
    }

    public String getFirmId() {
        return firmId;
    }

    public void setFirmId(String firmId) {
        this.firmId = firmId;
    }

    public String getInHospitalExeDmp() {
        return inHospitalExeDmp;
    }

    public void setInHospitalExeDmp(String inHospitalExeDmp) {
        this.inHospitalExeDmp = inHospitalExeDmp;
    }

    public String getInHospitalChargeId() {
        return inHospitalChargeId;
    }

    public void setInHospitalChargeId(String inHospitalChargeId) {
        this.inHospitalChargeId = inHospitalChargeId;
    }

    public String getInHospitalStockVirtual() {
        return inHospitalStockVirtual;
    }

    public void setInHospitalStockVirtual(String inHospitalStockVirtual) {
        this.inHospitalStockVirtual = inHospitalStockVirtual;
    }

    public String getSum() {
        return sum;
    }

    /**
     * Like price, the count is kept as given. Changing it here does not update totalPrice.
     */
    public void setSum(String sum) {
        this.sum = sum;
    }

    public String getPatientDrugId() {
        return patientDrugId;
    }

    public void setPatientDrugId(String patientDrugId) {
        this.patientDrugId = patientDrugId;
    }

    public String getPatientDrugItemId() {
        return patientDrugItemId;
    }

    public void setPatientDrugItemId(String patientDrugItemId) {
        this.patientDrugItemId = patientDrugItemId;
    }

    public String getTotalPrice() {
        return totalPrice;
    }

    /**
     * Whatever is stored here is returned as-is by getTotalPrice, even if it disagrees with price
     * and sum.
     */
    public void setTotalPrice(String totalPrice) {
        this.totalPrice = totalPrice;
    }

    public String getNoDrugTip() {
        return noDrugTip;
    }

    public void setNoDrugTip(String noDrugTip) {
        this.noDrugTip = noDrugTip;
    }
}
