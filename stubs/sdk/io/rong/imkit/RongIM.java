/*
 * Stand-in for RongCloud IMKit's io.rong.imkit.RongIM, in process over the IMLib stand-in (RongIMClient): init,
 * connect, the listeners the app sets (read back by the kit's screens), message types and their providers, the
 * current user's info.
 */
package io.rong.imkit;

import android.content.Context;
import android.view.View;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import io.rong.imkit.model.ProviderTag;
import io.rong.imkit.model.UIConversation;
import io.rong.imkit.widget.provider.IContainerItemProvider;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;
import io.rong.message.TextMessage;

/**
 * All state lives in this process. init swaps in a new singleton, clears both behaviour listeners,
 * and resets the client and the extension manager. connect only hands the token to the in-process
 * client, unlike the SDK, which connects to RongCloud's server. A provider is filed only under its
 * ProviderTag's messageContent, and one without the tag is dropped silently. A summary comes from
 * a text message itself or from the provider registered for its type; any other body gives an
 * empty string.
 */
public class RongIM {

    public interface ConversationListBehaviorListener {
        boolean onConversationPortraitClick(Context context, Conversation.ConversationType conversationType, String targetId);

        boolean onConversationPortraitLongClick(Context context, Conversation.ConversationType conversationType, String targetId);

        boolean onConversationLongClick(Context context, View view, UIConversation conversation);

        boolean onConversationClick(Context context, View view, UIConversation conversation);
    }

    public interface ConversationBehaviorListener {
        boolean onUserPortraitClick(Context context, Conversation.ConversationType conversationType, UserInfo user);

        boolean onUserPortraitLongClick(Context context, Conversation.ConversationType conversationType, UserInfo user);

        boolean onMessageClick(Context context, View view, Message message);

        boolean onMessageLinkClick(Context context, String link);

        boolean onMessageLongClick(Context context, View view, Message message);
    }

    private static RongIM instance = new RongIM();
    /** The app's handler of clicks in the kit's conversation list. */
    private static ConversationListBehaviorListener conversationListBehaviorListener;
    private static ConversationBehaviorListener conversationBehaviorListener;

    private final List<Class<? extends MessageContent>> messageTypes = new ArrayList<Class<? extends MessageContent>>();
    private final Map<Class<?>, IContainerItemProvider.MessageProvider<?>> templates =
            new HashMap<Class<?>, IContainerItemProvider.MessageProvider<?>>();
    private UserInfo currentUserInfo;
    private boolean messageAttachedUserInfo;

    public static void init(Context context) {
        instance = new RongIM();
        conversationListBehaviorListener = null;
        conversationBehaviorListener = null;
        RongIMClient.init();
        RongExtensionManager.init();
    }

    public static RongIM getInstance() {
        return instance;
    }

    public static RongIMClient connect(String token, RongIMClient.ConnectCallback callback) {
        RongIMClient.getInstance().connect(token, callback);
        return RongIMClient.getInstance();
    }

    public static void setOnReceiveMessageListener(RongIMClient.OnReceiveMessageListener listener) {
        RongIMClient.setOnReceiveMessageListener(listener);
    }

    public static void setConnectionStatusListener(RongIMClient.ConnectionStatusListener listener) {
        RongIMClient.setConnectionStatusListener(listener);
    }

    public static void setConversationListBehaviorListener(ConversationListBehaviorListener listener) {
        conversationListBehaviorListener = listener;
    }

    public static void setConversationBehaviorListener(ConversationBehaviorListener listener) {
        conversationBehaviorListener = listener;
    }

    /** For the kit's conversation screen: the app's handler of message clicks. */
    public static ConversationBehaviorListener getConversationBehaviorListener() {
        return conversationBehaviorListener;
    }

    public static void registerMessageType(Class<? extends MessageContent> type) {
        instance.messageTypes.add(type);
    }

    public void registerMessageTemplate(IContainerItemProvider.MessageProvider<?> provider) {
        ProviderTag tag = provider.getClass().getAnnotation(ProviderTag.class);
        if (tag != null) {
            templates.put(tag.messageContent(), provider);
        }
    }

    /** The provider registered for a message type, or null (text is shown by the kit itself). */
    public IContainerItemProvider.MessageProvider<?> getMessageTemplate(Class<?> type) {
        return templates.get(type);
    }

    /** The one-line summary of a message body, as the conversation list shows it. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public String getContentSummary(MessageContent content) {
        if (content instanceof TextMessage) {
            return String.valueOf(((TextMessage) content).getContent());
        }
        IContainerItemProvider.MessageProvider provider = content == null ? null : templates.get(content.getClass());
        return provider == null ? "" : String.valueOf(provider.getContentSummary(content));
    }

    public void clearMessagesUnreadStatus(Conversation.ConversationType type, String targetId,
                                          RongIMClient.ResultCallback<Boolean> callback) {
        RongIMClient.getInstance().clearMessagesUnreadStatus(type, targetId, callback);
    }

    public RongIMClient getRongIMClient() {
        return RongIMClient.getInstance();
    }

    public void setCurrentUserInfo(UserInfo userInfo) {
        currentUserInfo = userInfo;
    }

    public UserInfo getCurrentUserInfo() {
        return currentUserInfo;
    }

    public void setMessageAttachedUserInfo(boolean attached) {
        messageAttachedUserInfo = attached;
    }

    public boolean isMessageAttachedUserInfo() {
        return messageAttachedUserInfo;
    }
}
