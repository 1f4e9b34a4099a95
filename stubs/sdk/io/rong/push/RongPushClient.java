/*
 * Stand-in for RongCloud push (io.rong.push.RongPushClient): the Xiaomi and Huawei push channels. There are no
 * push channels here; messages reach the app through the in-process IM stand-in.
 */
package io.rong.push;

import android.content.Context;

public class RongPushClient {

    public static void registerMiPush(Context context, String appId, String appKey) {
    }

    public static void registerHWPush(Context context) {
    }
}
