/*
 * Constant names for two custom permission strings, one tied to a Getui service and one to
 * MIPUSH_RECEIVE.
 */
package com.dratemex.healthcare;

@SuppressWarnings("ALL") public final class Manifest {

    public static final class permission {
        public static final java.lang.String healthcare="getui.permission.GetuiService.com.dratemex.healthcare";
        public static final java.lang.String MIPUSH_RECEIVE="com.dratemex.healthcare.permission.MIPUSH_RECEIVE";
    }
}
