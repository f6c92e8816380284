/*
 * Callbacks through which AdBannerView reports loading, display, clicks and errors to its host.
 */
package app.ads;

public interface AdListener2{
    void onShown();
    void onLoaded();
    void onClose();
    void onLoading();
    void onError(String message);
    void onClick();
}
