// Stand-in for OneSignal's received notification: no notification ever arrives.
package com.onesignal;

public class OSNotification {
}
