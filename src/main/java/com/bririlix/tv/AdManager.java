/*
 * Decides which ads one screen shows and loads them. Every setting is looked up in SettingsStore
 * with its key and default passed through Codec.encode, and the answer comes back through
 * Codec.decode. A purchase flag in the UserInfo preferences turns off both banners. A single
 * paused flag controls only the main banner, which MagnetNativeAdvanced loads into the activity's
 * content view. The dialog banner goes into the dialog's own content view instead.
 */
package com.bririlix.tv;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.ViewGroup;

import com.bririlix.tv.common.Codec;
import com.bririlix.tv.util.SettingsStore;
import com.magnetadservices.sdk.MagnetNativeAdvanced;

/**
 * The ads of one screen, driven by the ad settings that ControlSettingsParser stores. A purchase
 * turns them off.
 */
public class AdManager {
    private final Activity activity;
    private final Context context;
    /**
     * Only showAllAds reads this flag. pauseAds and stopAds set it, and resumeAds and restartAds
     * clear it.
     */
    private boolean paused;

    public AdManager(Activity activity, Context context) {
        this.activity = activity;
        this.context = context;
    }

    /**
     * A stored setting, decoded; defaultValue when it is not stored.
     */
    String setting(String key, String defaultValue) {
        return Codec.decode(SettingsStore.getInstance(context).getString(Codec.encode(key), Codec.encode(defaultValue)));
    }

    boolean isPurchased() {
        // Only the exact decoded text "Purchase done" counts as purchased. A missing key falls
        // back to the encoded "0", which never matches.
        return Codec.decode(context.getSharedPreferences("UserInfo", 0)
                .getString(Codec.encode("BUY_AND_SUPPORT"), Codec.encode("0"))).equals("Purchase done");
    }

    public String getAdMobAppId() {
        return setting("Google_AdMob_AppId", "");
    }

    /**
     * Seconds a screen must be open before its exit ad may show.
     */
    public int getAdsOnBackPressPeriod() {
        // A stored value that is not an integer makes parseInt throw NumberFormatException.
        return Integer.parseInt(setting("AdsOnBackPressPeriod", "0"));
    }

    public boolean isQualityDialogAds() {
        return !isPurchased() && setting("QualityDialogAds", "0").equals("1");
    }

    /**
     * Loads the screen's native banner into its content view, unless paused or stopped.
     */
    public void showAllAds() {
        if (!paused && !isPurchased() && setting("MainPageBanner", "0").equals("1"))
            MagnetNativeAdvanced.create(context).load(setting("Magnet_Native_Banner_ID1", ""),
                    (ViewGroup) activity.findViewById(android.R.id.content));
    }

    /**
     * Loads a native banner into the quality dialog.
     */
    public void showDialogAds(Dialog dialog, int streamCount) {
        if (isQualityDialogAds())
            MagnetNativeAdvanced.create(context).load(setting("Magnet_Native_Banner_ID2", ""),
                    (ViewGroup) dialog.findViewById(android.R.id.content));
    }

    public void pauseAds() {
        paused = true;
    }

    public void resumeAds() {
        paused = false;
    }

    public void restartAds() {
        paused = false;
    }

    public void stopAds() {
        paused = true;
    }
}
