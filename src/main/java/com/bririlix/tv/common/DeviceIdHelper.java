/*
 * Caches one id in a static field. The first getDeviceId computes it, and later calls return it
 * whatever context they pass. refresh clears it, so the next call computes it again.
 */
package com.bririlix.tv.common;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;

/**
 * The ids the purchase server knows a device by. The primary one is the phone's own id when
 * READ_PHONE_STATE is granted and the device gives it, else the secondary one, the device's
 * ANDROID_ID. It is kept until refresh(), which the permission request calls once phone state is
 * granted.
 */
public class DeviceIdHelper {

    private static String deviceId;

    public static String getDeviceId(Context context) {
        if (deviceId == null) {
            String phoneId = null;
            // Without the permission the phone is never asked, and the id comes from ANDROID_ID.
            if (context.checkCallingOrSelfPermission(Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                try {
                    phoneId = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
                } catch (SecurityException e) {
                    // Newer systems keep the phone's id from apps even with the permission.
                }
            }
            // An empty phone id counts as none. If ANDROID_ID is also null, null is stored, so the
            // next call tries again.
            deviceId = (phoneId == null || phoneId.length() == 0) ? getSecondaryDeviceId(context) : phoneId;
        }
        return deviceId;
    }

    public static String getSecondaryDeviceId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static void refresh() {
        deviceId = null;
    }
}
