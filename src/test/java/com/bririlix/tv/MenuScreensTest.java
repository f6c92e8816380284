/*
 * Drives the side menu and the screens it opens (favourites, reminders, my streams, settings) with
 * Robolectric. Each test clicks a view, picks up the resulting dialog, popup window, started
 * intent or toast, and checks the stored data behind it: the channel database, the UserInfo
 * preferences, SettingsStore or the stream.xml file in external storage. open chains two
 * activities, building the target from the intent the host's menu entry sent. jalali builds
 * reminder times relative to now for the due-time tests. save and streamButton drive the stream
 * form and stream rows.
 */
package com.bririlix.tv;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.bririlix.tv.util.DateUtils;
import com.bririlix.tv.util.LocaleText;
import com.bririlix.tv.util.SettingsStore;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Calendar;
import java.util.List;

import cn.refactor.lib.colordialog.PromptDialog;
import uk.co.chrisjenx.calligraphy.CalligraphyConfig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Favourites, reminders and their notification, my streams, settings and the side menu. */
public class MenuScreensTest extends AppTest {

    /**
     * Reminders, notifications and settings are all read and written through this application
     * context.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    /** Clicks a side menu entry on a new host screen and starts the screen with the intent it sent. */
    private static <T extends Activity> T open(Class<? extends Activity> host, int entry, Class<T> type) {
        // The host activity is left running; only the intent it started is used to build the
        // target screen.
        Activity from = Robolectric.buildActivity(host).setup().get();
        from.findViewById(entry).performClick();
        return Robolectric.buildActivity(type, shadowOf(from).getNextStartedActivity()).setup().get();
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    private static int image(View view) {
        return shadowOf(((ImageView) view).getDrawable()).getCreatedFromResId();
    }

    /** Today's Jalali "Y/M/D H:M" moved by the given minutes. */
    private static String jalali(int minutes) {
        // The calendar is shifted first, so both the date and the time move. The Gregorian date
        // goes through a Julian day number to Persian. Hour and minute are not zero-padded: 10:30
        // moved by -90 minutes gives "9:0".
        Calendar c = Calendar.getInstance();
        c.add(Calendar.MINUTE, minutes);
        int[] d = DateUtils.jdnToPersian(DateUtils.gregorianToJdn(c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH)));
        return d[0] + "/" + d[1] + "/" + d[2] + " " + c.get(Calendar.HOUR_OF_DAY) + ":" + c.get(Calendar.MINUTE);
    }

    private Cursor savedReminders() {
        // The cursor is used without being moved, so it comes back already on its first row.
        return ChannelDatabase.getInstance(app).getReminders(null, -1);
    }

    /** Asset streams still open: the asset manager holds a reference for each. */
    private static int openAssets(Context context) throws Exception {
        // mNumRefs is private and is read by reflection. Equal counts before and after a rebind
        // mean every asset stream the row opened has been closed.
        java.lang.reflect.Field refs = AssetManager.class.getDeclaredField("mNumRefs");
        refs.setAccessible(true);
        return refs.getInt(context.getAssets());
    }

    @Test
    public void favourites() throws Exception {
        FavActivity fav = open(SettingActivity.class, R.id.rel_Fav, FavActivity.class);
        assertEquals("No channels selected!", ((TextView) fav.findViewById(R.id.emptyText)).getText().toString());
        assertEquals(View.VISIBLE, fav.findViewById(R.id.emptyText).getVisibility());

        ChannelDatabase.getInstance(app).setTvFavorite("2", 1);
        ChannelDatabase.getInstance(app).setRadioFavorite("3", 1);
        fav = open(SettingActivity.class, R.id.rel_Fav, FavActivity.class);
        assertEquals(1, ((ListView) fav.findViewById(R.id.ListViewRadio)).getAdapter().getCount());
        ListView tvList = fav.findViewById(R.id.ListViewTV);
        // The count is taken before the row is bound again, and compared with the count
        // afterwards.
        int open = openAssets(fav);
        tvList.getAdapter().getView(0, tvList.getChildAt(0), tvList); // a row bound again closes its icon
        assertEquals(open, openAssets(fav));
        View row = tvList.getChildAt(0);
        // The play button opens a quality popup. The looper must be idled before its three quality
        // rows are laid out and can be counted.
        row.findViewById(R.id.playChannel).performClick();
        Dialog popup = ShadowDialog.getLatestDialog();
        ListView qualities = popup.findViewById(R.id.ListView);
        ShadowLooper.idleMainLooper();
        assertEquals("Channel Two", text(popup, R.id.channelName));
        assertEquals(3, qualities.getChildCount());

        // Choosing the left theme stores 3 in QualityTheme and switches that button to its pressed
        // drawable.
        popup.findViewById(R.id.quality_theme_left).performClick();
        SharedPreferences prefs = fav.getSharedPreferences("UserInfo", 0);
        assertEquals(3, prefs.getInt("QualityTheme", 1));
        assertEquals(R.drawable.quality_theme_left_press, image(popup.findViewById(R.id.quality_theme_left)));

        // btn_epg starts the channel page for the row's channel, 2.
        popup.findViewById(R.id.btn_epg).performClick();
        Intent epg = shadowOf(fav).getNextStartedActivity();
        assertEquals(ChannelFragmentActivity.class.getName(), epg.getComponent().getClassName());
        assertEquals("2", epg.getStringExtra("channel_id"));

        // FrameExternal stores 2 in PlayerType. A quality row then tries the external player, and
        // since none is installed the not-found dialog is shown.
        popup.findViewById(R.id.FrameExternal).performClick();
        assertEquals(2, prefs.getInt("PlayerType", 1));
        ShadowLooper.idleMainLooper();
        qualities.getChildAt(0).performClick();
        assertEquals("External player is not installed to run stream.", text(ShadowDialog.getLatestDialog(), R.id.tv_appnotfound));

        row.findViewById(R.id.img_more).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("2", shadowOf(fav).getNextStartedActivity().getStringExtra("channel_id"));

        // The row's star removes the only TV favourite and switches to the star_right_top2
        // drawable.
        row.findViewById(R.id.fav).performClick();
        assertEquals(0, ChannelDatabase.getInstance(app).getFavoriteTvChannels().getCount());
        assertEquals(R.drawable.star_right_top2, image(row.findViewById(R.id.fav)));
    }

    @Test
    public void reminders() {
        ReminderActivity activity = open(SettingActivity.class, R.id.rel_Reminder, ReminderActivity.class);
        activity.findViewById(R.id.menuADD).performClick();
        Dialog add = ShadowDialog.getLatestDialog();
        ((RadioButton) add.findViewById(R.id.radioButton1)).setChecked(true);
        add.findViewById(R.id.channel_box).performClick();
        ListView channels = ShadowDialog.getLatestDialog().findViewById(R.id.list);
        ShadowLooper.idleMainLooper();
        // performItemClick picks position 1 of the channel picker, which is Channel Two.
        channels.performItemClick(channels.getChildAt(1), 1, 2);
        assertEquals("Channel Two", text(add, R.id.channel_title));

        // The picker opens on the dialog's time (today) and saves it unchanged.
        String today = text(add, R.id.reminder_time);
        add.findViewById(R.id.selectDate).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        assertEquals(today, text(picker, R.id.date_string));
        picker.findViewById(R.id.btnSave).performClick();
        assertEquals(today, text(add, R.id.reminder_time));
        // A month typed as a word opens the picker all the same.
        ((EditText) add.findViewById(R.id.reminder_time)).setText(today.split("/")[0] + "/Azar/25 8:30");
        add.findViewById(R.id.selectDate).performClick();
        // A month the picker can't read as a number falls back to month 1, day 1, and the typed
        // year and time are kept: "Y/Azar/25 8:30" gives "Y/1/1 8:30".
        assertEquals(today.split("/")[0] + "/1/1 8:30", text(ShadowDialog.getLatestDialog(), R.id.date_string));
        ((EditText) add.findViewById(R.id.reminder_time)).setText(today);
        ((EditText) add.findViewById(R.id.program_title)).setText("Evening News");
        // The reminder time is set back to today's before saving, with a new programme title.
        add.findViewById(R.id.btnSave).performClick();

        ListView list = activity.findViewById(R.id.ListViewTV);
        ShadowLooper.idleMainLooper();
        // An enabled reminder shows a green dot, and the side menu shows its alarm icon while such
        // a reminder exists.
        assertEquals(R.drawable.dot_green, image(list.getChildAt(0).findViewById(R.id.showed_img)));
        assertEquals(View.VISIBLE, Robolectric.buildActivity(SettingActivity.class).setup().get().findViewById(R.id.img_reminder_alarm).getVisibility());

        quickAction(list, 0);
        Dialog edit = ShadowDialog.getLatestDialog();
        assertEquals("Evening News", text(edit, R.id.program_title));
        edit.findViewById(R.id.btnSave).performClick();
        Cursor saved = savedReminders();
        assertEquals("Evening News", saved.getString(saved.getColumnIndex("program_title")));
        assertEquals(today, saved.getString(saved.getColumnIndex("reminder_time")));

        // Entry 2 disables the reminder: its dot turns orange and the side menu's alarm icon is
        // hidden.
        quickAction(list, 2);
        ShadowLooper.idleMainLooper();
        assertEquals(R.drawable.dot_orange, image(list.getChildAt(0).findViewById(R.id.showed_img)));
        assertEquals(View.GONE, Robolectric.buildActivity(SettingActivity.class).setup().get().findViewById(R.id.img_reminder_alarm).getVisibility());

        activity.findViewById(R.id.btnInfo).performClick();
        assertEquals("راهنمای یادآوری", text(ShadowDialog.getLatestDialog(), R.id.tv_title));

        // Entry 1 asks for confirmation; btnDelete empties both the list and the stored reminders.
        quickAction(list, 1);
        ShadowDialog.getLatestDialog().findViewById(R.id.btnDelete).performClick();
        assertEquals(0, list.getAdapter().getCount());
        assertEquals(0, savedReminders().getCount());
    }

    @Test
    public void utilReminderDatePickerTakesTodaysYearAndAnyTypedTime() {
        ReminderActivity activity = open(SettingActivity.class, R.id.rel_Reminder, ReminderActivity.class);
        new Util(activity, activity).showAddReminderPopup(0, 1, "1", "1", "Channel One", "Morning News", "08:00");
        Dialog add = ShadowDialog.getLatestDialog();
        String day = text(add, R.id.reminder_time).split(" ")[0];
        add.findViewById(R.id.selectDate).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnSave).performClick();
        // The start "08:00" comes back from the picker as "8:0", with hour and minute written
        // without padding.
        assertEquals(day + " 8:0", text(add, R.id.reminder_time));

        ((EditText) add.findViewById(R.id.reminder_time)).setText("today eight:30");
        add.findViewById(R.id.selectDate).performClick();
        // A time it can't parse opens the picker on month 1, day 1 at 0:0, and keeps today's year.
        assertEquals(day.split("/")[0] + "/1/1 0:0", text(ShadowDialog.getLatestDialog(), R.id.date_string));
    }

    /** Taps the first row's action button and then the popup's item (0 edit, 1 delete, 2 enable/disable). */
    private static void quickAction(ListView list, int item) {
        ShadowLooper.idleMainLooper();
        // The row's last child is the button that opens the QuickAction popup. The popup's entries
        // are read in order from its content view.
        ViewGroup row = (ViewGroup) list.getChildAt(0);
        row.getChildAt(row.getChildCount() - 1).performClick();
        ((ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()).getChildAt(item).performClick();
    }

    @Test
    public void reminderNotification() {
        // jalali(-5) is five minutes in the past, so the service's first start treats this
        // reminder as due.
        ChannelDatabase.getInstance(app).insertReminder(2, "13", "3", "Radio Tehran", "Morning Talk", jalali(-5));
        Robolectric.buildService(MainService.class).create().startCommand(0, 1);

        Notification notification = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1);
        assertEquals("Radio Tehran", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Morning Talk", notification.extras.getString(Notification.EXTRA_TEXT));
        // The notification's intent opens the page for radio channel 3 in mode 2 and marks it with
        // FromNotify 1. The reminder's showed flag is then set to 1.
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(ChannelFragmentActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("3", open.getStringExtra("channel_id"));
        assertEquals(2, open.getIntExtra("mode_id", 0));
        assertEquals(1, open.getIntExtra("FromNotify", 0));
        Cursor shown = savedReminders();
        assertEquals(1, shown.getInt(shown.getColumnIndex("showed")));
    }

    /** Due means the time has passed; one reminder per pass, in order; a later one waits. */
    @Test
    public void reminderDueTime() {
        ChannelDatabase db = ChannelDatabase.getInstance(app);
        // The three reminders are 90 minutes ago, 1 minute ago and 2 minutes ahead. Each pass
        // shows at most one, oldest first, so the flags go "100", then "110", and a further tick
        // leaves "110" because the third is not yet due.
        db.insertReminder(1, "1", "1", "Channel One", "First", jalali(-90));
        db.insertReminder(1, "1", "1", "Channel One", "Second", jalali(-1));
        db.insertReminder(1, "1", "1", "Channel One", "Later", jalali(2));
        Robolectric.buildService(MainService.class).create().startCommand(0, 1);
        assertEquals("100", showed());
        app.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
        ShadowLooper.idleMainLooper();
        assertEquals("110", showed());
        app.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
        ShadowLooper.idleMainLooper();
        assertEquals("110", showed());
    }

    private String showed() {
        StringBuilder flags = new StringBuilder();
        // The flags are joined in cursor order, one digit per reminder, for example "110".
        for (Cursor c = savedReminders(); !c.isAfterLast(); c.moveToNext()) flags.append(c.getInt(c.getColumnIndex("showed")));
        return flags.toString();
    }

    @Test
    public void myStreams() {
        MyStreamActivity activity = open(SettingActivity.class, R.id.rel_AddStream, MyStreamActivity.class);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.boxEmpty).getVisibility());
        activity.findViewById(R.id.AddStream).performClick();
        Dialog add = ShadowDialog.getLatestDialog();
        ((EditText) add.findViewById(R.id.streamLinkInput)).setText("http://tvapp.example/live/my.m3u8");
        ((RadioButton) add.findViewById(R.id.radioButton1)).setChecked(true);
        add.findViewById(R.id.btnSave).performClick();
        // Saving writes the stream straight into stream.xml, which readStreamFile reads back.
        assertTrue(new String(MyStreamActivity.readStreamFile("stream.xml")).contains("http://tvapp.example/live/my.m3u8"));

        ListView list = activity.findViewById(R.id.ListViewTV);
        ShadowLooper.idleMainLooper();
        streamButton(list, 1).performClick();
        Dialog edit = ShadowDialog.getLatestDialog();
        assertEquals("cnn tv", ((EditText) edit.findViewById(R.id.streamNameInput)).getText().toString());
        ((EditText) edit.findViewById(R.id.streamNameInput)).setText("News 24");
        edit.findViewById(R.id.btnSave).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("News 24", ((TextView) list.getChildAt(0).findViewById(R.id.name)).getText().toString());

        // FrameExternal selects the external player and shows its mark. Playing a stream then
        // gives the not-installed dialog.
        activity.findViewById(R.id.FrameExternal).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.img_External).getVisibility());
        streamButton(list, 0).performClick();
        assertEquals("External player is not installed to run stream.", text(ShadowDialog.getLatestDialog(), R.id.tv_appnotfound));

        // After deleting the last stream, the empty box is shown again and the file holds no
        // stream entry.
        streamButton(list, 2).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnDelete).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.boxEmpty).getVisibility());
        assertFalse(new String(MyStreamActivity.readStreamFile("stream.xml")).contains("<stream>"));
    }

    /** The first row's buttons: 0 play, 1 edit, 2 delete. */
    private static View streamButton(ListView list, int index) {
        ViewGroup row = (ViewGroup) list.getChildAt(0);
        // The row's last child holds the three buttons, in the order play, edit, delete.
        return ((ViewGroup) row.getChildAt(row.getChildCount() - 1)).getChildAt(index);
    }

    /** A link of 5 characters, a name of 3 and a type are needed; a missing type is told first. */
    @Test
    public void streamForm() throws Exception {
        MyStreamActivity activity = Robolectric.buildActivity(MyStreamActivity.class).setup().get();
        activity.findViewById(R.id.AddStream).performClick();
        Dialog add = ShadowDialog.getLatestDialog();
        // With no type chosen, the type error wins even though the name "ab" and the link "abc"
        // are both too short.
        assertEquals("Select the type of stream.", save(add, "ab", "abc"));
        ((RadioButton) add.findViewById(R.id.radioButton2)).setChecked(true);
        // Once a type is chosen, a 4-character link fails the 5-character minimum, and a
        // 2-character name fails the 3-character one.
        assertEquals("Stream link is short or incomplete.", save(add, "abc", "abcd"));
        assertEquals("Enter a title for the stream.", save(add, "ab", "abcde"));
        assertEquals(0, activity.loadStreams().size());
        // A valid save closes the dialog and stores mode "2", taken from radioButton2.
        save(add, "abc", "abcde");
        assertFalse(add.isShowing());
        assertEquals("2", activity.loadStreams().get(0).getStreamMode());

        // A new stream takes one more than the largest id, so ids stay apart after a delete.
        save(add, "second", "abcdef");
        // Trace: ids 1 and 2 are saved and 1 is deleted. The largest id left is 2, so the next
        // stream gets 3.
        activity.deleteStream("1");
        save(add, "third", "abcdefg");
        assertEquals("3", activity.loadStreams().get(1).getStreamId());

        // A hand-edited file: the entry with an empty name is kept, the one without an id skipped, the rest kept.
        writeStreams("sampleapp/tv");
        // The file holds ids 1, an empty id and 2. The empty-id entry is skipped, so the new
        // stream takes 3 and the list reads "1,2,3".
        save(add, "fourth", "abcdefg");
        assertEquals("1,2,3", ids(activity.loadStreams()));

        // A file that can't be read as a whole is left as it is by a save, not written over with the new stream alone.
        File cut = writeStreamFile("sampleapp/tv", "<my_stream><stream><id>1</id>");
        // The truncated file stays byte for byte as it was written.
        save(add, "fifth", "abcdefg");
        assertEquals("<my_stream><stream><id>1</id>", new String(Files.readAllBytes(cut.toPath()), StandardCharsets.UTF_8));
    }

    /** Util's stream list (whose popups nothing opens) on the same file form: hand-edited entries stay, ids stay apart after a delete. */
    @Test
    public void utilStreamList() throws Exception {
        Util util = new Util(Robolectric.buildActivity(MyStreamActivity.class).setup().get(), app);
        // Trace: the file holds 1 and 2. Saving "third" adds 3, deleting 2 leaves 1 and 3, and the
        // popup's save adds 4, which gives "1,3,4".
        writeStreams("RadioTvHamrah");
        util.saveStreamList(1, "third", "abcdefg");
        util.deleteStreamItem("2");
        util.showAddStreamPopup();
        Dialog form = ShadowDialog.getLatestDialog();
        ((RadioButton) form.findViewById(R.id.radioButton1)).setChecked(true);
        // An empty string means the form showed no error.
        assertEquals("", save(form, "fourth", "abcdefg"));
        assertEquals("1,3,4", ids(util.getMyTvStreamList()));

        File cut = writeStreamFile("RadioTvHamrah", "<my_stream><stream><id>1</id>");
        // Neither a save nor a delete writes over a file that can't be read as a whole.
        util.saveStreamList(1, "fifth", "abcdefg");
        util.deleteStreamItem("1");
        assertEquals("<my_stream><stream><id>1</id>", new String(Files.readAllBytes(cut.toPath()), StandardCharsets.UTF_8));
    }

    /** A stream file as if edited by hand: an entry with an empty name, one with an empty id, then an ordinary one. */
    private static void writeStreams(String folder) throws Exception {
        // The same template fills every entry; only the id and the name change.
        String entry = "<stream><id>%s</id><mode>1</mode><name>%s</name><link>http://tvapp.example/live/my.m3u8</link></stream>";
        writeStreamFile(folder, "<my_stream>" + String.format(entry, "1", "") + String.format(entry, "", "Old")
                + String.format(entry, "2", "News") + "</my_stream>");
    }

    private static File writeStreamFile(String folder, String xml) throws Exception {
        // The parent folders are created first, so the file can be written into a fresh external
        // storage folder.
        File file = new File(Environment.getExternalStorageDirectory(), folder + "/stream.xml");
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), xml.getBytes(StandardCharsets.UTF_8));
        return file;
    }

    private static String ids(List<TvChannel> streams) {
        StringBuilder ids = new StringBuilder();
        // Ids are joined with commas in list order, with no comma before the first.
        for (TvChannel stream : streams) ids.append(ids.length() > 0 ? "," : "").append(stream.getStreamId());
        return ids.toString();
    }

    /** Fills the stream form, saves, and returns the error shown (if any). */
    private static String save(Dialog form, String name, String link) {
        ((EditText) form.findViewById(R.id.streamNameInput)).setText(name);
        ((EditText) form.findViewById(R.id.streamLinkInput)).setText(link);
        form.findViewById(R.id.btnSave).performClick();
        // The same dialog is reused between calls, so a stream type chosen earlier is still set.
        // Only a visible errorBox counts as an error.
        return form.findViewById(R.id.errorBox).getVisibility() == View.VISIBLE ? text(form, R.id.tv_Error) : "";
    }

    @Test
    public void settings() {
        SettingActivity settings = open(FavActivity.class, R.id.rel_Settings, SettingActivity.class);
        TextView player = settings.findViewById(R.id.text_install_desc);
        assertEquals("You do not have a suitable video player.", player.getText().toString());

        PackageInfo mx = new PackageInfo();
        mx.packageName = "com.mxtech.videoplayer.ad";
        // Once the package is installed, action_install reports it as present and opens the
        // install dialog. The dialog's install_vplayer button starts a market intent.
        shadowOf(settings.getPackageManager()).installPackage(mx);
        settings.findViewById(R.id.action_install).performClick();
        assertEquals("MX Player is installed.", player.getText().toString());
        Dialog install = ShadowDialog.getLatestDialog();
        assertEquals("Install player", text(install, R.id.tv_install));
        install.findViewById(R.id.install_vplayer).performClick();
        assertEquals(Uri.parse("market://details?id=me.abitno.vplayer.t"), shadowOf(settings).getNextStartedActivity().getData());

        // Start sound is switched off: StartSound becomes 0 and a toast confirms the change.
        settings.findViewById(R.id.action_startsound).performClick();
        assertEquals("Mute", ((TextView) settings.findViewById(R.id.text_startsound_desc)).getText().toString());
        assertEquals("Setting saved", ShadowToast.getTextOfLatestToast());
        assertEquals(0, settings.getSharedPreferences("UserInfo", 0).getInt("StartSound", 1));
        // The splash then plays no start sound: the music stream is what it takes for the sound.
        assertNotEquals(AudioManager.STREAM_MUSIC, Robolectric.buildActivity(SplashScreenActivity.class).create().get().getVolumeControlStream());
    }

    @Test
    public void sideMenu() {
        // The stored NewVersion "3.9" is shown in the menu, and rel_Update answers with a
        // PromptDialog.
        SettingsStore.getInstance(app).putString("NewVersion", "3.9");
        ActivityController<SettingActivity> controller = Robolectric.buildActivity(SettingActivity.class).setup();
        SettingActivity menu = controller.get();
        assertEquals("3.9", ((TextView) menu.findViewById(R.id.tv_NewVer)).getText().toString());
        menu.findViewById(R.id.rel_Update).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof PromptDialog);

        int[] entries = {R.id.rel_Fav, R.id.rel_Reminder, R.id.rel_AddStream, R.id.rel_buy, R.id.rel_Start};
        Class<?>[] screens = {FavActivity.class, ReminderActivity.class, MyStreamActivity.class, BuyActivityHamrahPay.class, ChannelListActivity.class};
        // Each entry is paired by index with the screen it must start.
        for (int i = 0; i < entries.length; i++) {
            menu.findViewById(entries[i]).performClick();
            assertEquals(screens[i].getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
        }

        // rel_about opens the about submenu; its four entries show version, sources and changes
        // dialogs and start a view intent for the terms page.
        menu.findViewById(R.id.rel_about).performClick();
        assertEquals(View.VISIBLE, menu.findViewById(R.id.menu_about).getVisibility());
        menu.findViewById(R.id.menu_about1).performClick();
        assertEquals("Version 3.7", text(ShadowDialog.getLatestDialog(), R.id.tv_ver));
        menu.findViewById(R.id.menu_about2).performClick();
        assertEquals("منابع", text(ShadowDialog.getLatestDialog(), R.id.tv_title));
        menu.findViewById(R.id.menu_about3).performClick();
        assertEquals("لیست تغییرات", text(ShadowDialog.getLatestDialog(), R.id.tv_title));
        menu.findViewById(R.id.menu_about4).performClick();
        assertEquals("http://tvapp.example/terms?s=1&market=google&app=tv&lang=en", shadowOf(menu).getNextStartedActivity().getDataString());

        menu.findViewById(R.id.rel_ContactUs).performClick();
        // Contact goes through a chooser, and the email intent wrapped in it is addressed to
        // app_email.
        Intent email = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(app.getString(R.string.app_email), email.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        menu.findViewById(R.id.rel_myapp).performClick();
        assertEquals(Intent.ACTION_VIEW, shadowOf(menu).getNextStartedActivity().getAction());
        menu.findViewById(R.id.rel_share_app).performClick();
        // Sharing the app attaches the package file through the app's fileprovider authority.
        Uri apk = shadowOf(menu).getNextStartedActivity().<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.bririlix.tv.fileprovider", apk.getAuthority());
        menu.findViewById(R.id.rel_Referred).performClick();
        Intent tell = shadowOf(menu).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(tell.getStringExtra(Intent.EXTRA_TEXT).contains(MainHelper.getPlayStoreUrl(app)));

        // After idling, the language switch has taken effect: Farsi is set, the global Calligraphy
        // font is PYekan, and the menu title is Farsi and laid out right to left.
        menu.findViewById(R.id.action_lang).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(LocaleText.isFarsi());
        assertEquals("font/PYekan.ttf", CalligraphyConfig.get().getFontPath());
        assertEquals("تنظیمات", ((TextView) controller.get().findViewById(R.id.menuTitle)).getText().toString());
        assertEquals(View.LAYOUT_DIRECTION_RTL, controller.get().findViewById(R.id.menuTitle).getLayoutDirection());
    }
}
