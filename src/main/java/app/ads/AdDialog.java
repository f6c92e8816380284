/*
 * Fetches a batch of ads on a background thread, builds a transparent Dialog holding a WebView for
 * them on the UI thread, and shows that dialog when asked. All state is static and shared: start
 * or startWithZone records the activity and zone and begins a fetch, and show either displays a
 * dialog that is already built or sets showPending so the fetch shows it once ready. The flags
 * fetching, loaded and showPending coordinate these paths, and jsCallback relays page, click, mute
 * and close events from the bridge and the WebView to the optional listener. Showing clears
 * loaded, so the next show fetches a new batch.
 */
package app.ads;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.hardware.SensorManager;
import android.os.Handler;
import android.view.OrientationEventListener;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class AdDialog {
    /**
     * Replaced on every showAd run; the orientation listener and the resize and rotate scripts act
     * on whichever WebView was created last.
     */
    private static WebView wv;
    private static Activity activity;
    private static Dialog dialog;
    /**
     * True from when a dialog finishes building until showLoadedAds displays it; show uses it to
     * choose between showing now and fetching.
     */
    private static boolean loaded;
    /**
     * Set when fetchAds starts and cleared when the dialog is built or onPageError runs, so show
     * does not start a second fetch while one is still running.
     */
    private static boolean fetching;
    /**
     * Set by show and cleared by start and showLoadedAds; if it is still set when the dialog
     * finishes building, the dialog is shown right away.
     */
    private static boolean showPending;
    /**
     * The no-argument Handler constructor binds to the looper of the thread that first loads this
     * class, and showAd posts all dialog and WebView work through it, so that thread needs to be
     * the UI thread.
     */
    private static Handler uiHandler = new Handler();
    /**
     * Replaced with the filtered and trimmed list on each fetch; index 0 supplies the url, the wh
     * size and the rc flag for the whole dialog.
     */
    private static ArrayList<JSONObject> ads = new ArrayList<>();
    private static AdListener2 adListener = null;
    /**
     * Bridge events and the fetch code both report through this one instance, so every path that
     * fails or finishes reaches the listener the same way.
     */
    private static JsCallback jsCallback = new JsCallback() {
        @Override
        public void onPageReady() {
            if (adListener != null)
                adListener.onLoaded();
        }

        @Override
        public void onPageShown() {
            if (adListener != null)
                adListener.onShown();
        }

        @Override
        public void onPageLoading() {
            if (adListener != null)
                adListener.onLoading();
        }

        @Override
        public void onPageError(String error) {
            // Clearing fetching lets a later show start a new fetch after a failure.
            fetching = false;
            if (adListener != null)
                adListener.onError(error);
        }

        @Override
        public void onOrientationChanged(int orientation) {
            // Applies the value as the activity's requested orientation without checking it.
            activity.setRequestedOrientation(orientation);
        }

        @Override
        public void onBannerClick(String id, String coords) {
            try {
                // An unknown id makes indexOfAd return -1, so ads.get throws and the catch reports
                // the error instead of opening anything.
                JSONObject ad = ads.get(AdHelper.indexOfAd(ads, id));
                // A non-empty coords string is parsed as a JSON array and replaces the ad's click
                // entry, which handleClick reads as package then link.
                if (!coords.isEmpty())
                    ad.put("click", new JSONArray(coords));

                AdHelper.handleClick(activity, ad, adType, zone);
                if (adListener != null)
                    adListener.onClick();
            } catch (Exception e) {
                jsCallback.onPageError(e.toString());
            } finally {
                // Dismissing in finally closes the dialog whether the click worked or not, which
                // runs the dismiss listener and so onClose.
                dialog.dismiss();
            }
        }

        @Override
        public void onBackPressed(final String code) {
        }

        @Override
        public void onClose() {
            if (adListener != null)
                adListener.onClose();
        }

        @Override
        public void onVideoEvent(String id, String event) {
        }

        // Mute requests from the page change the device's music stream, not just the WebView.
        @Override
        public void onMuteChanged(boolean mute) {
            if (mute) {
                AdHelper.mute(activity);
            } else {
                AdHelper.unmute(activity);
            }
        }
    };
    /**
     * Never reassigned in this class; sent as the type with fetch, view and click requests and
     * passed to JsBridge.
     */
    private static String adType = "wall";
    /**
     * Empty by default and set only by startWithZone, so a later plain start keeps the last zone;
     * buildParams leaves it out of requests while empty.
     */
    private static String zone = "";
    private static boolean orientationEnabled = false;

    /**
     * Clears showPending, so an earlier show that has not yet displayed is dropped, and starts a
     * fetch even if one is already running.
     */
    static void start(Activity activity) {
        showPending = false;
        AdDialog.activity = activity;
        fetchAds();
    }

    /**
     * Sets the zone and then delegates to start, which repeats the showPending and activity
     * assignments.
     */
    static void startWithZone(Activity activity, String zone){
        AdDialog.zone = zone;
        showPending = false;
        AdDialog.activity = activity;
        start(activity);
    }

    private static void fetchAds() {
        fetching = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Runs on the worker thread, so the listener's onLoading is not called on the
                    // UI thread.
                    jsCallback.onPageLoading();
                    // fetchAdJson returns an empty string on an IOException, and parsing that
                    // throws a JSONException, which ends in onPageError.
                    JSONObject root = new JSONObject(AdHelper.fetchAdJson(activity, adType, zone));
                    ads = AdHelper.filterAds(activity, root.getJSONArray("ad"));
                    // Drops ads from the end until no more than max remain; with five ads and max
                    // 3, indexes 4 and 3 are removed and the loop stops at index 2, keeping the
                    // first three in server order.
                    if (root.has("max")) {
                        for (int i = ads.size() - 1; i >= 0; i--) {
                            if (ads.size() > root.getInt("max"))
                                ads.remove(ads.get(i));
                            else
                                break;
                        }
                    }

                    // An empty list after filtering or trimming ends the fetch with an error
                    // instead of building an empty dialog.
                    if (ads.size() == 0) {
                        jsCallback.onPageError("No Ad available");
                        return;
                    }

                    // With an html key the template is downloaded first and the ads are rendered
                    // into it; without one, showAd gets no file and loads the first ad's url
                    // directly.
                    if (root.has("html")) {
                        DownloadCallback callback = new DownloadCallback() {
                            @Override
                            public void onDownloaded(File file) {
                                // The downloaded template goes to showAd, which reads it and then
                                // posts the dialog building to the UI thread.
                                showAd(ads, file);
                            }

                            @Override
                            public void onFailed() {
                                jsCallback.onPageError("Failed to fetch the ad");
                            }
                        };
                        AdImageDownloader downloader = new AdImageDownloader(activity, callback);
                        downloader.execute(root.getString("html"));
                    } else
                        showAd(ads, null);

                } catch (Exception e) {
                    jsCallback.onPageError(e.toString());
                }
            }


        }).start();

    }

    /**
     * Reads the template when a file is given, fills it with the ad bodies, then posts dialog
     * creation to uiHandler; errors while reading are reported through onPageError.
     */
    static void showAd(ArrayList<JSONObject> ads, File file) {
        try {
            StringBuilder body = new StringBuilder();
            StringBuilder html = new StringBuilder();
            // Without a file both builders stay empty, so finalHtml is empty and the posted code
            // loads the first ad's url instead.
            if (file != null) {
                BufferedReader reader = new BufferedReader(new FileReader(file));
                String line = null;
                while ((line = reader.readLine()) != null) {
                    html.append(line).append('\n');
                }
                reader.close();

                // Each ad's body has every #ID# replaced by that ad's id, and the joined bodies
                // replace #BODY#; a body "<div id=#ID#>" for id 7 becomes "<div id=7>".
                for (int i = 0; i < AdDialog.ads.size(); i++) {
                    body.append(AdDialog.ads.get(i).getString("body").replace("#ID#", AdDialog.ads.get(i).getString("id")));
                }
            }

            String finalHtml = html.toString().replace("#BODY#", body.toString());
            uiHandler.post(new Runnable() {
                @SuppressLint({"JavascriptInterface", "SetJavaScriptEnabled"})
                @Override
                public void run() {
                    try {
                        dialog = new Dialog(activity);
                        // Locks the activity to the sensor variant of its current orientation
                        // while the ad is up; the dismiss listener restores UNSPECIFIED.
                        if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                            orientationEnabled = false;
                            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                        } else {
                            orientationEnabled = false;
                            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
                        }

                        LinearLayout layout = new LinearLayout(activity);
                        wv = new WebView(activity);
                        // When the page finishes loading, onPageReady tells the listener the ad is
                        // loaded, which can be before or after the dialog is shown.
                        wv.setWebViewClient(new WebViewClient() {
                            @Override
                            public void onPageFinished(WebView view, String url) {
                                super.onPageFinished(wv, url);
                                jsCallback.onPageReady();
                            }
                        });

                        // An rc key on the first ad clears the WebView cache, disk files included,
                        // before anything is loaded.
                        if (AdDialog.ads.get(0).has("rc"))
                            wv.clearCache(true);

                        wv.getSettings().setJavaScriptEnabled(true);
                        JsBridge bridge = new JsBridge(activity, jsCallback, adType);
                        // Page scripts reach the bridge as the Android object, and the bridge was
                        // given jsCallback, so its events land in the handlers above.
                        wv.addJavascriptInterface(bridge, "Android");
                        // Template HTML is loaded from the string with an empty base URL; without
                        // a template the first ad's url is loaded.
                        if (file != null)
                            wv.loadDataWithBaseURL("", finalHtml, "text/html", "utf-8", "");
                        else
                            wv.loadUrl(AdDialog.ads.get(0).getString("url"));
                        wv.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
                        wv.getSettings().setAppCacheMaxSize(20 * 1024 * 1024);
                        wv.getSettings().setAppCachePath(activity.getCacheDir().getAbsolutePath());
                        wv.getSettings().setAppCacheEnabled(true);

                        wv.setBackgroundColor(Color.TRANSPARENT);
                        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                        // requestWindowFeature has to run before setContentView, which is why the
                        // title is removed before the layout is attached.
                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        dialog.setCanceledOnTouchOutside(false);
                        layout.addView(wv, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
                        dialog.setContentView(layout);
                        // The first ad's wh array gives the window size in pixels as width then
                        // height; [600, 900] makes a 600 by 900 window.
                        JSONArray config = AdDialog.ads.get(0).getJSONArray("wh");
                        final int width = config.getInt(0);
                        final int height = config.getInt(1);
                        dialog.getWindow().setLayout(width, height);
                        // Maps sensor degrees 45 to 134 to 270, 135 to 224 to 180, 225 to 314 to
                        // 90, and anything else to 0, then rotates the layout to match; at 90 or
                        // 270 the size swaps, so wh [600, 900] becomes a 900 by 600 window.
                        final OrientationEventListener orientationListener = new OrientationEventListener(activity, SensorManager.SENSOR_DELAY_NORMAL) {
                            @Override
                            public void onOrientationChanged(int degrees) {
                                int realOrientation = 0;
                                if (!(degrees >= 315 && degrees < 45)) {
                                    if (degrees >= 45 && degrees < 135)
                                        realOrientation = 270;
                                    else if (degrees >= 135 && degrees < 225)
                                        realOrientation = 180;
                                    else if (degrees >= 225 && degrees < 315)
                                        realOrientation = 90;
                                    else
                                        realOrientation = 0;
                                }

                                int cw = width;
                                int ch = height;
                                if (realOrientation == 90 || realOrientation == 270) {
                                    cw = height;
                                    ch = width;
                                }
                                layout.setRotation(realOrientation);
                                dialog.getWindow().setLayout(cw, ch);
                                // The page's resize gets the swapped size plus the screen density
                                // from getScreenInfo, truncated to a whole number.
                                AdHelper.runJs("resize(" + cw + "," + ch + ", " + AdHelper.getScreenInfo(activity)[0] + ");", wv);
                                AdHelper.runJs("rotate(" + realOrientation + ");", wv);
                            }
                        };
                        if (orientationListener.canDetectOrientation() && orientationEnabled) {
                            orientationListener.enable();
                        }

                        // Marks the dialog ready; if show was called during the fetch, the dialog
                        // is shown here on the UI thread.
                        loaded = true;
                        fetching = false;
                        if (showPending) {
                            showLoadedAds(AdDialog.ads);
                        }

                        // Reports the close, releases the orientation lock, detaches itself so it
                        // runs once for this dialog, and stops the orientation listener.
                        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialogInterface) {
                                jsCallback.onClose();
                                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                                dialog.setOnDismissListener(null);
                                orientationListener.disable();
                            }
                        });

                    } catch (Exception e) {
                        jsCallback.onPageError(e.toString());
                    }
                }
            });
        } catch (Exception e) {
            jsCallback.onPageError(e.toString());
        }

    }

    /**
     * Joins ids and keys into comma-separated lists, so ids 4 and 9 give "4,9", shows the dialog
     * and reports one view for the whole batch; an empty list would make setLength(-1) throw and
     * end in onPageError.
     */
    private static void showLoadedAds(ArrayList<JSONObject> ads) {
        try {
            StringBuilder idList = new StringBuilder();
            StringBuilder keyList = new StringBuilder();
            for (JSONObject ad : ads) {
                idList.append(ad.getString("id")).append(",");
                keyList.append(ad.getString("key")).append(",");
            }
            idList.setLength(idList.length() - 1);
            keyList.setLength(keyList.length() - 1);
            dialog.show();
            // Clearing loaded means the next show fetches a new batch instead of showing this
            // dialog again.
            loaded = false;
            showPending = false;
            AdHelper.sendView(activity, adType, idList.toString(), keyList.toString(), zone);
            jsCallback.onPageShown();
        } catch (Exception e) {
            jsCallback.onPageError(e.toString());
        }
    }

    static void setListener(AdListener2 listener) {
        adListener = listener;
    }

    /**
     * Records the activity and marks the show as wanted; it shows a built dialog at once,
     * otherwise it relies on a running fetch or starts one.
     */
    static void show(final Activity activity) {
        showPending = true;
        AdDialog.activity = activity;
        // a fetch still running from start builds the dialog that showPending waits for
        if (!loaded) {
            if (!fetching)
                fetchAds();
        } else {
            showLoadedAds(ads);
        }
    }

}
