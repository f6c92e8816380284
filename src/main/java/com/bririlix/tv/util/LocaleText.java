/*
 * Keeps the app's chosen language code in a static cache backed by default shared preferences
 * under one key. isFarsi loads the cache on first use, falling back to the device's default locale
 * language when nothing is stored, and chooseByLanguage picks Farsi or other text from it.
 * setLanguage updates the cache and the stored value together.
 */
package com.bririlix.tv.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Build;
import android.preference.PreferenceManager;

import com.bririlix.tv.App;

import java.util.Locale;

public class LocaleText {

    /**
     * An empty or null value means not loaded yet, which makes isFarsi read the stored preference.
     */
    private static String language = "";

    public static boolean isFarsi() {
        // Uses the App instance as context, so that instance must exist before the first call.
        if (language == null || language.length() <= 0)
            language = getPersistedLanguage(App.getInstance());
        return language.equals("fa");
    }

    public static String getPersistedLanguage(Context context) {
        return loadLanguage(context, Locale.getDefault().getLanguage());
    }

    public static String loadLanguage(Context context, String defaultLanguage) {

        // Also overwrites the cached language, so any call here changes what isFarsi reports
        // afterwards.
        language = PreferenceManager.getDefaultSharedPreferences(context)
                .getString("Locale.Helper.Selected.Language", defaultLanguage);
        return language;
    }

    public static String getSystemLanguage() {
        // Reads the system resources' configuration, not the app's, taking the first of its
        // locales on Android N and later.
        return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ?
                Resources.getSystem().getConfiguration().getLocales().get(0).getLanguage() :
                Resources.getSystem().getConfiguration().locale.getLanguage());
    }

    public static String chooseByLanguage(String fa, String other) {
        if (isFarsi()) return fa;
        else return other;
    }

    public static void setLanguage(Context c, String lang) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(c);
        language = lang;
        // The cache changes at once, while apply writes the preference in the background.
        preferences.edit().putString("Locale.Helper.Selected.Language", language).apply();
    }


}
