// Stand-in for OneSignal (push): keeps no state, registers nothing and sends no tags.
package com.onesignal;

import android.content.Context;

import org.json.JSONObject;

public class OneSignal {
    public enum OSInFocusDisplayOption { Notification }

    public interface NotificationOpenedHandler {
        void notificationOpened(OSNotification notification);
    }

    public interface NotificationReceivedHandler {
        void notificationReceived(OSNotification notification);
    }

    public static class Builder {
        public Builder setNotificationOpenedHandler(NotificationOpenedHandler handler) { return this; }
        public Builder setNotificationReceivedHandler(NotificationReceivedHandler handler) { return this; }
        public Builder disableGmsMissingPrompt(boolean disable) { return this; }
        public Builder filterOtherGCMReceivers(boolean filter) { return this; }
        public Builder inFocusDisplaying(OSInFocusDisplayOption option) { return this; }
        public void init() {}
    }

    public static Builder startInit(Context context) { return new Builder(); }

    public static void sendTags(JSONObject tags) {}
}
