/*
 * Read-only hospital entry. distance is a string, so it must be parsed before numeric sorting or
 * comparison.
 */
package com.dratemex.healthcare.model;

/**
 * 附近医院（Gson）：cityName 是医院名称，distance 是距离（公里，不带单位）
 */
public class City {
	private String cityName;
	private String hospitalLogo;
	private String distance;
	private String hospitalCode;

	public String getCityName() {
		return cityName;
	}

	public String getHospitalLogo() {
		return hospitalLogo;
	}

	public String getDistance() {
		return distance;
	}

	public String getHospitalCode() {
		return hospitalCode;
	}
}
