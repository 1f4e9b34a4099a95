/*
 * Holds one static instance, and dispose only drops that reference.
 */
package com.dratemex.healthcare.manager;

/**
 * 当前用户的消息管理, 退出登录或被踢下线时释放
 */
public class MessageManager {
	private static MessageManager messageManager = null;

	public static void dispose() {
		messageManager = null;
	}
}
