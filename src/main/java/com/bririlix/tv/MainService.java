/*
 * A long-running foreground service checks stored programme reminders against the clock, shows a
 * notification for any that has come due, and at times launches a background settings fetch. It is
 * woken three ways: the registered broadcast receiver (time ticks, date, time zone, screen-on and
 * connectivity changes), a one-shot job or alarm about every 30 minutes, and a restart alarm when
 * the app task is removed. Every wake ends in refreshData, which first checks reminders and then
 * passes several time gates before any fetch. The fetch state lives in Settings through
 * Codec-encoded keys, so it survives restarts, while lastFetchTime and updateTask live only as
 * long as this instance.
 */
package com.bririlix.tv;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.RingtoneManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.IBinder;
import android.os.SystemClock;
import android.support.v4.app.NotificationCompat;

import com.bririlix.tv.common.Codec;
import com.bririlix.tv.util.DateUtils;
import com.bririlix.tv.util.Logger;
import com.bririlix.tv.util.SettingsStore;

import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class MainService extends Service {

    /**
     * Opened lazily in refreshData and closed and nulled in onDestroy.
     */
    ChannelDatabase database;
    /**
     * Holds the last fetch task so a new fetch is not started while one is still running.
     */
    Codec updateTask;

    /**
     * Every registered action leads to the same reminder check, so TIME_TICK runs it about once a
     * minute while the service is alive.
     */
    private final BroadcastReceiver dateChangedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            refreshData(false, false);
        }
    };
    private Cursor mCursor;
    /**
     * Starting at zero makes the first refreshData call pass the five-minute gate, since the
     * elapsed time is then the whole epoch time.
     */
    long lastFetchTime = 0;
    /**
     * 1 while dateChangedReceiver is registered, 0 otherwise; it keeps registration to one per
     * instance and guards the unregister.
     */
    private int receiverState = 0;
    private SettingsStore Settings;
    /**
     * 30 minutes, used as both the job delay and the pre-Lollipop alarm delay.
     */
    static int intervalSeconds = (60 * 30);


    /**
     * Cancels any pending job with the same id first, so repeated calls keep one pending run
     * instead of stacking runs.
     */
    public static void scheduleJob(Context context) {
        final int jobId = 110118;
        JobScheduler jobScheduler = (JobScheduler) context.getApplicationContext().getSystemService(Context.JOB_SCHEDULER_SERVICE);
        if (jobScheduler != null) {
            try {
                for (JobInfo jobInfo : jobScheduler.getAllPendingJobs()) {
                    if (jobInfo.getId() == jobId) {
                        jobScheduler.cancel(jobId);
                        break;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        ComponentName componentName = new ComponentName(context.getApplicationContext(), MainJobService.class);
        // Minimum latency and override deadline are equal, so the job runs about 1,800,000 ms
        // after scheduling whatever the constraints; setPersisted keeps it across reboots.
        JobInfo jobInfo = new JobInfo.Builder(jobId, componentName)
                .setMinimumLatency(intervalSeconds * 1000)
                .setOverrideDeadline(intervalSeconds * 1000)
                .setPersisted(true)
                .setRequiresCharging(false)
                .build();
        if (jobScheduler != null) {
            try {
                jobScheduler.schedule(jobInfo);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Runs two phases: reminders are always checked, but the fetch part stops early on each failed
     * gate (five minutes since the last attempt here, network, then the stored timing checks).
     */
    private void refreshData(boolean forceFetchSetting, boolean forceReloadData) {
        if (database == null) {
            database = ChannelDatabase.getInstance(getApplicationContext());
        }
        mCursor = database.getReminders(null, 0);
        if (mCursor.moveToFirst()) {
            do {
                String reminderTime = mCursor.getString(mCursor.getColumnIndex("reminder_time"));
                int reminderId = mCursor.getInt(mCursor.getColumnIndex("_id"));
                // Fields 0 to 2 are used as the date and 3 to 4 as hour and minute.
                int[] jalaliDateOnly = MainHelper.parseDateTime(reminderTime);

                // The date is passed through DateUtils.persianToJdn and jdnToGregorian and rebuilt
                // as a string matching the pattern below.
                int[] miladi = DateUtils.jdnToGregorian(DateUtils.persianToJdn(jalaliDateOnly[0], jalaliDateOnly[1], jalaliDateOnly[2]));
                String miladiDate = miladi[0] + "/" + miladi[1] + "/" + miladi[2];
                String miladiDateString = miladiDate + " " + jalaliDateOnly[3] + ":" + jalaliDateOnly[4];

                long currentTimeMillis = System.currentTimeMillis();
                // If parsing fails this default stays one second in the future, so an unreadable
                // reminder is never shown as due.
                long reminderMillis = currentTimeMillis + 1001;

                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm");
                try {
                    reminderMillis = simpleDateFormat.parse(miladiDateString).getTime();
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                if (currentTimeMillis > reminderMillis) {
                    Logger.debug("AAA", "Show Reminder Notify");
                    // The reminder is marked as shown before the notification goes out.
                    database.setReminderShowed("" + reminderId, 1);
                    showReminderNotification(reminderId,
                            mCursor.getInt(mCursor.getColumnIndex("channel_id")),
                            mCursor.getString(mCursor.getColumnIndex("channel_title")),
                            mCursor.getString(mCursor.getColumnIndex("program_title")),
                            mCursor.getInt(mCursor.getColumnIndex("icon")),
                            mCursor.getInt(mCursor.getColumnIndex("mode"))
                    );
                    // At most one due reminder is shown per call; any others wait for the next
                    // call, for example the next time tick.
                    break;
                }
            } while (mCursor.moveToNext());
        }
        mCursor.close();
        int secondsSinceFetch = (int) ((System.currentTimeMillis() - lastFetchTime) / 1000.0);
        // forceFetchSetting skips this gate; otherwise a call within 300 seconds of the last one
        // ends here, and lastFetchTime is only updated when the gate passes.
        if (forceFetchSetting || secondsSinceFetch > 300) { // 5min to fetch
            lastFetchTime = System.currentTimeMillis();
        } else {
            return;
        }

        if(isNetworkAvailable() == 0){
            return;
        }

        // Day of the year compared with the stored last check day; for example, a stored 100 and
        // today 103 gives 102 < 103, so a fetch is due.
        int LastDay = Calendar.getInstance().get(Calendar.DAY_OF_YEAR);
        if (Settings == null) {
            Settings = SettingsStore.getInstance(getApplicationContext());
        }

        // Keys and defaults are encoded with Codec before lookup and stored values decoded before
        // parsing as numbers.
        long LastUpdate = Long.parseLong(Codec.decode(Settings.getString(Codec.encode("UpdateCheckTime"), Codec.encode("0"))));
        int LastDayCheck = Integer.parseInt(Codec.decode(Settings.getString(Codec.encode("LastDayCheckTime"), Codec.encode("0"))));
        Long smallTimeCheck = Long.parseLong(Codec.decode(Settings.getString(Codec.encode("short_time_error_control"), Codec.encode("0"))));

        boolean fetchDue = (
                (forceFetchSetting)
                        ||
                        (LastUpdate == 0) // first run
                        ||
                        (LastDayCheck + 2 < LastDay) // more than two days since the last check
                        ||
                        ((System.currentTimeMillis() - LastUpdate) > getUpdateIntervalMillis()) // update interval elapsed
        );
        // Even a forced fetch waits until five minutes have passed since the last attempt stamp in
        // short_time_error_control.
        if (((System.currentTimeMillis() - smallTimeCheck) > (1000 * 60 * 5)) && (fetchDue) ) {

            Logger.debug("AAA" , "fetch setting...");

            // Both stamps are written before the task starts, so a failed or still-running fetch
            // still throttles the next try for five minutes.
            Settings.putString(Codec.encode("short_time_error_control"), Codec.encode("" + System.currentTimeMillis()));
            Settings.putString(Codec.encode("LastDayCheckTime"), Codec.encode("" + LastDay));

            // An unfinished earlier task makes this call return, after the stamps above have been
            // written.
            if (
                    (updateTask != null) &&
                            (updateTask.getStatus() != AsyncTask.Status.FINISHED)) {
                return;
            }
            Codec.FetchListener onFetchListener = new Codec.FetchListener() {
                @Override
                public void onFetchFinished() {
                    Logger.debug("AAA","updateFetcher process Finish");
                    UtilMsg.fetchMassageList(getApplicationContext());
                    // A newer version in the settings is told in a notification when they ask for it.
                    if (MainHelper.getAppVersion() < new MainHelper(null, getApplicationContext()).getNewVersion()
                            && Codec.decode(Settings.getString(Codec.encode("showUpdateNotify"), Codec.encode("0"))).equals("1"))
                        MainHelper.showUpdateNotification(getApplicationContext());
                }
            };

            updateTask = new Codec(getApplicationContext(), null, null, 2, onFetchListener);
            // Runs on the shared thread pool so it does not wait behind other AsyncTasks on the
            // serial executor.
            updateTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
            Logger.debug("AAA" , "fetch setting run");

        }


    }

    /**
     * The reminder id is both the notification id and the PendingIntent request code, so each
     * reminder has its own entry and tap target, and a repeat of the same id replaces it.
     */
    private void showReminderNotification(int reminderId, int chaId, String chaTitle, String programTitle, int icon, int mode) {

        NotificationManager notificationManager = (NotificationManager) this.getSystemService(NOTIFICATION_SERVICE);
        String channelId = "Reminder";
        // The channel is set up on every call, before the builder uses its id.
        MainHelper.createNotificationChannel(this, channelId, "Reminder", "Reminder of broadcast programs.", NotificationManager.IMPORTANCE_HIGH, true, true, true);
        NotificationCompat.Builder noti = new NotificationCompat.Builder(this, channelId);
        noti.setContentText(programTitle);
        noti.setContentTitle(chaTitle);
        noti.setAutoCancel(true);
        noti.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
        noti.setShowWhen(true);
        noti.setWhen(System.currentTimeMillis());
        noti.setSmallIcon(R.drawable.i_reminder);

        // The logo comes from the app assets by the numeric icon value; a missing file raises
        // IOException, which is caught, and the notification is shown without a large icon.
        String logoPath = "icon/" + icon + ".png";

        try {
            InputStream logoStream = getApplicationContext().getAssets().open(logoPath);
            Bitmap bitmap = BitmapFactory.decodeStream(logoStream);
            logoStream.close();
            if (bitmap != null) {
                Resources res = getApplicationContext().getResources();
                // Target size is the platform large-icon size minus 4 pixels; for example, a 128
                // by 128 asset with a 64 pixel dimension is scaled by 60/128 = 0.46875 on each
                // axis.
                int h = (int) res.getDimension(R.dimen.notification_large_icon_height) - 4 ;
                int w = (int) res.getDimension(R.dimen.notification_large_icon_width) - 4 ;

                float scaleLogoWidth = (float) w / bitmap.getWidth();
                float scaleLogoHeight = (float) h / bitmap.getHeight();

                Matrix mat = new Matrix();
                mat.postScale(scaleLogoWidth, scaleLogoHeight);
                bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), mat, true);

                noti.setLargeIcon(bitmap);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        Intent mIntent = new Intent(this, ChannelFragmentActivity.class);
        mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mIntent.putExtra("channel_id", "" + chaId);
        mIntent.putExtra("FromNotify", 1);
        mIntent.putExtra("mode_id", mode);

        // FLAG_UPDATE_CURRENT puts the latest channel and mode extras on an existing PendingIntent
        // with the same request code.
        noti.setContentIntent(PendingIntent.getActivity(getApplicationContext(), reminderId, mIntent, PendingIntent.FLAG_UPDATE_CURRENT));

        if (notificationManager != null) {
            notificationManager.notify(reminderId, noti.build());
        }

    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        // Calls startForeground through the helper, which a service launched with
        // startForegroundService must do soon after starting.
        super.onCreate();
        Logger.debug("AAA", "onCreate service & startForeground" + receiverState);
        MainHelper.startForegroundNotification(this, 101, "my_channel_main_service", "Default Channel");
    }

    @Override
    public void onDestroy() {
        Logger.debug("AAA", "onDestroy service");
        if (dateChangedReceiver != null) {
            try {
                // Unregistering only when registered avoids the IllegalArgumentException that
                // unregisterReceiver throws for an unknown receiver.
                if (receiverState == 1) {
                    unregisterReceiver(dateChangedReceiver);
                    receiverState = 0;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            Logger.debug("AAA", "onDestroy mDateChangedReceiver null");
        }
        if (mCursor != null && !mCursor.isClosed()) {
            mCursor.close();
        }
        if (database != null) {
            database.close();
            database = null;
        }
        // Clears the shared database instance so the next service instance opens a fresh one.
        ChannelDatabase.clearInstance();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Repeated on each start command, since each startForegroundService call expects the
        // foreground notification.
        MainHelper.startForegroundNotification(this, 101, "my_channel_main_service", "Default Channel");

        Logger.debug("AAA", "onStartCommand startId=" + startId + "  flags=" + flags);
        boolean from_job_service = false;
        boolean force_fetch_setting = false;
        boolean force_reload_data = false;
        // START_STICKY restarts can deliver a null intent, so every extra defaults to false.
        if (intent != null) {
            if (intent.hasExtra("from_job_service")) {
                from_job_service = intent.getBooleanExtra("from_job_service", false);
            }
            if (intent.hasExtra("force_reload_data")) {
                force_reload_data = intent.getBooleanExtra("force_reload_data", false);
            }
            if (intent.hasExtra("force_fetch_setting")) {
                force_fetch_setting = intent.getBooleanExtra("force_fetch_setting", false);
            }
        }

        // The first start of an instance is treated as a forced data reload.
        if (receiverState == 0) {
            force_reload_data = true;
        }

        Logger.debug("AAA", "from_job_service=" + from_job_service + "   force_fetch_setting=" + force_fetch_setting + "   force_reload_data=" + force_reload_data);
        if (receiverState == 0) {
            receiverState = 1;
            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_DATE_CHANGED);
            filter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
            filter.addAction(Intent.ACTION_SCREEN_ON);
            filter.addAction(Intent.ACTION_TIME_CHANGED);
            filter.addAction(Intent.ACTION_TIME_TICK);
            filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            filter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
            // Registered at runtime on the service context, so it lives only until onDestroy
            // unregisters it.
            registerReceiver(dateChangedReceiver, filter);
        }

        // Update
        Logger.debug("AAA", "onStartCommand update");
        refreshData(force_fetch_setting, force_reload_data);

        // Each start command books the next wake-up, so the cycle continues even without
        // broadcasts.
        scheduleAlarm();

        return Service.START_STICKY;
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        Logger.debug("AAA", "onTaskRemoved");

        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction("bririlix.intent.action.RestartMainService");
        broadcastIntent.setClass(this, MainStartup.class);
        this.sendBroadcast(broadcastIntent);

        Intent restartServiceIntent = new Intent(getApplicationContext(), MainService.class);
        restartServiceIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        restartServiceIntent.setPackage(getPackageName());


        PendingIntent restartServicePendingIntent = PendingIntent.getService(getApplicationContext(), 1, restartServiceIntent, PendingIntent.FLAG_ONE_SHOT);
        AlarmManager alarmService = (AlarmManager) getApplicationContext().getSystemService(ALARM_SERVICE);
        if (alarmService != null) {
            // ELAPSED_REALTIME does not wake the device, so on a sleeping device the restart waits
            // until it wakes.
            alarmService.set(
                    AlarmManager.ELAPSED_REALTIME,
                    SystemClock.elapsedRealtime() + 10000, restartServicePendingIntent);
        }
        super.onTaskRemoved(rootIntent);
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
    }

    /**
     * Returns 1 when the active network is connected or connecting and 0 otherwise, including when
     * there is no active network.
     */
    public int isNetworkAvailable() {
        final ConnectivityManager cm = (ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        boolean isConnected = (activeNetwork != null) && (activeNetwork.isConnectedOrConnecting());

        if (isConnected) {
            return 1;
        } else {
            return 0;
        }
    }

    /**
     * UpTime is in minutes and needs Settings to be loaded already, as refreshData does first;
     * values of 10 or more are used (30 gives 1,800,000 ms), anything smaller falls back to 12
     * hours (43,200,000 ms).
     */
    long getUpdateIntervalMillis() {
        long Time = Long.parseLong(Codec.decode(Settings.getString(Codec.encode("UpTime"), Codec.encode("0"))));
        return (Time >= 10) ? (Time * 60 * 1000) : (12 * 60 * 60 * 1000);
    }

    public void scheduleAlarm() {
        Logger.debug("AAA","setAlarm DateConvert");
        // JobScheduler exists from Lollipop, so older devices use a one-shot RTC_WAKEUP alarm for
        // the same 30 minutes instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            scheduleJob(this);
        } else {
            AlarmManager pendingAlarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
            Intent intent = new Intent(this, MainService.class);
            PendingIntent pending = PendingIntent.getService(this, 1021, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            if (pendingAlarmManager != null) {
                pendingAlarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + (intervalSeconds * 1000), pending);
            }
        }
    }

}
