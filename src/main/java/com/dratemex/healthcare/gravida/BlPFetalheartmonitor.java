/*
 * Plain data holder for one fetal heart monitoring record, with every value kept as a String and
 * reached through a getter/setter pair. Several values come in near-duplicate pairs that are
 * stored separately and never synced, so a maintainer must pick the right accessor.
 */
package com.dratemex.healthcare.gravida;

public class BlPFetalheartmonitor {

	  /**
	   * Separate from fetalheartmonitor_id; getFetalheartmonitorid/setFetalheartmonitorid reach
	   * this field.
	   */
	  private String fetalheartmonitorId;
	  private String feedbackcontext;
	  /**
	   * The check and normal flags are held as strings, so callers compare text rather than
	   * booleans.
	   */
	  private String ischeck;
	  private String isnormal;
	  /**
	   * Separate from user_id; getUserid/setUserid reach this field, and getUser_id/setUser_id
	   * reach the other.
	   */
	  private String userId;
	  private String monitortime;//检测时间
	  private String movement_number;//胎动次数
	  private String fetal_position;//胎方位
	  private String user_id;
	  private String imgfilepath;
	  private String soundfilepath;
	  /**
	   * Reached only through getFetalheartmonitor_id/setFetalheartmonitor_id; setting one id field
	   * leaves the other unchanged.
	   */
	  private String fetalheartmonitor_id;
	  private String flag_invalid;
	  private String creat_time;
	/**
	 * The accessor name differs in case from the field it returns, userId.
	 */
	public String getUserid() {
		return userId;
	}
	public void setUserid(String userid) {
		this.userId = userid;
	}
	public String getFetalheartmonitorid() {
		return fetalheartmonitorId;
	}
	public void setFetalheartmonitorid(String fetalheartmonitorid) {
		this.fetalheartmonitorId = fetalheartmonitorid;
	}
	public String getFeedbackcontext() {
		return feedbackcontext;
	}
	public void setFeedbackcontext(String feedbackcontext) {
		this.feedbackcontext = feedbackcontext;
	}
	public String getIscheck() {
		return ischeck;
	}
	public void setIscheck(String ischeck) {
		this.ischeck = ischeck;
	}
	public String getIsnormal() {
		return isnormal;
	}
	public void setIsnormal(String isnormal) {
		this.isnormal = isnormal;
	}
	public String getMonitortime() {
		return monitortime;
	}
	public void setMonitortime(String monitortime) {
		this.monitortime = monitortime;
	}
	public String getMovement_number() {
		return movement_number;
	}
	public void setMovement_number(String movement_number) {
		this.movement_number = movement_number;
	}
	public String getFetal_position() {
		return fetal_position;
	}
	public void setFetal_position(String fetal_position) {
		this.fetal_position = fetal_position;
	}
	/**
	 * Returns user_id, not the value set through setUserid.
	 */
	public String getUser_id() {
		return user_id;
	}
	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}
	public String getImgfilepath() {
		return imgfilepath;
	}
	public void setImgfilepath(String imgfilepath) {
		this.imgfilepath = imgfilepath;
	}
	public String getSoundfilepath() {
		return soundfilepath;
	}
	public void setSoundfilepath(String soundfilepath) {
		this.soundfilepath = soundfilepath;
	}
	public String getFetalheartmonitor_id() {
		return fetalheartmonitor_id;
	}
	public void setFetalheartmonitor_id(String fetalheartmonitor_id) {
		this.fetalheartmonitor_id = fetalheartmonitor_id;
	}
	public String getFlag_invalid() {
		return flag_invalid;
	}
	public void setFlag_invalid(String flag_invalid) {
		this.flag_invalid = flag_invalid;
	}
	public String getCreat_time() {
		return creat_time;
	}
	public void setCreat_time(String creat_time) {
		this.creat_time = creat_time;
	}
}
