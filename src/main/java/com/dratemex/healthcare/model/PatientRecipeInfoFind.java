/*
 * A write-only prescription query with setters and no getters, so its values are read only by
 * whatever serializes the fields. The dates are plain strings, and nothing here checks their
 * format or that the start comes before the end.
 */
package com.dratemex.healthcare.model;

/**
 * 处方查询条件 (转为 json 发给处方接口)
 */
public class PatientRecipeInfoFind {
	// 机构代码
	private String orgcode;
	// 就诊卡号
	private String idnum;
	// 门诊号
	private String outpatidlist;
	// 开始日期 yyyy-MM-dd
	private String starttime;
	// 结束日期 yyyy-MM-dd
	private String endtime;

	public void setOrgcode(String orgcode) {
		this.orgcode = orgcode;
	}

	public void setIdnum(String idnum) {
		this.idnum = idnum;
	}

	public void setOutpatidlist(String outpatidlist) {
		this.outpatidlist = outpatidlist;
	}

	public void setStarttime(String starttime) {
		this.starttime = starttime;
	}

	public void setEndtime(String endtime) {
		this.endtime = endtime;
	}
}
