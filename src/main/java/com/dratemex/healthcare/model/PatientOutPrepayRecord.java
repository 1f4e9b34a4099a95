/*
 * Holds one prepayment record as thirteen string fields behind getter/setter pairs, and can be
 * written with Java serialization. Numeric and status values are text, so callers parse them and
 * compare codes as strings.
 */
package com.dratemex.healthcare.model;

import java.io.Serializable;

/**
 * 患者的预缴信息
 */
public class PatientOutPrepayRecord implements Serializable{
	/**
	 * With the version fixed at 1, adding fields keeps old serialized objects readable, with the
	 * new fields coming back null. Changing the number makes them fail to deserialize with
	 * InvalidClassException.
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * 预缴金id
	 */
	private String outPrepayId;
	/**
	 * 全国患者ID
	 */
	private String patientId;
	/**
	 * 预缴金金额,单位分
	 */
	private String amount;
	/**
	 * 预缴金来源，0表示线上，1表示线下
	 */
	private String prepayProp;

	/**
	 * 是否可退款-- 1是-->只有等于1才可以退款 0否-->默认为0
	 */
	private String flag;
	/**
	 * 医院机构代码
	 */
	private String hospitalCode;
	/**
	 * 预缴金创建日期
	 */
	private String createDate;
	/**
	 * 预缴金状态 0剩余 1 已退款；-1表示交易失败
	 */
	private String state;
	/**
	 * 就诊卡号
	 */
	private String hisCardNo;
	/**
	 * 患者his姓名
	 */
	private String hisPatientName;
	/**
	 * his 凭证号
	 */
	private String returnNo;
	/**
	 * 医院系统用户id
	 */
	private String userId;

	/**
	 * 患者的手机号
	 */
	private String phoneNum;

	public String getPhoneNum() {
		return phoneNum;
	}

	public void setPhoneNum(String phoneNum) {
		this.phoneNum = phoneNum;
	}

	public String getOutPrepayId() {
		return outPrepayId;
	}

	public void setOutPrepayId(String outPrepayId) {
		this.outPrepayId = outPrepayId;
	}

	public String getPatientId() {
		return patientId;
	}

	public void setPatientId(String patientId) {
		this.patientId = patientId;
	}

	public String getAmount() {
		return amount;
	}

	/**
	 * amount is text in fen, so "1050" stands for 10.50 in the main unit. Nothing here checks that
	 * it is numeric.
	 */
	public void setAmount(String amount) {
		this.amount = amount;
	}

	public String getCreateDate() {
		return createDate;
	}

	public void setCreateDate(String createDate) {
		this.createDate = createDate;
	}

	public String getFlag() {
		return flag;
	}

	/**
	 * The setter accepts any string. The refund rule on flag is not enforced in this class, so
	 * callers must test for "1" themselves.
	 */
	public void setFlag(String flag) {
		this.flag = flag;
	}

	public String getHospitalCode() {
		return hospitalCode;
	}

	public void setHospitalCode(String hospitalCode) {
		this.hospitalCode = hospitalCode;
	}

	public String getPrepayProp() {
		return prepayProp;
	}

	public void setPrepayProp(String prepayProp) {
		this.prepayProp = prepayProp;
	}

	public String getState() {
		return state;
	}

	/**
	 * state accepts any text, including values outside the listed codes, and is not tied to flag.
	 */
	public void setState(String state) {
		this.state = state;
	}

	public String getHisCardNo() {
		return hisCardNo;
	}

	public void setHisCardNo(String hisCardNo) {
		this.hisCardNo = hisCardNo;
	}

	public String getHisPatientName() {
		return hisPatientName;
	}

	public void setHisPatientName(String hisPatientName) {
		this.hisPatientName = hisPatientName;
	}

	public String getReturnNo() {
		return returnNo;
	}

	public void setReturnNo(String returnNo) {
		this.returnNo = returnNo;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

}
