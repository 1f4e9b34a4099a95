/*
 * Holds one prescription header as nine strings plus a list of its entries, each behind a getter
 * and setter. Fields start null, and the list is not created here.
 */
package com.dratemex.healthcare.model;

import java.util.List;

public class PatientRecipeInfo {
	// 处方笺时间
	private String prescribedate;
	// 病人姓名
	private String name;
	// 病人性别
	private String sexname;
	// 病人生日
	private String birthday;
	// 诊断结果
	private String westdiagnosisnamegb;
	// 医生名字
	private String doctornamegb;
	// 医院
	private String orgname;
	// 就诊卡号
	private String outpatcode;
	// 处方笺id
	private String recipenumgb;

	/**
	 * recipeList is a raw List, so its element type is unchecked. Readers must cast each element,
	 * and a wrong type fails only at the cast.
	 */
	private List recipeList;

	public String getPrescribedate() {
		return prescribedate;
	}

	public void setPrescribedate(String prescribedate) {
		this.prescribedate = prescribedate;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getSexname() {
		return sexname;
	}

	public void setSexname(String sexname) {
		this.sexname = sexname;
	}

	public String getBirthday() {
		return birthday;
	}

	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}

	public String getWestdiagnosisnamegb() {
		return westdiagnosisnamegb;
	}

	public void setWestdiagnosisnamegb(String westdiagnosisnamegb) {
		this.westdiagnosisnamegb = westdiagnosisnamegb;
	}

	public String getDoctornamegb() {
		return doctornamegb;
	}

	public void setDoctornamegb(String doctornamegb) {
		this.doctornamegb = doctornamegb;
	}

	public String getOrgname() {
		return orgname;
	}

	public void setOrgname(String orgname) {
		this.orgname = orgname;
	}

	public String getOutpatcode() {
		return outpatcode;
	}

	public void setOutpatcode(String outpatcode) {
		this.outpatcode = outpatcode;
	}

	public String getRecipenumgb() {
		return recipenumgb;
	}

	public void setRecipenumgb(String recipenumgb) {
		this.recipenumgb = recipenumgb;
	}

	/**
	 * Returns the stored list itself, so changes the caller makes show up in this object. It is
	 * null, not empty, until setRecipeList is called.
	 */
	public List getRecipeList() {
		return recipeList;
	}

	/**
	 * Stores the reference given, with no copy and no null check.
	 */
	public void setRecipeList(List recipeList) {
		this.recipeList = recipeList;
	}
}
