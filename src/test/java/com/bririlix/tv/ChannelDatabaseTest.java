/*
 * Tests ChannelDatabase on the seeded database: reminders filtered by id and shown state,
 * favourites, stream quality votes, channel lookup where id "0" means all, and reopening with a
 * forced version. column turns a cursor into one comma-joined string, so each check is a single
 * comparison; votes reads the two counters with raw SQL.
 */
package com.bririlix.tv;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.database.Cursor;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class ChannelDatabaseTest extends AppTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * JUnit builds a new instance for every test, and AppTest clears the singleton afterwards, so
     * each test gets its own database object.
     */
    private final ChannelDatabase db = ChannelDatabase.getInstance(app);

    /** The rows' values of one column, comma-joined, and closes the cursor. */
    private static String column(Cursor cursor, String name) {
        StringBuilder values = new StringBuilder();
        // On an empty cursor moveToFirst fails and isAfterLast is true, so the loop is skipped and
        // the result is "".
        for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
            values.append(values.length() > 0 ? "," : "").append(cursor.getString(cursor.getColumnIndex(name)));
        }
        cursor.close();
        return values.toString();
    }

    @Test
    public void remindersFilterByIdAndShownState() {
        db.insertReminder(1, "3", "3", "News", "Headlines", "1403/05/01 20:30");
        db.insertReminder(2, "1", "1", "Radio", "Morning", "1403/05/02 08:00");
        // The second argument filters on the shown state: 0 gives unshown, 1 gives shown, and -1
        // applies no filter, as the next asserts show.
        assertEquals("1,2", column(db.getReminders(null, 0), "_id"));
        db.setReminderShowed("1", 1);
        assertEquals("2", column(db.getReminders(null, 0), "_id"));
        assertEquals("1", column(db.getReminders(null, 1), "_id"));
        assertEquals("1,2", column(db.getReminders(null, -1), "_id"));
        // Reminder 1 is now shown, so asking for it among the unshown gives nothing.
        assertEquals("", column(db.getReminders("1", 0), "_id"));
        assertEquals("1", column(db.getReminders("1", -1), "showed"));
        assertEquals(1, db.getUnshownReminderCount());

        db.updateReminder("2", 1, "4", "4", "Tehran", "Evening", "1403/05/02 19:00");
        assertEquals("Tehran Evening 1403/05/02 19:00", String.join(" ", column(db.getReminders("2", 0), "channel_title"),
                column(db.getReminders("2", 0), "program_title"), column(db.getReminders("2", 0), "reminder_time")));
        db.deleteReminder("2");
        // A null id deletes nothing here: reminder 1 is still there afterwards.
        db.deleteReminder(null);
        assertEquals(0, db.getUnshownReminderCount());
        assertEquals("1", column(db.getReminders(null, -1), "_id"));
    }

    @Test
    public void favouritesAndStreamVotes() {
        db.setTvFavorite("5", 1);
        db.setTvFavorite("2", 1);
        db.setRadioFavorite("3", 1);
        // Favourites come back in id order, "2,5", although 5 was set first.
        assertEquals("2,5", column(db.getFavoriteTvChannels(), "_id"));
        assertEquals("3", column(db.getFavoriteRadioChannels(), "_id"));
        db.setTvFavorite("5", 0);
        assertEquals("0", column(db.getTvChannelFav("5"), "fav"));
        assertEquals("2", column(db.getFavoriteTvChannels(), "_id"));

        db.setTvUrlUserActive("1", "1", 0);
        db.setTvUrlUserActive("2", "1", 0);
        assertEquals("1 2", votes("1"));
        db.setTvUrlUserActive("1", "1", 1);
        assertEquals("1", column(db.getTvChannelUrlStatus("1"), "user_active"));
        // Marking stream 1 active moves one vote across, turning "1 2" (likes, unlikes) into "2
        // 1".
        assertEquals("2 1", votes("1"));
    }

    @Test
    public void channelByIdOrAllForIdZero() {
        assertEquals("3", column(db.getTvChannel("3"), "_id"));
        // Id "0" returns every TV row, including 101, instead of a single channel.
        assertEquals("1,2,3,4,5,101", column(db.getTvChannel("0"), "_id"));
        assertEquals("1,2,3,4", column(db.getRadioChannel("0"), "_id"));
    }

    private String votes(String channel) {
        // SQLite's || joins both counters into one column, so column() can read them as one
        // string.
        Cursor cursor = db.getReadableDatabase().rawQuery("SELECT quality_like || ' ' || quality_unlike AS votes FROM tv_channels WHERE _id = ?", new String[]{channel});
        return column(cursor, "votes");
    }

    @Test
    public void onlineVersionForcesTheShippedDatabase() {
        db.setTvFavorite("1", 1);
        // The singleton is closed before a second instance opens with version 36; after that the
        // favourite set above is gone.
        db.close();
        ChannelDatabase online = new ChannelDatabase(app, 36);
        assertEquals(36, online.getDatabaseVersion());
        assertEquals("", column(online.getFavoriteTvChannels(), "_id"));
        online.close();
    }
}
