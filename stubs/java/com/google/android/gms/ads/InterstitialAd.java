// Stand-in for AdMob interstitials: a load fills nothing, so it is never loaded and shows nothing.
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {
    public InterstitialAd(Context context) {}

    public void setAdUnitId(String adUnitId) {}

    public void loadAd(AdRequest request) {}

    public boolean isLoaded() { return false; }

    public void show() {}
}
