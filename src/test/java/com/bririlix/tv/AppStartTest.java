/*
 * Drives the app through Robolectric from its launcher intent. The first test checks what App sets
 * up at start, then starts the splash three times: closing the policy dialog ends the app,
 * accepting it stores ShowPolicy and opens the channel list, and a third start shows no new dialog
 * and goes straight to the list. The second test checks that App's crash handler passes errors on
 * to the handler installed before it. start, rows and text are helpers that other test classes
 * import.
 */
package com.bririlix.tv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.bririlix.tv.util.SettingsStore;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The app from its launcher: App, the splash with its first-run policy dialog, then the channel
 * list. Its output shows what the list shows.
 */
public class AppStartTest extends AppTest {

    @Test
    public void launcherOpensSplashPolicyThenChannelList() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage("com.bririlix.tv");
        // Starting the application already queued MainService, before any activity is built.
        assertEquals(MainService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertNotNull(app.getSystemService(NotificationManager.class).getNotificationChannel("my_channel_s01"));
        assertEquals(1, app.getSharedPreferences("UserInfo", 0).getInt("FIRST_SET_LANGUAGE", 0));

        Activity splash = start(launch);
        // Closing rather than accepting finishes the splash and starts nothing.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_close).performClick();
        assertTrue(splash.isFinishing());
        assertNull(shadowOf(splash).getNextStartedActivity());

        // The policy was left unaccepted, so the second start shows the dialog again.
        splash = start(launch);
        Dialog policy = ShadowDialog.getLatestDialog();
        assertTrue(policy.isShowing());
        System.out.println("Splash: " + text(splash, R.id.textView1) + ", policy dialog: " + text(policy, R.id.title1));
        policy.findViewById(R.id.btn_ok).performClick();
        assertEquals(1, SettingsStore.getInstance(splash).getInt("ShowPolicy", 0));
        assertTrue(splash.isFinishing());

        ChannelListActivity list = Robolectric.buildActivity(ChannelListActivity.class,
                shadowOf(splash).getNextStartedActivity()).setup().get();
        // Expected names are the rows the RecyclerView has laid out, in screen order, from the
        // seeded database.
        assertEquals(Arrays.asList("Channel One", "Channel Two", "News Channel", "Tehran Channel", "World Channel", "Quran Channel"), rows(list, "TV"));
        list.findViewById(R.id.buttonRadio).performClick();
        assertEquals(Arrays.asList("Radio Iran", "Radio Javan", "Radio Tehran", "Radio Quran"), rows(list, "Radio"));

        Activity again = start(launch);
        // Still two dialogs shown in total: once accepted, the third start shows none and opens
        // the list directly.
        assertEquals(2, ShadowDialog.getShownDialogs().size());
        assertEquals(ChannelListActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void uncaughtErrorsGoOnToTheHandlerBeforeTheApp() {
        // The global handler is saved and restored, so other tests see the one they started with.
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        List<Throwable> handedOn = new ArrayList<>();
        try {
            Thread.setDefaultUncaughtExceptionHandler((thread, e) -> handedOn.add(e));
            // onCreate installs the app's handler on top of the test's; calling the new default
            // must still reach the test's handler exactly once.
            RuntimeEnvironment.getApplication().onCreate();
            RuntimeException error = new RuntimeException("an error no code catches (expected in this test)");
            Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), error);
            assertEquals(Collections.singletonList(error), handedOn);
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
    }

    static Activity start(Intent intent) throws Exception {
        Activity activity = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
        // Idling five seconds of main-looper time runs posted and delayed main-thread work before
        // the caller inspects the activity.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        return activity;
    }

    /** The names of the list's rows as laid out, printed under the title. */
    static List<String> rows(ChannelListActivity list, String title) {
        // A short idle lets the list rebind and lay out after a click. Only attached children are
        // read, so rows off screen are not listed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        RecyclerView view = list.findViewById(R.id.list);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < view.getChildCount(); i++)
            names.add(((TextView) view.getChildAt(i).findViewById(R.id.name)).getText().toString());
        System.out.println("Channel list, " + title + " " + text(list, R.id.pageTitle) + ": " + names);
        return names;
    }

    static String text(Object window, int id) {
        // The id must name a TextView in that window; a missing view throws rather than returning
        // empty text.
        TextView view = window instanceof Dialog ? ((Dialog) window).findViewById(id) : ((Activity) window).findViewById(id);
        return view.getText().toString();
    }
}
