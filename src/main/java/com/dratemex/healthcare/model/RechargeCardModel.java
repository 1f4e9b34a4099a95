/*
 * Pairs a PatientOutPrepayRecord with a Patient. Both start null, and each setter stores the
 * reference it is given.
 */
package com.dratemex.healthcare.model;

/*充值卡支付列表model*/
public class RechargeCardModel {
		private PatientOutPrepayRecord popr;
		private Patient patient;

	public PatientOutPrepayRecord getPopr() {
		return popr;
	}

	public void setPopr(PatientOutPrepayRecord popr) {
		this.popr = popr;
	}

	public Patient getPatient() {
		return patient;
	}

	public void setPatient(Patient patient) {
		this.patient = patient;
	}
}
