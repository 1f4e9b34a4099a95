/*
 * Read-only, Serializable friend request. Its sender and receiver names, receiverHead, senderHead,
 * reason, status and type are all strings, and nothing in the class assigns them.
 */
package com.dratemex.healthcare.model;

import java.io.Serializable;

public class FriendRequest implements Serializable {

	/**
	 * Fixed at 1, so Java serialization uses this value instead of computing one from the class's
	 * fields.
	 */
	private static final long serialVersionUID = 1L;

	private String id;
	/**
	 * status and type are strings, so any check on them must compare text.
	 */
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

	public String getStatus() {
		return status;
	}

	public String getRequestSender() {
		return requestSender;
	}

	public String getRequestReason() {
		return requestReason;
	}

	public String getReceiverName() {
		return receiverName;
	}

	public String getReceiverHead() {
		return receiverHead;
	}

	public String getNickName() {
		return nickName;
	}

	public String getSenderName() {
		return senderName;
	}

	public String getSenderHead() {
		return senderHead;
	}

	public String getSenderHospitalName() {
		return senderHospitalName;
	}

	public String getType() {
		return type;
	}

	public String getYxUserId() {
		return yxUserId;
	}
}
