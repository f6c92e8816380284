/*
 * Shows the detail screen for one TV or radio channel. onCreate reads the mode_id, channel_id and
 * FromNotify extras, loads that channel's database row into fields, and hands the fields to a
 * five-page ViewPager whose adapter builds the contact, frequency, about, broadcast and
 * program-guide fragments. Click handlers that take the clicked View cover the favourite star,
 * quality links, shortcut button and program rows. Program rows open a quick-action menu whose
 * handlers read the share text and program fields that clickProgram stored. Back presses may first
 * show an exit interstitial, and leaving reopens the channel list only when the screen was opened
 * from a notification.
 */
package com.bririlix.tv;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.text.ClipboardManager;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.appbrain.AppBrain;
import com.astuetz.PagerSlidingTabStrip;
import com.flurry.android.FlurryAgent;
import com.google.android.gms.ads.MobileAds;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.magnetadservices.sdk.MagnetSDK;
import com.bririlix.tv.util.LocaleText;
import com.bririlix.tv.util.Logger;
import com.bririlix.tv.util.SettingsStore;

import info.hoang8f.widget.FButton;

import java.io.IOException;
import java.io.InputStream;

import net.londatiga.android.ActionItem;
import net.londatiga.android.QuickAction;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

@SuppressLint("HandlerLeak")
public class ChannelFragmentActivity extends FragmentActivity {

    /**
     * Ids for the three quick-action items; the listener in setupQuickActions matches actionId
     * against these to pick remind, share or copy.
     */
    static final private int REMIND_ID = 1;
    static final private int SHARE_ID = 2;
    static final private int COPY_ID = 3;


    /**
     * Reads the first row of the radio cursor for id. The name, desc, freq and text columns are
     * language-specific: each base name gets ChannelDatabase.getLanguageSuffix() appended. The
     * other columns use fixed names. When the cursor is empty nothing is read, so the fields keep
     * their earlier values, and the defaults below still apply before the header views are filled.
     */
    public void loadRadioChannel(String id) {
        // The cursor is kept in a field so onDestroy can close whichever cursor it last holds.
        cursor = null;
        int fav = 0;
        String desc = null;

        int ix = 0;

        cursor = database.getRadioChannel(id);
        if (cursor.moveToFirst()) {
            ix = cursor.getColumnIndex("_id");
            channelDbId = cursor.getString(ix);
            ix = cursor.getColumnIndex("name" + ChannelDatabase.getLanguageSuffix());
            channelName = cursor.getString(ix);
            ix = cursor.getColumnIndex("desc" + ChannelDatabase.getLanguageSuffix());
            desc = cursor.getString(ix);
            ix = cursor.getColumnIndex("icon");
            iconName = cursor.getString(ix);
            ix = cursor.getColumnIndex("fav");
            fav = cursor.getInt(ix);
            ix = cursor.getColumnIndex("epg_mode");
            epgMode = cursor.getInt(ix);
            ix = cursor.getColumnIndex("epg_url");
            epgUrl = cursor.getString(ix);

            ix = cursor.getColumnIndex("freq" + ChannelDatabase.getLanguageSuffix());
            frequency = cursor.getString(ix);

            ix = cursor.getColumnIndex("text" + ChannelDatabase.getLanguageSuffix());
            aboutText = cursor.getString(ix);

            ix = cursor.getColumnIndex("phone");
            phone = cursor.getString(ix);
            ix = cursor.getColumnIndex("email");
            email = cursor.getString(ix);
            ix = cursor.getColumnIndex("site");
            site = cursor.getString(ix);
            ix = cursor.getColumnIndex("address");
            address = cursor.getString(ix);

        }

        // Null columns become empty strings so the header views and the pager fragments built from
        // these fields never receive null. An epgMode of 0 or below is raised to 1.
        if (site == null)
            site = "";
        if (email == null)
            email = "";
        if (address == null)
            address = "";
        if (phone == null)
            phone = "";

        if (aboutText == null)
            aboutText = "";

        if (frequency == null)
            frequency = "";

        if (epgMode < 1)
            epgMode = 1;
        if (epgUrl == null)
            epgUrl = "";

        if (channelName == null)
            channelName = "";

        if (desc == null)
            desc = "";

        // A missing icon name becomes "0", so the asset path below becomes icon/0.png.
        if (iconName == null)
            iconName = "0";

        ((TextView) findViewById(R.id.channelID)).setText(channelDbId);
        ((TextView) findViewById(R.id.channelTitle)).setText(channelName);
        ((TextView) findViewById(R.id.channelSubTitle)).setText(desc);

        ((TextView) findViewById(R.id.channelTitle)).setTypeface(regularFont);
        ((TextView) findViewById(R.id.channelSubTitle)).setTypeface(regularFont);

        // Only a fav value of exactly 1 shows the filled star1; any other value shows star2.
        // onClickFav switches between the same two images.
        if (fav == 1)
            ((ImageView) findViewById(R.id.fav)).setImageResource(R.drawable.star1);
        else
            ((ImageView) findViewById(R.id.fav)).setImageResource(R.drawable.star2);


        ImageView logo = (ImageView) findViewById(R.id.channelIcon);
        // Icons are PNG assets named after the icon column. For example, iconName "12" opens
        // icon/12.png.
        String channelIcon = "icon/" + iconName + ".png";
        InputStream ims = null;
        // If the asset is missing, open throws IOException and only the stack trace is printed, so
        // the logo keeps whatever image the layout gave it. A null drawable is skipped the same
        // way.
        try {
            ims = getAssets().open(channelIcon);
            Drawable d = Drawable.createFromStream(ims, null);
            ims.close();
            if (d != null)
                logo.setImageDrawable(d);
        } catch (IOException e) {
            e.printStackTrace();
        }

    }


    /**
     * Same as loadRadioChannel but reads the TV table by id. The same null defaults and the
     * epgMode floor of 1 apply.
     */
    public void loadTvChannel(String id) {
        cursor = null;
        int fav = 0;
        String desc = null;
        int ix = 0;
        // The steps mirror loadRadioChannel except for the table queried. The result lands in the
        // same shared fields, so whichever load ran last decides what the pager pages show.
        cursor = database.getTvChannel(id);
        if (cursor.moveToFirst()) {
            ix = cursor.getColumnIndex("_id");
            channelDbId = cursor.getString(ix);
            ix = cursor.getColumnIndex("name" + ChannelDatabase.getLanguageSuffix());
            channelName = cursor.getString(ix);
            ix = cursor.getColumnIndex("desc" + ChannelDatabase.getLanguageSuffix());
            desc = cursor.getString(ix);
            ix = cursor.getColumnIndex("icon");
            iconName = cursor.getString(ix);
            ix = cursor.getColumnIndex("fav");
            fav = cursor.getInt(ix);
            ix = cursor.getColumnIndex("epg_url");
            epgUrl = cursor.getString(ix);
            ix = cursor.getColumnIndex("epg_mode");
            epgMode = cursor.getInt(ix);
            ix = cursor.getColumnIndex("freq" + ChannelDatabase.getLanguageSuffix());
            frequency = cursor.getString(ix);

            ix = cursor.getColumnIndex("text" + ChannelDatabase.getLanguageSuffix());
            aboutText = cursor.getString(ix);

            ix = cursor.getColumnIndex("phone");
            phone = cursor.getString(ix);

            ix = cursor.getColumnIndex("email");
            email = cursor.getString(ix);

            ix = cursor.getColumnIndex("site");
            site = cursor.getString(ix);

            ix = cursor.getColumnIndex("address");
            address = cursor.getString(ix);

        }

        if (site == null)
            site = "";
        if (email == null)
            email = "";
        if (address == null)
            address = "";
        if (phone == null)
            phone = "";

        if (aboutText == null)
            aboutText = "";

        if (frequency == null)
            frequency = "";

        if (epgUrl == null)
            epgUrl = "";
        if (epgMode < 1)
            epgMode = 1;
        if (channelName == null)
            channelName = "";

        if (desc == null)
            desc = "";

        if (iconName == null)
            iconName = "0";

        ((TextView) findViewById(R.id.channelID)).setText(channelDbId);
        ((TextView) findViewById(R.id.channelTitle)).setText(channelName);
        ((TextView) findViewById(R.id.channelSubTitle)).setText(desc);

        ((TextView) findViewById(R.id.channelTitle)).setTypeface(regularFont);
        ((TextView) findViewById(R.id.channelSubTitle)).setTypeface(regularFont);

        if (fav == 1)
            ((ImageView) findViewById(R.id.fav)).setImageResource(R.drawable.star1);
        else
            ((ImageView) findViewById(R.id.fav)).setImageResource(R.drawable.star2);

        // The header icon comes from the same icon/<iconName>.png asset path as in the radio case,
        // with the same silent fallback when the asset is missing.
        ImageView logo = (ImageView) findViewById(R.id.channelIcon);
        String channelIcon = "icon/" + iconName + ".png";
        InputStream ims = null;
        try {
            ims = getAssets().open(channelIcon);
            Drawable d = Drawable.createFromStream(ims, null);
            ims.close();
            if (d != null)
                logo.setImageDrawable(d);
        } catch (IOException e) {
            e.printStackTrace();
        }

    }


    /**
     * Builds a titleless, cancelable dialog with a transparent background and shows it before
     * wiring its views, so the dialog is already visible when returned. v must be a view whose
     * parent also contains the channelID TextView, because the OK handler reads the id from there.
     */
    public Dialog createShortcutDialog(final View v) {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.shortcut_popup);
        Drawable d = new ColorDrawable(Color.TRANSPARENT);
        dialog.getWindow().setBackgroundDrawable(d);

        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);

        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialog.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        dialog.show();

        final TextView tv_title = (TextView) dialog.findViewById(R.id.tv_title);
        tv_title.setTypeface(regularFont);
        ((TextView) dialog.findViewById(R.id.tv_text)).setTypeface(regularFont);
        // The quoted channel name is built only when the name has more than two characters. For
        // example, "BBC" gives the suffix " \"BBC\"" and "TV" gives an empty one. Only the Farsi
        // text uses this suffix; the English text ignores it.
        String title = "";
        if (channelName.length() > 2)
            title = " \"" + channelName + "\"";

        ((TextView) dialog.findViewById(R.id.tv_text)).setText(
                LocaleText.chooseByLanguage("\u0622\u06cc\u06a9\u0648\u0646" + title
                                + " \u0628\u0647 \u0635\u0641\u062d\u0647 \u0627\u0648\u0644 \u0645\u0648\u0628\u0627\u06cc\u0644 \u0627\u0636\u0627\u0641\u0647 \u0634\u0648\u062f\u061f",
                        "Do you want to add icon to mobile home screen?")
        );


        FButton btn_ok = (FButton) dialog.findViewById(R.id.btn_ok);
        FButton btn_cancel = (FButton) dialog.findViewById(R.id.btn_cancel);
        btn_ok.setText(LocaleText.chooseByLanguage("\u0628\u0644\u0647", "Yes"));
        btn_cancel.setText(LocaleText.chooseByLanguage("\u062e\u06cc\u0631", "No"));

        tv_title.setText(LocaleText.chooseByLanguage("\u0627\u0641\u0632\u0648\u062f\u0646 \u0645\u06cc\u0627\u0646\u0628\u0631", "Add shortcut"));

        // Yes builds a launcher shortcut that reopens this activity for the chosen channel and
        // broadcasts it to the home screen with the channel name and a 128x128 icon.
        btn_ok.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.cancel();
                        // the channel id sits next to the view that opened the dialog
                        final View holder = (View) v.getParent();
                        String channelId = ((TextView) holder.findViewById(R.id.channelID)).getText().toString();


                        // The icon comes from the currently loaded channel's iconName, not from
                        // the row the id was read from.
                        String channelIcon = "icon/" + iconName + ".png";
                        Bitmap bmp = loadIconBitmap(channelIcon);

                        Intent shortcutIntent = new Intent(ChannelFragmentActivity.this
                                .getApplicationContext(), ChannelFragmentActivity.class);
                        // Prefixing with "" turns the id into a String extra. That matters because
                        // onCreate reads channel_id with getStringExtra and would get null from an
                        // extra of another type.
                        shortcutIntent.putExtra("channel_id", "" + channelId);
                        // mode goes in as an int because onCreate reads mode_id with getIntExtra,
                        // defaulting to 1 (TV).
                        shortcutIntent.putExtra("mode_id", mode);

                        Intent addIntent = new Intent();
                        addIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
                        addIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, channelName);
                        addIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON, bmp);
                        addIntent.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
                        sendBroadcast(addIntent);

                        String text = LocaleText.chooseByLanguage("\u0622\u06cc\u06a9\u0648\u0646 \u0634\u0628\u06a9\u0647 \u0628\u0647 \u0635\u0641\u062d\u0647 \u0627\u0648\u0644 \u0645\u0648\u0628\u0627\u06cc\u0644 \u0627\u0636\u0627\u0641\u0647 \u0634\u062f.", "Icon added to mobile home screen.");
                        // The confirmation appears right after the broadcast is sent; nothing
                        // waits for or checks a reply from the launcher.
                        uiHelper.showMessage(text, Toast.LENGTH_LONG);


                    }
                });

        btn_cancel.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.cancel();
                    }
                });

        return dialog;
    }


    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context lets the Calligraphy library apply its configured fonts to
        // views inflated in this activity.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }


    /**
     * The adapter is an inner class, so getItem reads the activity's channel fields at the moment
     * each page is first created. FragmentPagerAdapter keeps created fragments in the
     * FragmentManager, so fields changed after that do not reach pages that already exist.
     */
    class ChannelPagerAdapter extends android.support.v4.app.FragmentPagerAdapter {

        /**
         * The page count comes from the Farsi title array: five pages, matching the five branches
         * of getItem.
         */
        private int pageCount = pageTitlesFa.length;

        public ChannelPagerAdapter(FragmentManager fm) {
            super(fm);

        }

        @Override
        public int getCount() {
            return pageCount;
        }

        @Override
        public CharSequence getPageTitle(int position) {

            // The modulo keeps any position inside the arrays. For example, position 7 gives 7 % 5
            // = 2, the About title.
            return LocaleText.isFarsi() ?
                    pageTitlesFa[position % pageTitlesFa.length] :
                    pageTitles[position % pageTitles.length];

        }

        @Override
        public Fragment getItem(int position) {

            // Pages are chosen by position: 0 contact, 1 frequency, 2 about, 3 broadcast, and 4 or
            // higher the program guide. Each page gets its position as a string for its first
            // argument.
            if (position == 0)
                return ContactInfoFragment.newInstance(String.valueOf(position), site, email, address, phone);
            else if (position == 1)
                return ChannelFreqFragment.newInstance(String.valueOf(position), frequency);
            else if (position == 2) {


                return ChannelTextFragment.newInstance(String.valueOf(position), aboutText);

            } else if (position == 3)
                return ChannelFragment.newInstance(String.valueOf(position), initialChannelId, channelMode);
            else {
                // The program-guide page gets the floored epgMode and the empty-string defaults,
                // never null.
                return EpgFragment.newInstance(String.valueOf(position), epgUrl, epgMode, channelName, address, phone);
            }


        }
    }

    /**
     * Both title arrays must keep the same length and order as the branches in getItem, because
     * getPageTitle indexes them by page position.
     */
    static private final String[] pageTitlesFa = new String[]{
            "\u062a\u0645\u0627\u0633", "\u0641\u0631\u06a9\u0627\u0646\u0633",
            "\u062f\u0631\u0628\u0627\u0631\u0647", "\u067e\u062e\u0634",
            "\u062c\u062f\u0648\u0644 \u0628\u0631\u0646\u0627\u0645\u0647 \u0647\u0627"
    };

    static private final String[] pageTitles = new String[]{
            "Contact", "Frequency", "About", "Broadcast", "EPG"
    };


    /**
     * Ends this screen. The flag argument is not read here. When the launching intent had
     * FromNotify set to 1, the channel list is started with FLAG_ACTIVITY_CLEAR_TOP; otherwise
     * finishing simply returns to whatever activity was below.
     */
    protected void exitToChannelList(boolean isAdsExitClick) {
        this.finish();
        if (fromNotify == 1) {

            Intent i = new Intent(getApplicationContext(), ChannelListActivity.class);
            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(i);
        }

    }


    /**
     * Called for a program row whose children tv1, tv2 and tv3 hold duration, time and title. It
     * stores the share text and program fields read by the quick-action handlers, then opens the
     * menu.
     */
    public void clickProgram(View v) {


        String duration = ((TextView) v.findViewById(R.id.tv1)).getText().toString();
        final String time = ((TextView) v.findViewById(R.id.tv2)).getText().toString();
        final String title = ((TextView) v.findViewById(R.id.tv3)).getText().toString();

        // epgMode is at least 1 after loading, so modes 3, 4 and any higher value take the final
        // branch, which gives only title, channel and time.
        shareText = "";

        String text = "";
        // The wording depends on epgMode. Modes 1 and 5 append the duration with a trailing word,
        // mode 2 appends it after a separator, and every other mode leaves it out.
        if (epgMode == 1 || epgMode == 5)
            text = "\u067e\u062e\u0634 \u0628\u0631\u0646\u0627\u0645\u0647 \"" + title + "\" \u0627\u0632 " + channelName
                    + " \u062f\u0631 \u0633\u0627\u0639\u062a " + time + " \u0628\u0647 \u0645\u062f\u062a " + duration
                    + " \u062f\u0642\u06cc\u0642\u0647";
        else if (epgMode == 2)
            text = "\u067e\u062e\u0634 \u0628\u0631\u0646\u0627\u0645\u0647 \"" + title + "\" \u0627\u0632 " + channelName
                    + " \u062f\u0631 \u0633\u0627\u0639\u062a " + time + " \u062a\u0627 " + duration;
        else
            text = "\u067e\u062e\u0634 \u0628\u0631\u0646\u0627\u0645\u0647 \"" + title + "\" \u0627\u0632 " + channelName
                    + " \u062f\u0631 \u0633\u0627\u0639\u062a " + time;


        // These three fields carry the selected program to the quick-action handlers and to
        // remindProgram. Each later click on a program row overwrites them.
        shareText = text;
        programTitle = title;
        programTime = time;


        // actionMenu is created in setupQuickActions, which onCreate calls last, so program clicks
        // rely on onCreate having finished.
        actionMenu.show(v);
        actionMenu.setAnimStyle(4);
    }

    /**
     * Opens the reminder dialog for the program stored by the last clickProgram, together with the
     * loaded channel's id, icon name and name. mode tells TV (1) from radio.
     */
    void remindProgram() {

        MainHelper.showReminderDialog(this,
                1,
                mode,
                channelDbId,
                iconName,
                channelName,
                programTitle,
                programTime);

    }

    /**
     * Builds the program quick-action menu with remind, send and copy items, labelled through
     * LocaleText and styled with regularFont. regularFont must already be loaded, which onCreate
     * does before calling this.
     */
    void setupQuickActions() {

        ActionItem remindAction = new ActionItem(REMIND_ID, LocaleText.chooseByLanguage("\u0627\u0641\u0632\u0648\u062f\u0646 \u0628\u0647 \u06cc\u0627\u062f\u0622\u0648\u0631\u06cc", "Add Reminder"), getResources().getDrawable(R.drawable.i_reminder));

        ActionItem send = new ActionItem(SHARE_ID, LocaleText.chooseByLanguage("\u0627\u0631\u0633\u0627\u0644", "Send to"), getResources().getDrawable(R.drawable.i_share));
        ActionItem copy = new ActionItem(COPY_ID, LocaleText.chooseByLanguage("\u06a9\u067e\u06cc", "Copy"), getResources().getDrawable(R.drawable.i_copy));

        actionMenu = new QuickAction(this, 1);
        actionMenu.setTypeFace(regularFont);
        // add action items into the quick action
        actionMenu.addActionItem(remindAction);


        actionMenu.addActionItem(send);


        actionMenu.addActionItem(copy);


        // setup the action item click listener
        actionMenu.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {

            @Override
            public void onItemClick(QuickAction source, int pos, int actionId) {
                // Each branch acts on the shareText and program fields left by the most recent
                // clickProgram.
                if (actionId == REMIND_ID) {
                    remindProgram();
                } else if (actionId == SHARE_ID) {
                    // Sends shareText as plain text through the system chooser, so the user picks
                    // the receiving app.
                    Intent i = new Intent();
                    i.setAction(Intent.ACTION_SEND);
                    i.putExtra(Intent.EXTRA_TEXT, shareText);
                    i.setType("text/plain");

                    Intent chooser = Intent.createChooser(i, null);
                    ChannelFragmentActivity.this.startActivity(chooser);

                } else if (actionId == COPY_ID) {
                    // Uses the text-only android.text.ClipboardManager, whose setText puts
                    // shareText on the clipboard before the confirmation message is shown.
                    ClipboardManager clipboard = (ClipboardManager)
                            getSystemService(Context.CLIPBOARD_SERVICE);

                    clipboard.setText(shareText);
                    uiHelper.showMessage(LocaleText.chooseByLanguage("\u06a9\u067e\u06cc \u0634\u062f", "Done!"), Toast.LENGTH_SHORT);
                }

            }
        });
        // The dismiss listener is empty, so closing the menu keeps the stored program fields until
        // the next clickProgram.
        actionMenu.setOnDismissListener(new QuickAction.OnDismissListener() {
            @Override
            public void onDismiss() {

            }
        });


    }

    private QuickAction actionMenu;
    /**
     * Holds the delayed ad task posted in onResume, so onPause and onDestroy can remove exactly
     * that Runnable from the handler.
     */
    private Runnable pendingTask;
    private String programTime, programTitle, shareText;
    private InterstitialAdHelper interstitialAds;
    private TextView channelTitle;
    private TextView channelSubTitle;
    private String aboutText = "";
    private String frequency = "";
    private String email = "";
    private String phone = "";
    private String site = "";
    private String address = "";
    private String epgUrl = "";
    /**
     * TV or radio rows fill the fields from here down to channelName through loadTvChannel or
     * loadRadioChannel, and the pager adapter reads them.
     */
    private int epgMode = 1;
    private String channelName = "";
    private String channelDbId = null;
    private String iconName = null;
    /**
     * initialChannelId and channelMode hold the intent values used to build the broadcast page.
     * They are set once in onCreate after the load.
     */
    private String initialChannelId = "";
    private PagerSlidingTabStrip tabs;
    private ChannelPagerAdapter adapter;
    private Activity mainActivity = this;
    /**
     * Set to the wall-clock time in onCreate; onBackPressed measures how long the screen has been
     * open from this value.
     */
    private long startTime = 0;
    /**
     * Bound to the main looper, so the delayed ad task runs on the UI thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    private String logTag = "AAA";
    private Cursor cursor;
    private ChannelDatabase database;
    private MainHelper uiHelper;
    private Dialog dialog;
    private Typeface regularFont;
    private Typeface dinarFont;
    private Typeface boldFont;
    private SharedPreferences pref;
    /**
     * Defaults used when the intent has no extras: channel "0", TV mode 1, and not opened from a
     * notification.
     */
    private String channelId = "0";
    private int channelMode;
    private int mode = 1, fromNotify = 0;
    private ViewPager viewPager;
    private SlidingMenu slidingMenu;

    /**
     * Overwritten from the PlayerType preference on every quality click.
     */
    private int playerType = 1;

    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The ad manager is created before MobileAds.initialize because the AdMob app id is read
        // from it.
        super.onCreate(savedInstanceState);

        FirebaseAnalytics.getInstance(this);

        AppBrain.init(this);

        adHelper = new AdManager(this, this.getApplicationContext());


        MagnetSDK.initialize(getApplicationContext());
        MobileAds.initialize(this, adHelper.getAdMobAppId());

        setContentView(R.layout.channel_view_pager);

        MainHelper.setStatusBarColor(this, R.color.statusbar_color_red);


        // setLayoutDirection exists only from API 17, hence the version check. It forces
        // left-to-right layout on the first child of the content view.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            final ViewGroup rootView = (ViewGroup) ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0);
            rootView.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        }

        pref = getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
        pref.edit();

        // The fonts are loaded before any channel load, menu setup or tab styling, because all of
        // those apply them.
        regularFont = MainHelper.loadTypeface(getApplicationContext(), "");
        dinarFont = MainHelper.loadTypeface(getApplicationContext(), "dinar.ttf");
        boldFont = MainHelper.loadTypefaceWithFallback(getApplicationContext(), "", Typeface.DEFAULT_BOLD);

        startTime = System.currentTimeMillis();
        uiHelper = new MainHelper(this, getApplicationContext());
        SettingsStore.getInstance(getApplicationContext());
        database = ChannelDatabase.getInstance(this);
        // The sliding menu is kept in a field because the menu icon, the options home item, the
        // menu key and the back press all toggle it.
        SideMenuController menuController = new SideMenuController(this, getApplicationContext());
        menuController.fullTouchMode = false;
        this.slidingMenu = menuController.createSlidingMenu();


        // Setting the adapter here does not create pages yet. Fragments are only created on the
        // pager's layout pass, after the channel fields are loaded below.
        adapter = new ChannelPagerAdapter(getSupportFragmentManager());
        viewPager = (ViewPager) findViewById(R.id.pager);
        viewPager.setAdapter(adapter);
        tabs = (PagerSlidingTabStrip) findViewById(R.id.tabs);


        tabs.setViewPager(viewPager);
        tabs.setIndicatorHeight(10);
        tabs.setIndicatorColor(Color.parseColor("#FFFFFF"));
        tabs.setDividerColor(Color.parseColor("#15737373"));
        tabs.setTypeface(dinarFont, Typeface.NORMAL);

        tabs.setBackgroundColor(Color.parseColor("#fe2222"));
        tabs.setTextColor(Color.parseColor("#dddada"));
        tabs.setTextSize(16);

        // Both the exit ad and the in-app ad go through this helper.
        interstitialAds = new InterstitialAdHelper(this, adHelper, 2);
        interstitialAds.setAnalyticsEvents("In App Ads Show", "in_app_ads_show", "In App Ads Show Preload", "in_app_ads_show_preload");

        // Ad id 1 is the exit ad that onBackPressed shows. Whether it closes or fails, the screen
        // then exits. Any other id preloads the next ad instead.
        interstitialAds.setListener(new InterstitialAdHelper.Listener() {
            @Override
            public void onClose(int adId) {
                if (adId == 1) {
                    Logger.debug(logTag, "interstitial_ads_exit onClose : " + interstitialAds.getProviderName());
                    exitToChannelList(true);
                } else {
                    Logger.debug(logTag, "interstitial_ads onClose : " + interstitialAds.getProviderName());
                    interstitialAds.preload();
                }
            }

            @Override
            public void onFail(int adStartType) {

                if (adStartType == 1) {
                    Logger.debug(logTag, "interstitial_ads_exit onFail : " + interstitialAds.getProviderName());
                    exitToChannelList(false);
                } else {
                    Logger.debug(logTag, "interstitial_ads onFail : " + interstitialAds.getProviderName());
                    interstitialAds.preload();
                }

            }

            @Override
            public void onOpen(int adStartType) {
                Logger.debug(logTag, "interstitial_ads onOpen : " + interstitialAds.getProviderName());
            }

            @Override
            public void onReady(int adStartType) {

                Logger.debug(logTag, "interstitial_ads onReady : " + interstitialAds.getProviderName());
            }


        });

        pref.getInt("firstRun4", 0);


        channelTitle = (TextView) this.findViewById(R.id.channelTitle);
        channelSubTitle = (TextView) this.findViewById(R.id.channelSubTitle);


        channelTitle.setTypeface(boldFont);
        channelSubTitle.setTypeface(regularFont);


        Intent intent = getIntent();

        if (intent.hasExtra("mode_id"))
            mode = intent.getIntExtra("mode_id", 1);

        if (intent.hasExtra("channel_id"))
            channelId = intent.getStringExtra("channel_id");

        if (intent.hasExtra("FromNotify"))
            fromNotify = intent.getIntExtra("FromNotify", 0);

        // Mode 1 reads a TV channel and any other mode a radio channel, both by id. This must
        // run before the pager's first layout creates pages from the loaded fields.
        if (mode == 1)
            this.loadTvChannel(channelId);
        else
            this.loadRadioChannel(channelId);

        channelMode = mode;
        initialChannelId = channelId;

        // The program-guide page (last index, 4) opens first only when epgUrl is longer than three
        // characters and the screen did not come from a notification. Otherwise the broadcast page
        // (index 3) opens. For example, an empty epgUrl opens page 3. epgUrl is never null after
        // loading.
        if (epgUrl != null && epgUrl.length() > 3 && fromNotify != 1)
            viewPager.setCurrentItem(adapter.getCount() - 1);
        else
            viewPager.setCurrentItem(adapter.getCount() - 2);


        ImageView menuMain = (ImageView) this.findViewById(R.id.menuMain);
        // The menu icon toggles the sliding menu, the same as the home item and the hardware menu
        // key.
        menuMain.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                slidingMenu.toggle();

            }
        });


        this.setupQuickActions();

        // The event is logged as timed, inside the session that onStart opens.
        FlurryAgent.logEvent("Channel_Fragment_Activity", true);
    }


    /**
     * Releases ads, the last cursor and the database. It also removes the pending ad task so the
     * task cannot run after the activity is gone, and it destroys the interstitial helper.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        adHelper.stopAds();

        if (cursor != null)
            cursor.close();
        if (database != null)
            database.close();
        handler.removeCallbacks(pendingTask);

        interstitialAds.destroy();


    }

    private AdManager adHelper;

    /**
     * An open sliding menu is closed first and the screen stays. Otherwise an exit interstitial is
     * shown only when ads are enabled, startTime passes the fixed threshold, at least
     * getAdsOnBackPressPeriod seconds have passed since onCreate, and an ad is ready. For example,
     * with a 60-second period, leaving after 45 seconds exits at once.
     */
    @Override
    public void onBackPressed() {


        if (slidingMenu.isMenuShowing())

            slidingMenu.toggle();

        else {
            if (interstitialAds.isEnabled() &&
                    (startTime > 1.3789937E12F && (System.currentTimeMillis() - (double) startTime) / 1000 >= adHelper.getAdsOnBackPressPeriod())
                    ) {

                if (interstitialAds.isReady()) {
                    // Returning keeps the screen open while the ad shows. The listener's onClose
                    // or onFail for id 1 then calls exitToChannelList.
                    interstitialAds.show(1, "Exit Ads Show From Channel Data", "exit_ads_show_from_channel_data");
                    return;
                }
            }

            this.exitToChannelList(false);
        }


    }


    /**
     * Toggles the favourite flag for the channel whose id sits in the clicked view's parent row.
     * mode decides whether the TV or the radio table is updated. The change goes to the database
     * and through uiHelper, and the star image is updated to match.
     */
    public void onClickFav(View v) {

        boolean found = false;

        ImageView btnFav = (ImageView) v.findViewById(R.id.fav);
        final View holder = (View) v.getParent();
        String channelId = ((TextView) holder.findViewById(R.id.channelID)).getText().toString();


        if (mode == 1) {

            cursor = database.getTvChannelFav(channelId);
            if (cursor.moveToFirst()) {
                found = true;

                int ix = cursor.getColumnIndex("fav");
                String fav = cursor.getString(ix);
                // Only the exact string "1" counts as a favourite. Null or any other value is
                // treated as not a favourite, so the click sets it to 1.
                if (fav != null && fav.equals("1")) {
                    database.setTvFavorite(channelId, 0);
                    uiHelper.updateFavTv(channelId, 0);
                    btnFav.setImageResource(R.drawable.star2);
                    uiHelper.showMessage(LocaleText.chooseByLanguage("\u0627\u0632 \u0644\u06cc\u0633\u062a \u0639\u0644\u0627\u0642\u0647 \u0645\u0646\u062f\u06cc\u0647\u0627 \u062d\u0630\u0641 \u0634\u062f", "Removed from favorites"), Toast.LENGTH_SHORT);
                } else {
                    database.setTvFavorite(channelId, 1);
                    uiHelper.updateFavTv(channelId, 1);
                    btnFav.setImageResource(R.drawable.star1);
                    uiHelper.showMessage(LocaleText.chooseByLanguage("\u0628\u0647 \u0644\u06cc\u0633\u062a \u0639\u0644\u0627\u0642\u0647 \u0645\u0646\u062f\u06cc\u0647\u0627 \u0627\u0641\u0632\u0648\u062f\u0647 \u0634\u062f", "Added to favorites"), Toast.LENGTH_SHORT);
                }
            }
        } else {
            cursor = database.getRadioChannelFav(channelId);
            if (cursor.moveToFirst()) {
                found = true;
                int ix = cursor.getColumnIndex("fav");
                String fav = cursor.getString(ix);
                if (fav != null && fav.equals("1")) {
                    database.setRadioFavorite(channelId, 0);
                    uiHelper.updateFavRadio(channelId, 0);
                    btnFav.setImageResource(R.drawable.star2);
                    uiHelper.showMessage(LocaleText.chooseByLanguage("\u0627\u0632 \u0644\u06cc\u0633\u062a \u0639\u0644\u0627\u0642\u0647 \u0645\u0646\u062f\u06cc\u0647\u0627 \u062d\u0630\u0641 \u0634\u062f", "Removed from favorites"), Toast.LENGTH_SHORT);
                } else {
                    database.setRadioFavorite(channelId, 1);
                    uiHelper.updateFavRadio(channelId, 1);
                    btnFav.setImageResource(R.drawable.star1);
                    uiHelper.showMessage(LocaleText.chooseByLanguage("\u0628\u0647 \u0644\u06cc\u0633\u062a \u0639\u0644\u0627\u0642\u0647 \u0645\u0646\u062f\u06cc\u0647\u0627 \u0627\u0641\u0632\u0648\u062f\u0647 \u0634\u062f", "Added to favorites"), Toast.LENGTH_SHORT);
                }
            }
        }
        // When the id matches no row, nothing is changed and the error message is shown instead.
        if (!found)
            uiHelper.showMessage(LocaleText.chooseByLanguage("\u0628\u0631\u0648\u0632 \u0627\u0634\u06a9\u0627\u0644 \u062f\u0631 \u0630\u062e\u06cc\u0631\u0647 \u0633\u0627\u0632\u06cc...", "Error saving ..."), Toast.LENGTH_SHORT);

    }


    /**
     * The clicked row supplies the stream url (link_quality text), the link id (_id) and a tag on
     * link_quality that must be set, because getTag().toString() is called on it. The channel id
     * comes from the activity header rather than the row.
     */
    public void onClickPlayQuality(View v) {

        String url = ((TextView) v.findViewById(R.id.link_quality)).getText().toString();
        String linkId = ((TextView) v.findViewById(R.id._id)).getText().toString();
        String dbId = ((TextView) this.findViewById(R.id.channelID)).getText().toString();
        String internal = ((TextView) v.findViewById(R.id.link_quality)).getTag().toString();

        playerType = pref.getInt("PlayerType", 1);
        // A link tagged "0" cannot use player type 2. The preference is overridden to 1 for this
        // play only, and the saved preference is left unchanged.
        if (internal.equals("0") && playerType == 2) {
            playerType = 1;
            uiHelper.showMessage(LocaleText.chooseByLanguage("\u067e\u062e\u0634 \u0628\u0627 \u067e\u0644\u06cc\u0631 \u062f\u0627\u062e\u0644\u06cc \u0627\u0645\u06a9\u0627\u0646 \u067e\u0630\u06cc\u0631 \u0627\u0633\u062a."
                    , "Playback is possible with the internal player."), Toast.LENGTH_SHORT);
        }

        uiHelper.playWithFirstRunCheck(url, dbId, playerType, mode, linkId);

    }


    public void onClickShortcut(View v) {


        // The returned dialog is not kept, so onStop's dialog check does not cover it.
        this.createShortcutDialog(v);


    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                // Home toggles the sliding menu but still falls through to the superclass, whose
                // result is returned.
                slidingMenu.toggle();
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            // Consuming the menu key stops the default options menu from opening; other keys go to
            // the superclass.
            case KeyEvent.KEYCODE_MENU:
                slidingMenu.toggle();
                return true;
            default:
                return super.onKeyDown(keyCode, event);
        }
    }


    @Override
    public void onPause() {
        super.onPause();

        Logger.debug(logTag, "onPause");

        // Removing the pending task stops onResume's delayed ad display from firing while the
        // activity is paused.
        handler.removeCallbacks(pendingTask);
        adHelper.pauseAds();

        interstitialAds.pause();
    }

    @Override
    protected void onRestart() {
        super.onRestart();

        interstitialAds.restart();
    }

    @Override
    public void onResume() {
        super.onResume();

        Logger.debug(logTag, "onResume");

        adHelper.resumeAds();
        // Each resume posts a new task 1500 ms later. onPause always removes the previous task
        // first, so at most one is pending at a time.
        pendingTask = new Runnable() {

            @Override
            public void run() {
                if (adHelper != null)
                    adHelper.showAllAds();
            }
        };
        handler.postDelayed(pendingTask, 1500);

        interstitialAds.resume();

    }

    /**
     * Decodes a PNG asset and scales it to exactly 128x128 without keeping its aspect ratio. For
     * example, 256x192 gives scales 0.5 and about 0.667. Returns null when the asset is missing or
     * cannot be decoded, and the shortcut then carries a null icon.
     */
    public Bitmap loadIconBitmap(String IconPath) {

        InputStream ims = null;
        Bitmap bitmap = null;
        try {
            ims = getApplicationContext().getAssets().open(IconPath);
            bitmap = BitmapFactory.decodeStream(ims);
            ims.close();

            if (bitmap != null) {
                float newWidth = 128;
                float scaleWidth = newWidth / bitmap.getWidth();
                float scaleHeight = newWidth / bitmap.getHeight();
                // create a matrix for the manipulation
                Matrix matrix = new Matrix();
                // resize the bit map
                matrix.postScale(scaleWidth, scaleHeight);
                // recreate the new Bitmap
                bitmap = Bitmap.createBitmap(bitmap, 0, 0,
                        bitmap.getWidth(), bitmap.getHeight(), matrix, true);

            }

        } catch (IOException e) {
            e.printStackTrace();
        }
        return bitmap;
    }


    @Override
    protected void onStart() {
        super.onStart();
        // Opens the analytics session that onStop ends, keeping the two calls paired across the
        // visible lifetime.
        FlurryAgent.onStartSession(this);

    }


    @Override
    protected void onStop() {
        super.onStop();

        // Only the dialog field is dismissed here. Shortcut dialogs are not stored in it.
        if (dialog != null && dialog.isShowing())
            dialog.dismiss();
        FlurryAgent.onEndSession(this);

    }

}
