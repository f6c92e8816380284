/*
 * Implements OneSignal's open callback by asking the package manager for this app's launcher
 * intent and starting it. FLAG_ACTIVITY_NEW_TASK is needed because the context may not be an
 * activity.
 */
package com.bririlix.tv.common;

import android.content.Context;
import android.content.Intent;

import com.onesignal.OSNotification;
import com.onesignal.OneSignal;

/**
 * Opens the app, from its launcher screen, when the user taps a push notification.
 */
public class NotificationOpenHandler implements OneSignal.NotificationOpenedHandler {

    private final Context context;

    public NotificationOpenHandler(Context context) {
        this.context = context;
    }

    @Override
    public void notificationOpened(OSNotification notification) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // A package without a launcher entry gives null, and then nothing opens.
        if (intent != null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }
}
