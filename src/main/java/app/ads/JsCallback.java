/*
 * Receiver for page events; JsBridge forwards to five of them: orientation, banner click, video,
 * back press and mute.
 */
package app.ads;

public interface JsCallback {
    void onOrientationChanged(int orientation);

    void onPageShown();

    void onPageReady();

    void onPageError(String error);

    void onPageLoading();

    void onBannerClick(String eventName, String eventData);

    void onMuteChanged(boolean event);

    void onVideoEvent(String eventName, String eventData);

    void onBackPressed(String eventName);

    void onClose();
}
