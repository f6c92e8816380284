/*
 * Provides the app's channel, stream-URL and reminder data from a SQLite file that
 * SQLiteAssetHelper ships in the app's assets, through one shared helper built on first use of
 * getInstance. The constructor settles which schema version forces a full replacement of the
 * database before the first open, so every later method sees an already-copied file. Query methods
 * return cursors already moved to their first row, which the caller then owns and closes. Update
 * and insert methods run their SQL and close their cursor themselves. The like and unlike counts
 * kept by the quality-count and URL-activation methods stay tied to each other.
 */
package com.bririlix.tv;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

import com.bririlix.tv.common.Codec;
import com.bririlix.tv.util.Logger;
import com.bririlix.tv.util.LocaleText;
import com.bririlix.tv.util.SettingsStore;
import com.readystatesoftware.sqliteasset.SQLiteAssetHelper;

public class ChannelDatabase extends SQLiteAssetHelper {

	/**
	 * Shared helper handed out by getInstance; clearInstance only drops the reference, so the next
	 * getInstance call builds a new helper.
	 */
	private static ChannelDatabase instance = null;
	/**
	 * Reassigned to getReadableDatabase() at the start of nearly every method, so it always holds
	 * the handle the current call is using.
	 */
	SQLiteDatabase database;
	private SettingsStore settings;

	public ChannelDatabase(Context context) {
		// Default schema version 35, which is also the lowest version the constructor will force.
		this(context, 35);
	}

	public ChannelDatabase(Context context, int newVersion) {
		super(context, "mysqlite.db", null, newVersion);

		// Logs the context hash so log output shows whether different helpers were built from
		// different contexts.
		Logger.debug("AAA", "context.hashCode()=" + context.hashCode());
		settings = SettingsStore.getInstance(context);
		// The stored version is kept in encoded form, so both the key and the default go through
		// Codec.encode, and the value read back is decoded before parsing.
		String databaseVersionString = settings.getString(
				Codec.encode("DatabaseVersion"),
				Codec.encode("35"));
		int effectiveVersion;
		try {
			// A stored value that does not parse as an integer falls back to newVersion; for
			// example, an unreadable value with newVersion 40 gives 40.
			effectiveVersion = Integer.parseInt(Codec.decode(databaseVersionString));
		} catch (NumberFormatException e) {
			e.printStackTrace();
			effectiveVersion = newVersion;
		}
		Logger.debug("AAA", "databaseVersion=" + effectiveVersion);
		// Clamps to 35, so a stored "30" still forces replacement up to version 35.
		if (effectiveVersion < 35) {
			effectiveVersion = 35;
		}
		// SQLiteAssetHelper replaces the database file with the asset copy instead of running
		// upgrade scripts for versions up to this number; it must be set before the first open
		// below to take effect.
		setForcedUpgrade(effectiveVersion);

		// Only versions above 35 force it again at newVersion; the default constructor never
		// does.
		if (newVersion > 35) {
			setForcedUpgrade(newVersion);
		}

		// Opens the database at once, so any asset copy or forced replacement happens inside the
		// constructor and not on the first query.
		database = getReadableDatabase();

	}

	public static void clearInstance() {
		ChannelDatabase.instance = null;
	}

	public static String getDatabaseDirectory(Context context) {
		// Gives the app's private data directory followed by "/databases/", for example
		// "/data/data/<package>/databases/".
		return context.getApplicationInfo().dataDir + "/databases/";
	}

	public static ChannelDatabase getInstance(Context context) {
		if (ChannelDatabase.instance == null) {
			Logger.debug("AAA", "getInstance is null");
			// Uses the application context, so the cached helper does not hold on to the caller's
			// context.
			instance = new ChannelDatabase(context.getApplicationContext());
		} else {
			Logger.debug("AAA", "getInstance");
		}
		return instance;
	}

	public static String getLanguageSuffix() {
		// Returns an empty suffix when LocaleText.isFarsi() is true and "_en" otherwise, which
		// fits column pairs such as name and name_en.
		return (!LocaleText.isFarsi()) ? "_en" : "";
	}

	public void setTvFavorite(String channelId, int fav) {

		database = this.getReadableDatabase();
		// rawQuery compiles the statement lazily; the moveToFirst call below is what actually runs
		// the UPDATE, so removing it would leave the row unchanged.
		Cursor cursor = database.rawQuery(
				"UPDATE tv_channels SET fav=" + fav
						+ " WHERE _id = ?  ", new String[] { String.valueOf(channelId) });
		cursor.moveToFirst();
		cursor.close();
	}

	public void updateTvQualityLike(int channelID, int countLike) {
		database = this.getReadableDatabase();
		// Both values are ints, so they are written straight into the SQL. Besides setting the
		// like count, this clears quality_unlike to 0.
		Cursor cursor = database.rawQuery(
				"UPDATE tv_channels SET quality_like="
						+ countLike + " , quality_unlike=0" + " WHERE _id = "
						+ channelID + "  ", null);
		cursor.moveToFirst();
		cursor.close();
	}

	public void setTvUrlUserActive(String urlID, String channelId,
			int userActive ) {

		database = this.getReadableDatabase();
		// Any userActive other than 1 is treated as deactivation in the channel update below.
		Cursor cursor = database.rawQuery("UPDATE "
				+ "tv_channels_url SET user_active="
				+ userActive + " WHERE _id = ?  ", new String[] { String.valueOf(urlID) });
		cursor.moveToFirst();
		cursor.close();
		if (userActive == 1) {

			// execSQL runs at once. Activating a URL moves one vote from unlike to like on its
			// channel; for example, like 3 and unlike 0 become 4 and -1.
			database.execSQL("UPDATE tv_channels"
					+ " SET quality_like=quality_like+1 ,"
					+ " quality_unlike=quality_unlike-1" + " WHERE _id = ?  ",
					new Object[] { channelId });
		} else {
			// Deactivating moves one vote the other way; for example, like 3 and unlike 0 become 2
			// and 1.
			database.execSQL("UPDATE tv_channels"
					+ " SET quality_like=quality_like-1 ,"
					+ " quality_unlike=quality_unlike+1" + " WHERE _id = ?  ",
					new Object[] { channelId });
		}
	}

	public void updateReminder(String reminder_id, int reminder_mode,
			String reminder_icon_resource, String channelId,
			String channel_title, String program_title, String reminder_time) {

		database = this.getReadableDatabase();
		// Only mode is written into the SQL; the string values are bound in placeholder order, and
		// reminder_id comes last for the WHERE clause. String.valueOf turns a null argument into
		// the text "null".
		Cursor cursor = database.rawQuery("UPDATE "
				+ "reminder SET mode=" + reminder_mode
				+ " , icon=? , channel_id=?"
				+ " , channel_title=?"
				+ " , program_title=?"
				+ " , reminder_time=?"
				+ " WHERE _id = ?  ", new String[] {
				String.valueOf(reminder_icon_resource), String.valueOf(channelId),
				String.valueOf(channel_title), String.valueOf(program_title),
				String.valueOf(reminder_time), String.valueOf(reminder_id) });
		cursor.moveToFirst();
		cursor.close();
	}

	public void setReminderShowed(String reminder_id, int reminder_showed) {
		database = this.getReadableDatabase();
		Cursor cursor = database.rawQuery("UPDATE "
				+ "reminder SET showed="
				+ reminder_showed + " WHERE _id = ?  ",
				new String[] { String.valueOf(reminder_id) });
		cursor.moveToFirst();
		cursor.close();
	}

	public void insertReminder(int mode, String icon, String channel_id,
			String channel_title, String program_title, String reminder_time) {

		database = this.getReadableDatabase();
		// Inserts a new reminder row, leaving _id and showed to their column defaults. As with the
		// update above, the row is written only when moveToFirst runs the statement.
		Cursor cursor = database.rawQuery("INSERT INTO "
				+ "reminder  ( mode, icon, "
				+ "channel_id, channel_title, program_title, "
				+ "reminder_time ) VALUES ( ?, ?, ?, ?, ?, ? ) ", new String[] {
				String.valueOf(mode), String.valueOf(icon),
				String.valueOf(channel_id), String.valueOf(channel_title),
				String.valueOf(program_title), String.valueOf(reminder_time) });
		cursor.moveToFirst();
		cursor.close();
	}

	public void deleteReminder(String reminder_id) {
		database = this.getReadableDatabase();
		// Android throws IllegalArgumentException when a bind argument is null, so a missing id is
		// replaced with "-1" before binding.
		if (reminder_id == null || reminder_id.equals("")) {
			reminder_id = "-1";
		}
		Cursor cursor = database.rawQuery("Delete FROM "
				+ "reminder WHERE _id = ?  ", new String[] { reminder_id });
		cursor.moveToFirst();
		cursor.close();
	}

	public Cursor searchRadioChannels(String cat_id, String quality_index,
			String query) {
		database = this.getReadableDatabase();
		String WHERE = "";
		ArrayList<String> args = new ArrayList<String>();
		// A cat_id of "0" means every category. A null cat_id or quality_index throws
		// NullPointerException here.
		if (!cat_id.equals("0")) {
			WHERE += "ra.cat = ? AND ";
			args.add(cat_id);
		}
		// A quality_index of "-1" turns off the quality filter; otherwise only enabled URLs at or
		// below that quality are joined and counted.
		if (!quality_index.equals("-1")) {

			WHERE += " url.quality <= ? AND url.enable = 1 AND ";
			args.add(quality_index);
		}
		// The same pattern fills all four LIKE placeholders, after the optional category and
		// quality arguments. For example, cat "3", quality "2" and query "news" give
		// ["3","2","%news%","%news%","%news%","%news%"].
		String pattern = "%" + query + "%";
		args.add(pattern);
		args.add(pattern);
		args.add(pattern);
		args.add(pattern);
		// The INNER JOIN leaves out channels with no matching URL rows. count_channel is the
		// number of joined URL rows for each channel after filtering.
		Cursor cursor = database.rawQuery("SELECT ra._id, ra.name , ra.name_en"
				+ " , ra.icon , ra.desc , ra.desc_en"
				+ " , ra.fav , ra.quality_like, ra.quality_unlike, ra._id AS counter , Count(url.channel) AS "
				+ "count_channel FROM "
				+ "radio_channels AS ra "
				+ " INNER JOIN radio_channels_url"
				+ " AS url ON ra._id = url.channel "
				+ "WHERE " + WHERE + "  ( ra.name LIKE ? OR ra.desc LIKE ?"
				+ " OR ra.name_en LIKE ? OR ra.desc_en LIKE ?"
				+ " ) AND ra.enable=1 "
				+ " GROUP BY ra._id "
				+ " ORDER BY ra._sort ASC", args.toArray(new String[args.size()]));
		cursor.moveToFirst();
		return cursor;
	}

	public Cursor searchTvChannels(String cat_id, String quality_index,
			String query) {
		database = this.getReadableDatabase();
		String WHERE = "";
		ArrayList<String> args = new ArrayList<String>();
		// Same filter building as searchRadioChannels: "0" skips the category filter, "-1" skips
		// the quality filter, and the four pattern arguments always come last.
		if (!cat_id.equals("0")) {
			WHERE += "tv.cat = ? AND ";
			args.add(cat_id);
		}
		if (!quality_index.equals("-1")) {

			WHERE += " url.quality <= ? AND url.enable = 1 AND ";
			args.add(quality_index);
		}
		String pattern = "%" + query + "%";
		args.add(pattern);
		args.add(pattern);
		args.add(pattern);
		args.add(pattern);
		String sql = "SELECT tv._id, tv.name " + ", tv.name_en"
				+ " , tv.icon , tv.desc " + ", tv.desc_en"
				+ " , tv.fav, tv.quality_like, tv.quality_unlike, tv._id AS counter, Count(url.channel) AS "
				+ "count_channel"
				+ " FROM "
				+ "tv_channels AS tv "
				+ " INNER JOIN tv_channels_url"
				+ " AS url ON tv._id = url.channel "
				+ "WHERE " + WHERE + " ( tv.name LIKE ?"
				+ " OR tv.desc LIKE ?"
				+ " OR tv.name_en LIKE ? OR tv.desc_en LIKE ? )"
				+ " AND tv.enable=1 "
				+ " GROUP BY tv._id "
				+ " ORDER BY tv._sort ASC";
		Cursor cursor = database.rawQuery(sql, args.toArray(new String[args.size()]));
		cursor.moveToFirst();
		return cursor;
	}

	public Cursor getRadioChannel(String id_channels) {
		database = this.getReadableDatabase();
		String WHERE = "";
		String[] args = null;
		// An id of "0" leaves out the WHERE clause and passes null arguments, returning every
		// radio channel, disabled ones included.
		if (!id_channels.equals("0")) {
			WHERE += "WHERE a._id = ? ";
			args = new String[] { id_channels };
		}
		Cursor cursor = database.rawQuery("SELECT a._id, a.name"
				+ " , a.icon  , a.desc  , a.text  , a.freq "
				+ ", a.name_en"
				+ " , a.desc_en"
				+ "  , a.text_en"
				+ "  , a.freq_en"
				+ " , a.fav  "
				+ ", a.site  , a.email  , a.phone  , a.address , a.epg_url , a.epg_mode   "
				+ "FROM radio_channels as a " + WHERE
				+ " ", args);
		cursor.moveToFirst();
		return cursor;
	}

	public Cursor getTvChannel(String id_channels) {
		database = this.getReadableDatabase();
		String WHERE = "";
		String[] args = null;
		// Like getRadioChannel, "0" returns all TV channels, with no enable filter.
		if (!id_channels.equals("0")) {
			WHERE += "WHERE a._id = ? ";
			args = new String[] { id_channels };
		}
		Cursor cursor = database.rawQuery(
				"SELECT a._id, a.name " + ", a.icon"
						+ "  , a.desc  , a.text  , a.freq " + ", a.name_en"
						+ " , a.desc_en"
						+ "  , a.text_en"
						+ "  , a.freq_en"
						+ " , a.fav  ,"
						+ " a.site  , a.email  , a.phone  , a.address , a.epg_url , a.epg_mode"
						+ "  FROM tv_channels"
						+ " as a " + WHERE + " ", args);
		cursor.moveToFirst();
		return cursor;
	}

	public Cursor getFavoriteRadioChannels() {
		database = this.getReadableDatabase();
		// Returns favourite channels in their _sort order; counter repeats _id under another
		// column name.
		Cursor cursor = database
				.rawQuery(
						"SELECT a._id, a.name"
								+ " , a.icon  , a.desc , a.text  , a.freq "
								+ ", a.name_en" + "  , a.desc_en"
								+ " , a.text_en"
								+ "  , a.freq_en"
								+ " , a.fav"
								+ " , a.quality_like, a.quality_unlike, a._id AS counter FROM "
								+ "radio_channels"
								+ " AS a WHERE a.fav = 1 "
								+ "  ORDER BY a._sort ASC", null);
		cursor.moveToFirst();
		return cursor;
	}

	public Cursor getFavoriteTvChannels() {
		database = this.getReadableDatabase();
		Cursor cursor = database
				.rawQuery(
						"SELECT a._id, a.name"
								+ " , a.icon  , a.desc  , a.text  , a.freq "
								+ ",a.name_en" + " , a.desc_en"
								+ "  , a.text_en"
								+ "  , a.freq_en"
								+ " , a.fav "
								+ ", a.quality_like, a.quality_unlike, a._id AS counter FROM "
								+ "tv_channels"
								+ " AS a WHERE a.fav = 1 "
								+ "  ORDER BY a._sort ASC", null);
		cursor.moveToFirst();
		return cursor;
	}

	public Cursor getRadioChannelFav(String ChannelId) {
		database = this.getReadableDatabase();
		Cursor cursor = database.rawQuery("SELECT a._id, a.fav FROM "
				+ "radio_channels AS a WHERE a._id = ?  ",
				new String[] { String.valueOf(ChannelId) });
		cursor.moveToFirst();
		return cursor;
	}

	public Cursor getRadioChannelUrls(String ChannelId) {
		database = this.getReadableDatabase();
		Cursor cursor = database
				.rawQuery("SELECT a._id, a.url , a.speed , a.mode , a.quality , a.user_active FROM "
						+ "radio_channels_url"
						+ " as a WHERE a.channel = ?"
						+ " AND a.enable=1 " + " ORDER BY a.quality ASC , a.speed ASC ",
								new String[] { String.valueOf(ChannelId) });
		cursor.moveToFirst();
		return cursor;
	}

	public Cursor getRadioChannelUrlStatus(String ChannelUrlID) {
		database = this.getReadableDatabase();
		Cursor cursor = database.rawQuery("SELECT a._id, a.user_active FROM "
				+ "radio_channels_url AS a WHERE a._id = ?  ",
				new String[] { String.valueOf(ChannelUrlID) });
		cursor.moveToFirst();
		return cursor;
	}

	public Cursor getReminders(String reminder_id, int showed) {
		database = this.getReadableDatabase();
		String WHERE = "";
		String WHERE_id = "";
		String[] args = null;
		// A null reminder_id drops the id filter.
		if (reminder_id != null) {
			WHERE_id = "  re._id = ? ";
			args = new String[] { reminder_id };
		}
		String WHERE_showed = "";
		// -1 selects reminders regardless of their showed state
		if (showed != -1) {
			WHERE_showed = " re.showed = " + showed + " ";
		}
		// The length checks act as emptiness tests for the pieces built above. For example, id "7"
		// with showed 0 gives " WHERE re._id = ? AND re.showed = 0", and a null id with showed -1
		// gives no WHERE at all.
		if (WHERE_id.length() > 1) {
			WHERE = " WHERE " + WHERE_id + " ";
		}
		if (WHERE.length() > 1) {
			if (WHERE_showed.length() > 1) {
				WHERE += " AND " + WHERE_showed + " ";
			}
		} else {
			if (WHERE_showed.length() > 1) {
				WHERE += " WHERE " + WHERE_showed + " ";
			}
		}
		// showed is selected twice, the second time under the name showed2.
		Cursor cursor = database.rawQuery("SELECT re._id, re.channel_id "
				+ ", re.channel_title , re.icon  , re.program_title "
				+ ", re.reminder_time , re.mode , re.showed , re.showed AS showed2 "
				+ " FROM reminder as re " + WHERE
				+ " ", args);
		cursor.moveToFirst();
		return cursor;
	}

	public int getUnshownReminderCount() {

		database = this.getReadableDatabase();
		Cursor cursor = database.rawQuery("SELECT Count(re._id) "
				+ "AS reminder_count  FROM "
				+ "reminder as re  WHERE re.showed = "
				+ "0 ", null);
		int count = 0;
		// COUNT returns a single row, so count holds the number of reminders with showed = 0; it
		// stays 0 only if no row comes back.
		if (cursor.moveToFirst()) {
			count = cursor.getInt(cursor
					.getColumnIndex("reminder_count"));
			cursor.close();
		}
		return count;
	}

	public Cursor getTvChannelFav(String ChannelId) {
		database = this.getReadableDatabase();
		Cursor cursor = database.rawQuery("SELECT a._id, a.fav FROM "
				+ "tv_channels AS a WHERE a._id = ?  ",
				new String[] { String.valueOf(ChannelId) });
		cursor.moveToFirst();
		return cursor;
	}

	public Cursor getTvChannelUrls(String ChannelId) {
		database = this.getReadableDatabase();
		Cursor cursor = database
				.rawQuery("SELECT a._id, a.url , a.speed , a.format , a.mode , a.resoluation, a.quality ,"
						+ " a.user_active FROM "
						+ "tv_channels_url"
						+ " as a WHERE a.channel = ?"
						+ " AND a.enable=1 "
						+ " ORDER BY a.quality ASC , a.speed ASC ",
								new String[] { String.valueOf(ChannelId) });
		cursor.moveToFirst();
		return cursor;
	}

	public Cursor getTvChannelUrlStatus(String ChannelUrlID) {
		database = this.getReadableDatabase();
		Cursor cursor = database.rawQuery("SELECT a._id, a.user_active FROM "
				+ "tv_channels_url AS a WHERE a._id = ?  ",
				new String[] { String.valueOf(ChannelUrlID) });
		cursor.moveToFirst();
		return cursor;
	}

	public int getDatabaseVersion() {
		// Reports the version stored in the opened file, which can differ from the version the
		// helper was built with until that version has been applied.
		return getReadableDatabase().getVersion();
	}

	public void updateRadioQualityCounts() {
		// Resets each channel's like count to its number of enabled urls
		database = this.getReadableDatabase();
		// WHERE url.enable = 1 applies after the LEFT JOIN, so a channel with no enabled URL
		// returns no row and keeps its current counts.
		Cursor cursor = database.rawQuery(
				" SELECT radio._id , Count(url.channel) "
						+ "AS count_channel " + " FROM "
						+ "radio_channels AS radio "
						+ " LEFT JOIN radio_channels_url"
						+ " AS url ON radio._id = url.channel "
						+ " WHERE url.enable = 1 AND radio.enable = 1 GROUP BY radio._id ", null);

		if (cursor.moveToFirst()) {
			do {
				// Each row resets like to the URL count and unlike to 0; for example, a channel
				// with 4 enabled URLs ends with like 4 and unlike 0.
				updateRadioQualityLike(cursor.getInt(0), cursor.getInt(1));
			} while (cursor.moveToNext());
		}
		cursor.close();
	}

	public void updateTvQualityCounts() {
		// Resets each channel's like count to its number of enabled urls
		database = this.getReadableDatabase();
		// Same reset for TV channels, with the same rule that channels without an enabled URL are
		// skipped.
		Cursor cursor = database.rawQuery(
				" SELECT tv._id , Count(url.channel) "
						+ "AS count_channel "
						+ " FROM "
						+ "tv_channels"
						+ " AS tv "
						+ " LEFT JOIN "
						+ "tv_channels_url"
						+ " AS url ON tv._id = url.channel "
						+ " WHERE url.enable = 1 AND tv.enable = 1 GROUP BY tv._id ",
						null);
		if (cursor.moveToFirst()) {
			do {
				updateTvQualityLike(cursor.getInt(0), cursor.getInt(1));
			} while (cursor.moveToNext());
		}
		cursor.close();
	}

	public void setRadioFavorite(String channelId, int fav) {

		database = this.getReadableDatabase();
		// fav is written into the SQL; favourite lists select rows where it equals 1. The
		// statement runs on moveToFirst, as in the other rawQuery updates.
		Cursor cursor = database.rawQuery(
				"UPDATE radio_channels SET fav=" + fav
						+ " WHERE _id = ?  ", new String[] { String.valueOf(channelId) });
		cursor.moveToFirst();
		cursor.close();
	}

	public void updateRadioQualityLike(int channelID, int countLike) {
		database = this.getReadableDatabase();
		// Same as updateTvQualityLike for radio rows: sets like to countLike and clears unlike.
		Cursor cursor = database.rawQuery(
				"UPDATE radio_channels SET quality_like="
						+ countLike + " , quality_unlike=0" + " WHERE _id = "
						+ channelID + "  ", null);
		cursor.moveToFirst();
		cursor.close();
	}

	public void setRadioUrlUserActive(String urlID, String channelId,
			int userActive ) {

		database = this.getReadableDatabase();
		Cursor cursor = database.rawQuery("UPDATE "
				+ "radio_channels_url SET user_active="
				+ userActive + " WHERE _id = ?  ", new String[] { String.valueOf(urlID) });
		cursor.moveToFirst();
		cursor.close();
		if (userActive == 1) {

			// The same one-vote move as setTvUrlUserActive, applied to radio channels; values
			// other than 1 take the else branch.
			database.execSQL("UPDATE radio_channels"
					+ " SET quality_like=quality_like+1 "
					+ ", quality_unlike=quality_unlike-1" + " WHERE _id = ?  ",
					new Object[] { channelId });
		} else {
			database.execSQL("UPDATE radio_channels"
					+ " SET quality_like=quality_like-1 "
					+ ", quality_unlike=quality_unlike+1" + " WHERE _id = ?  ",
					new Object[] { channelId });
		}
	}
}
