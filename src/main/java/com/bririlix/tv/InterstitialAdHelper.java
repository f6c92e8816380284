/*
 * Wraps one AdMob interstitial for a screen, switched off by a purchase or by a setting read
 * through AdManager. preload() requests an ad only when ads are enabled and none is loaded, and
 * resume() calls it, so each return to the screen tops the ad up. restart() shows the loaded ad
 * once enough time has passed since InterstitialAds.backgroundedAt, using the names given to
 * setAnalyticsEvents. Those names stay null until that setter runs.
 */
package com.bririlix.tv;

import android.app.Activity;

import com.flurry.android.FlurryAgent;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.firebase.analytics.FirebaseAnalytics;

/**
 * The AdMob interstitial of one screen. show() reports onFail when no ad is loaded. adId is the id
 * of the ad shown when the app returns from the background.
 */
public class InterstitialAdHelper {

    public interface Listener {
        void onClose(int adId);

        void onFail(int adId);

        void onOpen(int adId);

        void onReady(int adId);
    }

    private final Activity activity;
    private final AdManager adManager;
    private final int adId;
    private final InterstitialAd interstitial;
    private Listener listener;
    private String showEvent, showParam, preloadEvent, preloadParam;

    public InterstitialAdHelper(Activity activity, AdManager adManager, int adId) {
        this.activity = activity;
        this.adManager = adManager;
        this.adId = adId;
        interstitial = new InterstitialAd(activity);
        // The ad unit id falls back to an empty string when the setting is absent.
        interstitial.setAdUnitId(adManager.setting("AdMob_AdUnit_Interstitial", ""));
    }

    /**
     * Flurry event names and Firebase event names for an ad shown on return and for a load.
     */
    public void setAnalyticsEvents(String showEvent, String showParam, String preloadEvent, String preloadParam) {
        this.showEvent = showEvent;
        this.showParam = showParam;
        this.preloadEvent = preloadEvent;
        this.preloadParam = preloadParam;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public String getProviderName() {
        return "AdMob";
    }

    public boolean isEnabled() {
        // Ads stay off after a purchase and unless the setting is exactly "1"; the default "0"
        // turns them off.
        return !adManager.isPurchased() && adManager.setting("GoogleExitInterstitial", "0").equals("1");
    }

    public boolean isReady() {
        return interstitial.isLoaded();
    }

    public void preload() {
        // The isReady check keeps a loaded ad from being requested again.
        if (isEnabled() && !isReady()) {
            log(preloadEvent, preloadParam);
            interstitial.loadAd(new AdRequest.Builder().build());
        }
    }

    /**
     * The adId argument, not the field, is passed to onFail, so a caller can report a failure
     * under a different id.
     */
    public void show(int adId, String event, String param) {
        if (isReady()) {
            log(event, param);
            interstitial.show();
        } else if (listener != null) {
            listener.onFail(adId);
        }
    }

    public void resume() {
        preload();
    }

    public void pause() {
        // A loaded ad is kept for when the screen comes back.
    }

    /**
     * Shows the return ad when the app was in the background at least ElapsedReturnAppAdsPeriod
     * seconds.
     */
    public void restart() {
        long away = System.currentTimeMillis() - InterstitialAds.backgroundedAt;
        // A backgroundedAt of 0 or less counts as no background time. With a period of "30", away
        // must reach 30000 ms; a non-numeric setting makes parseInt throw.
        if (InterstitialAds.backgroundedAt > 0 && isReady()
                && away >= 1000L * Integer.parseInt(adManager.setting("ElapsedReturnAppAdsPeriod", "0")))
            show(adId, showEvent, showParam);
    }

    public void destroy() {
        // With the listener cleared, a later show() that finds no ad reports nothing.
        listener = null;
    }

    private void log(String event, String param) {
        // Each null name is skipped, so an unset name logs to only one service or to neither.
        if (event != null)
            FlurryAgent.logEvent(event);
        if (param != null)
            FirebaseAnalytics.getInstance(activity).logEvent(param, null);
    }
}
