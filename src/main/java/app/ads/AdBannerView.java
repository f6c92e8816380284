/*
 * Shows one image ad in a 468 by 60 box and replaces it after each handled click. Construction
 * builds a hidden container with a WebView and a secondary button. loadAd then fetches and filters
 * the ad JSON on a new thread, keeps the first entry in ad and posts all view work to handler.
 * That work downloads the image through AdImageDownloader, embeds it as base64 in a page in the
 * WebView and shows the container. Taps in the page arrive through JsBridge and, like taps on the
 * secondary button, reach one click listener; the container joins this view only in
 * onAttachedToWindow.
 */
package app.ads;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.util.Base64;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdBannerView extends LinearLayout {
    Context context;
    WebView webView;
    LinearLayout container;
    Button secondaryButton;
  /**
   * Set on the worker thread from the first filtered entry and read afterwards by the download,
   * view report and click code; each successful reload replaces it.
   */
  JSONObject ad;
    /**
     * Created with no looper argument, so it posts to the thread that constructs the view; every
     * view change below goes through it.
     */
    Handler handler = new Handler();
    /**
     * Sent with each fetch, view report and click, and never changed.
     */
    private String type = "banner";
    private String zone = "";
    /**
     * Static, so every banner shares one listener and each setListener call replaces it for all of
     * them.
     */
    private static AdListener2 listener;

    /**
     * The first ad load starts here, through buildLayout, before the view is attached or measured.
     */
    public AdBannerView(Context context,String zone) {
        super(context);
        this.context = context;
        this.zone = zone;
        buildLayout();
    }

    public static void setListener(AdListener2 listener){
        AdBannerView.listener = listener;
    }

    void buildLayout(){
        container = new LinearLayout(context);
        // All three views start GONE, so nothing shows until an image has loaded; the container is
        // not yet a child of this view.
        container.setVisibility(View.GONE);
        container.setOrientation(LinearLayout.HORIZONTAL);
        container.setGravity(Gravity.CENTER);
        webView = new WebView(context);
        webView.setVisibility(GONE);
        container.addView(webView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        secondaryButton = new Button(context);
        secondaryButton.setVisibility(View.GONE);
        LayoutParams buttonParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        buttonParams.gravity = Gravity.CENTER;
        container.addView(secondaryButton, buttonParams);
        loadAd(context);
    }

    /**
     * Each call starts a fresh thread; it runs at construction and again after every click that
     * reaches AdHelper.handleClick.
     */
    void loadAd(Context context){
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // This runs on the worker thread, so listeners must not touch views in
                    // onLoading.
                    if (listener != null){
                        listener.onLoading();
                    }
                    // A body that is not JSON or has no "ad" array throws here and ends in the
                    // outer catch, which hides the banner and reports the error.
                    final JSONObject response = new JSONObject(AdHelper.fetchAdJson(context,type,zone));
                    JSONArray adsArray = response.getJSONArray("ad");
                    adsArray = AdHelper.filterAds(context,adsArray);
                    // An empty filtered array makes get(0) throw a JSONException, which the same
                    // outer catch handles.
                    ad = (JSONObject) adsArray.get(0);
                    // Everything after the fetch touches views, so it runs as a post to handler
                    // rather than on this thread.
                    handler.post(new Runnable() {
                        @SuppressLint("AddJavascriptInterface")
                        @Override
                        public void run() {
                            try {
                                (new AdImageDownloader(context, new DownloadCallback() {
                                    @Override
                                    public void onDownloaded(File file) {
                                        try {
                                            String base64;
                                            int length;
                                            byte[] rawData;

                                            // The whole file is read into one array sized by its
                                            // length in bytes.
                                            length = (int) file.length();
                                            rawData = new byte[length];

                                            try {

                                                BufferedInputStream buf
                                                        = new BufferedInputStream(
                                                        new FileInputStream(file));
                                                buf.read(rawData, 0, length);
                                                buf.close();
                                            }catch (Exception e1){
                                                // A read failure takes the same path as a failed
                                                // download: the banner is hidden and onError is
                                                // called.
                                                onFailed();
                                                return;
                                            }

                                            // Example: a 3-byte file gives 4 base64 characters;
                                            // the string is placed in a data URI below.
                                            base64 = Base64.encodeToString(rawData, Base64.DEFAULT);
                                            webView.setBackgroundColor(Color.TRANSPARENT);
                                            // The page tags the data as image/gif whatever its
                                            // real type and calls Android.click(1,1) on tap, which
                                            // reaches onBannerClick through the bridge registered
                                            // as "Android" below.
                                            webView.loadData("<style>*{margin: 0px; padding: 0px; text-align: center; background-color: transparent;}</style><img onclick='Android.click(1,1)' height='100%' src='data:image/gif;base64," + base64 + "'></img>", "text/html", "UTF-8");
                                            // onLoaded and onShown are both called before the
                                            // container becomes visible.
                                            if (listener != null) {
                                                listener.onLoaded();
                                                listener.onShown();
                                            }
                                            container.setVisibility(View.VISIBLE);
                                            webView.setVisibility(View.VISIBLE);

                                            // The view is reported only after the banner is
                                            // visible; a missing id or key throws into the empty
                                            // catch below while the banner stays shown.
                                            AdHelper.sendView(context, type, ad.getString("id"), ad.getString("key"), zone);
                                        }catch (Exception e){
                                        }
                                    }

                                    @Override
                                    public void onFailed() {
                                        AdHelper.log("Fail");
                                        container.setVisibility(View.GONE);
                                        webView.setVisibility(GONE);
                                        if (listener != null) {
                                            listener.onError("Failed to fetch the ad");
                                        }
                                    }
                                })).execute(ad.getString("image"));

                                // first click shows the secondary button when the ad has one, the next opens the ad
                                OnClickListener clickListener = new OnClickListener() {

                                    @Override
                                    public void onClick(View v) {
                                        try {
                                            // Example: with "two" set to "", the first tap shows
                                            // the button with a fixed label and hides the image,
                                            // and a tap on the now visible button takes the else
                                            // branch. An ad without "two" takes the else branch on
                                            // every tap.
                                            if (ad.has("two") && secondaryButton.getVisibility() != VISIBLE) {
                                                if (ad.getString("two").isEmpty()) {
                                                    secondaryButton.setText("مشاهده تبلیغ");
                                                } else {
                                                    secondaryButton.setText(ad.getString("two"));
                                                }
                                                secondaryButton.setVisibility(VISIBLE);
                                                webView.setVisibility(View.GONE);
                                            } else {
                                                // The click is handled before the listener hears of
                                                // it, then every child is hidden and a new ad is
                                                // fetched into this same view.
                                                AdHelper.handleClick(context, ad, type, zone);
                                                if (listener != null) {
                                                    listener.onClick();
                                                }
                                                container.setVisibility(INVISIBLE);
                                                webView.setVisibility(GONE);
                                                container.setVisibility(GONE);
                                                secondaryButton.setVisibility(GONE);
                                                loadAd(context);
                                            }
                                        }catch (Exception error){
                                            container.setVisibility(View.GONE);
                                            webView.setVisibility(GONE);
                                            if (listener != null) {
                                                listener.onError(error.toString());
                                            }
                                        }
                                    }
                                };

                                // Needed so the onclick handler in the loaded page can call the
                                // bridge.
                                webView.getSettings().setJavaScriptEnabled(true);
                                // Registered under the name "Android" that the page's onclick
                                // uses; onBannerClick is the only callback here with a body.
                                webView.addJavascriptInterface(new JsBridge(context, new JsCallback() {

                                    @Override
                                    public void onVideoEvent(String eventJson, String eventName) {

                                    }

                                    @Override
                                    public void onPageReady() {

                                    }

                                    @Override
                                    public void onPageError(String error) {

                                    }

                                    @Override
                                    public void onPageShown() {

                                    }

                                    @Override
                                    public void onPageLoading() {

                                    }

                                    @Override
                                    public void onMuteChanged(boolean mute) {

                                    }

                                    @Override
                                    public void onClose() {

                                    }

                                    @Override
                                    public void onBannerClick(String eventJson, String eventName) {
                                        // JavaScript interface methods run off the view's thread,
                                        // so the click is posted to handler; onClick ignores its
                                        // View argument, so null is passed.
                                        handler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                clickListener.onClick(null);
                                            }
                                        });
                                    }

                                    @Override
                                    public void onOrientationChanged(int orientation) {

                                    }

                                    @Override
                                    public void onBackPressed(String type) {

                                    }
                                }, ""), "Android");
                                // The button shares the listener; while it is visible its tap
                                // takes the click branch.
                                secondaryButton.setOnClickListener(clickListener);
                            } catch (JSONException error) {
                                container.setVisibility(View.GONE);
                                webView.setVisibility(GONE);
                                if (listener != null) {
                                    listener.onError(error.toString());
                                }
                            }
                        }
                    });
                } catch (Exception error) {
                    // Any fetch or parse failure keeps the banner hidden and reports the error
                    // text, on the view's thread.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            container.setVisibility(View.GONE);
                            webView.setVisibility(GONE);
                            if (listener != null) {
                                listener.onError(error.toString());
                            }
                        }
                    });
                }
            }
        }).start();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // 468x60 banner, scaled down when it does not fit
        float[] dimen = AdHelper.getScreenInfo(context);
        // In this code dimen[0] acts as the scale factor and dimen[1] as the widest allowed width.
        // Example: factor 3 and limit 1080 give 1404 > 1080, so the factor becomes 1080/468, about
        // 2.31, and the container is about 1080 by 138.
        if(468* dimen[0] > dimen[1]){
            dimen[0] = dimen[1]/468;
        }
        // Both sides use the same factor, so the 468:60 shape is kept. A banner attached again
        // still holds the container from its first attach, so it is taken out before it is added.
        removeView(container);
        addView(container,new LinearLayout.LayoutParams((int) (468* dimen[0]), (int) (60* dimen[0])));
    }
}
