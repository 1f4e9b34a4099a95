/*
 * Stand-in for RongCloud IMKit's io.rong.imkit.IExtensionModule: supplies the plugins of a conversation's input.
 */
package io.rong.imkit;

import java.util.List;

import io.rong.imkit.plugin.IPluginModule;
import io.rong.imlib.model.Conversation;

public interface IExtensionModule {
    List<IPluginModule> getPluginModules(Conversation.ConversationType conversationType);
}
