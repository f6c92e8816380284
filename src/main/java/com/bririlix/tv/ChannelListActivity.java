/*
 * Runs the channel list screen. onCreate starts the ad SDKs, sets the layout direction and builds
 * both sliding menus, the ChannelAdapter and the listeners. After that, every change of mode,
 * group, quality filter or search text ends in refreshList, which queries ChannelDatabase and
 * swaps the adapter's cursor. Row taps go to a ChannelRowActions that lives as long as the screen.
 * onResume re-lists and posts a delayed banner load, onPause cancels it, and onDestroy releases
 * the rows, the last cursor and the database handle.
 */
package com.bririlix.tv;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.appbrain.AppBrain;
import com.flurry.android.FlurryAgent;
import com.google.android.gms.ads.MobileAds;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.magnetadservices.sdk.MagnetSDK;
import com.bririlix.tv.util.LocaleText;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * The main screen: the TV or radio channels of the group, quality and search chosen in the group
 * menu. Both menus are static so that the help tour (HelpUtil) can open them.
 */
public class ChannelListActivity extends Activity {

    /**
     * These are static, so each new instance overwrites them and they point at the menus of the
     * most recently created screen.
     */
    static SlidingMenu menu;
    static SlidingMenu menuGroup;
    MyMenuGroup myMenuGroup;
    ChannelRowActions rows;
    ChannelAdapter adapter;
    private ChannelDatabase channelDb;
    AdManager adManager;
    /**
     * Runs adsRunnable on the main thread. onResume posts a new one and onPause removes the
     * current one, so a banner load still pending is dropped when the screen pauses.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    private Runnable adsRunnable;
    EditText searchInput;
    TextView pageTitle, emptyText;
    /**
     * 1 lists the TV channels, other values the radio channels.
     */
    int mode = 1;
    /**
     * The group ("0" all groups) and the highest stream quality ("-1" any) searched.
     */
    String groupId = "0", quality = "-1";

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context lets Calligraphy apply its font attributes to every view this
        // activity inflates.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // ExitActivity comes back with Exit to close the app.
        if (getIntent().getBooleanExtra("Exit", false)) {
            finish();
            return;
        }
        // The ad SDKs start before setContentView. MobileAds gets the AdMob app id read from the
        // stored settings.
        AppBrain.init(this);
        adManager = new AdManager(this, getApplicationContext());
        MagnetSDK.initialize(getApplicationContext());
        MobileAds.initialize(this, adManager.getAdMobAppId());
        setContentView(R.layout.channel_list);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            // The first child of android.R.id.content is the root of channel_list, so the
            // direction set here reaches the whole layout: right to left for Farsi, left to right
            // otherwise.
            ViewGroup rootView = (ViewGroup) ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0);
            rootView.setLayoutDirection(LocaleText.isFarsi() ? View.LAYOUT_DIRECTION_RTL : View.LAYOUT_DIRECTION_LTR);
        }
        MainHelper.setStatusBarColor(this, R.color.statusbar_color_red);
        FlurryAgent.logEvent("Main_Activity", true);

        // The side menu is rebuilt for each instance, and on this screen rel_Start gets the
        // selected background.
        menu = new SideMenuController(this, getApplicationContext()).createSlidingMenu();
        menu.findViewById(R.id.rel_Start).setBackgroundResource(R.drawable.menu_backg_isselected);
        myMenuGroup = new MyMenuGroup(this, getApplicationContext());
        // menuGroup must exist before the showMode call below, which fills its TV or radio list
        // through myMenuGroup.
        menuGroup = myMenuGroup.menu();

        channelDb = ChannelDatabase.getInstance(this);
        rows = new ChannelRowActions(this);
        // The native ads among the rows, as the downloaded settings give them; none once purchased.
        adapter = new ChannelAdapter(this, adManager.isPurchased() ? 0 : adSetting("NativeAdsCount"),
                new int[]{adSetting("NativeAdNoFill"), adSetting("NativeAdTapsell"), adSetting("NativeAdMagnet")});
        RecyclerView list = (RecyclerView) findViewById(R.id.list);
        list.setLayoutManager(new LinearLayoutManager(this));
        list.setAdapter(adapter);

        pageTitle = (TextView) findViewById(R.id.pageTitle);
        emptyText = (TextView) findViewById(R.id.emptyText);
        emptyText.setText(LocaleText.chooseByLanguage("شبکه ای یافت نشد!", "No channels found!"));
        searchInput = (EditText) findViewById(R.id.searchInput);
        // Every edit runs the database query again at once, so typing a five-letter word runs five
        // searches.
        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                refreshList();
            }
        });
        findViewById(R.id.clearSearchInput).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the text fires afterTextChanged, so the list is queried again without a
                // search term.
                searchInput.setText("");
            }
        });
        findViewById(R.id.menuMain).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                menu.toggle();
            }
        });
        findViewById(R.id.menuLeft).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                menuGroup.toggle();
            }
        });
        findViewById(R.id.buttonTV).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMode(1);
            }
        });
        findViewById(R.id.buttonRadio).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMode(2);
            }
        });

        // showMode does not query. The list is filled by the refreshList in onResume, which always
        // follows onCreate.
        showMode(getIntent().getIntExtra("mode_id", 1));

        if (getIntent().getBooleanExtra("AdvSearch", false)) {
            menuGroup.showMenu();
            searchInput.requestFocus();
        }
        // Help carries the tour page to start at.
        int help = getIntent().getIntExtra("Help", 0);
        if (help > 0)
            new HelpUtil(this, getApplicationContext(), list).showHelpPopup(help);
        if (getIntent().getBooleanExtra("fromUpdateNotify", false))
            new AppUpdater(this, getApplicationContext()).checkForUpdate();
    }

    int adSetting(String key) {
        // Settings read here default to "0", and a stored value that is not a number throws
        // NumberFormatException.
        return Integer.parseInt(adManager.setting(key, "0"));
    }

    /**
     * Lists all groups of the TV (1) or radio channels, with the group menu's list for them.
     */
    void showMode(int mode) {
        this.mode = mode;
        adapter.channelTag = "" + mode;
        if (mode == 1) {
            myMenuGroup.showTVMenu();
            myMenuGroup.set_tv_sub_title(0);
        } else {
            myMenuGroup.showRadioMenu();
            myMenuGroup.set_radio_sub_title(0);
        }
    }

    void onClickGroup(String groupId, String title) {
        this.groupId = groupId;
        pageTitle.setText(title);
        menuGroup.showContent();
        refreshList();
    }

    /**
     * "0" shows every quality, another one the channels with an enabled stream of it or lower.
     */
    void onClickQualityFilter(String quality) {
        // The menu sends "0" for every quality, but the search takes "-1" for that, so the value
        // is translated here. Any other value, such as "3", passes unchanged.
        this.quality = quality.equals("0") ? "-1" : quality;
        menuGroup.showContent();
        refreshList();
    }

    void refreshList() {
        String query = searchInput.getText().toString();
        // Mode 1 queries the TV tables and any other mode the radio tables, with the same group,
        // quality and search text.
        Cursor cursor = mode == 1 ? channelDb.searchTvChannels(groupId, quality, query)
                : channelDb.searchRadioChannels(groupId, quality, query);
        // The old cursor is taken before the swap and closed only after it, so the adapter is
        // never left holding a closed cursor. On the first call it is null.
        Cursor old = adapter.getCursor();
        adapter.swapCursor(cursor);
        if (old != null)
            old.close();
        // The empty text appears only when the query returned zero rows.
        emptyText.setVisibility(cursor.getCount() > 0 ? View.GONE : View.VISIBLE);
    }

    public void onClickFav(View view) {
        rows.onClickFav(view);
    }

    public void playChannel(View view) {
        rows.playChannel(view);
    }

    public void onClickShowMoreChannel(View view) {
        rows.onClickShowMoreChannel(view);
    }

    public void onClickPlayQuality(View view) {
        rows.onClickPlayQuality(view);
    }

    public void onClickQualityActive(View view) {
        rows.onClickQualityActive(view);
    }

    /**
     * Back closes an open menu; otherwise ExitActivity asks for a rating and comes back with Exit.
     */
    @Override
    public void onBackPressed() {
        // The side menu is checked first, so if both menus were open, this press closes only the
        // side menu.
        if (menu.isMenuShowing())
            menu.toggle();
        else if (menuGroup.isMenuShowing())
            menuGroup.toggle();
        else
            startActivity(new Intent(this, ExitActivity.class));
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the hardware menu key is handled here. It toggles the side menu and is consumed by
        // returning true.
        if (keyCode != KeyEvent.KEYCODE_MENU)
            return super.onKeyDown(keyCode, event);
        menu.toggle();
        return true;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The Flurry session spans the visible lifetime: it opens in onStart and closes in onStop.
        FlurryAgent.onStartSession(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        FlurryAgent.onEndSession(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The pause flag is cleared before the delayed load runs, because showAllAds skips loading
        // while paused.
        adManager.resumeAds();
        adsRunnable = new Runnable() {
            @Override
            public void run() {
                adManager.showAllAds();
            }
        };
        handler.postDelayed(adsRunnable, 1500);
        // rows.resume shows the popup's dialog ads again if that popup is still open.
        rows.resume();
        // Stars and streams may have changed on another screen.
        refreshList();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Removing the pending runnable and pausing together mean that a resume followed quickly
        // by a pause loads no banner.
        handler.removeCallbacks(adsRunnable);
        adManager.pauseAds();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Nothing was set up when Exit finished it at once.
        if (adManager == null)
            return;
        // Teardown runs in this order: the ads stop, rows.destroy releases the popup and its last
        // cursor, then the list cursor and the database handle close.
        adManager.stopAds();
        rows.destroy();
        adapter.getCursor().close();
        channelDb.close();
    }
}
