/*
 * Runs as an AsyncTask. onPreExecute shows the dialog's spinner. doInBackground does a blocking
 * HTTP GET of Config.settingsUrl, reads the whole body into memory as UTF-8 and passes it to
 * ControlSettingsParser.saveControlJson. onPostExecute hides the spinner, shows the refresh button
 * on failure and always calls the listener. Setting keys and values pass through encode and
 * decode, which return their text unchanged and turn null into "".
 */
package com.bririlix.tv.common;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.view.View;

import com.bririlix.tv.Config;
import com.bririlix.tv.R;
import com.bririlix.tv.util.Logger;
import com.bririlix.tv.util.SettingsStore;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads the remote settings file (Config.settingsUrl) and stores its "control" section through
 * ControlSettingsParser. encode and decode stand where the app hides its own settings from a
 * reader; that scheme is not reproduced, so both hand their text back unchanged.
 */
public class Codec extends AsyncTask<String, Void, Boolean> {

    public interface FetchListener {
        void onFetchFinished();
    }

    private final Context context;
    private final Activity activity;
    private final Dialog dialog;
    private final FetchListener listener;

    /**
     * mode tells who started the fetch (0 the update dialog, 2 MainService); a dialog, when given,
     * shows the fetch in its progressBar1 and btn_refresh.
     */
    public Codec(Context context, Activity activity, Dialog dialog, int mode, FetchListener listener) {
        // Only the application context is kept for the background work; the activity is used only
        // to skip UI updates once it is finishing.
        this.context = context.getApplicationContext();
        this.activity = activity;
        this.dialog = dialog;
        this.listener = listener;
    }

    public static String encode(String text) {
        return text == null ? "" : text;
    }

    public static String decode(String text) {
        return text == null ? "" : text;
    }

    @Override
    protected void onPreExecute() {
        showProgress(true, false);
    }

    /**
     * Stores UpdateCheckTime only when the text was read and parsed; a failed download leaves the
     * stored settings as they were.
     */
    @Override
    protected Boolean doInBackground(String... params) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(Config.settingsUrl).openConnection();
            // Each timeout is 15 s; a timeout throws into the catch below and the fetch counts as
            // failed.
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            // Any status other than 200 fails without reading the body.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return false;
            }
            ByteArrayOutputStream text = new ByteArrayOutputStream();
            try (InputStream in = connection.getInputStream()) {
                byte[] buffer = new byte[4096];
                // read returns -1 at the end of the stream, which ends the loop.
                for (int n; (n = in.read(buffer)) > 0; ) {
                    text.write(buffer, 0, n);
                }
            }
            SettingsStore settings = SettingsStore.getInstance(context);
            // Nothing fetched before: fields the download leaves out keep the shipped values.
            boolean firstTime = decode(settings.getString(encode("UpdateCheckTime"), encode("0"))).equals("0");
            if (!ControlSettingsParser.saveControlJson(context, text.toString("UTF-8"), firstTime)) {
                return false;
            }
            // Written only after the parser accepted the text, so a failed parse leaves firstTime
            // true for the next attempt.
            settings.putString(encode("UpdateCheckTime"), encode("" + System.currentTimeMillis()));
            return true;
        } catch (Exception e) {
            // Every exception, from the network or the parser, ends as false instead of escaping
            // the background thread.
            Logger.error("AAA", "settings fetch failed: " + e);
            return false;
        }
    }

    @Override
    protected void onPostExecute(Boolean fetched) {
        // Every path of doInBackground returns a boolean, so unboxing here never meets null.
        showProgress(false, !fetched);
        if (listener != null) {
            // The listener runs after failures too, so it cannot assume that new settings were
            // stored.
            listener.onFetchFinished();
        }
    }

    private void showProgress(boolean running, boolean failed) {
        // UI work is skipped when there is no dialog, when it is not showing, or when its activity
        // is finishing; with a null activity only the dialog is checked.
        if (dialog == null || !dialog.isShowing() || (activity != null && activity.isFinishing())) {
            return;
        }
        View progress = dialog.findViewById(R.id.progressBar1);
        View refresh = dialog.findViewById(R.id.btn_refresh);
        // Either view may be missing from the dialog's layout, so each one is checked separately.
        if (progress != null) {
            progress.setVisibility(running ? View.VISIBLE : View.GONE);
        }
        if (refresh != null) {
            refresh.setVisibility(failed ? View.VISIBLE : View.GONE);
        }
    }
}
