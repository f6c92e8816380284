/*
 * Robolectric tests of PlayerActivity in both modes. Mode 1 plays its URL in the VideoViewCustom.
 * Mode 2 goes through MyRadioService, which is built by hand with a ServiceController and bound by
 * registering its binder with the shadow application. Start commands are not delivered on their
 * own: startCommand pulls the next started-service intent and hands it to the service. Buffering,
 * info and audio-focus callbacks are called straight on the service. The static
 * MyRadioService.mediaPlayer is shared by the service, the activity and these checks, and is
 * cleared after each test. Notification 12345 is the control notification, whose remote views are
 * inflated so that their buttons can be clicked.
 */
package com.bririlix.tv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bririlix.tv.util.SettingsStore;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowVideoView;

/** PlayerActivity: TV in the video view; radio through MyRadioService and its notification. */
public class PlayerTest extends AppTest {
    /**
     * Radio stream for quality "2" of channel 1. It is passed as the player's URL and written to
     * the stored radio_videoUrl setting.
     */
    static final String RADIO1 = "http://tvapp.example/live/radio1_2.mp3";
    final Application app = RuntimeEnvironment.getApplication();
    final NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    /**
     * Set only by createRadio; the TV test leaves it null.
     */
    ServiceController<MyRadioService> radio;
    PlayerActivity player;

    @After
    public void dropPlayer() {
        // The static player outlives a test within the same JVM, so without this the next test
        // would start with this test's player.
        MyRadioService.mediaPlayer = null;
    }

    static void idle() {
        // Runs every task that is due now on the main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The radio service, created for the player's binding as the system would. */
    void createRadio() {
        knowMedia(RADIO1);
        // create() runs only onCreate; the start command comes later through startCommand().
        radio = Robolectric.buildService(MyRadioService.class).create();
        // Calls in a wrong state fail as on a device.
        shadowOf(MyRadioService.mediaPlayer).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
        // Any bind to this component receives the service's own binder, as the system would hand
        // it to the activity.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MyRadioService.class), radio.get().onBind(null));
    }

    static Intent radioIntent() {
        // Quality "2" matches RADIO1. No videoUrl is set, so each caller decides whether the
        // stream is passed.
        return new Intent().putExtra("mode_id", 2).putExtra("channel_id", "1").putExtra("quality_id", "2");
    }

    void openPlayer(Intent intent) {
        // Clears earlier starts, so startCommand later picks up the start this player makes.
        shadowOf(app).clearStartedServices();
        player = Robolectric.buildActivity(PlayerActivity.class, intent.setClass(app, PlayerActivity.class)).setup().get();
    }

    /** The stream buffers; the service starts playing on the first update. */
    void buffer(int percent) {
        idle();
        // Calls the listener directly with the static player, as the media player would once data
        // arrives; the idles around it run the posted UI updates.
        radio.get().onBufferingUpdate(MyRadioService.mediaPlayer, percent);
        idle();
    }

    void startCommand() {
        // Delivers the next started-service intent with flags 0 and startId 1. If no service was
        // started, the intent is null.
        radio.withIntent(shadowOf(app).getNextStartedService()).startCommand(0, 1);
    }

    /** Taps a button of the radio's control notification; the system hands its intent to the service. */
    void tap(int button) {
        Notification control = shadowOf(notifications).getNotification(12345);
        shadowOf(app).clearStartedServices();
        // apply() inflates the remote views into real views. Their clicks fire the pending
        // intents, which are recorded as service starts and then delivered by startCommand().
        control.contentView.apply(app, null).findViewById(button).performClick();
        startCommand();
        idle();
    }

    boolean playing() {
        return MyRadioService.mediaPlayer.isPlaying();
    }

    int playPauseIcon() {
        // getCreatedFromResId gives the resource id the drawable was loaded from, so it can be
        // compared to R.drawable ids.
        return shadowOf(((ImageView) player.findViewById(R.id.playpause)).getDrawable()).getCreatedFromResId();
    }

    String status() {
        return ((TextView) player.findViewById(R.id.load_rate)).getText().toString();
    }

    @Test
    public void tvPlaysInTheVideoView() {
        String url = "http://tvapp.example/live/tv1_1.m3u8";
        openPlayer(new Intent().putExtra("mode_id", 1).putExtra("channel_id", "1").putExtra("quality_id", "1").putExtra("videoUrl", url));
        VideoViewCustom view = (VideoViewCustom) player.findViewById(R.id.videoView);
        ShadowVideoView video = shadowOf(view);
        assertEquals(url, video.getVideoURIString());
        assertTrue(view.isPlaying());
        assertEquals("Channel One", ((TextView) player.findViewById(R.id.channelTitle)).getText().toString());

        // A prepared callback, even with a null player, must hide the progress bar.
        video.getOnPreparedListener().onPrepared(null);
        assertEquals(View.GONE, player.findViewById(R.id.probar).getVisibility());
        // An error with what 1 and extra 0 must set the status text.
        video.getOnErrorListener().onError(null, 1, 0);
        assertEquals("Error connecting to media...", status());

        view.setDimensions(320, 180);
        // Exact specs of 1000 by 1000 still measure to 320 by 180, so the measured size follows
        // setDimensions rather than the offered space.
        view.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY));
        assertEquals(320, view.getMeasuredWidth());
        assertEquals(180, view.getMeasuredHeight());
    }

    @Test
    public void radioPlaysThroughTheServiceAndItsNotification() {
        createRadio();
        openPlayer(radioIntent().putExtra("videoUrl", RADIO1));
        startCommand();
        // Buffering at 40 percent starts playback, shows "40%" in the status and switches the icon
        // to pause.
        buffer(40);
        assertTrue(playing());
        assertEquals("40%", status());
        assertEquals(R.drawable.pause, playPauseIcon());
        // Both notifications are expected: 110, and the control notification 12345.
        assertNotNull(shadowOf(notifications).getNotification(110));
        Notification control = shadowOf(notifications).getNotification(12345);
        assertEquals("Radio Iran", ((TextView) control.contentView.apply(app, null).findViewById(R.id.channel_name)).getText().toString());
        // The control notification's tap intent carries the channel, quality and mode, so the
        // player can be reopened on the same stream.
        Intent reopen = shadowOf(control.contentIntent).getSavedIntent();
        assertEquals("1", reopen.getStringExtra("channel_id"));
        assertEquals("2", reopen.getStringExtra("quality_id"));
        assertEquals(2, reopen.getIntExtra("mode_id", 0));

        player.findViewById(R.id.playpause).performClick();
        idle();
        assertFalse(playing());
        assertEquals(R.drawable.start, playPauseIcon());

        // Stop (X) while playing leaves the stopped look.
        player.findViewById(R.id.playpause).performClick();
        idle();
        // The second tap resumes playback, so the pause icon is back before stop is pressed.
        assertEquals(R.drawable.pause, playPauseIcon());
        player.findViewById(R.id.stop).performClick();
        idle();
        assertFalse(playing());
        assertEquals(R.drawable.start, playPauseIcon());
        // Stop also clears the status text, not only the icon.
        assertEquals("", status());
    }

    @Test
    public void notificationButtonsReachTheService() {
        createRadio();
        openPlayer(radioIntent().putExtra("videoUrl", RADIO1));
        startCommand();
        buffer(40);

        tap(R.id.btn_playpause);
        assertFalse(playing());
        assertEquals(R.drawable.start, playPauseIcon());
        tap(R.id.btn_playpause);
        assertTrue(playing());
        assertEquals(R.drawable.pause, playPauseIcon());

        // Refresh releases the old wifi lock and holds a new one. Playback halts with the progress
        // bar shown until the next buffering update restarts it.
        WifiManager.WifiLock firstLock = radio.get().wifiLock;
        tap(R.id.btn_refresh);
        assertFalse(firstLock.isHeld());
        assertTrue(radio.get().wifiLock.isHeld());
        assertFalse(playing());
        assertEquals(View.VISIBLE, player.findViewById(R.id.probar).getVisibility());
        buffer(10);
        assertTrue(playing());

        tap(R.id.btn_close);
        assertFalse(playing());
        // The default of null means the setting must have been written as an empty string, not
        // removed.
        assertEquals("", SettingsStore.getInstance(app).getString("radio_videoUrl", null));
        // Close also cancels the control notification.
        assertNull(shadowOf(notifications).getNotification(12345));
    }

    @Test
    public void radioPlaysOnAfterBufferingAndAfterACall() {
        createRadio();
        openPlayer(radioIntent().putExtra("videoUrl", RADIO1));
        startCommand();
        buffer(40);

        // 701 and 702 are MediaPlayer's MEDIA_INFO_BUFFERING_START and MEDIA_INFO_BUFFERING_END:
        // playback pauses at the start of a stall and resumes at its end.
        radio.get().onInfo(MyRadioService.mediaPlayer, 701, 0);
        assertFalse(playing());
        radio.get().onInfo(MyRadioService.mediaPlayer, 702, 0);
        assertTrue(playing());

        // A transient loss of audio focus, as during a call, pauses playback, and regaining focus
        // resumes it.
        radio.get().onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        assertFalse(playing());
        radio.get().onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        assertTrue(playing());
    }

    @Test
    public void boundWithoutAStartTheRadioStillWorks() {
        SettingsStore settings = SettingsStore.getInstance(app);
        // Stored before the service is created, so the stream is known even though the intent
        // below carries no URL.
        settings.putString("radio_videoUrl", RADIO1);
        createRadio();
        // As the notification reopens the player: no stream, so no start, only the binding.
        openPlayer(radioIntent());

        // The activity's Refresh button must reach the service through the binding alone, since no
        // start command was delivered.
        player.findViewById(R.id.Refresh).performClick();
        buffer(20);
        assertTrue(playing());
        player.findViewById(R.id.playpause).performClick();
        // Pause followed by back must clear the stored stream and have the service stop itself.
        player.onBackPressed();
        assertEquals("", settings.getString("radio_videoUrl", null));
        assertTrue(shadowOf(radio.get()).isStoppedBySelf());
    }
}
