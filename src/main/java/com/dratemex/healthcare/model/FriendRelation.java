/*
 * Read-only record that links a friend id to a group, with the group's name and type.
 * serialVersionUID is fixed at 1, so Java serialization does not derive one from the class shape.
 */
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

	public String getGroupId() {
		return groupId;
	}

	public String getGroupName() {
		return groupName;
	}

	public String getGroupType() {
		return groupType;
	}
}
