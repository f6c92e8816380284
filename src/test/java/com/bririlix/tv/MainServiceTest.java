/*
 * Tests MainService and MainJobService: startup registration, the settings download and the rules
 * that decide when a download runs. The tests watch two service fields: lastFetchTime, stamped
 * when refreshData runs, and updateTask, the Codec task of the latest download. settle waits for
 * that task's background work with get() and then idles the main looper so its completion is
 * delivered. prepare, fetches and passFetches are used as a chain: prepare resets every rule to
 * not-due and applies overrides, fetches also clears lastFetchTime, and passFetches starts the
 * service once and reports whether a new task appeared.
 */
package com.bririlix.tv;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.JobScheduler;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.AsyncTask;

import com.bririlix.tv.common.Codec;
import com.bririlix.tv.util.SettingsStore;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Calendar;

import cn.refactor.lib.colordialog.PromptDialog;

import stubserver.StubServer;

public class MainServiceTest extends AppTest {

    /**
     * Started services, registered receivers and scheduled jobs are all checked on this
     * application object.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void appAndJobStartTheServiceInForegroundListeningAndScheduled() throws Exception {
        // Application startup has already asked for MainService; that same intent is used to build
        // it.
        Intent fromApp = shadowOf(app).getNextStartedService();
        MainService service = Robolectric.buildService(MainService.class, fromApp).create().startCommand(0, 1).get();
        settle(service);
        assertEquals(101, shadowOf(service).getLastForegroundNotificationId());
        // Each of these four broadcasts must have a receiver registered by the service's start.
        for (String action : new String[]{Intent.ACTION_DATE_CHANGED, Intent.ACTION_TIME_CHANGED, Intent.ACTION_SCREEN_ON, ConnectivityManager.CONNECTIVITY_ACTION}) {
            assertTrue(action, shadowOf(app).hasReceiverForIntent(new Intent(action)));
        }
        assertEquals(MainJobService.class.getName(), app.getSystemService(JobScheduler.class).getPendingJob(110118).getService().getClassName());

        // lastFetchTime is cleared before the SCREEN_ON broadcast, so a non-zero value afterwards
        // can only come from the receiver running refreshData.
        service.lastFetchTime = 0;
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        shadowOf(getMainLooper()).idle();
        assertTrue("the broadcast runs refreshData", service.lastFetchTime > 0);

        // All jobs are cancelled first, so the pending job found after onStartJob must have been
        // scheduled again by the job itself.
        app.getSystemService(JobScheduler.class).cancelAll();
        MainJobService job = Robolectric.buildService(MainJobService.class).create().get();
        job.onStartJob(null);
        assertTrue(shadowOf(app).getNextStartedService().getBooleanExtra("from_job_service", false));
        assertTrue(shadowOf(job).getIsJobFinished());
        assertEquals(MainJobService.class.getName(), app.getSystemService(JobScheduler.class).getPendingJob(110118).getService().getClassName());
    }

    @Test
    public void firstStartDownloadsTheSettingsTheAppReads() throws Exception {
        MainService service = Robolectric.buildService(MainService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1).get();
        settle(service);
        SettingsStore settings = SettingsStore.getInstance(app);
        // UpdateCheckTime is stored as text in milliseconds and must be within 60000 ms (one
        // minute) of now after the first download.
        assertTrue(System.currentTimeMillis() - Long.parseLong(settings.getString("UpdateCheckTime", "0")) < 60000);
        // The values asserted here are the ones the stubbed settings download provides. Helpers
        // built with a null first argument read them back from storage.
        assertEquals(3.9, new MainHelper(null, app).getNewVersion(), 0);
        assertEquals("1", settings.getString("ShowEPGAnyway", null));
        assertTrue(new AdManager(null, app).isQualityDialogAds());
        assertEquals(30, new AdManager(null, app).getAdsOnBackPressPeriod());
        // 60 * 60 * 1000 is 3,600,000 ms, one hour between updates.
        assertEquals(60 * 60 * 1000, service.getUpdateIntervalMillis());
    }

    @Test
    public void removedTaskRestartsTheServiceThroughMainStartup() {
        shadowOf(app).clearStartedServices();
        MainService service = Robolectric.buildService(MainService.class).create().get();
        // onTaskRemoved starts nothing directly: the queue of started services is still empty
        // until the main looper runs what it posted.
        service.onTaskRemoved(null);
        assertNull(shadowOf(app).peekNextStartedService());
        shadowOf(getMainLooper()).idle();
        // After idling, the service has been started again and exactly one alarm has been set.
        assertEquals(MainService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertEquals(1, shadowOf(app.getSystemService(android.app.AlarmManager.class)).getScheduledAlarms().size());
    }

    @Test
    public void refreshDataFetchesWhenARuleIsDueAtMostEveryFiveMinutes() throws Exception {
        MainService service = Robolectric.buildService(MainService.class).create().get();
        long now = System.currentTimeMillis();
        // With the prepare defaults (checked just now, checked today, no recent error stamp, no
        // UpTime), no rule is due.
        assertFalse("nothing due", fetches(service, false));
        assertTrue("first run", fetches(service, false, "UpdateCheckTime", "0"));
        // prepare resets the rules but leaves lastFetchTime from the pass just run, so the
        // five-minute gap blocks a second fetch.
        prepare("UpdateCheckTime", "0");
        assertFalse("pass under five minutes after the last", passFetches(service, false));
        // LastDayCheckTime compares days of the year: three days back is due, two is not.
        assertTrue("more than two days", fetches(service, false, "LastDayCheckTime", "" + (today() - 3)));
        assertFalse("two days", fetches(service, false, "LastDayCheckTime", "" + (today() - 2)));
        // UpTime is read in minutes: with 30 and a check 31 minutes ago a fetch is due. With 5 the
        // 12-hour default applies instead, so 31 minutes is not enough, while 13 hours is.
        assertTrue("UpTime elapsed", fetches(service, false, "UpdateCheckTime", "" + (now - 31 * 60000), "UpTime", "30"));
        assertFalse("UpTime under 10 means 12 hours", fetches(service, false, "UpdateCheckTime", "" + (now - 31 * 60000), "UpTime", "5"));
        assertTrue("12 hours", fetches(service, false, "UpdateCheckTime", "" + (now - 13 * 3600000)));
        // An error stamp 4 minutes old blocks even a first run.
        assertFalse("last attempt under five minutes ago", fetches(service, false, "UpdateCheckTime", "0", "short_time_error_control", "" + (now - 4 * 60000)));
        assertTrue("forced", fetches(service, true));
        // A stamp set to now blocks a forced fetch too.
        assertFalse("forced, last attempt under five minutes ago", fetches(service, true, "short_time_error_control", "" + now));
    }

    @Test
    public void newerVersionInTheSettingsShowsTheUpdateNotificationWhenAsked() throws Exception {
        // The stub server's settings file is overwritten in place and its shipped bytes are
        // restored in the finally block.
        File file = new File("stubs/server/files/streamapp.example/remote/tv/setting_hamrahpay.txt");
        byte[] shipped = Files.readAllBytes(file.toPath());
        NotificationManager notifications = app.getSystemService(NotificationManager.class);
        MainService service = Robolectric.buildService(MainService.class).create().get();
        try {
            // A newer version with show_update_notify "0" posts no update notification; with "1",
            // notification 1142753869 appears.
            Files.write(file.toPath(), "{\"control\":{\"new_version\":\"4.2\",\"show_update_notify\":\"0\"}}".getBytes());
            assertTrue(fetches(service, true));
            assertNull(shadowOf(notifications).getNotification(1142753869));
            Files.write(file.toPath(), "{\"control\":{\"new_version\":\"4.2\",\"show_update_notify\":\"1\"}}".getBytes());
            assertTrue(fetches(service, true));
        } finally {
            Files.write(file.toPath(), shipped);
        }
        Notification update = shadowOf(notifications).getNotification(1142753869);
        // That notification's content intent opens ChannelListActivity, which stays open and shows
        // a PromptDialog.
        ChannelListActivity list = Robolectric.buildActivity(ChannelListActivity.class, shadowOf(update.contentIntent).getSavedIntent()).setup().get();
        assertFalse(list.isFinishing());
        assertTrue(ShadowDialog.getLatestDialog() instanceof PromptDialog);
    }

    @Test
    public void failedDownloadLeavesTheStoredSettings() throws Exception {
        SettingsStore settings = SettingsStore.getInstance(app);
        settings.putString("UpdateCheckTime", "1000");
        settings.putString("SendStat", "1");
        // With the stub server stopped, the download still reports that it finished, and SendStat
        // keeps its stored value.
        StubServer.stop();
        HttpServer badText = null;
        try {
            assertTrue(download());
            assertEquals("1", settings.getString("SendStat", null));
            // A bare server on port 80 answers with a control object whose quality_dialog_ads is a
            // number and show_epg_anyway is "yes". The download finishes again, and
            // UpdateCheckTime keeps its stored "1000".
            badText = HttpServer.create(new InetSocketAddress(80), 0);
            badText.createContext("/", exchange -> {
                byte[] body = "{\"control\":{\"quality_dialog_ads\":1,\"show_epg_anyway\":\"yes\"}}".getBytes();
                exchange.sendResponseHeaders(200, body.length);
                exchange.getResponseBody().write(body);
                exchange.close();
            });
            badText.start();
            assertTrue(download());
        } finally {
            if (badText != null) badText.stop(0);
            // The stub server is restarted even on failure, so later tests can still reach it.
            StubServer.start();
        }
        assertEquals("1000", settings.getString("UpdateCheckTime", null));
    }

    /** Runs a fetch as MainService does; true when it told its listener it finished. */
    private boolean download() throws Exception {
        boolean[] finished = {false};
        // A one-element array holds the flag because the listener lambda can only capture
        // effectively final locals. The task uses mode 2 with null for two arguments.
        Codec task = new Codec(app, null, null, 2, () -> finished[0] = true);
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
        // get() blocks until the background work ends. The idle that follows runs the completion
        // on the main looper, which is where the listener is called.
        task.get();
        shadowOf(getMainLooper()).idle();
        return finished[0];
    }

    private static int today() {
        return Calendar.getInstance().get(Calendar.DAY_OF_YEAR);
    }

    /** One pass five minutes after the last, from a state with nothing due (checked now and today) and these settings. */
    private boolean fetches(MainService service, boolean force, String... settings) throws Exception {
        // Clearing lastFetchTime opens the five-minute gap, so only the rules set by prepare
        // decide the pass.
        prepare(settings);
        service.lastFetchTime = 0;
        return passFetches(service, force);
    }

    private void prepare(String... settings) {
        SettingsStore store = SettingsStore.getInstance(app);
        // Every rule is reset to not-due first, and the pairs in settings then override the
        // matching keys, taken as key, value, key, value.
        store.putString("UpdateCheckTime", "" + System.currentTimeMillis());
        store.putString("LastDayCheckTime", "" + today());
        store.putString("short_time_error_control", "0");
        store.remove("UpTime");
        for (int i = 0; i < settings.length; i += 2) {
            store.putString(settings[i], settings[i + 1]);
        }
    }

    /** One start of the service; true when it ran a new fetch task. */
    private boolean passFetches(MainService service, boolean force) throws Exception {
        // A fetch is detected by identity: a pass that starts a download replaces updateTask with
        // a new Codec.
        Codec before = service.updateTask;
        service.onStartCommand(new Intent().putExtra("force_fetch_setting", force), 0, 2);
        settle(service);
        return service.updateTask != before;
    }

    private static void settle(MainService service) throws Exception {
        // updateTask is null when no download has ever started, and then there is nothing to wait
        // for.
        if (service.updateTask != null) {
            service.updateTask.get();
        }
        shadowOf(getMainLooper()).idle();
    }
}
