// Stand-in for Magnet native ads: a load fills nothing and calls no listener.
package com.magnetadservices.sdk;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

public class MagnetNativeAdvanced {
    public static MagnetNativeAdvanced create(Context context) { return new MagnetNativeAdvanced(); }

    public void buildNativeAdView(View adView, MagnetNativeViewBinder binder) {}

    public void load(String adUnitId, ViewGroup container) {}

    public void setAdLoadListener(MagnetAdLoadListener listener) {}
}
