/*
 * A read-only record of a visit report with four string getters. It has no setters or constructor
 * arguments, so its fields stay null unless filled from outside the class.
 */
package com.dratemex.healthcare.model;

/**
 * 就诊报告（病程记录等）
 */
public class ReportDate {
    private String type;
    private String reportName;
    private String hospitalName;
    private String createDate;

    public String getType() {
        return type;
    }

    public String getReportName() {
        return reportName;
    }

    public String getHospitalName() {
        return hospitalName;
    }

    public String getCreateDate() {
        return createDate;
    }
}
