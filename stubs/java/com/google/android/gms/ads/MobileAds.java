// Stand-in for AdMob (Google Mobile Ads): shows nothing.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {
    public static void initialize(Context context, String appId) {}
}
