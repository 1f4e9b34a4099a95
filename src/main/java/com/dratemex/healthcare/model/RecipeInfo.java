/*
 * Carries seven text fields for a drug entry, namely quantity, name, spec, dose amount, unit,
 * frequency code and route. Each has a plain getter and setter with no parsing or validation, and
 * every field starts null.
 */
package com.dratemex.healthcare.model;

/**
 * One prescription line, held entirely as text.
 */
public class RecipeInfo {
    /**
     * Each short Chinese comment in this block labels the field declared just above it, not the
     * one below.
     */
    private String quantitygb;
    /*数量*/
    private String drugnamegb;
    /*药项*/
    private String specgb;
    /*规格*/
    private String unitdosegb;
    /*数量*/
    private String unitgb;
    /*单位*/
    private String drugfrequencycodegb;
    /*频次*/
    private String drugroutename;
    /*用法*/

    public String getDrugnamegb() {
        return drugnamegb;
    }

    public void setDrugnamegb(String drugnamegb) {
        this.drugnamegb = drugnamegb;
    }

    public String getSpecgb() {
        return specgb;
    }

    public void setSpecgb(String specgb) {
        this.specgb = specgb;
    }

    public String getUnitdosegb() {
        return unitdosegb;
    }

    public void setUnitdosegb(String unitdosegb) {
        this.unitdosegb = unitdosegb;
    }

    public String getUnitgb() {
        return unitgb;
    }

    public void setUnitgb(String unitgb) {
        this.unitgb = unitgb;
    }

    public String getDrugfrequencycodegb() {
        return drugfrequencycodegb;
    }

    public void setDrugfrequencycodegb(String drugfrequencycodegb) {
        this.drugfrequencycodegb = drugfrequencycodegb;
    }

    public String getQuantitygb() {
        return quantitygb;
    }

    /**
     * Stored as text without a numeric check, so null, empty or non-numeric input is kept
     * unchanged.
     */
    public void setQuantitygb(String quantitygb) {
        this.quantitygb = quantitygb;
    }

    public String getDrugroutename() {
        return drugroutename;
    }

    public void setDrugroutename(String drugroutename) {
        this.drugroutename = drugroutename;
    }
}
