package com.dratemex.healthcare.model;

import java.io.Serializable;

public class FriendRequest implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String status;
	private String requestSender;
	private String requestReason;
	private String receiverName;
	private String receiverHead;
	private String nickName;
	private String senderName;
	private String senderHead;
	private String senderHospitalName;
	private String type;
	private String yxUserId;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getRequestSender() {
		return requestSender;
	}

	public void setRequestSender(String requestSender) {
		this.requestSender = requestSender;
	}

	public String getRequestReason() {
		return requestReason;
	}

	public void setRequestReason(String requestReason) {
		this.requestReason = requestReason;
	}

	public String getReceiverName() {
		return receiverName;
	}

	public void setReceiverName(String receiverName) {
		this.receiverName = receiverName;
	}

	public String getReceiverHead() {
		return receiverHead;
	}

	public void setReceiverHead(String receiverHead) {
		this.receiverHead = receiverHead;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public String getSenderName() {
		return senderName;
	}

	public void setSenderName(String senderName) {
		this.senderName = senderName;
	}

	public String getSenderHead() {
		return senderHead;
	}

	public void setSenderHead(String senderHead) {
		this.senderHead = senderHead;
	}

	public String getSenderHospitalName() {
		return senderHospitalName;
	}

	public void setSenderHospitalName(String senderHospitalName) {
		this.senderHospitalName = senderHospitalName;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getYxUserId() {
		return yxUserId;
	}

	public void setYxUserId(String yxUserId) {
		this.yxUserId = yxUserId;
	}
}
