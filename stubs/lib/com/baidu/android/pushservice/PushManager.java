// Stand-in of the Baidu push client's PushManager (com.baidu.android.pushservice), own code written from the app's callers.
package com.baidu.android.pushservice;

import android.content.Context;

/**
 * No push service exists here: startWork and setDefaultNotificationBuilder only keep what they are
 * given, which the getters below (the stand-in's own) give back.
 */
public class PushManager {
    private static int loginType = -1;
    private static String apiKey;
    private static CustomPushNotificationBuilder notificationBuilder;

    public static void startWork(Context context, int loginType, String apiKey) {
        PushManager.loginType = loginType;
        PushManager.apiKey = apiKey;
    }

    public static void setDefaultNotificationBuilder(Context context, CustomPushNotificationBuilder builder) {
        notificationBuilder = builder;
    }

    /** The login type of the last startWork, -1 before any. */
    public static int getStartedLoginType() {
        return loginType;
    }

    /** The API key of the last startWork, null before any. */
    public static String getStartedApiKey() {
        return apiKey;
    }

    public static CustomPushNotificationBuilder getDefaultNotificationBuilder() {
        return notificationBuilder;
    }
}
