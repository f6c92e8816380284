/*
 * Drives ChannelListActivity through its menus. Group entries and the search box narrow the rows,
 * and a star set on a channel page shows on the list after resume. With channel 1's stream
 * qualities raised, filter 3 drops Channel One and filter 0 brings back all six. A radio row's
 * star writes only the radio table. Back goes through ExitActivity and returns to a finishing
 * list.
 */
package com.bririlix.tv;

import static com.bririlix.tv.AppStartTest.rows;
import static com.bririlix.tv.ChannelPageTest.drawable;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.TimeUnit;

public class ChannelListActivityTest extends AppTest {

    static ChannelListActivity open(Intent intent) {
        return Robolectric.buildActivity(ChannelListActivity.class, intent.setClass(RuntimeEnvironment.getApplication(), ChannelListActivity.class)).setup().get();
    }

    @Test
    public void groupMenuAndSearchBoxFilterTheRows() {
        ChannelListActivity list = open(new Intent().putExtra("FromSplash", true));
        // The group entry sets both the page title and the rows; the expected title is the group's
        // Persian name.
        list.findViewById(R.id.rel_Tv1).performClick();
        assertEquals("سراسری", ((TextView) list.findViewById(R.id.pageTitle)).getText().toString());
        assertEquals(Arrays.asList("Channel One", "Channel Two", "News Channel"), rows(list, "TV"));
        ((EditText) list.findViewById(R.id.searchInput)).setText("news");
        assertEquals(Collections.singletonList("News Channel"), rows(list, "TV"));
        ((EditText) list.findViewById(R.id.searchInput)).setText("tehran");
        assertEquals(Collections.emptyList(), rows(list, "TV"));
        assertTrue(list.findViewById(R.id.emptyText).isShown());

        // The search text survives the switch to radio, so "tehran" now keeps only Radio Tehran;
        // it is cleared before picking radio group 4.
        list.findViewById(R.id.buttonRadio).performClick();
        assertEquals(Collections.singletonList("Radio Tehran"), rows(list, "Radio"));
        list.findViewById(R.id.clearSearchInput).performClick();
        list.findViewById(R.id.rel_Radio4).performClick();
        assertEquals(Collections.singletonList("Radio Quran"), rows(list, "Radio"));
    }

    @Test
    public void rowsShowTheStarSetOnTheChannelPage() {
        // The controller is kept so the list can be paused and resumed around the channel page, as
        // when the user goes there and comes back.
        ActivityController<ChannelListActivity> controller = Robolectric.buildActivity(ChannelListActivity.class).setup();
        ChannelListActivity list = controller.get();
        rows(list, "TV");
        firstRow(list).findViewById(R.id.img_more).performClick();
        // The idle lets the click's activity start complete before the next started intent is
        // read.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        controller.pause();
        ChannelFragmentActivity page = Robolectric.buildActivity(ChannelFragmentActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
        page.findViewById(R.id.fav).performClick();
        // After resume the rows are read again, and the first one shows the filled star set on the
        // page.
        controller.resume();
        rows(list, "TV");
        assertEquals(R.drawable.star_right_top1, drawable(firstRow(list), R.id.fav));
    }

    static View firstRow(ChannelListActivity list) {
        return ((RecyclerView) list.findViewById(R.id.list)).getChildAt(0);
    }

    @Test
    public void qualityFilterRowsAndExit() {
        // The qualities are changed directly in SQL before the list is built, so the list reads
        // the changed values.
        ChannelDatabase.getInstance(RuntimeEnvironment.getApplication()).getWritableDatabase()
                .execSQL("UPDATE tv_channels_url SET quality = quality + 3 WHERE channel = 1");
        ChannelListActivity list = open(new Intent().putExtra("mode_id", 1));
        list.findViewById(R.id.menu_quality3).performClick();
        assertEquals(Arrays.asList("Channel Two", "News Channel", "Tehran Channel", "World Channel", "Quran Channel"), rows(list, "TV"));
        list.findViewById(R.id.menu_quality0).performClick();
        assertEquals(6, rows(list, "TV").size());

        // a radio row's star marks the radio channel, as in favourites
        list.findViewById(R.id.buttonRadio).performClick();
        rows(list, "Radio");
        // The first radio row is channel 1, so its star changes radio_channels fav while TV
        // channel 1 stays 0.
        firstRow(list).findViewById(R.id.fav).performClick();
        Cursor radio = ChannelDatabase.getInstance(list).getRadioChannelFav("1");
        Cursor tv = ChannelDatabase.getInstance(list).getTvChannelFav("1");
        radio.moveToFirst();
        tv.moveToFirst();
        assertEquals(1, radio.getInt(radio.getColumnIndex("fav")));
        assertEquals(0, tv.getInt(tv.getColumnIndex("fav")));

        // Back goes through ExitActivity, which comes back with Exit and the list finishes
        list.getSharedPreferences("UserInfo", 0).edit().putBoolean("DontShowMarketCommentPopup", true).commit();
        list.onBackPressed();
        // ExitActivity is only created, and its started intent is the list again, which finishes
        // on create.
        ExitActivity exit = Robolectric.buildActivity(ExitActivity.class, shadowOf(list).getNextStartedActivity()).create().get();
        ChannelListActivity closing = Robolectric.buildActivity(ChannelListActivity.class, shadowOf(exit).getNextStartedActivity()).create().get();
        assertTrue(closing.isFinishing());
    }
}
