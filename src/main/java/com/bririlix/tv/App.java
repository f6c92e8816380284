/*
 * Sets up the application process. On start it decides whether the current process needs full
 * setup and picks the interface language once. It then starts analytics, notification channels,
 * the main service and two push SDKs, and tags the device for push targeting. onCreate fills
 * shared fields (operator code, connection type, purchase flag and install-age flags).
 * updatePushSubscriptions later reads these fields to subscribe or unsubscribe each topic.
 * onCreate runs that method on a worker thread only after a main-thread retry loop sees PushPole
 * initialized. A static instance gives other code access to the application.
 */
package com.bririlix.tv;

import android.app.ActivityManager;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.adsdk.sdk.Util;
import com.flurry.android.FlurryAgent;
import com.flurry.android.FlurryAgentListener;
import com.onesignal.OSNotification;
import com.onesignal.OneSignal;
import com.bririlix.tv.common.Codec;
import com.bririlix.tv.common.DeviceIdHelper;
import com.bririlix.tv.common.NotificationOpenHandler;
import com.bririlix.tv.util.InstallDateHelper;
import com.bririlix.tv.util.LocaleText;
import com.bririlix.tv.util.Logger;
import com.bririlix.tv.util.SettingsStore;
import com.pushpole.sdk.PushPole;

import java.util.Date;
import java.util.Iterator;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;

public class App extends Application implements android.arch.lifecycle.LifecycleObserver {
    /**
     * Install-age flags set only in onCreate from the install date. Each is true when the app was
     * installed less than N days before process start, so a shorter window being true means every
     * longer one is true too. All stay false when the install date is unknown.
     */
    boolean installedWithin1Day = false;
    boolean installedWithin2Days = false;
    boolean installedWithin3Days = false;
    boolean installedWithin7Days = false;
    boolean installedWithin10Days = false;
    /**
     * Assigned in onCreate in every process, including the two that return early.
     */
    private static App instance;
    /**
     * Filled only in processes that get past the process-name check in onCreate.
     * updatePushSubscriptions reads both this and connectionType, which is built by string
     * concatenation and so is never null.
     */
    private String operatorCode;
    private String connectionType;
    /**
     * True only when the decoded BUY_AND_SUPPORT preference equals "Purchase done". It drives the
     * purchased/free and userN topics.
     */
    boolean purchased;
    /**
     * Counter for the delayed PushPole readiness check. It grows by 3 on each run of that check.
     */
    int pushWaitCount = 5;

    /**
     * Same object as this, kept so the push calls made from worker threads have a Context.
     */
    private Context appContext;

    /**
     * Returns null, after logging a warning, when called before onCreate has assigned the
     * instance.
     */
    public static App getInstance() {
        if (instance == null) {
            Logger.debug("AAA", "Warning: App Instance is NULL");
        }
        return instance;
    }

    /**
     * Must run after the language is set. Farsi gets the bundled font as default; any other
     * language passes null, so no default font path is set.
     */
    public static void setupFont() {
        CalligraphyConfig.initDefault(new CalligraphyConfig.Builder()
                .setDefaultFontPath(LocaleText.isFarsi() ? "font/PYekan.ttf" : null)
                .setFontAttrId(R.attr.fontPath).build());
    }

    /**
     * Called through the process lifecycle observer registered in onCreate, when the app as a
     * whole stops rather than a single activity.
     */
    @android.arch.lifecycle.OnLifecycleEvent(android.arch.lifecycle.Lifecycle.Event.ON_STOP)
    private void onAppBackgrounded() {
        Logger.debug("AAA", "App in background");
        InterstitialAds.onAppBackgrounded();
    }

    /**
     * MultiDex.install runs here, before onCreate, so classes in secondary dex files can load on
     * devices without native multidex support.
     */
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        android.support.multidex.MultiDex.install(this);
    }

    /**
     * Reads fields filled in onCreate, so it depends on onCreate having passed the process-name
     * check. Each topic pair is written both ways, subscribe on one branch and unsubscribe on the
     * other, so a device that moved between groups since the last run leaves its old topics.
     */
    public void updatePushSubscriptions() {
        final String pusheId = PushPole.getId(appContext);
        Logger.debug("AAA", "subscribe Pushe Id:" + pusheId);

        // Sending the PushPole id as a OneSignal tag links the device's two push identities.
        JSONObject tags = new JSONObject();
        try {
            tags.put("pusheId", pusheId);
            OneSignal.sendTags(tags);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The market topic is subscribed on every call, matching the market tag sent in onCreate.
        PushPole.subscribe(appContext, "google");

        if (purchased) {
            PushPole.subscribe(appContext, "purchased");
            PushPole.unsubscribe(appContext, "free");
        } else {
            PushPole.unsubscribe(appContext, "purchased");
            PushPole.subscribe(appContext, "free");
        }

        // Only WIFI and WIMAX count as wifi, compared without case. Any other type string,
        // including an empty one, lands in nowifi.
        if (connectionType.equalsIgnoreCase("WIFI") || connectionType.equalsIgnoreCase("WIMAX")) {
            PushPole.subscribe(appContext, "wifi");
            PushPole.unsubscribe(appContext, "nowifi");
        } else {
            PushPole.unsubscribe(appContext, "wifi");
            PushPole.subscribe(appContext, "nowifi");
        }

        // Three operator codes each have their own topic. A code matching none unsubscribes all
        // three, and at most one can be subscribed at a time.
        if (operatorCode.equals("43211")) {
            PushPole.subscribe(appContext, "mci");
        } else {
            PushPole.unsubscribe(appContext, "mci");
        }
        if (operatorCode.equals("43235")) {
            PushPole.subscribe(appContext, "irancell");
        } else {
            PushPole.unsubscribe(appContext, "irancell");
        }
        if (operatorCode.equals("43220")) {
            PushPole.subscribe(appContext, "rightel");
        } else {
            PushPole.unsubscribe(appContext, "rightel");
        }

        // Example: installed 36 hours before start, only install1day is false, so install2day,
        // install3day, install7day and install10day are subscribed.
        if (installedWithin1Day) {
            PushPole.subscribe(appContext, "install1day");
        } else {
            PushPole.unsubscribe(appContext, "install1day");
        }


        if (installedWithin2Days) {
            PushPole.subscribe(appContext, "install2day");
        } else {
            PushPole.unsubscribe(appContext, "install2day");
        }


        if (installedWithin3Days) {
            PushPole.subscribe(appContext, "install3day");
        } else {
            PushPole.unsubscribe(appContext, "install3day");
        }


        if (installedWithin7Days) {
            PushPole.subscribe(appContext, "install7day");
        } else {
            PushPole.unsubscribe(appContext, "install7day");
        }

        if (installedWithin10Days) {
            PushPole.subscribe(appContext, "install10day");
        } else {
            PushPole.unsubscribe(appContext, "install10day");
        }

        // userN topics cover free users: a topic is subscribed when the app is not purchased and
        // the install is at least N days old or its date is unknown. With the 36-hour example and
        // no purchase, only user1 is subscribed. A purchase unsubscribes all five.
        if (!purchased && !installedWithin1Day) {
            PushPole.subscribe(appContext, "user1");
        } else {
            PushPole.unsubscribe(appContext, "user1");
        }
        if (!purchased && !installedWithin2Days) {
        }
        if (!purchased && !installedWithin2Days) {
            PushPole.subscribe(appContext, "user2");
        } else {
            PushPole.unsubscribe(appContext, "user2");
        }
        if (!purchased && !installedWithin3Days) {
        }
        if (!purchased && !installedWithin3Days) {
            PushPole.subscribe(appContext, "user3");
        } else {
            PushPole.unsubscribe(appContext, "user3");
        }
        if (!purchased && !installedWithin7Days) {
        }
        if (!purchased && !installedWithin7Days) {
            PushPole.subscribe(appContext, "user7");
        } else {
            PushPole.unsubscribe(appContext, "user7");
        }
        if (!purchased && !installedWithin10Days) {
        }
        if (!purchased && !installedWithin10Days) {
            PushPole.subscribe(appContext, "user10");
        } else {
            PushPole.unsubscribe(appContext, "user10");
        }
    }

    /**
     * Order matters. The crash handler and lifecycle observer come first so they apply in every
     * process, the instance is set before the process check, and the language is chosen before
     * setupFont.
     */
    @Override
    public void onCreate() {
        super.onCreate();

        // Wraps the default handler. When the error text names RemoteServiceException, it
        // stores an encoded "0" under the encoded "use_foreground_custom_notif" key, then hands the
        // error on to the previous handler, which ends the process.
        final Thread.UncaughtExceptionHandler previousHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable e) {
                e.printStackTrace();
                if (e.toString().contains("android.app.RemoteServiceException")) {
                    SettingsStore.getInstance(getApplicationContext()).putString(Codec.encode("use_foreground_custom_notif"), Codec.encode("0"));
                }
                if (previousHandler != null) {
                    previousHandler.uncaughtException(thread, e);
                }
            }
        });

        android.arch.lifecycle.ProcessLifecycleOwner.get().getLifecycle().addObserver(this);

        appContext = this;
        instance = this;

        // Finds this process's name by matching its pid against the running app processes. If none
        // matches, the name stays empty and full setup runs.
        int pid = android.os.Process.myPid();
        String currentProcName = "";
        ActivityManager manager = (ActivityManager) this.getSystemService(Context.ACTIVITY_SERVICE);
        if (manager != null) {
            for (ActivityManager.RunningAppProcessInfo processInfo : manager.getRunningAppProcesses()) {
                if (processInfo.pid == pid) {
                    currentProcName = processInfo.processName;
                    break;
                }
            }
        }
        Logger.debug("AAA", "tv onCreate App currentProcName=" + currentProcName);

        // Processes with these suffixes get only the crash handler, lifecycle observer and
        // instance. Everything below is skipped there, including the fields
        // updatePushSubscriptions reads.
        if (currentProcName.equals(getPackageName() + ":MainProcess")) {
            Logger.debug("AAA", "MainProcess return");
            return;
        } else if (currentProcName.equals(getPackageName() + ":MyRadioProcess")) {
            Logger.debug("AAA", "MyRadioProcess return");
            return;
        }

        operatorCode = ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).getNetworkOperator();
        connectionType = "" + Util.getConnectionType(getApplicationContext());

        SharedPreferences mainPrefs = this.getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
        String tzId = TimeZone.getDefault().getID();

        // Runs only on the first start: FIRST_SET_LANGUAGE is 0 until it is set to 1 below, so
        // later starts never overwrite the language.
        if (mainPrefs.getInt("FIRST_SET_LANGUAGE", 0) == 0) {

            // Farsi is chosen if any one hint matches: one of three operator codes, one of three
            // time zone ids, or a system language of fa.
            if (operatorCode.equals("43211") || operatorCode.equals("43235") || operatorCode.equals("43220") ||
                    tzId.equals("Asia/Tehran") || tzId.equals("Iran") ||
                    tzId.equals("Asia/Kabul") || LocaleText.getSystemLanguage().equals("fa")) {
                LocaleText.setLanguage(this, "fa");
            } else {
                LocaleText.setLanguage(this, "en");
                // DONT_SHOW_LANGUAGE_BTN is written only on the English branch.
                mainPrefs.edit().putInt("DONT_SHOW_LANGUAGE_BTN", 1).apply();
            }
            mainPrefs.edit().putInt("FIRST_SET_LANGUAGE", 1).apply();
        }


        // Flurry keeps a session going if the app comes back within 10 seconds, and it collects
        // uncaught exceptions itself.
        new FlurryAgent.Builder()
                .withLogEnabled(false)
                .withCaptureUncaughtExceptions(true)
                .withContinueSessionMillis(10000)
                .withLogLevel(Log.VERBOSE)
                .withListener(new FlurryAgentListener() {
                    @Override
                    public void onSessionStarted() {
                        Logger.debug("AAA", "Flurry Session Started");
                    }
                })
                .build(this, "YOUR_FLURRY_API_KEY");

        // Runs after the language is chosen so isFarsi sees the final language.
        setupFont();

        // Ten channels, all titled Default Channel, differ only in importance and the three flags
        // passed to MainHelper. Channels exist only from Android O on, so older versions skip
        // this.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            MainHelper.createNotificationChannel(this, "my_channel_s01", "Default Channel", "", NotificationManager.IMPORTANCE_DEFAULT, true, true, true);
            MainHelper.createNotificationChannel(this, "my_channel_s02", "Default Channel", "", NotificationManager.IMPORTANCE_DEFAULT, true, true, true);
            MainHelper.createNotificationChannel(this, "my_channel_default", "Default Channel", "", NotificationManager.IMPORTANCE_DEFAULT, true, true, true);

            MainHelper.createNotificationChannel(this, "my_channel_s03", "Default Channel", "", NotificationManager.IMPORTANCE_DEFAULT, true, true, true);
            MainHelper.createNotificationChannel(this, "my_channel_s04", "Default Channel", "", NotificationManager.IMPORTANCE_DEFAULT, true, true, true);
            MainHelper.createNotificationChannel(this, "my_channel_s05", "Default Channel", "", NotificationManager.IMPORTANCE_DEFAULT, true, true, true);

            MainHelper.createNotificationChannel(this, "my_channel_s06", "Default Channel", "", NotificationManager.IMPORTANCE_HIGH, true, true, true);
            MainHelper.createNotificationChannel(this, "my_channel_s07", "Default Channel", "", NotificationManager.IMPORTANCE_MAX, true, true, true);

            MainHelper.createNotificationChannel(this, "my_channel_s08", "Default Channel", "", NotificationManager.IMPORTANCE_DEFAULT, true, true, false);
            MainHelper.createNotificationChannel(this, "my_channel_s09", "Default Channel", "", NotificationManager.IMPORTANCE_DEFAULT, true, false, false);
            MainHelper.createNotificationChannel(this, "my_channel_s10", "Default Channel", "", NotificationManager.IMPORTANCE_DEFAULT, false, false, false);
        }

        // Start Main service
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // On O and later, startForegroundService obliges the service to post a foreground
            // notification soon after it starts. The channels above are already made by then.
            startForegroundService(new Intent(this, MainService.class));
        } else {
            startService(new Intent(this, MainService.class));
        }

        // PushPole starts on its own thread. The delayed check below polls isPushPoleInitialized
        // instead of waiting for this thread.
        Thread pusheInitThread = new Thread(new Runnable() {
            @Override
            public void run() {
                PushPole.initialize(App.getInstance(), false);
            }
        });
        pusheInitThread.setName("Pushe.initialize");
        pusheInitThread.start();

        int versionCode = 0;
        try {
            versionCode = getPackageManager()
                    .getPackageInfo(this.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // Key and default are both encoded, and the stored value is decoded before the comparison
        // below.
        String purchaseStatus = Codec.decode(mainPrefs.getString(
                Codec.encode("BUY_AND_SUPPORT"), Codec.encode("0")));

        String purchase = "0";
        // A purchased install turns PushPole notifications off and reports purchase as 1 in the
        // tags.
        if (purchaseStatus.equals("Purchase done")) {
            purchased = true;
            purchase = "1";
            PushPole.setNotificationOff(this);
        } else {
            purchased = false;
        }


        PackageManager packageManager = getPackageManager();
        String installerName;
        try {
            // A missing installer becomes an empty string, so the raw tag shows nothing rather
            // than the text null.
            installerName = packageManager.getInstallerPackageName(this.getPackageName());
            if (installerName == null) installerName = "";
        } catch (Exception e) {
            installerName = "";
            e.printStackTrace();
        }

        long installTime = 0;

        // If the install date is unknown or its lookup throws NumberFormatException, installTime
        // stays 0 and every flag stays false.
        try {
            Date installDate = InstallDateHelper.getInstallDate(getApplicationContext(), getPackageName());
            if (installDate != null) {
                installTime = installDate.getTime();

                // Elapsed milliseconds are compared to N days; the 10-day product, 864,000,000,
                // fits in int. Example: 50 hours elapsed is 180,000,000 ms. That is above
                // 172,800,000 for 2 days and below 259,200,000 for 3, so the 3-, 7- and 10-day
                // flags are set.
                if (System.currentTimeMillis() - installTime < 1 * 24 * 3600 * 1000) {
                    installedWithin1Day = true;
                }

                if (System.currentTimeMillis() - installTime < 2 * 24 * 3600 * 1000) {
                    installedWithin2Days = true;
                }

                if (System.currentTimeMillis() - installTime < 3 * 24 * 3600 * 1000) {
                    installedWithin3Days = true;
                }

                if (System.currentTimeMillis() - installTime < 7 * 24 * 3600 * 1000) {
                    installedWithin7Days = true;
                }

                if (System.currentTimeMillis() - installTime < 10 * 24 * 3600 * 1000) {
                    installedWithin10Days = true;
                }

                if (System.currentTimeMillis() - installTime < 15 * 24 * 3600 * 1000) {
                }
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }

        // OneSignal Initialization
        OneSignal.startInit(this)
                .setNotificationOpenedHandler(new NotificationOpenHandler(this))
                .setNotificationReceivedHandler(new NotificationReceiver())
                .disableGmsMissingPrompt(true)
                .filterOtherGCMReceivers(true)
                .inFocusDisplaying(OneSignal.OSInFocusDisplayOption.Notification)
                .init();

        // All device facts go out in one sendTags call. The raw tag joins package, version code,
        // build, connection, operator and installer into one pipe-separated string.
        JSONObject tags = new JSONObject();
        try {
            String telecomOperator = Util.getTelephonyManager(this.getApplicationContext()).getNetworkOperatorName();

            tags.put("raw", "package_name: " + getPackageName() + "| ver_code: " + versionCode + "| brand: " + android.os.Build.BRAND + "| model: " + android.os.Build.MODEL
                    + "| abi: " + Build.CPU_ABI + "| connection_type: " + connectionType + "| operator: " + operatorCode + "| installer: " + installerName);
            tags.put("operator_name", telecomOperator);
            tags.put("market", "google");
            tags.put("install_time", installTime);
            tags.put("sdk", "" + android.os.Build.VERSION.SDK_INT);
            tags.put("purchase", "" + purchase);
            tags.put("device_id", "" + DeviceIdHelper.getDeviceId(getApplicationContext()));
            tags.put("device_id2", "" + DeviceIdHelper.getSecondaryDeviceId(getApplicationContext()));

            OneSignal.sendTags(tags);
        } catch (JSONException e) {
            e.printStackTrace();
        }


        // The Handler binds to the main thread's looper because onCreate runs there. The first
        // check runs 3 seconds later and reposts itself every 5 seconds while PushPole is not
        // ready.
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    Logger.debug("AAA", "ad_rotate_timer_finish:" + pushWaitCount);

                    // Once PushPole reports ready, subscriptions run on a worker thread and the
                    // check is not posted again.
                    if (PushPole.isPushPoleInitialized(appContext)) {
                        Thread pusheSubThread = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                updatePushSubscriptions();
                            }
                        });
                        pusheSubThread.setName("Pushe.subscribe");
                        pusheSubThread.start();
                    } else {
                        // pushWaitCount starts at 5 and grows by 3 per attempt, so the attempts
                        // run at counts 5 to 59. That is 19 tries at 3, 8, … 93 s. The run at 98 s
                        // sees 62 and stops retrying.
                        if (pushWaitCount >= 60) {
                            return;
                        } else {
                            handler.postDelayed(this, 5000);
                        }
                    }

                    // The count grows on every run that reaches this line, including the one that
                    // starts the subscription thread.
                    pushWaitCount = pushWaitCount + 3;

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, 3000);
    }

    /**
     * Registered with OneSignal as the received-notification handler. It ignores incoming
     * notifications; opened ones go to NotificationOpenHandler.
     */
    class NotificationReceiver implements OneSignal.NotificationReceivedHandler {
        @Override
        public void notificationReceived(OSNotification notification) {
            // Do Nothing
        }
    }
}
