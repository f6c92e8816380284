/*
 * Drives the older screens and their services under Robolectric, starting each one the way the app
 * does and checking views, stored preferences and the intents that come out. The private open
 * helpers build an activity from an explicit intent, run it to the resumed state and drain pending
 * work through idle. The Intent overload follows an intent the previous screen started, so one
 * screen leads into the next. Some tests swap the AsyncTask executor to run background work at
 * once or hold it for stepping by hand. Channel ids such as 1, 3 and 101 rely on rows that
 * ChannelDatabase already holds.
 */
package com.bririlix.tv;

import static com.bririlix.tv.ChannelPageTest.drawable;
import static com.bririlix.tv.ChannelPageTest.idle;
import static com.bririlix.tv.ChannelPageTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import com.bririlix.tv.util.SettingsStore;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.TimeUnit;

/** The screens of older versions, each from its own route (or its intent where nothing starts it). */
public class OldScreensTest extends AppTest {

    /**
     * Shared by every test for preferences, system services and the application shadow that
     * records started and bound services.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void channelActivityShowsHeaderStreamsAndTogglesFavourite() {
        ChannelActivity page = open(ChannelActivity.class, new Intent().putExtra("channel_id", "1").putExtra("mode_id", 1));
        assertEquals("شبکه یک", text(page, R.id.channelTitle));
        assertEquals("پخش زنده شبکه یک", text(page, R.id.channelSubTitle));
        ListView streams = page.findViewById(R.id.ListView);
        assertEquals(3, streams.getAdapter().getCount());

        page.findViewById(R.id.fav).performClick();
        assertEquals(1, ChannelDatabase.getInstance(app).getTvChannelFav("1").getInt(1));
        assertEquals(R.drawable.star1, drawable(page, R.id.fav));
        // The preference list is comma-terminated, so one favourite id 1 is stored as "1,".
        assertEquals("1,", page.getSharedPreferences("UserInfo", 0).getString("FavTVList", ""));

        // The second row opens a confirm dialog; idle must run after OK so the PlayerActivity
        // start is recorded before it is read.
        streams.getChildAt(1).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.button_ok).performClick();
        idle();
        Intent play = shadowOf(page).getNextStartedActivity();
        assertEquals(PlayerActivity.class.getName(), play.getComponent().getClassName());
        assertEquals("http://tvapp.example/live/tv1_2.m3u8", play.getStringExtra("videoUrl"));
        // Switching to the external player makes the row dialog offer an install button, which
        // opens a market URI rather than the internal player.
        page.findViewById(R.id.FrameExternal).performClick();
        streams.getChildAt(0).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.install_mxplayer).performClick();
        assertEquals("market://details?id=com.mxtech.videoplayer.ad", shadowOf(page).getNextStartedActivity().getDataString());

        page.findViewById(R.id.frameFreq).performClick();
        // The frequency tab changes visibility after a delay, so the looper is advanced two
        // seconds before the three views are checked.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertEquals(View.VISIBLE, page.findViewById(R.id.markFreq).getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.quality_ScrollView).getVisibility());
        assertEquals(View.VISIBLE, page.findViewById(R.id.channelFreq_ScrollView).getVisibility());

        // the stored id lists match whole ids: removing 1 leaves 101, 3 is added beside 13
        open(ChannelActivity.class, new Intent().putExtra("channel_id", "101").putExtra("mode_id", 1)).findViewById(R.id.fav).performClick();
        // The list is now "1,101,"; removing id 1 must drop only the leading entry and not the
        // "1," inside "101,".
        page.findViewById(R.id.fav).performClick();
        assertEquals("101,", page.getSharedPreferences("UserInfo", 0).getString("FavTVList", ""));

        // Seeds "13," so a naive substring check would find "3," and skip the add; the expected
        // result is "13,3,".
        page.getSharedPreferences("UserInfo", 0).edit().putString("FavRadioList", "13,").commit();
        page = open(ChannelActivity.class, new Intent().putExtra("channel_id", "3").putExtra("mode_id", 2));
        assertEquals("رادیو تهران", text(page, R.id.channelTitle));
        assertEquals(2, ((ListView) page.findViewById(R.id.ListView)).getAdapter().getCount());
        page.findViewById(R.id.fav).performClick();
        assertEquals("13,3,", page.getSharedPreferences("UserInfo", 0).getString("FavRadioList", ""));
    }

    @Test
    public void downloadedMessagesReachTheInboxOpenedFromTheMenu() {
        // Writes two messages to the inbox file; the inbox later shows "Kept" and a "New radio
        // channels" item this test never writes, while "Withdrawn" no longer appears.
        UtilMsg.saveMassageListToFile(new ArrayList<>(Arrays.asList(
                new MsgItem(3, 1, "1403/01/03", "all", "Kept", "Older message without a link", "", "", 1),
                new MsgItem(1, 0, "1403/01/01", "all", "Withdrawn", "Old text", "http://tvapp.example/", "", 1))));
        // Runs every AsyncTask inline as soon as it is submitted, so the service's work finishes
        // inside startCommand.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Takes the intent of the next service start the application recorded and runs it through
        // create and one start command.
        Robolectric.buildService(MainService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        idle();

        ChannelActivity host = open(ChannelActivity.class, new Intent().putExtra("channel_id", "1"));
        assertEquals(View.VISIBLE, host.findViewById(R.id.tv_NewMassage).getVisibility());
        host.findViewById(R.id.rel_massage).performClick();
        MassageActivity inbox = open(shadowOf(host).getNextStartedActivity());
        // Fetched again after the inbox opened, the value must stay "0" rather than be raised by
        // the same delivered message.
        UtilMsg.fetchMassageList(app); // the delivered message number is not fetched again
        assertEquals("0", SettingsStore.getInstance(app).getString("MassageShow", null));
        ListView list = inbox.findViewById(R.id.ListView);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Kept", text(list.getChildAt(0), R.id.msg_title));
        assertEquals("New radio channels", text(list.getChildAt(1), R.id.msg_title));
        list.getChildAt(1).findViewById(R.id.btn_msg_link).performClick();
        Intent link = shadowOf(inbox).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("http://tvapp.example/news/2", link.getDataString());
    }

    /**
     * Without NewDisqusLink the page loads its built-in address; with the preference set it loads
     * that link, and a load error swaps the web view for the error text.
     */
    @Test
    public void disqusLoadsTheStoredLinkOrItsDefaultAndShowsLoadErrors() {
        WebView web = open(DisqusActivity.class, new Intent()).findViewById(R.id.webView);
        assertEquals("http://app.example/tv/tvdisqus.php", shadowOf(web).getLastLoadedUrl());

        app.getSharedPreferences("UserInfo", 0).edit().putString("NewDisqusLink", "http://tvapp.example/comments").commit();
        DisqusActivity page = open(DisqusActivity.class, new Intent());
        web = page.findViewById(R.id.webView);
        assertEquals("http://tvapp.example/comments", shadowOf(web).getLastLoadedUrl());
        // Calls the four-argument error callback directly, since no real page load runs under the
        // shadow web view.
        shadowOf(web).getWebViewClient().onReceivedError(web, -2, "offline", "http://tvapp.example/comments");
        assertEquals(View.GONE, web.getVisibility());
        assertEquals(View.VISIBLE, page.findViewById(R.id.errorText).getVisibility());
    }

    @Test
    public void oldMenuShowsItsOwnRowsUpdateVersionsAndAdsPage() {
        ArrayList<Runnable> background = new ArrayList<>();
        // Queues AsyncTask work without running it, so the update dialog can be checked both
        // before and after its version lookup.
        ShadowPausedAsyncTask.overrideExecutor(background::add);
        DisqusActivity host = open(DisqusActivity.class, new Intent());
        // All five old-menu rows show on the DisqusActivity host while the language action stays
        // hidden.
        for (int row : new int[]{R.id.rel_help, R.id.rel_advSearch, R.id.rel_massage, R.id.rel_forum, R.id.rel_ads}) {
            assertEquals(View.VISIBLE, host.findViewById(row).getVisibility());
        }
        assertEquals(View.GONE, host.findViewById(R.id.action_lang).getVisibility());
        host.findViewById(R.id.rel_Update).performClick();
        Dialog update = ShadowDialog.getLatestDialog();
        assertEquals(View.GONE, update.findViewById(R.id.box_newapp).getVisibility());
        // Runs only the first queued task, the version lookup; idle then delivers its result to
        // the dialog on the main thread.
        background.remove(0).run();
        idle();
        assertEquals("نسخه 3.7", text(update.findViewById(R.id.tv_appver1)));
        assertEquals("نسخه 3.9", text(update.findViewById(R.id.tv_appver2)));
        assertEquals(View.VISIBLE, update.findViewById(R.id.box_newapp).getVisibility());
        assertEquals(View.GONE, update.findViewById(R.id.progressBar1).getVisibility());

        host.findViewById(R.id.rel_ads).performClick();
        Intent adsPage = shadowOf(host).getNextStartedActivity();
        AdsActivity ads = open(adsPage);
        // The send button opens the ads portal as a data URI.
        ads.findViewById(R.id.btnSend).performClick();
        assertEquals("http://ads-portal.example/ads/", shadowOf(ads).getNextStartedActivity().getDataString());
        // Opened again and that copy closed: the first copy keeps its own banner.
        Ads banner = ads.ads;
        // A second copy built from the same intent goes through its whole lifecycle to destroy.
        Robolectric.buildActivity(AdsActivity.class, adsPage).setup().pause().stop().destroy();
        // The first copy's ads field must still reference the same object, so one copy's teardown
        // does not replace the other's banner.
        assertSame(banner, ads.ads);
    }

    @Test
    public void radioPlayerStartsAndBindsTheServiceWithSlidersAndNetworkPopup() throws Exception {
        String stream = "http://tvapp.example/live/radio3_2.mp3";
        knowMedia(stream);
        // Built by hand and registered for binding, so the player's bindService connects to this
        // very instance.
        MyRadioService service = Robolectric.buildService(MyRadioService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MyRadioService.class), service.onBind(null));
        shadowOf(app).clearStartedServices();
        Settings.System.putInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 100);
        PlayerRadioActivity player = open(PlayerRadioActivity.class,
                new Intent().putExtra("channel_id", "3").putExtra("quality_id", "6").putExtra("videoUrl", stream).putExtra("mode_id", 2));
        assertEquals("رادیو تهران", text(player, R.id.channelTitle));
        assertEquals("6", SettingsStore.getInstance(app).getString("radio_quality_id", null));
        // Robolectric only records startService, so the recorded intent is handed to the service
        // by hand.
        service.onStartCommand(shadowOf(app).getNextStartedService(), 0, 1);
        idle();
        assertEquals("3", service.channelId);
        assertEquals(stream, service.streamUrl);
        player.findViewById(R.id.playpause_back).performClick();
        idle();
        assertEquals(R.drawable.start, drawable(player, R.id.playpause));
        // The service's resync puts the rate and the buffer percent each in its own view.
        service.onBufferingUpdate(MyRadioService.mediaPlayer, 45);
        service.onInfo(MyRadioService.mediaPlayer, 901, 96);
        service.sendInitialView();
        idle();
        assertEquals("96kb/s  ", text(player, R.id.download_rate));
        assertEquals("45%", text(player, R.id.load_rate));

        AudioManager audio = app.getSystemService(AudioManager.class);
        int volume = audio.getStreamVolume(AudioManager.STREAM_MUSIC);
        // The range is the stream's maximum volume, so two steps raise the volume and its label by
        // exactly 2.
        drag(player.findViewById(R.id.seekBarVolume), 2, audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
        assertEquals(volume + 2, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals("" + (volume + 2), text(player, R.id.tv_VolumeStatus));
        drag(player.findViewById(R.id.seekBarLight), 50, 255);
        assertEquals(150 / 255f, player.getSharedPreferences("UserInfo", 0).getFloat("Brightness", 0), 0.0001);

        ConnectivityManager network = app.getSystemService(ConnectivityManager.class);
        // With no active network, the connectivity broadcast makes the player show its network
        // popup, whose Wi-Fi frame opens the Wi-Fi settings.
        shadowOf(network).setActiveNetworkInfo(null);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.FrameWifi).performClick();
        assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(player).getNextStartedActivity().getAction());

        // Play after Stop (X) opens the player again to restart playback.
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(app, MyRadioService.class);
        // Reports the radio service as running while Stop is pressed, then clears the list so the
        // following Play sees no running service and opens the player again.
        shadowOf(app.getSystemService(ActivityManager.class)).setServices(Collections.singletonList(running));
        player.findViewById(R.id.stop_back).performClick();
        shadowOf(app.getSystemService(ActivityManager.class)).setServices(Collections.emptyList());
        player.findViewById(R.id.playpause_back).performClick();
        assertEquals(PlayerRadioActivity.class.getName(), shadowOf(player).getNextStartedActivity().getComponent().getClassName());
        // Ends the hand-built service, which no controller tears down.
        service.onDestroy();
    }

    @Test
    public void splashOpensTheChannelListAfterItsAnimation() {
        SplashScreen splash = open(SplashScreen.class, new Intent());
        // Three seconds covers the splash animation's delay before it starts the list and
        // finishes.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertEquals(ChannelListActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void exitFromTheListAsksForARatingOnceThenClosesTheList() {
        ChannelListActivity list = open(ChannelListActivity.class, new Intent());
        list.onBackPressed();
        ExitActivity exit = open(shadowOf(list).getNextStartedActivity());
        // OK starts two activities in order: first the intent kept as back, then the market rating
        // page.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnOk).performClick();
        Intent back = shadowOf(exit).getNextStartedActivity();
        assertEquals("market://details?id=com.bririlix.tv", shadowOf(exit).getNextStartedActivity().getDataString());
        assertTrue(exit.isFinishing());
        // Created from back, the list finishes itself at once.
        assertTrue(Robolectric.buildActivity(ChannelListActivity.class, back).create().get().isFinishing());

        // Opened a second time, ExitActivity at once starts an intent with Exit set, with no
        // rating dialog in between.
        exit = open(ExitActivity.class, new Intent());
        assertTrue(shadowOf(exit).getNextStartedActivity().getBooleanExtra("Exit", false));
    }

    /**
     * The tour's first 19 pages run on the list, opening the side menu on pages 3–7 and the group
     * menu on 9–13; by page 19 the list has started the channel page with Help 20. There the tour
     * continues from page 20, and eight more clicks step through page 27 and past it, which closes
     * the tour and returns to the list.
     */
    @Test
    public void helpTourFromTheOldMenuWalksTheListThenTheChannelPage() {
        DisqusActivity host = open(DisqusActivity.class, new Intent());
        host.findViewById(R.id.rel_help).performClick();
        ChannelListActivity list = open(shadowOf(host).getNextStartedActivity());
        Dialog tour = ShadowDialog.getLatestDialog();
        assertEquals("1 / 27", text(tour.findViewById(R.id.tv_page)));
        for (int page = 2; page <= 19; page++) {
            next(tour);
            assertEquals(page >= 3 && page <= 7, ChannelListActivity.menu.isMenuShowing());
            assertEquals(page >= 9 && page <= 13, ChannelListActivity.menuGroup.isMenuShowing());
        }
        Intent channelPage = shadowOf(list).getNextStartedActivity();
        assertEquals(20, channelPage.getIntExtra("Help", 0));

        ChannelActivity page = open(channelPage);
        assertEquals("شبکه قرآن", text(page.findViewById(R.id.channelTitle)));
        tour = ShadowDialog.getLatestDialog();
        assertEquals("20 / 27", text(tour.findViewById(R.id.tv_page)));
        for (int next = 21; next <= 28; next++) {
            next(tour);
        }
        assertEquals(ChannelListActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
        assertFalse(tour.isShowing());
    }

    @Test
    public void helpTourPassesTheRowPagesOfAnEmptyList() {
        // Disabling every channel leaves the list empty, so the tour has no row to show on page
        // 19.
        ChannelDatabase.getInstance(app).getWritableDatabase().execSQL("UPDATE tv_channels SET enable = 0");
        DisqusActivity host = open(DisqusActivity.class, new Intent());
        host.findViewById(R.id.rel_help).performClick();
        ChannelListActivity list = open(shadowOf(host).getNextStartedActivity());
        Dialog tour = ShadowDialog.getLatestDialog();
        for (int page = 2; page <= 18; page++) {
            next(tour);
        }
        // 17 clicks from page 1 land on page 18.
        assertEquals("18 / 27", text(tour.findViewById(R.id.tv_page)));
        // One more click goes straight to the channel page with Help 20, skipping page 19.
        next(tour);
        assertEquals(20, shadowOf(list).getNextStartedActivity().getIntExtra("Help", 0));
    }

    @Test
    public void utilLayoutPopupWithoutTitleShows() {
        ChannelActivity page = open(ChannelActivity.class, new Intent().putExtra("channel_id", "1").putExtra("mode_id", 1));
        // Both null arguments still give a shown dialog.
        page.util.showPopup(R.layout.show_popup, null, null);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    /**
     * Each click is followed by one second of looper time, so delayed tour steps such as opening
     * the menus have run before the next check.
     */
    private static void next(Dialog tour) {
        tour.findViewById(R.id.next).performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    /** An upward drag of these steps on a slider of this maximum. */
    private static void drag(View slider, int steps, int max) {
        // Presses at the bottom edge and moves up by steps plus half a step; with height 510 and
        // max 255 a step is 2 px, so 50 steps move from y 509 to 408.
        long now = SystemClock.uptimeMillis();
        float bottom = slider.getHeight() - 1;
        slider.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, bottom, 0));
        slider.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 10, bottom - (steps + 0.5f) * slider.getHeight() / max, 0));
    }

    /**
     * The class comes from the intent's component name, and a missing class fails the test through
     * AssertionError; the cast is unchecked because the caller fixes T.
     */
    @SuppressWarnings("unchecked")
    private <T extends Activity> T open(Intent intent) {
        try {
            return open((Class<T>) Class.forName(intent.getComponent().getClassName()), intent);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    private <T extends Activity> T open(Class<T> type, Intent extras) {
        // Only the extras of the given intent are copied onto a fresh explicit intent for type;
        // setup drives the activity to the resumed state, and idle drains its pending work.
        T activity = Robolectric.buildActivity(type, new Intent(app, type).putExtras(extras)).setup().get();
        idle();
        return activity;
    }
}
