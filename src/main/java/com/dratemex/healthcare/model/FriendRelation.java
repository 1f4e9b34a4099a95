package com.dratemex.healthcare.model;

import java.io.Serializable;

public class FriendRelation implements Serializable {

	private static final long serialVersionUID = 1L;

	private String friendId;
	private String groupId;
	private String groupName;
	private String groupType;

	public String getFriendId() {
		return friendId;
	}

	public void setFriendId(String friendId) {
		this.friendId = friendId;
	}

	public String getGroupId() {
		return groupId;
	}

	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}

	public String getGroupName() {
		return groupName;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	public String getGroupType() {
		return groupType;
	}

	public void setGroupType(String groupType) {
		this.groupType = groupType;
	}
}
