/*
 * Stand-in for RongCloud IMLib's io.rong.imlib.RongIMClient, in process: the connection (a token connects as the
 * user it names), its status listener, and the message store of this process (sent and received messages, unread
 * counts). What the IM server would push is entered through receiveMessage and changeConnectionStatus.
 * Callbacks run on the main thread.
 */
package io.rong.imlib;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;

public class RongIMClient {

    public enum ErrorCode {
        RC_CONN_USER_OR_PASSWD_ERROR, RC_NET_UNAVAILABLE, UNKNOWN
    }

    public static abstract class ResultCallback<T> {
        public abstract void onSuccess(T t);

        public abstract void onError(ErrorCode errorCode);
    }

    public static abstract class ConnectCallback extends ResultCallback<String> {
        public abstract void onTokenIncorrect();
    }

    public interface ConnectionStatusListener {
        enum ConnectionStatus {
            NETWORK_UNAVAILABLE, CONNECTED, CONNECTING, DISCONNECTED, KICKED_OFFLINE_BY_OTHER_CLIENT
        }

        void onChanged(ConnectionStatus status);
    }

    public interface OnReceiveMessageListener {
        boolean onReceived(Message message, int left);
    }

    /** Told when the store changes (the IM kit's screens refresh). */
    public interface StoreObserver {
        void onStoreChanged();
    }

    private static RongIMClient instance = new RongIMClient();

    private final Handler main = new Handler(Looper.getMainLooper());
    private final List<Message> messages = new ArrayList<Message>();
    private final Map<String, Integer> unread = new HashMap<String, Integer>();
    private final List<StoreObserver> observers = new ArrayList<StoreObserver>();
    private ConnectionStatusListener statusListener;
    private OnReceiveMessageListener receiveListener;
    private String currentUserId;

    public static RongIMClient getInstance() {
        return instance;
    }

    /** A fresh client for this process (IM init). */
    public static void init() {
        instance = new RongIMClient();
    }

    public static void setConnectionStatusListener(ConnectionStatusListener listener) {
        instance.statusListener = listener;
    }

    public static void setOnReceiveMessageListener(OnReceiveMessageListener listener) {
        instance.receiveListener = listener;
    }

    /** Connects with the token from the app's server (it names the user); an empty token is refused. */
    public void connect(final String token, final ConnectCallback callback) {
        main.post(new Runnable() {
            @Override
            public void run() {
                if (token == null || token.length() == 0) {
                    if (callback != null) {
                        callback.onTokenIncorrect();
                    }
                    return;
                }
                currentUserId = token;
                changeConnectionStatus(ConnectionStatusListener.ConnectionStatus.CONNECTED);
                if (callback != null) {
                    callback.onSuccess(token);
                }
            }
        });
    }

    /** The connection status as the IM server reports it (e.g. kicked off by a login elsewhere). */
    public void changeConnectionStatus(ConnectionStatusListener.ConnectionStatus newStatus) {
        if (newStatus != ConnectionStatusListener.ConnectionStatus.CONNECTED) {
            currentUserId = null;
        }
        if (statusListener != null) {
            statusListener.onChanged(newStatus);
        }
    }

    /** Stores a message this user sends. */
    public void sendMessage(Message message) {
        message.setSenderUserId(currentUserId);
        synchronized (messages) {
            messages.add(message);
        }
        notifyObservers();
    }

    /** A message arriving for this user: stored, counted unread, handed to the receive listener. */
    public void receiveMessage(Message message) {
        synchronized (messages) {
            messages.add(message);
        }
        String key = key(message.getConversationType(), message.getTargetId());
        Integer count = unread.get(key);
        unread.put(key, count == null ? 1 : count + 1);
        if (receiveListener != null) {
            receiveListener.onReceived(message, 0);
        }
        notifyObservers();
    }

    /** The messages of one conversation, oldest first. */
    public List<Message> getHistoryMessages(Conversation.ConversationType type, String targetId) {
        List<Message> found = new ArrayList<Message>();
        synchronized (messages) {
            for (Message message : messages) {
                if (message.getConversationType() == type && targetId != null
                        && targetId.equals(message.getTargetId())) {
                    found.add(message);
                }
            }
        }
        return found;
    }

    /** The conversations of the given types that hold messages, in the order they began. */
    public List<Conversation> getConversationList(Conversation.ConversationType... types) {
        List<Conversation> found = new ArrayList<Conversation>();
        List<String> seen = new ArrayList<String>();
        synchronized (messages) {
            for (Message message : messages) {
                String key = key(message.getConversationType(), message.getTargetId());
                if (java.util.Arrays.asList(types).contains(message.getConversationType()) && !seen.contains(key)) {
                    seen.add(key);
                    found.add(new Conversation(message.getConversationType(), message.getTargetId()));
                }
            }
        }
        return found;
    }

    public int getUnreadCount(Conversation.ConversationType type, String targetId) {
        Integer count = unread.get(key(type, targetId));
        return count == null ? 0 : count;
    }

    public void clearMessagesUnreadStatus(Conversation.ConversationType type, String targetId,
                                          ResultCallback<Boolean> callback) {
        unread.remove(key(type, targetId));
        if (callback != null) {
            callback.onSuccess(true);
        }
    }

    public void addStoreObserver(StoreObserver observer) {
        observers.add(observer);
    }

    public void removeStoreObserver(StoreObserver observer) {
        observers.remove(observer);
    }

    private void notifyObservers() {
        for (StoreObserver observer : new ArrayList<StoreObserver>(observers)) {
            observer.onStoreChanged();
        }
    }

    private static String key(Conversation.ConversationType type, String targetId) {
        return type + "/" + targetId;
    }
}
