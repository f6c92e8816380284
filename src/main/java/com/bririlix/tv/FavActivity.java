/*
 * Shows the user's favorite TV and radio channels as two lists stacked inside one scroll view,
 * with a message when neither has any rows. onCreate loads both favorite queries from
 * ChannelDatabase, builds a ChannelCursorAdapter only for a non-empty result, then sizes the lists
 * and sets up touch routing between them and the scroll view. Row clicks and playback go to a
 * shared ChannelRowActions. AdManager is paused, resumed and stopped with the activity lifecycle,
 * and ads are shown on a delay after each resume. A side menu opens from the menu button, the menu
 * key or the home item, and the back key closes it.
 */
package com.bririlix.tv;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.appbrain.AppBrain;
import com.flurry.android.FlurryAgent;
import com.google.android.gms.ads.MobileAds;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.magnetadservices.sdk.MagnetSDK;
import com.bririlix.tv.util.LocaleText;
import com.bririlix.tv.util.Logger;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class FavActivity extends Activity {

    /**
     * Bound to the main looper, so posted runnables run on the UI thread; onPause and onDestroy
     * remove them.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Holds the TV favorites first and then the radio favorites; each adapter keeps the cursor
     * that was current when it was built, and the field's last value is closed in onDestroy.
     */
    private Cursor cursor;
    Typeface listFont, boldFont;
    private String logTag = "AAA";
    ChannelCursorAdapter tvAdapter, radioAdapter;
    ChannelRowActions rows;
    SlidingMenu slidingMenu;
    private ChannelDatabase channelDb;
    AdManager adManager;
    /**
     * Rebuilt on every onResume and posted with a delay.
     */
    private Runnable adsRunnable;
    private Runnable idleRunnable;


    /**
     * Sets a list's height to the sum of its measured rows plus dividers, so the list shows all
     * its rows without scrolling inside the outer ScrollView. With 3 rows of 100 px and a 2 px
     * divider: 300 + 2 * 2 = 304. A list with no adapter is left as it is.
     */
    public static void adjustListViewHeight(ListView listView)
    {
        ListAdapter adapter = listView.getAdapter();

        if (adapter == null)
        {
            return;
        }

        int totalHeight = 0;
        int desiredWidth = View.MeasureSpec.makeMeasureSpec(listView.getWidth(), View.MeasureSpec.UNSPECIFIED);
        View rowView = null;

        for (int i = 0; i < adapter.getCount(); i++)
        {
            // Passes the previous row back as the convert view, so the adapter may reuse one view
            // for every measurement.
            rowView = adapter.getView(i, rowView, listView);

            if (i == 0)
            {
                // If the adapter reuses the passed view, these params carry over to the later
                // rows.
                rowView.setLayoutParams(new ViewGroup.LayoutParams(desiredWidth, ViewGroup.LayoutParams.WRAP_CONTENT));
            }

            rowView.measure(desiredWidth, View.MeasureSpec.UNSPECIFIED);

            totalHeight += rowView.getMeasuredHeight();
        }

        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = totalHeight + listView.getDividerHeight() * (adapter.getCount() - 1);
        listView.setLayoutParams(params);
        listView.requestLayout();

    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context lets Calligraphy apply custom fonts to the views inflated by
        // this activity.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }


    void setupRadioList() {
        radioAdapter = new ChannelCursorAdapter(this, cursor, "2");
        ListView radioList = (ListView) findViewById(R.id.ListViewRadio);
        radioList.setAdapter(radioAdapter);
    }

    void setupTvList() {
        tvAdapter = new ChannelCursorAdapter(this, cursor, "1");
        ListView tvList = (ListView) findViewById(R.id.ListViewTV);
        tvList.setAdapter(tvAdapter);
    }


    /**
     * Touching a list asks the scroll view not to intercept, so the list gets the gesture.
     * Touching the scroll view lets it intercept again. Each listener returns false, so the event
     * still goes on to normal handling.
     */
    void setupTouchHandling() {

        final ListView tvList, radioList;
        final ScrollView scrollView;

        tvList = (ListView) findViewById(R.id.ListViewTV);
        radioList = (ListView) findViewById(R.id.ListViewRadio);
        scrollView = (ScrollView) findViewById(R.id.mainScrollView);

        // Must run after the adapters are set; a list left without an adapter because it had no
        // favorites returns early.
        adjustListViewHeight(tvList);
        adjustListViewHeight(radioList);

        scrollView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Logger.error("TAG", "PARENT TOUCH");
                tvList.requestDisallowInterceptTouchEvent(false);
                radioList.requestDisallowInterceptTouchEvent(false);
                return false;
            }
        });
        radioList.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Logger.error("TAG", "CHILD TOUCH");
                scrollView.requestDisallowInterceptTouchEvent(true);
                return false;
            }
        });
        tvList.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Logger.error("TAG", "CHILD TOUCH");
                scrollView.requestDisallowInterceptTouchEvent(true);
                return false;
            }
        });
    }


    @Override
    public void onBackPressed() {
        // Back closes an open side menu first and leaves the activity only when the menu is
        // already closed.
        if (slidingMenu.isMenuShowing()) {
            slidingMenu.toggle();
        } else super.onBackPressed();
    }


    public void onClickFav(View view) {
        rows.onClickFav(view);
    }

    public void onClickPlayQuality(View view) {
        rows.onClickPlayQuality(view);
    }

    public void onClickQualityActive(View view) {
        rows.onClickQualityActive(view);
    }


    public void onClickShowMoreChannel(View view) {
        rows.onClickShowMoreChannel(view);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppBrain.init(this);
        // AdManager is created first because MobileAds.initialize needs its app id.
        adManager = new AdManager(FavActivity.this ,getApplicationContext());
        MagnetSDK.initialize(getApplicationContext());
        MobileAds.initialize(FavActivity.this, adManager.getAdMobAppId());
        setContentView(R.layout.fav_list);
        // Layout direction follows the current locale
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            // The first child of the content frame is the root of the inflated fav_list layout.
            ViewGroup rootView = (ViewGroup) ((ViewGroup) this.findViewById(android.R.id.content)).getChildAt(0);
            rootView.setLayoutDirection(LocaleText.isFarsi() ? View.LAYOUT_DIRECTION_RTL : View.LAYOUT_DIRECTION_LTR);
        }

        MainHelper.setStatusBarColor(this, R.color.statusbar_color_red);
        FlurryAgent.logEvent("Fav_Activity", true);

        SideMenuController sideMenuController = new SideMenuController(this, getApplicationContext());
        slidingMenu = sideMenuController.createSlidingMenu();
        View relFav = slidingMenu.findViewById(R.id.rel_Fav);
        relFav.setBackgroundResource(R.drawable.menu_backg_isselected);


        listFont = MainHelper.loadTypeface(getApplicationContext(), "");
        boldFont = MainHelper.loadTypefaceWithFallback(getApplicationContext(), "", Typeface.DEFAULT_BOLD);

        // Fonts
        TextView emptyText = (TextView) findViewById(R.id.emptyText);
        TextView pageTitle = (TextView) findViewById(R.id.pageTitle);
        TextView listTitleRadio = (TextView) findViewById(R.id.listTitleRadio);
        TextView listTitleTV = (TextView) findViewById(R.id.listTitleTV);
        pageTitle.setTypeface(boldFont);
        listTitleRadio.setTypeface(listFont);
        listTitleTV.setTypeface(listFont);

        // Text
        pageTitle.setText(LocaleText.chooseByLanguage("منتخب ها", "Favorites"));
        emptyText.setText(LocaleText.chooseByLanguage("شبکه ای انتخاب نشده!", "No channels selected!"));
        listTitleRadio.setText(LocaleText.chooseByLanguage("کانال های رادیویی", "Radio channels"));
        listTitleTV.setText(LocaleText.chooseByLanguage("شبکه های تلویزیونی", "TV channels"));

        rows = new ChannelRowActions(this);

        channelDb = ChannelDatabase.getInstance(FavActivity.this);
        // The TV list gets an adapter only when the query has rows; otherwise its title is hidden.
        cursor = channelDb.getFavoriteTvChannels();
        if (cursor.getCount() > 0) setupTvList();
        else listTitleTV.setVisibility(View.GONE);

        cursor = channelDb.getFavoriteRadioChannels();
        if (cursor.getCount() > 0) setupRadioList();
        else listTitleRadio.setVisibility(View.GONE);

        // Both titles are hidden only when both queries returned no rows, and only then is the
        // empty message shown.
        if (listTitleRadio.getVisibility() == View.GONE && listTitleTV.getVisibility() == View.GONE) {
            emptyText.setVisibility(View.VISIBLE);
            emptyText.setTypeface(boldFont);
        }

        // Runs after both adapters are set, because it measures their rows.
        setupTouchHandling();

        ImageView menuButton = (ImageView) findViewById(R.id.menuMain);
        menuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                slidingMenu.toggle();
            }
        });

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning false means no options menu is shown.
        return false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops ads and releases the row helper, the last cursor and the database.
        adManager.stopAds();
        rows.destroy();
        if (cursor != null)
            cursor.close();
        if (channelDb != null)
            channelDb.close();
        // Removes pending callbacks so the delayed ad display can't run after the activity is
        // gone.
        handler.removeCallbacks(adsRunnable);
        handler.removeCallbacks(idleRunnable);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The menu key toggles the side menu and consumes the event. All other keys go to the
        // default handling.
        if (keyCode != KeyEvent.KEYCODE_MENU) {
            return super.onKeyDown(keyCode, event);
        }
        slidingMenu.toggle();
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Home toggles the side menu, and the item is still passed to the default handling.
        if (id == android.R.id.home)
            slidingMenu.toggle();
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
        Logger.debug(logTag, "onPause");
        // A pause within 1500 ms of resuming cancels the ad display that has not run yet.
        handler.removeCallbacks(adsRunnable);
        adManager.pauseAds();
    }

    @Override
    public void onResume() {
        super.onResume();
        Logger.debug(logTag, "onResume");
        adManager.resumeAds();

        // Show the ads shortly after resuming
        adsRunnable = new Runnable() {
            @Override
            public void run() {
                // Checks adManager again because the runnable runs later on the handler.
                if (adManager != null)
                    adManager.showAllAds();
            }
        };
        // Ads appear 1500 ms after resuming, not right away.
        handler.postDelayed(adsRunnable, 1500);

        // Lets the row helper refresh its state on every return to the activity.
        rows.resume();

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Each Flurry session is opened in onStart and closed in onStop.
        FlurryAgent.onStartSession(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        FlurryAgent.onEndSession(this);
    }

    /**
     * Delegates playback of the tapped row to ChannelRowActions, like the other click methods.
     */
    public void playChannel(View view) {
        rows.playChannel(view);
    }


}
