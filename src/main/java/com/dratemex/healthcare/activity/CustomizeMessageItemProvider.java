/*
 * Renders CustomizeMessage in the chat list: newView inflates item_customize_message, bindView
 * writes the message text into it, and getContentSummary gives the same text for conversation
 * previews. Clicks on the item do nothing.
 */
package com.dratemex.healthcare.activity;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dratemex.healthcare.R;

import io.rong.imkit.model.ProviderTag;
import io.rong.imkit.widget.provider.IContainerItemProvider;
import io.rong.imlib.model.Message;

/**
 * 自定义消息模板: 会话中显示 CustomizeMessage 的内容
 */
@ProviderTag(messageContent = CustomizeMessage.class)
public class CustomizeMessageItemProvider extends IContainerItemProvider.MessageProvider<CustomizeMessage> {

	@Override
	public View newView(Context context, ViewGroup group) {
		// attachToRoot is false because the chat list attaches the row itself.
		return LayoutInflater.from(context).inflate(R.layout.item_customize_message, group, false);
	}

	@Override
	public void bindView(View view, int position, CustomizeMessage content, Message message) {
		((TextView) view.findViewById(R.id.tv_customize_content)).setText(content.getContent());
	}

	@Override
	public Spannable getContentSummary(CustomizeMessage content) {
		return new SpannableString(content.getContent());
	}

	@Override
	public void onItemClick(View view, int position, CustomizeMessage content, Message message) {
	}
}
