/*
 * A write-only request body for ending a patient's service with an evaluation. It has eight string
 * setters and no getters, so its fields are read only by whatever serializes the object. Every
 * field, including the star rating and the state, is a string, and nothing checks ranges or
 * required values. Unset fields stay null.
 */
package com.dratemex.healthcare.model;

/**
 * 患者-医生一次服务 (结束服务并评价的请求体)
 */
public class PatientService {
    private String serviceState;
    private String evalContent;
    private String evalStar;
    private String hospitalCode;
    private String docName;
    private String doctorId;
    private String patientId;
    private String patientServiceId;

    public void setServiceState(String serviceState) {
        this.serviceState = serviceState;
    }

    public void setEvalContent(String evalContent) {
        this.evalContent = evalContent;
    }

    public void setEvalStar(String evalStar) {
        this.evalStar = evalStar;
    }

    public void setHospitalCode(String hospitalCode) {
        this.hospitalCode = hospitalCode;
    }

    public void setDocName(String docName) {
        this.docName = docName;
    }

    public void setDoctorId(String doctorId) {
        this.doctorId = doctorId;
    }

    public void setPatientId(String patientId) {
        this.patientId = patientId;
    }

    public void setPatientServiceId(String patientServiceId) {
        this.patientServiceId = patientServiceId;
    }
}
