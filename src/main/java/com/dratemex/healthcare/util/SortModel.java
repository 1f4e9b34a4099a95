/*
 * Plain data holder for one row of the hospital list: five string fields, each with a getter and
 * setter, with no validation and no defaults. Every field stays null until a caller sets it.
 */
package com.dratemex.healthcare.util;

/**
 * 医院列表（A-Z 排序）的一行：名称、图标、首字母、医院代码、附加信息（距离）
 */
public class SortModel {
	private String name;// 显示的名称
	private String imageurl;// 图标地址
	/**
	 * Holds whatever the caller sets; nothing here derives it from name, so the code that fills
	 * the list must supply it before sorting by it.
	 */
	private String sortLetters;// 拼音首字母
	private String hospitalCode;// 医院代码
	private String subinfo;// 附加信息，如距离

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getImageurl() {
		return imageurl;
	}

	public void setImageurl(String imageurl) {
		this.imageurl = imageurl;
	}

	public String getSortLetters() {
		return sortLetters;
	}

	public void setSortLetters(String sortLetters) {
		this.sortLetters = sortLetters;
	}

	public String getHospitalCode() {
		return hospitalCode;
	}

	public void setHospitalCode(String hospitalCode) {
		this.hospitalCode = hospitalCode;
	}

	public String getSubinfo() {
		return subinfo;
	}

	public void setSubinfo(String subinfo) {
		this.subinfo = subinfo;
	}
}
