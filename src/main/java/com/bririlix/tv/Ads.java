/*
 * Keeps the older screen-ad calls working by forwarding them to one AdManager. show resumes it and
 * loads the main banner, while stopAD and removeAdServeBanner both pause it.
 */
package com.bririlix.tv;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;

/**
 * The old screens' ads, kept over AdManager.
 */
public class Ads {
    private final AdManager adManager;

    public Ads(Activity activity, Context context, ViewGroup container) {
        adManager = new AdManager(activity, context);
    }

    public void setShowCloseBtn(boolean show) {
        // The banner has no close button of its own.
    }

    public void show() {
        show(1);
    }

    public void show(int count) {
        // Resuming must come first, because showAllAds loads nothing while the manager is paused.
        adManager.resumeAds();
        adManager.showAllAds();
    }

    public void stopAD() {
        adManager.pauseAds();
    }

    public void removeAdServeBanner() {
        adManager.stopAds();
    }
}
