/*
 * Decides what the side menu's update entry does. It compares this app's version with the newer
 * version that MainHelper reads from the settings, then shows either the update popup or a toast.
 */
package com.bririlix.tv;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

import com.bririlix.tv.util.LocaleText;

/**
 * The side menu's update entry: offers the download when the settings name a newer version
 * (NewVersion) than this one, otherwise says the app is up to date.
 */
public class AppUpdater {

    private final Activity activity;
    private final MainHelper mainHelper;

    public AppUpdater(Activity activity, Context context) {
        this.activity = activity;
        this.mainHelper = new MainHelper(activity, context);
    }

    public void checkForUpdate() {
        // The test is strictly less than, so equal versions, such as 12 and 12, get the up-to-date
        // toast.
        if (MainHelper.getAppVersion() < mainHelper.getNewVersion()) {
            mainHelper.showUpdatePopup(activity);
        } else {
            MainHelper.showToast(activity, LocaleText.chooseByLanguage("شما آخرین نسخه برنامه را دارید.", "You have the latest version."), Toast.LENGTH_LONG);
        }
    }
}
