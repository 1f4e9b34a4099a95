/*
 * Plain holder for a friend group's id and display name, both readable and writable.
 */
package com.dratemex.healthcare.model;

public class FriendGroups {

	private String groupId;
	private String groupName;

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
}
