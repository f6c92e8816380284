// Stand-in for Tapsell native banners: a load fills nothing.
package ir.tapsell.sdk.nativeads;

import android.content.Context;

public class TapsellNativeBannerAdLoader {
    public static class Builder {
        public Builder setContentViewTemplate(int layoutId) { return this; }
        public Builder setAppInstallationViewTemplate(int layoutId) { return this; }
        public void loadAd(Context context, String zoneId, TapsellNativeBannerAdLoadListener listener) {}
    }
}
