/*
 * Base class for the Robolectric tests. The stub server starts once per test class, and each test
 * first registers the start sound with ShadowMediaPlayer. After each test the static singletons
 * are reset through clearInstance, refresh and reflection, so no cached database, id, settings or
 * language passes between tests. setStatic writes private static fields by name and throws if a
 * field is renamed.
 */
package com.bririlix.tv;

import android.arch.lifecycle.ProcessLifecycleOwnerInitializer;

import com.bririlix.tv.common.DeviceIdHelper;
import com.bririlix.tv.util.LocaleText;
import com.bririlix.tv.util.SettingsStore;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;

import stubserver.StubServer;

/**
 * What the tests share: the stand-in server for the app's hosts, the media the platform player
 * knows (the start sound and the given streams), and fresh singletons for each test, whose files
 * Robolectric makes anew.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    @BeforeClass
    public static void startServer() throws Exception {
        StubServer.start();
    }

    @Before
    public void knowStartSound() {
        knowMedia("android.resource://com.bririlix.tv/" + R.raw.startsound);
    }

    @After
    public void dropSingletons() throws Exception {
        ChannelDatabase.clearInstance();
        DeviceIdHelper.refresh();
        setStatic(SettingsStore.class, "instance", null);
        setStatic(LocaleText.class, "language", "");
    }

    /** Lets the platform player (under Vitamio's stand-in) prepare these sources. */
    static void knowMedia(String... sources) {
        for (String source : sources) {
            // Each source gets a 60000 ms duration and no preparation delay, so prepare completes
            // at once.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(source), new ShadowMediaPlayer.MediaInfo(60000, 0));
        }
    }

    /** Creates the process lifecycle's provider, which Robolectric does not create by itself. */
    static void startProcessLifecycle() throws Exception {
        // A fresh false flag is put in place of the dispatcher's, so setting up the provider again
        // is not skipped as already done.
        setStatic(Class.forName("android.arch.lifecycle.LifecycleDispatcher"), "sInitialized", new java.util.concurrent.atomic.AtomicBoolean(false));
        Robolectric.setupContentProvider(ProcessLifecycleOwnerInitializer.class);
    }

    static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }
}
