/*
 * Robolectric tests that tap quality rows on the channel page and in the favourites popup, then
 * check what follows. The checks cover the PlayerActivity intent and its mode, channel, quality
 * and URL extras, a warning dialog that appears once under the "fa" language, an external-player
 * path that falls back to an install dialog, and like/unlike toggles. Those toggles are checked
 * both in the database vote columns and in comma-separated id lists in the "UserInfo" preferences.
 * The helpers open a screen and return its first row. assertPlayer consumes one started activity,
 * so each call must follow exactly one expected start.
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
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.WindowManager;
import android.widget.ListView;

import com.bririlix.tv.util.LocaleText;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Playing a stream from the quality rows: the player chosen, the one-time warning, like/unlike. */
public class PlayStreamTest extends AppTest {
    /**
     * URL expected on the first TV quality row of channel 1. It is checked as the player extra and
     * also used to build the VIEW intent that the external-player check resolves.
     */
    static final String TV1 = "http://tvapp.example/live/tv1_1.m3u8";
    final Application app = RuntimeEnvironment.getApplication();

    ChannelFragmentActivity openTvChannelPage() {
        // setup() runs the activity through create, start and resume, so the fragments and their
        // list exist before a row is clicked. channel_id is a String and mode_id an int, matching
        // how assertPlayer reads them back.
        return Robolectric.buildActivity(ChannelFragmentActivity.class, new Intent(app, ChannelFragmentActivity.class)
                .putExtra("channel_id", "1").putExtra("mode_id", 1)).setup().get();
    }

    /** The channel page's broadcast tab (ChannelFragment) and its first quality row. */
    static View firstQualityRow(ChannelFragmentActivity page) {
        // Finds the tab by fragment type rather than by id. It returns null when no
        // ChannelFragment is attached, or when the list has no children yet, so callers would then
        // fail with a NullPointerException.
        for (Fragment f : page.getSupportFragmentManager().getFragments())
            if (f instanceof ChannelFragment)
                return ((ListView) f.getView().findViewById(R.id.ListView)).getChildAt(0);
        return null;
    }

    FavActivity openFavourites() {
        // Channel "1" is marked favourite in both the TV and the radio table before the activity
        // is built, so both favourite lists have a first row when it loads.
        ChannelDatabase db = ChannelDatabase.getInstance(app);
        db.setTvFavorite("1", 1);
        db.setRadioFavorite("1", 1);
        return Robolectric.buildActivity(FavActivity.class).setup().get();
    }

    /** Opens the quality popup of the favourite list's first row and returns its first quality row. */
    static View popupRow(FavActivity fav, int listId) {
        ((ListView) fav.findViewById(listId)).getChildAt(0).findViewById(R.id.playChannel).performClick();
        // popupDialog is read straight from the activity's rows object and exists only after the
        // click above.
        ListView qualities = (ListView) fav.rows.popupDialog.findViewById(R.id.ListView);
        // Builds the row through the adapter, with a null convertView at position 0, instead of
        // reading an attached child, so it does not depend on the popup's list having been laid
        // out.
        return qualities.getAdapter().getView(0, null, qualities);
    }

    static void assertPlayer(Activity from, int mode, String channel, String quality, String url) {
        // getNextStartedActivity removes the intent from the shadow's queue, so the next call sees
        // the following start or null.
        Intent player = shadowOf(from).getNextStartedActivity();
        assertEquals(PlayerActivity.class.getName(), player.getComponent().getClassName());
        // The defaults of 0 and null make a missing extra fail the comparison instead of passing.
        assertEquals(mode, player.getIntExtra("mode_id", 0));
        assertEquals(channel, player.getStringExtra("channel_id"));
        assertEquals(quality, player.getStringExtra("quality_id"));
        assertEquals(url, player.getStringExtra("videoUrl"));
    }

    @Test
    public void qualityRowsOpenThePlayer() {
        ChannelFragmentActivity page = openTvChannelPage();
        firstQualityRow(page).performClick();
        assertPlayer(page, 1, "1", "1", TV1);

        FavActivity fav = openFavourites();
        // Radio favourites go through the same popup and are expected to start the player with
        // mode 2 and the radio URL of quality "1".
        popupRow(fav, R.id.ListViewRadio).performClick();
        assertPlayer(fav, 2, "1", "1", "http://tvapp.example/live/radio1_1.mp3");
    }

    @Test
    public void bandwidthWarningComesOnceBeforeThePlayer() {
        // The first test does not make this call and sees the player start at once; here the same
        // click is expected to show a dialog first.
        LocaleText.setLanguage(app, "fa");
        ChannelFragmentActivity page = openTvChannelPage();
        firstQualityRow(page).performClick();
        Dialog warning = ShadowDialog.getLatestDialog();
        assertTrue(warning.isShowing());
        assertNull(shadowOf(page).getNextStartedActivity());

        warning.dismiss();
        // The start is only expected after dismissal, so the main looper is idled to run the work
        // queued by the dismiss before checking.
        shadowOf(Looper.getMainLooper()).idle();
        assertPlayer(page, 1, "1", "1", TV1);

        firstQualityRow(page).performClick();
        // The latest dialog is still the dismissed one, so the second click created no new warning
        // and went straight to the player.
        assertEquals(warning, ShadowDialog.getLatestDialog());
        assertPlayer(page, 1, "1", "1", TV1);
    }

    @Test
    public void externalChoiceUsesAnInstalledPlayerApp() {
        ChannelFragmentActivity page = openTvChannelPage();
        page.findViewById(R.id.FrameExternal).performClick();
        // The default of 1 means an unchanged preference fails the check; the tap must have stored
        // 2.
        assertEquals(2, page.getSharedPreferences("UserInfo", 0).getInt("PlayerType", 1));

        // No player app: the install dialog instead.
        firstQualityRow(page).performClick();
        // With nothing able to handle the stream, no activity starts and the dialog holding
        // install_mxplayer is shown instead.
        assertNull(shadowOf(page).getNextStartedActivity());
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.install_mxplayer));

        // An installed package plus an activity that resolves ACTION_VIEW on TV1 make the package
        // manager report a player app for this stream.
        PackageInfo vlc = new PackageInfo();
        vlc.packageName = "org.videolan.vlc";
        shadowOf(app.getPackageManager()).installPackage(vlc);
        ResolveInfo viewer = new ResolveInfo();
        viewer.activityInfo = new ActivityInfo();
        viewer.activityInfo.packageName = vlc.packageName;
        viewer.activityInfo.name = "Player";
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(TV1));
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(view, viewer);
        firstQualityRow(page).performClick();
        // filterEquals ignores extras and compares action, data, type, class, package and
        // categories, so this checks that a VIEW of TV1 was started.
        assertTrue(view.filterEquals(shadowOf(page).getNextStartedActivity()));
    }

    @Test
    public void likeAndUnlikeMoveTheChannelsVotes() {
        FavActivity fav = openFavourites();
        View row = popupRow(fav, R.id.ListViewTV);
        // The ad image takes most of the screen, so the popup is full width.
        assertEquals(WindowManager.LayoutParams.MATCH_PARENT, fav.rows.popupDialog.getWindow().getAttributes().width);
        SharedPreferences prefs = fav.getSharedPreferences("UserInfo", 0);
        // stream 11 was marked earlier: the disabled list matches whole ids
        prefs.edit().putString("QualityDisableTVList", "11,").putString("QualityDisableRadioList", "11,").commit();
        // First toggle: votes become like 2, unlike 1, active 0, and "1," is appended to give
        // "11,1,". The second toggle gives like 3, unlike 0, active 1, and removes only that
        // entry, leaving "11,".
        row.findViewById(R.id.qualityActive).performClick();
        assertVotes(2, 1, 0);
        assertEquals("11,1,", prefs.getString("QualityDisableTVList", ""));
        row.findViewById(R.id.qualityActive).performClick();
        assertVotes(3, 0, 1);
        assertEquals("11,", prefs.getString("QualityDisableTVList", ""));

        // Dismissed before the radio popup is opened, so popupDialog then refers to the new
        // dialog.
        fav.rows.popupDialog.dismiss();
        row = popupRow(fav, R.id.ListViewRadio);
        row.findViewById(R.id.qualityActive).performClick();
        // The radio list goes through the same append-then-remove cycle, under its own preference
        // key.
        assertEquals("11,1,", prefs.getString("QualityDisableRadioList", ""));
        row.findViewById(R.id.qualityActive).performClick();
        assertEquals("11,", prefs.getString("QualityDisableRadioList", ""));
    }

    void assertVotes(int like, int unlike, int active) {
        // Each condition picks one row from its table, so the cross join yields a single row.
        Cursor c = ChannelDatabase.getInstance(app).getReadableDatabase().rawQuery("SELECT quality_like, quality_unlike, user_active"
                + " FROM tv_channels AS c, tv_channels_url AS u WHERE c._id = 1 AND u._id = 1", null);
        // The result of moveToFirst is not checked; with no matching row the getInt calls throw.
        c.moveToFirst();
        assertEquals(like, c.getInt(0));
        assertEquals(unlike, c.getInt(1));
        assertEquals(active, c.getInt(2));
    }
}
