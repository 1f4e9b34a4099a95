/*
 * Stand-in for RongCloud IMKit's io.rong.imkit.widget.provider.IContainerItemProvider: MessageProvider shows one
 * message type in the conversation and gives its summary for the conversation list.
 */
package io.rong.imkit.widget.provider;

import android.content.Context;
import android.text.Spannable;
import android.view.View;
import android.view.ViewGroup;

import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;

public interface IContainerItemProvider {

    abstract class MessageProvider<K extends MessageContent> implements IContainerItemProvider {

        public abstract View newView(Context context, ViewGroup group);

        public abstract void bindView(View view, int position, K content, Message message);

        public abstract Spannable getContentSummary(K content);

        public abstract void onItemClick(View view, int position, K content, Message message);
    }
}
