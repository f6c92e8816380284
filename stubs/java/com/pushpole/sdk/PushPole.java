// Stand-in for PushPole (push): never initialized, subscribes to nothing, has no push id.
package com.pushpole.sdk;

import android.content.Context;

public class PushPole {
    public static void initialize(Context context, boolean showDialog) {}

    public static boolean isPushPoleInitialized(Context context) { return false; }

    /** The push id; there is none. */
    public static String getId(Context context) { return ""; }

    public static void subscribe(Context context, String topic) {}

    public static void unsubscribe(Context context, String topic) {}

    public static void setNotificationOff(Context context) {}
}
