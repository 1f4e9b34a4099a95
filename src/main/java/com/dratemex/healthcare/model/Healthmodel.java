/*
 * Carries a flat record of nine string values behind getter/setter pairs. Every field starts null,
 * and each setter stores its argument unchanged, with no validation or conversion.
 */
package com.dratemex.healthcare.model;

public class Healthmodel {
	private String HospitalCode;
	private String Photourl;
	private String doc_id;
	private String doc_name;
	private String doc_level;
	private String DEPTLEVEL;
	private String phone;
	
	public String getHospital_grade() {
		return hospital_grade;
	}
	public void setHospital_grade(String hospital_grade) {
		this.hospital_grade = hospital_grade;
	}
	public String getPhone() {
		return phone;
	}
	public void setPhone(String phone) {
		this.phone = phone;
	}
	/**
	 * hospitalName and hospital_grade are declared after methods that use them, which Java allows,
	 * since field order does not matter to methods.
	 */
	private String hospitalName;
	private String hospital_grade;

    public String getHospitalCode() {
		return HospitalCode;
	}
	/**
	 * The field is spelled HospitalCode, so the assignment needs no this. A mapper that reads
	 * getters sees the property hospitalCode, while one that reads fields sees HospitalCode.
	 */
	public void setHospitalCode(String hospitalCode) {
		HospitalCode = hospitalCode;
	}
	public String getPhotourl() {
		return Photourl;
	}
	public void setPhotourl(String photourl) {
		Photourl = photourl;
	}
	public String getDoc_id() {
		return doc_id;
	}
	public void setDoc_id(String doc_id) {
		this.doc_id = doc_id;
	}
	public String getDEPTLEVEL() {
		return DEPTLEVEL;
	}
	/**
	 * The same split applies here, because the field DEPTLEVEL and the parameter dEPTLEVEL differ
	 * only in case.
	 */
	public void setDEPTLEVEL(String dEPTLEVEL) {
		DEPTLEVEL = dEPTLEVEL;
	}
	public String getDoc_level() {
		return doc_level;
	}
	public void setDoc_level(String doc_level) {
		this.doc_level = doc_level;
	}
	public String getHospitalName() {
		return hospitalName;
	}
	public void setHospitalName(String hospitalName) {
		this.hospitalName = hospitalName;
	}
	public String getDoc_name() {
		return doc_name;
	}
	public void setDoc_name(String doc_name) {
		this.doc_name = doc_name;
	}
	
	
}
