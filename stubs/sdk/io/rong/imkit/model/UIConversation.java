/*
 * Stand-in for RongCloud IMKit's io.rong.imkit.model.UIConversation: a conversation-list row (type, target, title,
 * last message and its summary, e.g. a text or "[图片]").
 */
package io.rong.imkit.model;

import android.text.Spannable;
import android.text.SpannableString;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;

public class UIConversation {
    private Conversation.ConversationType conversationType;
    private String targetId;
    private String title;
    private MessageContent messageContent;
    private Spannable conversationContent;

    /** The row of the conversation whose last message this is. */
    public static UIConversation obtain(Message message, String title) {
        UIConversation row = new UIConversation();
        row.conversationType = message.getConversationType();
        row.targetId = message.getTargetId();
        row.title = title;
        row.messageContent = message.getContent();
        row.conversationContent = new SpannableString(RongIM.getInstance().getContentSummary(message.getContent()));
        return row;
    }

    public Spannable getConversationContent() {
        return conversationContent;
    }

    public String getConversationTargetId() {
        return targetId;
    }

    public Conversation.ConversationType getConversationType() {
        return conversationType;
    }

    public String getUIConversationTitle() {
        return title;
    }

    public MessageContent getMessageContent() {
        return messageContent;
    }
}
