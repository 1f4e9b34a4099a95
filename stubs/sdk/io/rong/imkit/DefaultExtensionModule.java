/*
 * Stand-in for RongCloud IMKit's io.rong.imkit.DefaultExtensionModule: the kit's own module. The kit's built-in
 * plugins (image, file, location) are not part of the stand-in, so it supplies none.
 */
package io.rong.imkit;

import java.util.ArrayList;
import java.util.List;

import io.rong.imkit.plugin.IPluginModule;
import io.rong.imlib.model.Conversation;

public class DefaultExtensionModule implements IExtensionModule {

    @Override
    public List<IPluginModule> getPluginModules(Conversation.ConversationType conversationType) {
        return new ArrayList<IPluginModule>();
    }
}
