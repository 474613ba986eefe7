/*
 * Static native entry points for sending a test notification and for registering a device push
 * token.
 */
package com.calvalio.droid.notifications.loader;

public class NotificationLoader {
    public static native void testNotifications(String identifier, String email);

    public static native void registerPushToken(String appPackage, String deviceToken);
}
