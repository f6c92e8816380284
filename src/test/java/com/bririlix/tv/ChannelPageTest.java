/*
 * Drives the channel page through Robolectric: each test builds a ChannelFragmentActivity from an
 * intent with channel_id and mode_id, or from a favourites row, a reminder notification or a
 * shortcut, and then idles the main looper before reading views by id. The guide tab fetches its
 * programme page as an AsyncTask, so runTasksInline must be in place before any page opens; the
 * fetch then runs inside execute and its result arrives on the next idle. The static helpers at
 * the end are shared by every test: open builds and idles, guide scopes lookups to the guide
 * panel, and text and drawable read a view's text or source resource. The channels, titles and
 * guide rows asserted here are already present when each test starts.
 */
package com.bririlix.tv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.ClipboardManager;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bririlix.tv.common.Codec;
import com.bririlix.tv.util.SettingsStore;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

/** The channel page, its favourite star, programme guide and guide-row actions, and the shortcut. */
public class ChannelPageTest extends AppTest {

    /** The guide's fetch runs at once on the calling thread; its result is shown when the main looper idles. */
    @Before
    public void runTasksInline() {
        // With Runnable::run as the executor, the background half of the guide fetch completes
        // before execute returns. Without it the fetch would run on another thread with no
        // guarantee it had finished by the time the looper is idled, and the guide could still
        // show its progress layout when asserted.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @Test
    public void pageFromFavouritesShowsHeaderAndFiveTabs() {
        // Channel 1 is made a TV favourite and channel 2 a radio favourite, so FavActivity has
        // exactly one row in each list and row() can take the first child of either.
        ChannelDatabase db = ChannelDatabase.getInstance(App.getInstance());
        db.setTvFavorite("1", 1);
        db.setRadioFavorite("2", 1);
        FavActivity fav = Robolectric.buildActivity(FavActivity.class).setup().get();
        // The looper is idled with a one-second advance, so anything the click posts with a delay
        // up to that long also runs before the started intent is read.
        row(fav, R.id.ListViewTV).findViewById(R.id.img_more).performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // getNextStartedActivity hands back the intent FavActivity sent, and open builds the page
        // from that same intent.
        ChannelFragmentActivity page = open(shadowOf(fav).getNextStartedActivity());
        assertEquals("Channel One", text(page, R.id.channelTitle));
        assertEquals("Live Channel One", text(page, R.id.channelSubTitle));
        assertEquals(R.drawable.star1, drawable(page, R.id.fav));
        // A page opened from a favourites row starts on pager item 4, the EPG tab, which is the
        // last of five.
        assertEquals(4, pager(page).getCurrentItem());
        // The tab strip's first child holds one view per tab. Each tab clicked below is followed
        // by idle(), so the pager has laid out that tab's fragment before its views are looked up.
        ViewGroup tabs = (ViewGroup) ((ViewGroup) page.findViewById(R.id.tabs)).getChildAt(0);
        assertEquals("EPG", ((TextView) tabs.getChildAt(4)).getText().toString());
        tabs.getChildAt(0).performClick();
        idle();
        assertEquals("http://tvapp.example/tv1", text(page, R.id.site));
        assertEquals("tv1@tvapp.example", text(page, R.id.email));
        assertEquals("021-20000001", text(page, R.id.phone));
        assertEquals("تهران، جام جم", text(page, R.id.address));
        assertEquals("Frequency 11766 V", text(page, R.id.channelFreq));
        tabs.getChildAt(2).performClick();
        idle();
        assertEquals("About Channel One", text(page, R.id.channelText));
        tabs.getChildAt(3).performClick();
        idle();
        assertEquals(3, ((ListView) page.findViewById(R.id.ListView)).getAdapter().getCount());

        // The radio row's play button opens a quality dialog rather than the page. Its btn_epg
        // starts the page for channel 2, which also opens on item 4 and shows two guide rows.
        row(fav, R.id.ListViewRadio).findViewById(R.id.playChannel).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_epg).performClick();
        page = open(shadowOf(fav).getNextStartedActivity());
        assertEquals("Radio Javan", text(page, R.id.channelTitle));
        assertEquals(4, pager(page).getCurrentItem());
        assertEquals(2, guideList(page).getAdapter().getCount());
    }

    @Test
    public void startTabIsBroadcastFromReminderOrWithoutGuideUrl() {
        ChannelDatabase db = ChannelDatabase.getInstance(App.getInstance());
        // The reminder's time has already passed, so the service's first start treats it as due
        // and posts notification 1 for it.
        db.insertReminder(1, "1", "1", "Channel One", "Morning News", "1390/1/1 10:00");
        Robolectric.buildService(MainService.class).create().startCommand(0, 1);
        NotificationManager notifications = App.getInstance().getSystemService(NotificationManager.class);
        // The notification's content intent is unwrapped with getSavedIntent and opened directly.
        // A page reached from a reminder starts on item 3, not on the guide at 4.
        ChannelFragmentActivity page = open(shadowOf(shadowOf(notifications).getNotification(1).contentIntent).getSavedIntent());
        assertEquals("Channel One", text(page, R.id.channelTitle));
        assertEquals(3, pager(page).getCurrentItem());

        // An empty epg_url also makes the page start on item 3. The guide panel still exists; it
        // shows the tv4 message and hides the progress layout, so no fetch is in progress.
        db.getWritableDatabase().execSQL("UPDATE tv_channels SET epg_url = '' WHERE _id = 3");
        page = open(pageIntent("3", 1));
        assertEquals(3, pager(page).getCurrentItem());
        assertEquals(View.VISIBLE, guide(page).findViewById(R.id.tv4).getVisibility());
        assertEquals(View.GONE, guide(page).findViewById(R.id.layout_progress).getVisibility());
    }

    @Test
    public void starTogglesFavouriteOnPageAndListRows() {
        ChannelDatabase db = ChannelDatabase.getInstance(App.getInstance());
        // the stored id lists match whole ids: 1 is not taken for 101, nor cut out of it
        open(pageIntent("101", 1)).findViewById(R.id.fav).performClick();
        ChannelFragmentActivity page = open(pageIntent("1", 1));
        page.findViewById(R.id.fav).performClick();
        // Column 1 of getTvChannelFav holds the favourite flag: 1 after the star is clicked and 0
        // after it is clicked again.
        assertEquals(1, db.getTvChannelFav("1").getInt(1));
        assertEquals(R.drawable.star1, drawable(page, R.id.fav));
        assertEquals("Added to favorites", ShadowToast.getTextOfLatestToast());
        assertEquals("101,1,", page.getSharedPreferences("UserInfo", 0).getString("FavTVList", ""));

        FavActivity fav = Robolectric.buildActivity(FavActivity.class).setup().get();
        // The first TV row here is channel 1. List rows use the star_right_top pair of drawables,
        // while the page uses star1 and star2.
        View row = row(fav, R.id.ListViewTV);
        assertEquals(R.drawable.star_right_top1, drawable(row, R.id.fav));
        row.findViewById(R.id.fav).performClick();
        assertEquals(0, db.getTvChannelFav("1").getInt(1));
        assertEquals(R.drawable.star_right_top2, drawable(row, R.id.fav));
        assertEquals("101,", fav.getSharedPreferences("UserInfo", 0).getString("FavTVList", ""));

        // FavRadioList is seeded with "13," directly so the radio star shows appending after an
        // existing id ("13,3,") and removal that leaves it ("13,").
        fav.getSharedPreferences("UserInfo", 0).edit().putString("FavRadioList", "13,").commit();
        // mode_id 2 opens channel 3 from the radio side: its favourite flag is read with
        // getRadioChannelFav and kept in FavRadioList.
        page = open(pageIntent("3", 2));
        page.findViewById(R.id.fav).performClick();
        assertEquals(1, db.getRadioChannelFav("3").getInt(1));
        assertEquals("13,3,", page.getSharedPreferences("UserInfo", 0).getString("FavRadioList", ""));
        page.findViewById(R.id.fav).performClick();
        assertEquals("13,", page.getSharedPreferences("UserInfo", 0).getString("FavRadioList", ""));
        assertEquals(0, db.getRadioChannelFav("3").getInt(1));
        assertEquals(R.drawable.star2, drawable(page, R.id.fav));
        assertEquals("Removed from favorites", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void guideRowAddsReminderSharesAndCopies() {
        ChannelFragmentActivity page = open(pageIntent("1", 1));
        // Share and copy both use this text. It is built from the first guide row of channel 1:
        // the title, the channel name, the start 08:00 and the 30-minute duration.
        String text = "پخش برنامه \"Morning News\" از Channel One در ساعت 08:00 به مدت 30 دقیقه";

        // Entry 0 of the row's QuickAction opens a reminder dialog filled with the channel title
        // and a time ending in the row's start.
        action(page, 0);
        Dialog reminder = ShadowDialog.getLatestDialog();
        assertEquals("Channel One", text(reminder.findViewById(R.id.channel_title)));
        assertTrue(text(reminder.findViewById(R.id.reminder_time)).endsWith(" 08:00"));
        reminder.findViewById(R.id.btnSave).performClick();
        // The cursor is read without being moved, so getReminders must return it already on its
        // first row.
        Cursor saved = ChannelDatabase.getInstance(page).getReminders(null, 0);
        assertEquals(1, saved.getCount());
        assertEquals("Morning News", saved.getString(saved.getColumnIndex("program_title")));
        assertEquals("1", saved.getString(saved.getColumnIndex("channel_id")));
        assertEquals("Reminder saved", ShadowToast.getTextOfLatestToast());

        // Entry 1 starts a chooser; the text is read from the intent wrapped in its EXTRA_INTENT.
        action(page, 1);
        Intent chooser = shadowOf(page).getNextStartedActivity();
        assertEquals(text, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));

        // Entry 2 puts the same text on the clipboard and confirms with a toast.
        action(page, 2);
        assertEquals(text, ((ClipboardManager) page.getSystemService(ClipboardManager.class)).getText().toString());
        assertEquals("Done!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void shortcutBroadcastOpensTheSamePage() {
        ChannelFragmentActivity page = open(pageIntent("3", 2));
        ArrayList<View> found = new ArrayList<>();
        // The Shortcut entry is found by its visible text rather than an id, and the first match
        // is clicked. The dialog's btn_ok then sends the install broadcast.
        page.getWindow().getDecorView().findViewsWithText(found, "Shortcut", View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        // The broadcast goes out on the application, so it is read from the application's list of
        // broadcast intents.
        Intent install = shadowOf(App.getInstance()).getBroadcastIntents().get(0);
        assertEquals("com.android.launcher.action.INSTALL_SHORTCUT", install.getAction());
        assertEquals("Radio Tehran", install.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
        assertEquals("Icon added to mobile home screen.", ShadowToast.getTextOfLatestToast());
        // Opening the shortcut's EXTRA_SHORTCUT_INTENT gives a page for the same radio channel 3.
        page = open((Intent) install.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT));
        assertEquals("Radio Tehran", text(page, R.id.channelTitle));
        assertEquals("3", text(page, R.id.channelID));
    }

    @Test
    public void guideParsesEachModesSamplePage() {
        // Channel 1's guide uses a duration mode: header "Duration" over tv1, and minutes in each
        // row. Channel 2's uses start and end times, so tv1 holds the end, for example 09:30 for a
        // programme starting at 08:00.
        View guide = guide(open(pageIntent("1", 1)));
        assertEquals("Duration", text(guide, R.id.frame_tv1));
        assertEquals("time", text(guide, R.id.frame_tv2));
        ListView list = guideList(guide);
        assertEquals(3, list.getAdapter().getCount());
        assertRow(list.getChildAt(0), "1", "08:00", "30", "Morning News");
        // The third row can be read with getChildAt(2) because the list lays out all three rows,
        // and row numbers in tv_id count from 1.
        assertRow(list.getChildAt(2), "3", "09:15", "90", "Evening Film");

        guide = guide(open(pageIntent("2", 1)));
        assertEquals("End", text(guide, R.id.frame_tv1));
        assertEquals("Start", text(guide, R.id.frame_tv2));
        list = guideList(guide);
        assertEquals(2, list.getAdapter().getCount());
        assertRow(list.getChildAt(0), "1", "08:00", "09:30", "Cartoon Time");
        assertRow(list.getChildAt(1), "2", "09:30", "10:00", "Science Hour");
    }

    @Test
    public void guideSkipsRowsWithoutTitleInModes3To5() throws Exception {
        // The sample page is written into the stub server's files, under the folder taken from the
        // stubs.dir property or "stubs" by default. It holds the same three programmes in three
        // markups (a kondaktor list, a today_daydiv block and divRow/divCell rows), and each mode
        // reads one of them. In every markup the first entry has a blank title and Sports has no
        // time.
        File page = new File(System.getProperty("stubs.dir", "stubs"), "server/files/tvapp.example/epg/modes.html");
        Files.write(page.toPath(), ("<html><head><title>Modes</title></head><body><ul class=\"kondaktor\">"
                + "<li><span class=\"myspan\"> </span></li><li><span class=\"myspan\">Morning News</span><span class=\"myspan\">08:00</span></li>"
                + "<li><span class=\"myspan\">Sports</span></li></ul><div id=\"today_daydiv\"><div><span></span></div>"
                + "<div><span>Morning News</span><span>08:00</span></div><div><span>Sports</span></div></div>"
                + "<div class=\"divRow\"><div class=\"divCell\">Start</div><div class=\"divCell\">Minutes</div></div>"
                + "<div class=\"divRow\"><div class=\"divCell\">08:00</div><div class=\"divCell\">90</div><div class=\"divCell\">Morning News</div></div>"
                + "</body></html>").getBytes());
        try {
            for (int mode = 3; mode <= 5; mode++) {
                // The channel whose _id equals the mode is pointed at the sample page with that
                // epg_mode, so channel 3 parses in mode 3, 4 in mode 4 and 5 in mode 5.
                ChannelDatabase.getInstance(App.getInstance()).getWritableDatabase().execSQL("UPDATE tv_channels SET epg_mode = " + mode
                        + ", epg_url = 'http://tvapp.example/epg/modes.html' WHERE _id = " + mode);
                ListView list = guideList(guide(open(pageIntent("" + mode, 1))));
                // Modes 3 and 4 drop the blank-title entry and keep Sports with an empty start and
                // duration. Mode 5 skips the Start/Minutes header row and shows the 90 minutes as
                // 01:30.
                if (mode < 5) {
                    assertEquals(2, list.getAdapter().getCount());
                    assertRow(list.getChildAt(0), "1", "08:00", "", "Morning News");
                    assertRow(list.getChildAt(1), "2", "", "", "Sports");
                } else {
                    assertEquals(1, list.getAdapter().getCount());
                    assertRow(list.getChildAt(0), "1", "08:00", "01:30", "Morning News");
                }
            }
        } finally {
            // The sample page is deleted even if an assertion fails, so other tests never see it
            // in the stub server's files.
            Files.delete(page.toPath());
        }
    }

    @Test
    public void guideFailureShowsMessageAndRetryFetchesAgain() {
        ConnectivityManager network = App.getInstance().getSystemService(ConnectivityManager.class);
        NetworkInfo online = network.getActiveNetworkInfo();
        // The active network is saved before it is cleared. With none, the guide shows the
        // connection error and the refresh button instead of a list.
        shadowOf(network).setActiveNetworkInfo(null);
        View guide = guide(open(pageIntent("1", 1)));
        assertEquals("Internet connection error!", text(guide, R.id.tv3));
        assertEquals(View.VISIBLE, guide.findViewById(R.id.btn_refresh).getVisibility());
        shadowOf(network).setActiveNetworkInfo(online);
        // Once the network is restored, refresh fetches again; after idling, the message and the
        // button are hidden and the three rows are shown.
        guide.findViewById(R.id.btn_refresh).performClick();
        idle();
        assertEquals(View.GONE, guide.findViewById(R.id.tv3).getVisibility());
        assertEquals(View.GONE, guide.findViewById(R.id.btn_refresh).getVisibility());
        assertEquals(3, guideList(guide).getAdapter().getCount());

        ChannelDatabase.getInstance(App.getInstance()).getWritableDatabase()
                .execSQL("UPDATE tv_channels SET epg_url = 'http://tvapp.example/epg/none.html' WHERE _id = 4");
        guide = guide(open(pageIntent("4", 1)));
        assertEquals("There are no scheduled programs for today.", text(guide, R.id.tv3));
        assertEquals(View.VISIBLE, guide.findViewById(R.id.btn_refresh).getVisibility());
        assertEquals(View.GONE, guideList(guide).getVisibility());
        // Refresh shows the progress layout straight away, before the looper is idled. The same
        // empty result then brings the refresh button back.
        guide.findViewById(R.id.btn_refresh).performClick();
        assertEquals(View.VISIBLE, guide.findViewById(R.id.layout_progress).getVisibility());
        idle();
        assertEquals(View.VISIBLE, guide.findViewById(R.id.btn_refresh).getVisibility());
    }

    @Test
    public void guideOutsideIranNeedsShowEpgAnyway() {
        TimeZone zone = TimeZone.getDefault();
        try {
            // The key and value are both passed through Codec.encode before being stored. With the
            // zone set to UTC and that setting "0", the guide does not fetch: the tv4 message is
            // shown, and the progress layout and the list stay hidden.
            TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
            SettingsStore.getInstance(App.getInstance()).putString(Codec.encode("ShowEPGAnyway"), Codec.encode("0"));
            View guide = guide(open(pageIntent("1", 1)));
            assertEquals("Schedule list not available!", text(guide, R.id.tv4));
            assertEquals(View.VISIBLE, guide.findViewById(R.id.tv4).getVisibility());
            assertEquals(View.GONE, guide.findViewById(R.id.layout_progress).getVisibility());
            assertEquals(View.GONE, guideList(guide).getVisibility());

            // The setting is still "0", so switching the zone to Asia/Tehran alone is what lets
            // the next page load its three guide rows.
            TimeZone.setDefault(TimeZone.getTimeZone("Asia/Tehran"));
            assertEquals(3, guideList(guide(open(pageIntent("1", 1)))).getAdapter().getCount());
        } finally {
            // TimeZone.setDefault changes the whole JVM, so the old zone is put back even when an
            // assertion fails.
            TimeZone.setDefault(zone);
        }
    }

    /**
     * mode_id 1 opens a channel from the TV table and 2 one from the radio table; the same id 3
     * gives a TV channel in one mode and Radio Tehran in the other.
     */
    static Intent pageIntent(String channelId, int mode) {
        return new Intent(App.getInstance(), ChannelFragmentActivity.class).putExtra("channel_id", channelId).putExtra("mode_id", mode);
    }

    /**
     * setup takes the activity through create, start and resume. The idle afterwards runs what
     * those posted, including the guide's fetch result.
     */
    static ChannelFragmentActivity open(Intent intent) {
        ChannelFragmentActivity page = Robolectric.buildActivity(ChannelFragmentActivity.class, intent).setup().get();
        idle();
        return page;
    }

    static void idle() {
        // idle runs only tasks already due on the paused main looper; anything posted with a delay
        // stays queued.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Clicks a guide row, then the QuickAction entry at this position. */
    static void action(Activity page, int position) {
        // Only the first guide row is used. The QuickAction popup's content view holds one child
        // per entry, in order.
        guideList(guide(page)).getChildAt(0).performClick();
        ((ViewGroup) shadowOf(App.getInstance()).getLatestPopupWindow().getContentView()).getChildAt(position).performClick();
    }

    static View row(Activity activity, int listId) {
        return ((ListView) activity.findViewById(listId)).getChildAt(0);
    }

    static ViewPager pager(Activity page) {
        return page.findViewById(R.id.pager);
    }

    static View guide(Activity page) {
        // The guide panel is taken as the parent of epg_list, so tv3, tv4, btn_refresh and
        // layout_progress are looked up in the guide fragment and not across the whole page.
        return (View) page.findViewById(R.id.epg_list).getParent();
    }

    static ListView guideList(Activity page) {
        return page.findViewById(R.id.epg_list);
    }

    static ListView guideList(View guide) {
        return guide.findViewById(R.id.epg_list);
    }

    /**
     * tv1 holds the duration or the end time depending on the guide mode, and tv2 holds the start.
     */
    static void assertRow(View row, String number, String start, String duration, String title) {
        assertEquals(number, text(row, R.id.tv_id));
        assertEquals(start, text(row, R.id.tv2));
        assertEquals(duration, text(row, R.id.tv1));
        assertEquals(title, text(row, R.id.tv3));
    }

    static String text(Activity activity, int id) {
        return text(activity.findViewById(id));
    }

    static String text(View parent, int id) {
        return text(parent.findViewById(id));
    }

    static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    static int drawable(Activity activity, int id) {
        // The lookup starts from the content view, so any view of the activity's layout can be
        // found.
        return drawable(activity.findViewById(android.R.id.content), id);
    }

    static int drawable(View parent, int id) {
        // getCreatedFromResId gives the resource the drawable was inflated from, so stars and dots
        // are compared by resource id.
        return shadowOf(((ImageView) parent.findViewById(id)).getDrawable()).getCreatedFromResId();
    }
}
