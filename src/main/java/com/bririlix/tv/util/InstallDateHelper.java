/*
 * Reads facts about an installed package from the PackageManager. The install date comes from the
 * package's first install time if it can be read, and otherwise from the last modification time of
 * its APK file; each lookup returns null instead of throwing when it fails. getVersionCode reports
 * the calling app's own version code, or 0 if its package cannot be found.
 */
package com.bririlix.tv.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Date;

public class InstallDateHelper {

    private static Date getApkLastModified(PackageManager packageManager, String packageName) {
        final ApplicationInfo applicationInfo;
        try {
            applicationInfo = packageManager.getApplicationInfo(packageName, 0);
            final File file = new File(applicationInfo.sourceDir);
            // A missing APK file gives null, the same as an unknown package.
            if (file.exists()) {
                return new Date(file.lastModified());
            }
            return null;
        } catch (final PackageManager.NameNotFoundException nnfe) {
            // package not found, application not installed
            return null;
        }
    }

    private static Date firstNonNull(Date... a) {
        // Returns the first non-null argument in the order given, or null if all are null or none
        // are given.
        for (Date d : a) if (d != null) return d;
        return null;
    }

    public static int getVersionCode(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), 0);

            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return 0;
    }

    public static Date getInstallDate(Context context, String packageName) {
        final PackageManager packageManager = context.getPackageManager();
        // Both lookups run before the choice is made, because both are arguments; the APK time is
        // used only when the install time is null, and null comes back if both fail.
        return firstNonNull(getFirstInstallTime(packageManager, packageName),
                getApkLastModified(packageManager, packageName));
    }

    private static Date getFirstInstallTime(PackageManager packageManager, String packageName) {
        try {
            PackageInfo packageInfo = packageManager.getPackageInfo(packageName, 0);
            final Field field;
            // The field is read by reflection, so a missing field or denied access gives null
            // through the catch below instead of an error.
            field = PackageInfo.class.getField("firstInstallTime");
            final long timestamp = field.getLong(packageInfo);
            return new Date(timestamp);
        } catch (
                PackageManager.NameNotFoundException |
                        IllegalAccessException |
                        NoSuchFieldException |
                        IllegalArgumentException |
                        SecurityException ignored) {
            return null;
        }
    }
}
