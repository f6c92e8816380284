/*
 * Keeps app settings as name/data text pairs in a "setting" table of a SQLite database that
 * SQLiteAssetHelper copies from the app's assets. Every typed getter first reloads the whole table
 * into the shared `setting` list through getSettingList. It then scans for the first row whose
 * name equals the key and parses its data, falling back to the caller's default on a blank key, a
 * missing row or unparsable text. Every writer ends in putString, which counts matching rows and
 * then updates or inserts. Each call opens and closes the database itself, so no connection is
 * held between calls.
 */
package com.bririlix.tv;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.bririlix.tv.util.SettingsEntry;
import com.readystatesoftware.sqliteasset.SQLiteAssetHelper;

import java.util.ArrayList;

public class SharedPreferencesDatabase extends SQLiteAssetHelper {
	private static final int DATABASE_VERSION = 1;
	private static final String DATABASE_NAME = "pref.db";
	/**
	 * Replaced with a fresh list on every getSettingList call, so its content is only what the
	 * last read returned.
	 */
	ArrayList<SettingsEntry> setting;
	private static SharedPreferencesDatabase sInstance;

	public static SharedPreferencesDatabase getInstance(Context context) {

		// Use the application context, which will ensure that you 
		// don't accidentally leak an Activity's context.
		if (sInstance == null) {
			// Only one instance is ever built; later calls ignore their context argument and
			// return it.
			sInstance = new SharedPreferencesDatabase(context.getApplicationContext());
		}
		return sInstance;
	}

	/**
	 * Opens the settings database shipped in the application assets.
	 */
	public SharedPreferencesDatabase(Context context) {

		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		// Through SQLiteAssetHelper, an on-device database older than DATABASE_VERSION is replaced
		// by the asset copy instead of being upgraded in place.
		setForcedUpgradeVersion(DATABASE_VERSION);
				
		Log.d("AAA", "new Share DB");
	}

	/**
	 * Loads every row into `setting` in the order SQLite returns them; an empty table leaves an
	 * empty list. It always returns true.
	 */
	public boolean getSettingList() {
		String selectQuery;
		SQLiteDatabase mDb = getReadableDatabase();
		selectQuery = "SELECT s.name, s.data  "
				+ "FROM setting AS s ";
		// create a Cursor with the selection query
		Cursor cursor = mDb.rawQuery(selectQuery, null);
		cursor.moveToFirst();
		setting = new ArrayList<SettingsEntry>();

		cursor.moveToFirst();
		while (cursor.isAfterLast() == false) {

			SettingsEntry data = new SettingsEntry(cursor.getString(cursor.getColumnIndex("name")),
					cursor.getString(cursor.getColumnIndex("data")));

			setting.add(data);

			cursor.moveToNext();
		}
		cursor.close();
		mDb.close();
		return true;
	}
	
	public long getLong (String key, long mDefault){
		if (key == null || key.trim().length()==0){
			return mDefault;
		}
		
		getSettingList();

		// Stops at the first matching name, so if a name appears twice the first row returned
		// wins.
		for (int j=0;j< setting.size() ;j++){
			if (key.equals(setting.get(j).getName())){
				try {
					// For stored data "abc" the NumberFormatException is swallowed and the
					// caller's default comes back unchanged.
					mDefault = Long.parseLong(setting.get(j).getData());
				}catch (NumberFormatException e) {
				}
				break;
			}
		}
		return mDefault;
	}
	public boolean getBoolean (String key, boolean mDefault){
		if (key == null || key.trim().length()==0){
			return mDefault;
		}
		
		getSettingList();

		for (int j=0;j< setting.size() ;j++){
			if (key.equals(setting.get(j).getName())){
				try {
					// parseBoolean never throws: only "true" in any case gives true, so stored
					// data such as "1" or "yes" reads as false rather than as the default.
					mDefault = Boolean.parseBoolean(setting.get(j).getData());
				}catch (NumberFormatException e) {
				}
				break;
			}
		}
		return mDefault;
	}
	
	public int getInt (String key, int mDefault){
		if (key == null || key.trim().length()==0){
			return mDefault;
		}
		
		getSettingList();

		for (int j=0;j< setting.size() ;j++){
			if (key.equals(setting.get(j).getName())){
				try {
					mDefault = Integer.parseInt(setting.get(j).getData());
				}catch (NumberFormatException e) {
				}
				break;
			}
		}
		return mDefault;
	}

	public String getString (String key, String mDefault){
		if (key == null || key.trim().length()==0){
			return mDefault;
		}
		
		getSettingList();

		for (int j=0;j< setting.size() ;j++){
			if (key.equals(setting.get(j).getName())){
				
				try {
					// Returns the stored text as is, even when it is an empty string.
					mDefault = setting.get(j).getData();
				} catch (Exception e) {
				}
				break;
			}
		}
		return mDefault;
	}

	public void putInt(String name, int data) {
		// Stored as decimal text, e.g. 42 becomes "42", which getInt parses back.
		putString(name, String.valueOf(data));
	}
	public void putBoolean(String name, boolean data){
		putString(name, String.valueOf(data));
	}

	/**
	 * Count-then-write keeps one row per name when written through this method: an existing name
	 * is updated in place and a new one gets a single inserted row.
	 */
	public void putString(String name, String data) {
		int count = 0;
		SQLiteDatabase mDb = getReadableDatabase();
		Cursor c = mDb.rawQuery(
				"SELECT Count(name) AS count FROM setting WHERE name = ? ",
				new String[] { String.valueOf(name) });
		if (c.moveToFirst()) {
			count = c.getInt(c.getColumnIndex("count"));
		}
		c.close();

		if (count > 0) {
			c = mDb.rawQuery("UPDATE setting SET data= ? WHERE name = ?  ",
					new String[] { String.valueOf(data), String.valueOf(name) });
			// A rawQuery cursor runs its statement only when first moved, so this move is what
			// actually executes the UPDATE.
			c.moveToFirst();
		} else {
			c = mDb.rawQuery("INSERT INTO setting ("
					+ "\"name\", \"data\") VALUES (?, ?)",
					new String[] { String.valueOf(name), String.valueOf(data) });
			// Same reason as above: moving the cursor makes the INSERT execute.
			c.moveToFirst();
		}

		c.close();
		mDb.close();
	}

	public void remove(String name) {
		SQLiteDatabase mDb = getReadableDatabase();
		// Removes every row with this name. A name that is not present changes nothing.
		Cursor c = mDb.rawQuery("DELETE FROM setting WHERE name=? ",
				new String[] { String.valueOf(name) });
		// The move makes the DELETE execute, as with the writes in putString.
		c.moveToFirst();
		c.close();
		mDb.close();
	}

}
