package com.dratemex.healthcare.view;

import io.rong.imkit.DefaultExtensionModule;

/**
 * 会话输入栏插件 (普通聊天: 融云默认插件, 无评价)
 */
public class MyExtensionModule extends DefaultExtensionModule {
}
