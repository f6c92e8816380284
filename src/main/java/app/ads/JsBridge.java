/*
 * Object exposed to the page's JavaScript; each annotated method forwards its arguments unchanged
 * to the JsCallback given at construction. Only methods marked @JavascriptInterface can be called
 * from the page. The constructor keeps only the callback and drops the context and ad type.
 */
package app.ads;

import android.content.Context;
import android.webkit.JavascriptInterface;

public class JsBridge{

    private JsCallback listener;

    JsBridge(Context context, JsCallback callback, String adType) {
        this.listener = callback;
    }

    @JavascriptInterface
    public void setOrientation(int orientation) {
        listener.onOrientationChanged(orientation);
    }

    @JavascriptInterface
    public void click(String div, String empty) {
        listener.onBannerClick(div, empty);
    }

    @JavascriptInterface
    public void videoViewPass(String operation, String empty) {
        listener.onVideoEvent(operation, empty);
    }

    @JavascriptInterface
    public void onBackPressedResult(String type) {
        listener.onBackPressed(type);
    }

    @JavascriptInterface
    public void mute(boolean mute) {
        listener.onMuteChanged(mute);
    }
}
