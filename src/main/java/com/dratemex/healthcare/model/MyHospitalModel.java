/*
 * Holds seventeen hospital display strings named in snake_case, each behind a getter and setter
 * and nothing more. Every field is null until set, and setters store their argument unchanged with
 * no checks, so empty strings and null both pass through.
 */
package com.dratemex.healthcare.model;

public class MyHospitalModel {
	private String hospital_name;
	private String hospital_logo;
	private String hospital_img;
	/**
	 * hospital_imgs is a separate string from hospital_img, and neither setter touches the other.
	 * If it holds several entries, splitting them is left to the reader, as no parsing is done
	 * here.
	 */
	private String hospital_imgs;
	private String hospital_level;
	private String hospital_nature;
	private String hospital_type;
	private String hospital_banner;
	private String hospital_plan;
	private String hospital_url;
	private String hospital_address;
	private String hospital_phone;
	private String hospital_mail;
	private String hospital_scale;
	private String focus_dept;
	private String hospital_route;
	/**
	 * hospital_code is snake_case while Hospital uses hospitalCode, so a mapper keyed by name
	 * treats them as different properties.
	 */
	private String hospital_code;
	
	
	public String getHospital_banner() {
		return hospital_banner;
	}
	/**
	 * The parameter is named banner rather than hospital_banner, so this is not strictly needed
	 * here, but the assignment still targets the field.
	 */
	public void setHospital_banner(String banner) {
		this.hospital_banner = banner;
	}
	public String getHospital_logo() {
		return hospital_logo;
	}
	public void setHospital_logo(String hospital_logo) {
		this.hospital_logo = hospital_logo;
	}
	/**
	 * Getter names keep the underscores, so a getter-based mapper sees the property hospital_name,
	 * which matches the field name.
	 */
	public String getHospital_name() {
		return hospital_name;
	}
	public void setHospital_name(String hospital_name) {
		this.hospital_name = hospital_name;
	}
	public String getHospital_imgs() {
		return hospital_imgs;
	}
	public void setHospital_imgs(String hospital_imgs) {
		this.hospital_imgs = hospital_imgs;
	}
	public String getHospital_level() {
		return hospital_level;
	}
	public void setHospital_level(String hospital_level) {
		this.hospital_level = hospital_level;
	}
	public String getHospital_nature() {
		return hospital_nature;
	}
	public void setHospital_nature(String hospital_nature) {
		this.hospital_nature = hospital_nature;
	}
	public String getHospital_type() {
		return hospital_type;
	}
	public void setHospital_type(String hospital_type) {
		this.hospital_type = hospital_type;
	}
	public String getHospital_plan() {
		return hospital_plan;
	}
	public void setHospital_plan(String hospital_plan) {
		this.hospital_plan = hospital_plan;
	}
	/**
	 * The url is kept as text, and no syntax check or normalisation is applied.
	 */
	public String getHospital_url() {
		return hospital_url;
	}
	public void setHospital_url(String hospital_url) {
		this.hospital_url = hospital_url;
	}
	public String getHospital_address() {
		return hospital_address;
	}
	public void setHospital_address(String hospital_address) {
		this.hospital_address = hospital_address;
	}
	public String getHospital_phone() {
		return hospital_phone;
	}
	public void setHospital_phone(String hospital_phone) {
		this.hospital_phone = hospital_phone;
	}
	public String getHospital_mail() {
		return hospital_mail;
	}
	public void setHospital_mail(String hospital_mail) {
		this.hospital_mail = hospital_mail;
	}
	public String getHospital_scale() {
		return hospital_scale;
	}
	public void setHospital_scale(String hospital_scale) {
		this.hospital_scale = hospital_scale;
	}
	/**
	 * focus_dept does not follow the hospital_ prefix used by the other fields, so its property
	 * name is focus_dept.
	 */
	public String getFocus_dept() {
		return focus_dept;
	}
	public void setFocus_dept(String focus_dept) {
		this.focus_dept = focus_dept;
	}
	public String getHospital_route() {
		return hospital_route;
	}
	public void setHospital_route(String hospital_route) {
		this.hospital_route = hospital_route;
	}
	public String getHospital_code() {
		return hospital_code;
	}
	public void setHospital_code(String hospital_code) {
		this.hospital_code = hospital_code;
	}
	public String getHospital_img() {
		return hospital_img;
	}
	public void setHospital_img(String hospital_img) {
		this.hospital_img = hospital_img;
	}

	
}
