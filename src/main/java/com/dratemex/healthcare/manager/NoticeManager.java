/*
 * Counts unread system notifications by querying the IM client's system conversations on every
 * call, and caches no results. One instance is kept per user id. A message counts when it is a
 * text message whose extra JSON has INFO_TYPE equal to the decimal form of the requested type.
 */
package com.dratemex.healthcare.manager;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.message.TextMessage;

/**
 * 当前用户的系统通知: 即时通讯里的系统会话消息, 按通知类型(附加信息的 INFO_TYPE)和来源统计未读数
 */
public class NoticeManager {
	private static NoticeManager noticeManager = null;
	private String userId;

	private NoticeManager(String userId) {
		this.userId = userId;
	}

	public static NoticeManager getInstance(Context context, String userId) {
		// A different user id replaces the stored instance, and the same id returns the existing
		// one.
		if (noticeManager == null || !noticeManager.userId.equals(userId)) {
			noticeManager = new NoticeManager(userId);
		}
		return noticeManager;
	}

	/**
	 * 某类型的未读通知数
	 */
	public int getUnReadNoticeCountByType(int typeFlag) {
		int count = 0;
		RongIMClient client = RongIM.getInstance().getRongIMClient();
		// Sums the per-sender counts across every system conversation.
		for (Conversation conversation : client.getConversationList(Conversation.ConversationType.SYSTEM)) {
			count += getUnReadNoticeCountByTypeAndFrom(typeFlag, conversation.getTargetId());
		}
		return count;
	}

	/**
	 * 某来源某类型的未读通知数(会话中最后的未读条数)
	 */
	public int getUnReadNoticeCountByTypeAndFrom(int typeFlag, String from) {
		RongIMClient client = RongIM.getInstance().getRongIMClient();
		List<Message> messages = client.getHistoryMessages(Conversation.ConversationType.SYSTEM, from);
		int unread = client.getUnreadCount(Conversation.ConversationType.SYSTEM, from);
		int count = 0;
		// Treats the last unread entries of the history list as the unread ones. With 10 messages
		// and 3 unread, indices 7 to 9 are checked. If unread exceeds the list size, the whole
		// list is checked.
		for (Message message : messages.subList(Math.max(0, messages.size() - unread), messages.size())) {
			if (message.getContent() instanceof TextMessage && isType((TextMessage) message.getContent(), typeFlag)) {
				count++;
			}
		}
		return count;
	}

	private static boolean isType(TextMessage message, int typeFlag) {
		try {
			// The type is compared as text, so typeFlag 3 matches "3". A missing INFO_TYPE gives
			// an empty string, which never matches, and malformed extra JSON counts as no match.
			return message.getExtra() != null
					&& String.valueOf(typeFlag).equals(new JSONObject(message.getExtra()).optString("INFO_TYPE"));
		} catch (JSONException e) {
			return false;
		}
	}
}
