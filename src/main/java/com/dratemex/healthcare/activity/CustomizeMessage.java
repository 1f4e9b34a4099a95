/*
 * Chat message content tagged "app:custom" that carries one text string; it is created through
 * obtain and read by the item provider.
 */
package com.dratemex.healthcare.activity;

import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

/**
 * 自定义消息: 一段文字内容, 由 CustomizeMessageItemProvider 显示
 */
@MessageTag("app:custom")
public class CustomizeMessage extends MessageContent {
	private String content;

	public static CustomizeMessage obtain(String content) {
		CustomizeMessage message = new CustomizeMessage();
		message.content = content;
		return message;
	}

	public String getContent() {
		return content;
	}
}
