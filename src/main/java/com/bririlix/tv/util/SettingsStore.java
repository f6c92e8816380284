/*
 * Stores named settings as text in the setting table of a database called pref.db, opened through
 * SQLiteAssetHelper. getInstance gives one shared store for the process. Typed getters read every
 * row, take the first row whose name matches and parse its text, falling back to the caller's
 * default; typed putters write the value as decimal text through putString.
 */
package com.bririlix.tv.util;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.readystatesoftware.sqliteasset.SQLiteAssetHelper;

import java.util.ArrayList;

public class SettingsStore extends SQLiteAssetHelper {

    private static SettingsStore instance;
    SQLiteDatabase database;

    public SettingsStore(Context context) {
        super(context, "pref.db", null, 1);
        setForcedUpgradeVersion(1);
        database = getReadableDatabase();
        Logger.verbose("AAA", "new Share DB");
    }


    /**
     * Built on the first call with the application context; later calls return the same store
     * whatever context they pass.
     */
    public static SettingsStore getInstance(Context context) {
        if (instance == null)
            instance = new SettingsStore(context.getApplicationContext());
        return instance;
    }

    /**
     * A null or blank key returns the default without a query; text that is not an int, such as
     * "12a" or "3000000000", also returns the default.
     */
    public int getInt(String key, int defaultValue) {
        if (key == null || (key.trim().length() == 0))
            return defaultValue;
        ArrayList<SettingsEntry> data = getAllSettings();
        for (int i = 0; i < data.size(); i++) {
            if (key.equals(data.get(i).getName())) {
                try {
                    return Integer.parseInt(data.get(i).getData());
                } catch (NumberFormatException n) {
                    return defaultValue;
                }
            }
        }
        return defaultValue;
    }

    /**
     * Same lookup as getInt, but "3000000000" parses here because it fits in a long.
     */
    public long getLong(String key, long defaultValue) {
        if (key == null || (key.trim().length() == 0))
            return defaultValue;
        ArrayList<SettingsEntry> data = getAllSettings();
        for (int i = 0; i < data.size(); i++) {
            if (key.equals(data.get(i).getName())) {
                try {
                    return Long.parseLong(data.get(i).getData());
                } catch (NumberFormatException n) {
                    return defaultValue;
                }
            }
        }
        return defaultValue;
    }

    /**
     * Reads every row of the table on each call and copies it into a new list; an empty table
     * gives an empty list.
     */
    public ArrayList<SettingsEntry> getAllSettings() {
        Cursor c;
        database = getReadableDatabase();
        String sql = "SELECT s.name, s.data " + " FROM setting AS s ";
        c = database.rawQuery(sql, null);
        c.moveToFirst();
        ArrayList<SettingsEntry> settings = new ArrayList<>();
        for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) {
            settings.add(new SettingsEntry(c.getString(c.getColumnIndex("name")), c.getString(c.getColumnIndex("data"))));
        }
        c.close();
        return settings;
    }

    public String getString(String key, String defaultValue) {
        if (key == null || (key.trim().length() == 0))
            return defaultValue;
        ArrayList<SettingsEntry> data = getAllSettings();
        for (int i = 0; i < data.size(); i++) {
            if (key.equals(data.get(i).getName())) {
                try {
                    // Returns the stored text as is, which is null if the row's data is null.
                    return data.get(i).getData();
                } catch (Exception n) {
                    return defaultValue;
                }
            }
        }
        return defaultValue;
    }

    public void putInt(String key, int value) {
        // Written as decimal text, so 42 is stored as "42" and getInt reads it back as 42.
        putString(key, "" + value);
    }

    public void putLong(String key, long value) {
        putString(key, "" + value);
    }

    public void putString(String key, String value) {
        Cursor c;
        database = getReadableDatabase();
        String sql = "SELECT Count(name) AS count " + "FROM setting " + "WHERE name = ? ";
        // String.valueOf turns a null key into the text "null", so a null key is stored under that
        // name, while the getters return the default for a null key.
        c = database.rawQuery(sql, new String[]{String.valueOf(key)});
        int sizeFromDb;
        if (c.moveToFirst()) {
            sizeFromDb = c.getInt(c.getColumnIndex("count"));
        } else {
            sizeFromDb = 0;
        }
        c.close();
        // rawQuery only runs the statement once the cursor is moved
        if (sizeFromDb > 0) {
            sql = "UPDATE setting SET data= ? WHERE name = ?  ";
            c = database.rawQuery(sql, new String[]{String.valueOf(value), String.valueOf(key)});
        } else {
            sql = "INSERT INTO setting (\"name\", \"data\") VALUES (?, ?)";
            c = database.rawQuery(sql, new String[]{String.valueOf(key), String.valueOf(value)});
        }
        c.moveToFirst();
        c.close();
    }

    /**
     * Deletes every row with this name; a name with no rows leaves the table unchanged.
     */
    public void remove(String key) {
        Cursor c;
        database = getReadableDatabase();
        String sql = "DELETE FROM setting WHERE name= ? ";
        c = database.rawQuery(sql, new String[]{String.valueOf(key)});
        c.moveToFirst();
        c.close();
    }

}
