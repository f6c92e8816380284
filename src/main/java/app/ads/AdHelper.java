/*
 * Static helpers for the ad dialog. They gather the device and app parameters sent with every
 * request, send the ad, view and click requests, filter ads by which packages are installed, run
 * scripts in the WebView and mute or unmute the music stream. buildParams is shared by all three
 * requests, and getAdId supplies its identifier, falling back to ANDROID_ID. Request failures are
 * printed or ignored, so callers get an empty string or nothing instead of an exception.
 */
package app.ads;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.webkit.WebView;

import d.b0;
import d.k;
import d.q;
import d.w;
import d.z;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class AdHelper {

    static void log(String s) {
        // Intentionally does nothing.
    }

    /**
     * From API 23 the music stream is muted with ADJUST_MUTE; older releases use setStreamMute.
     */
    static void mute(Activity activity) {
        AudioManager audioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_MUTE, 0);
        } else
            audioManager.setStreamMute(AudioManager.STREAM_MUSIC, true);
    }

    static void unmute(Activity activity) {
        AudioManager audioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_UNMUTE, 0);
        } else
            audioManager.setStreamMute(AudioManager.STREAM_MUSIC, false);
    }

    /**
     * Gathers the name and value pairs shared by every request and hands each to params: ad id,
     * package name, SDK level, brand, carrier name, type, and the screen info as a JSON array. The
     * carrier stays empty when no TelephonyManager is returned, and zone is added only when it is
     * not null or empty.
     */
    private static q.a buildParams(Context context, String type, String zone) {
        TelephonyManager mgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String carrier = "";
        if (mgr != null) {
            carrier = mgr.getNetworkOperatorName();
        }
        JSONArray wh = new JSONArray();
        // The floats from getScreenInfo become whole numbers, so density 2.75 on a 1080 by 2340
        // screen gives [2,1080,2340].
        for (float d : getScreenInfo(context)) {
            wh.put((int) d);
        }
        q.a params;
        params = new q.a();
        params.a("gai", getAdId(context));
        params.a("package", context.getPackageName());
        params.a("av", Build.VERSION.SDK_INT + "");
        params.a("brand", Build.BRAND);
        params.a("car", carrier);
        params.a("type", type);
        params.a("wh", wh.toString());
        if (zone != null && !zone.isEmpty())
            params.a("zone", zone);
        return params;
    }

    /**
     * Keeps, in their original order, ads that have no target and ads whose target passes
     * checkTargets.
     */
    static ArrayList<JSONObject> filterAds(Context context, JSONArray ads) throws JSONException {
        ArrayList<JSONObject> list = new ArrayList<>();
        for (int i = 0; i < ads.length(); i++) {
            if (ads.getJSONObject(i).has("target")) {
                if (checkTargets(context, ads.getJSONObject(i).getJSONArray("target")))
                    list.add(ads.getJSONObject(i));
            } else
                list.add(ads.getJSONObject(i));
        }
        return list;
    }

    /**
     * Each group is an array of package names: every package in group 0 must be installed, and
     * every package in group 1 must be missing. Later groups are looked up but never reject, so
     * [["a.b"],["c.d"]] passes only when a.b is installed and c.d is not.
     */
    private static boolean checkTargets(Context context, JSONArray targets) throws JSONException {
        for (int i = 0; i < targets.length(); i++) {
            JSONArray target = targets.getJSONArray(i);
            for (int j = 0; j < target.length(); j++) {
                PackageManager pm = context.getPackageManager();
                try {
                    pm.getPackageInfo(target.getString(j), PackageManager.GET_META_DATA);
                    if (i == 1)
                        return false;
                } catch (Exception e) {
                    if (i == 0)
                        return false;
                }
            }
        }
        return true;
    }

    /**
     * Returns -1 when no ad has the id; an ad without an id key makes getString throw.
     */
    static int indexOfAd(ArrayList<JSONObject> ads, String id) throws JSONException {
        for (int i = 0; i < ads.size(); i++) {
            if (ads.get(i).getString("id").equals(id))
                return i;
        }
        return -1;
    }

    /**
     * Reads click as package then link and opens the link with ACTION_VIEW, limited to the package
     * when one is given. If that start fails it retries with any handler, and a second failure
     * propagates and skips tracking and the click report.
     */
    static void handleClick(Context context, JSONObject ad, String type, String zone) throws JSONException {
        JSONArray track = new JSONArray();
        String targetPackage = ad.getJSONArray("click").getString(0);
        String link = ad.getJSONArray("click").getString(1);
        if (ad.has("track"))
            track = ad.getJSONArray("track");

        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(link));
        if (!targetPackage.isEmpty())
            intent.setPackage(targetPackage);

        try {
            context.startActivity(intent);
        } catch (Exception e) {
            intent.setPackage(null);
            context.startActivity(intent);
        }
        if (track.length() > 0)
            trackUrls(context, track);
        sendClick(context, type, ad.getString("id"), ad.getString("key"), zone);
    }

    /**
     * evaluateJavascript exists from KITKAT; older releases run the script through a javascript:
     * URL, and any exception is ignored.
     */
    static void runJs(String jsCallback, WebView wv) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                wv.evaluateJavascript(jsCallback, null);
            } else {
                wv.loadUrl("javascript:" + jsCallback);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Runs synchronously on the caller's thread, which is the fetchAds worker. It returns an empty
     * string only on an IOException, and other exceptions propagate.
     */
    static String fetchAdJson(Context context, String type, String zone) {
        try {
            w.b_2 builder = new w.b_2();
            builder.b(Arrays.asList(k.f, k.g));
            w client = builder.a();

            z.a request = new z.a();
            request.g("https://sdk.ads.example/v1/req.php");
            request.e(buildParams(context, type, zone).b());

            z req = request.a();
            b0 res = client.s(req).execute();
            String str = res.b().q();
            res.close();
            return str;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Returns density truncated to a whole number, then width and height in pixels, giving {2,
     * 1080, 2340} for density 2.75.
     */
    static float[] getScreenInfo(Context context) {
        return new float[]{
                (int) context.getResources().getDisplayMetrics().density,
                context.getResources().getDisplayMetrics().widthPixels,
                context.getResources().getDisplayMetrics().heightPixels
        };
    }

    /**
     * Sends the shared parameters plus the ad's id and key on a new thread; failures are only
     * printed.
     */
    private static void sendClick(final Context context, final String type, final String id, final String key, final String zone) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    log("SEND Click");
                    w.b_2 builder = new w.b_2();
                    builder.b(Arrays.asList(k.f, k.g));
                    w client = builder.a();

                    q.a params = buildParams(context, type, zone);
                    params.a("id", id);
                    params.a("key", key);
                    z.a request = new z.a();
                    request.g("https://sdk.ads.example/v1/click.php");
                    request.e(params.b());
                    z req = request.a();
                    b0 res = client.s(req).execute();
                    res.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Every caller in these files reaches this from a worker thread. An advertising id is tried
     * first, then ANDROID_ID, and an empty string is returned only when both are unavailable.
     */
    private static String getAdId(Context context) {
        String id = "";
        try {
            PackageManager packageManager = context.getPackageManager();
            // getPackageInfo throws when com.android.vending is missing, which skips the service
            // lookup and leaves id empty.
            packageManager.getPackageInfo("com.android.vending", 0);

            AdTag adTag;
            Intent intent = new Intent("com.google.android.gms.ads.identifier.service.START");
            intent.setPackage("com.google.android.gms");
            BinderWaiter mainThreadServiceConnection = new BinderWaiter();
            try {
                if (context.bindService(intent, mainThreadServiceConnection, Context.BIND_AUTO_CREATE)) {
                    AdvertisingIdInterface service = new AdvertisingIdInterface(mainThreadServiceConnection.takeBinder());
                    id = service.getId();
                    // A non-empty id goes into an AdTag with the limit-tracking flag; isEnabled
                    // true gives an empty id, which then falls back to ANDROID_ID, and otherwise
                    // getTag supplies the value.
                    if (!TextUtils.isEmpty(id)) {
                        adTag = new AdTag(id, service.isLimitAdTrackingEnabled(true));
                        if (adTag.isEnabled())
                            id = "";
                        else
                            id = adTag.getTag();
                    }
                }
            } finally {
                // Unbinding is attempted even when bindService returned false, and any exception
                // from it is ignored.
                try {
                    context.unbindService(mainThreadServiceConnection);
                } catch (Exception e) {
                }
            }

        } catch (Exception e) {
            id = "";
        }

        if (id == null || id.isEmpty())
            id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (id == null)
            id = "";
        return id;
    }

    /**
     * Starts one thread per URL; each replaces #GAI# with a fresh getAdId result and sends it
     * through HttpRequest with a timeout of 20 and a listener that ignores every outcome.
     */
    private static void trackUrls(final Context context, JSONArray urls) throws JSONException {
        for (int i = 0; i < urls.length(); i++) {
            final String url = urls.getString(i);
            new Thread(new Runnable() {

                @Override
                public void run() {
                    try {
                        String gai = getAdId(context);
                        HttpRequest client = new HttpRequest();
                        client.setTimeout(20);
                        client.setListener(new HttpRequest.Listener() {
                            @Override
                            public void onError(String s, Exception e) {

                            }

                            @Override
                            public void onSuccess(String s) {

                            }

                            @Override
                            public void onStart(String s) {

                            }

                            @Override
                            public void onFinish(String s) {

                            }
                        });

                        client.send(url.replace("#GAI#", gai));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            }).start();

        }
    }

    /**
     * Reports the view for the comma-joined ids and keys on a new thread, with any exception
     * ignored and not logged.
     */
    static void sendView(final Context context, final String type, final String idList, final String keyList, final String zone) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    w.b_2 builder = new w.b_2();
                    builder.b(Arrays.asList(k.f, k.g));
                    w client = builder.a();

                    q.a params = buildParams(context, type, zone);
                    params.a("id", idList);
                    params.a("key", keyList);
                    z.a request = new z.a();
                    request.g("https://sdk.ads.example/v1/view.php");
                    request.e(params.b());
                    z req = request.a();
                    b0 res = client.s(req).execute();
                    res.close();
                } catch (Exception e) {
                }
            }
        }).start();

    }
}
