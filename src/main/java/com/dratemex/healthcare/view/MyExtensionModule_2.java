/*
 * Extends RongCloud's default input-bar module by appending one EndPlugin after the default
 * plugins.
 */
package com.dratemex.healthcare.view;

import java.util.List;

import io.rong.imkit.DefaultExtensionModule;
import io.rong.imkit.plugin.IPluginModule;
import io.rong.imlib.model.Conversation;

/**
 * 会话输入栏插件 (语音咨询: 默认插件 + 评价)
 */
public class MyExtensionModule_2 extends DefaultExtensionModule {

	@Override
	public List<IPluginModule> getPluginModules(Conversation.ConversationType conversationType) {
		// An EndPlugin is appended for every conversation type; conversationType only selects the
		// default list from super.
		List<IPluginModule> pluginModules = super.getPluginModules(conversationType);
		pluginModules.add(new EndPlugin());
		return pluginModules;
	}
}
