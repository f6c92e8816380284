// Stand-in for Tapsell's native banner load callbacks: the stand-in loader never calls them.
package ir.tapsell.sdk.nativeads;

public interface TapsellNativeBannerAdLoadListener {
    void onNoAdAvailable();

    void onNoNetwork();

    void onError(String error);

    void onRequestFilled(TapsellNativeBannerAd ad);
}
