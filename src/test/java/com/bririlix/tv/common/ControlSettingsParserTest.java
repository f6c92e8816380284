/*
 * Checks how ControlSettingsParser.saveControlJson turns the control object of a JSON text into
 * SettingsStore entries, and what it returns. Each test builds its text through save and then
 * reads values back under setting names that differ from the JSON field names. The firstTime flag
 * decides whether settings the text leaves out are kept or removed.
 */
package com.bririlix.tv.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.bririlix.tv.AppTest;
import com.bririlix.tv.util.SettingsStore;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class ControlSettingsParserTest extends AppTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final SettingsStore settings = SettingsStore.getInstance(app);

    /**
     * Wraps the given fields, written without braces, in {"control":{...}}; an empty string gives
     * an empty control object.
     */
    private boolean save(String control, boolean firstTime) {
        return ControlSettingsParser.saveControlJson(app, "{\"control\":{" + control + "}}", firstTime);
    }

    @Test
    public void firstRunKeepsMissingFieldsLaterRunsRemoveThem() {
        // The first save leaves out new_version, so this value survives only because firstTime is
        // true.
        settings.putString("NewVersion", "3.8");
        assertTrue(save("\"show_epg_anyway\":\"0\",\"native_ads_no_fill\":2.9,\"update_period\":\"45\"", true));
        assertEquals("0", settings.getString("ShowEPGAnyway", null));
        // The number 2.9 is stored as the string "2", so the fraction is dropped.
        assertEquals("2", settings.getString("NativeAdNoFill", null));
        assertEquals("45", settings.getString("UpTime", null));
        assertEquals("3.8", settings.getString("NewVersion", null));

        // On a later run (firstTime false) that names only new_version, the settings the first
        // save stored and this one leaves out are removed.
        assertTrue(save("\"new_version\":\"3.9\"", false));
        assertEquals("3.9", settings.getString("NewVersion", null));
        assertNull(settings.getString("ShowEPGAnyway", null));
        assertNull(settings.getString("UpTime", null));
    }

    @Test
    public void aDefaultLinkIsNeverStoredAndLaterRemovesTheOverride() {
        String other = "\"new_message_link\":\"http://streamapp.example/push.txt\"";
        String standard = "\"new_message_link\":\"http://tvapp.example/remote/tv/push_google.txt\"";
        // A non-default link is stored, and saving the default link on a first run leaves that
        // override in place.
        assertTrue(save(other, true));
        assertTrue(save(standard, true));
        assertEquals("http://streamapp.example/push.txt", settings.getString("NewMessageLink", null));
        // Unlike the fields of the first test, the link survives a later run that leaves it out;
        // only sending the default removes it.
        assertTrue(save("", false));
        assertEquals("http://streamapp.example/push.txt", settings.getString("NewMessageLink", null));
        assertTrue(save(standard, false));
        assertNull(settings.getString("NewMessageLink", null));
        assertTrue(save(standard, true));
        assertNull(settings.getString("NewMessageLink", null));
    }

    @Test
    public void badTextStoresNothingAndABadTypeStopsAtItsField() {
        // Null, text without a control key, unparsable text and a control that is not an object
        // must each return false.
        for (String text : new String[]{null, "{}", "not json", "{\"other\":{\"send_stat\":1}}", "{\"control\":5}"}) {
            assertFalse(text, ControlSettingsParser.saveControlJson(app, text, false));
        }
        // None of the failed saves stored anything, which holds only if the store starts empty for
        // this test.
        assertTrue(settings.getAllSettings().isEmpty());

        settings.putString("NewVersion", "3.8");
        // "yes" is not an accepted value, so the save returns false. dialog_ads, placed before it,
        // stays stored; native_ads_count, placed after it, does not. NewVersion survives although
        // firstTime is false, so a failed save removes nothing.
        assertFalse(save("\"dialog_ads\":\"1\",\"show_epg_anyway\":\"yes\",\"native_ads_count\":3", false));
        assertEquals("1", settings.getString("DialogAds", null));
        assertNull(settings.getString("ShowEPGAnyway", null));
        assertNull(settings.getString("NativeAdsCount", null));
        assertEquals("3.8", settings.getString("NewVersion", null));
    }
}
