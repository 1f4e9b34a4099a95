/*
 * Holds one hospital's descriptive, contact and display details as eighteen string fields with
 * getter/setter pairs. Each field starts null, and each setter stores its argument as given
 * without checks. No setter touches any field but its own.
 */
package com.dratemex.healthcare.model;

public class Hospital {
	/**
	 * 医院id
	 */
	private String hospitalId;
	/**
	 * 登录地址
	 */
	private String client;
	/**
	 * 名称
	 */
	private String hospitalName;
	
	/**
	 * 对接厂家id
	 */
	private String drugFirmId;
	
	/**
	 * 描述
	 */
	private String hospitalDescription;
	/**
	 * 搜索条件
	 */
	private String searchWord;
	/**
	 * 注册说明
	 */
	private String registerDesc;
	/**
     * 建议信息
     */
    private String advise;
    /**
     * 就诊卡使用说明
     */
    private String cardBindHelp;
    /**
     * 地址
     */
    private String address;
    /**
     * 联系方式
     */
    private String linkWay;
    /**
     * 联系电话
     */
    private String hospitalPhone;
    /**
     * 地图坐标
     */
    private String latitudeLongitude;
    /**
     * 所在城市
     */
    private String city;
    /**
     * 等级
     */
    private String hospitalLevel;
    /**
     * logo
     */
    private String hospitalLogo;
    /**
     * 医院说明图
     */
    private String hospitalImg;
    public String getHospitalLogo() {
		return hospitalLogo;
	}
	public void setHospitalLogo(String hospitalLogo) {
		this.hospitalLogo = hospitalLogo;
	}
	public String getCardBindHelp() {
		return cardBindHelp;
	}
	public void setCardBindHelp(String cardBindHelp) {
		this.cardBindHelp = cardBindHelp;
	}
	public String getLatitudeLongitude() {
		return latitudeLongitude;
	}
	/**
	 * The coordinates are one string rather than two numbers. No format or range is checked, so
	 * splitting and parsing belong to the reader.
	 */
	public void setLatitudeLongitude(String latitudeLongitude) {
		this.latitudeLongitude = latitudeLongitude;
	}
	/**
     * 医院编码
     */
    private String hospitalCode;
    /**
     * hospitalCode is declared between methods rather than with the other fields, which Java
     * permits. It is a separate value from hospitalId, and nothing here keeps the two in step.
     */
    public String getHospitalCode() {
		return hospitalCode;
	}
	public void setHospitalCode(String hospitalCode) {
		this.hospitalCode = hospitalCode;
	}
	public String getHospitalId() {
		return hospitalId;
	}
	/**
	 * Setting the id does not change hospitalCode or any other field.
	 */
	public void setHospitalId(String hospitalId) {
		this.hospitalId = hospitalId;
	}
	public String getHospitalName() {
		return hospitalName;
	}
	public void setHospitalName(String hospitalName) {
		this.hospitalName = hospitalName;
	}
	public String getRegisterDesc() {
		return registerDesc;
	}
	public void setRegisterDesc(String registerDesc) {
		this.registerDesc = registerDesc;
	}
	public String getHospitalPhone() {
		return hospitalPhone;
	}
	public void setHospitalPhone(String hospitalPhone) {
		this.hospitalPhone = hospitalPhone;
	}
	public String getClient() {
		return client;
	}
	/**
	 * client is stored as plain text, and no address syntax is checked.
	 */
	public void setClient(String client) {
		this.client = client;
	}

	public String getAdvise() {
		return advise;
	}
	public void setAdvise(String advise) {
		this.advise = advise;
	}
	public String getHospitalImg() {
		return hospitalImg;
	}
	public void setHospitalImg(String hospitalImg) {
		this.hospitalImg = hospitalImg;
	}

	public String getDrugFirmId() {
		return drugFirmId;
	}
	/**
	 * drugFirmId has the same name as the field in HisDrug. Comparing the two is left to callers.
	 */
	public void setDrugFirmId(String drugFirmId) {
		this.drugFirmId = drugFirmId;
	}
	public String getAddress() {
		return address;
	}
	public void setAddress(String address) {
		this.address = address;
	}
	public String getLinkWay() {
		return linkWay;
	}
	public void setLinkWay(String linkWay) {
		this.linkWay = linkWay;
	}
	public String getHospitalLevel() {
		return hospitalLevel;
	}
	public void setHospitalLevel(String hospitalLevel) {
		this.hospitalLevel = hospitalLevel;
	}
	public String getHospitalDescription() {
		return hospitalDescription;
	}
	public void setHospitalDescription(String hospitalDescription) {
		this.hospitalDescription = hospitalDescription;
	}
	public String getSearchWord() {
		return searchWord;
	}
	/**
	 * searchWord sits on the same object as the descriptive data and is not cleared by any other
	 * setter, so a reused instance keeps the last value.
	 */
	public void setSearchWord(String searchWord) {
		this.searchWord = searchWord;
	}
	public String getCity() {
		return city;
	}
	/**
	 * city is free text with no check against a known list.
	 */
	public void setCity(String city) {
		this.city = city;
	}
}
