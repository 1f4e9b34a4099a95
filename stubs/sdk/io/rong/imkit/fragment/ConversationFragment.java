/*
 * Stand-in for RongCloud IMKit's io.rong.imkit.fragment.ConversationFragment: the chat of the conversation named
 * by its rong://<app>/conversation/<type>?targetId= address. It lists the conversation's messages from the
 * in-process store (a message type with a registered provider is drawn by it), hands message clicks to the app's
 * ConversationBehaviorListener, and has the kit's input (RongExtension): the bar ext_main_bar with the voice/text
 * switch rc_switch_layout, a text field and send, and the plugin panel rc_container_layout with the plugins of the
 * registered extension modules. The view ids are the kit's resource names, looked up in the app's resources.
 */
package io.rong.imkit.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import io.rong.imkit.IExtensionModule;
import io.rong.imkit.RongExtension;
import io.rong.imkit.RongExtensionManager;
import io.rong.imkit.RongIM;
import io.rong.imkit.plugin.IPluginModule;
import io.rong.imkit.widget.provider.IContainerItemProvider;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.message.TextMessage;

/**
 * Builds its whole view in code instead of inflating the kit's layouts, and reads messages from
 * the in-process store rather than from the SDK's local database and server. Each change to the
 * store reloads this conversation and clears its unread count. The voice button does nothing, the
 * plus button rebuilds the plugin panel each time it opens, and send stores only non-empty trimmed
 * text. A row counts as the user's own whenever it has any sender id. A plugin's screen result
 * goes back only to the last plugin that started a screen.
 */
public class ConversationFragment extends Fragment implements RongIMClient.StoreObserver {
    private Conversation.ConversationType type;
    private String targetId;
    private final List<Message> messages = new ArrayList<Message>();
    private MessageAdapter adapter;
    private RongExtension extension;
    private LinearLayout pluginPanel;

    public void setUri(Uri uri) {
        type = Conversation.ConversationType.valueOf(uri.getLastPathSegment().toUpperCase(Locale.US));
        targetId = uri.getQueryParameter("targetId");
        onStoreChanged();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = inflater.getContext();
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);

        ListView list = new ListView(context);
        adapter = new MessageAdapter();
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onMessageClick(view, position);
            }
        });
        root.addView(list, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));

        extension = new RongExtension(context, this);
        LinearLayout bar = new LinearLayout(context);
        bar.setId(id(context, "ext_main_bar"));
        bar.setGravity(Gravity.CENTER_VERTICAL);
        LinearLayout switchLayout = new LinearLayout(context);
        switchLayout.setId(id(context, "rc_switch_layout"));
        Button voice = new Button(context);
        voice.setText("语音");
        switchLayout.addView(voice);
        bar.addView(switchLayout);
        final EditText input = new EditText(context);
        bar.addView(input, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        Button plus = new Button(context);
        plus.setText("+");
        plus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                togglePlugins();
            }
        });
        bar.addView(plus);
        Button send = new Button(context);
        send.setText("发送");
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = input.getText().toString().trim();
                if (text.length() > 0 && targetId != null) {
                    TextMessage content = TextMessage.obtain(text);
                    if (RongIM.getInstance().isMessageAttachedUserInfo()) {
                        content.setUserInfo(RongIM.getInstance().getCurrentUserInfo());
                    }
                    RongIMClient.getInstance().sendMessage(Message.obtain(targetId, type, content));
                    input.setText("");
                }
            }
        });
        bar.addView(send);
        extension.addView(bar);
        FrameLayout container_layout = new FrameLayout(context);
        container_layout.setId(id(context, "rc_container_layout"));
        container_layout.setVisibility(View.GONE);
        pluginPanel = new LinearLayout(context);
        container_layout.addView(pluginPanel);
        extension.addView(container_layout);
        root.addView(extension);

        RongIMClient.getInstance().addStoreObserver(this);
        onStoreChanged();
        return root;
    }

    @Override
    public void onDestroyView() {
        RongIMClient.getInstance().removeStoreObserver(this);
        super.onDestroyView();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        extension.onActivityPluginResult(requestCode, resultCode, data);
    }

    /** Reloads the conversation's messages and marks them read. */
    @Override
    public void onStoreChanged() {
        if (type == null) {
            return;
        }
        messages.clear();
        messages.addAll(RongIMClient.getInstance().getHistoryMessages(type, targetId));
        RongIMClient.getInstance().clearMessagesUnreadStatus(type, targetId, null);
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    private void togglePlugins() {
        View panel = (View) pluginPanel.getParent();
        if (panel.getVisibility() == View.VISIBLE) {
            panel.setVisibility(View.GONE);
            return;
        }
        pluginPanel.removeAllViews();
        Context context = getActivity();
        for (IExtensionModule module : RongExtensionManager.getInstance().getExtensionModules()) {
            for (final IPluginModule plugin : module.getPluginModules(type)) {
                TextView button = new TextView(context);
                button.setText(plugin.obtainTitle(context));
                button.setGravity(Gravity.CENTER);
                button.setPadding(24, 24, 24, 24);
                Drawable icon = plugin.obtainDrawable(context);
                button.setCompoundDrawablesWithIntrinsicBounds(null, icon, null, null);
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        plugin.onClick(ConversationFragment.this, extension);
                    }
                });
                pluginPanel.addView(button);
            }
        }
        panel.setVisibility(View.VISIBLE);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private void onMessageClick(View view, int position) {
        Message message = messages.get(position);
        RongIM.ConversationBehaviorListener listener = RongIM.getConversationBehaviorListener();
        if (listener != null && listener.onMessageClick(getActivity(), view, message)) {
            return;
        }
        IContainerItemProvider.MessageProvider provider =
                RongIM.getInstance().getMessageTemplate(message.getContent().getClass());
        if (provider != null) {
            provider.onItemClick(view, position, message.getContent(), message);
        }
    }

    private static int id(Context context, String name) {
        return context.getResources().getIdentifier(name, "id", context.getPackageName());
    }

    private class MessageAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return messages.size();
        }

        @Override
        public Object getItem(int position) {
            return messages.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        @SuppressWarnings({"unchecked", "rawtypes"})
        public View getView(int position, View convertView, ViewGroup parent) {
            Message message = messages.get(position);
            IContainerItemProvider.MessageProvider provider =
                    RongIM.getInstance().getMessageTemplate(message.getContent().getClass());
            View view;
            if (provider != null) {
                view = provider.newView(parent.getContext(), parent);
                provider.bindView(view, position, message.getContent(), message);
            } else {
                TextView text = new TextView(parent.getContext());
                text.setPadding(24, 16, 24, 16);
                text.setText(RongIM.getInstance().getContentSummary(message.getContent()));
                view = text;
            }
            boolean mine = message.getSenderUserId() != null;
            view.setLayoutParams(new ListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            if (view instanceof TextView) {
                ((TextView) view).setGravity(mine ? Gravity.END : Gravity.START);
            }
            return view;
        }
    }
}
