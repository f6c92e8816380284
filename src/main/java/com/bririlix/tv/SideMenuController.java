/*
 * Builds a sliding side menu for the host activity and wires each menu row to its action.
 * createSlidingMenu is the entry point: it creates the SlidingMenu, picks its side and shadow from
 * the UI language, and inflates the menu layout into the activity. It then calls applyLabels to
 * set localized text and one typeface on the rows, and bindAllItems to attach the click listeners.
 * Most navigation rows compare the host activity's simple class name with their target: on a match
 * they only toggle the menu, otherwise they start the target activity. The buy, update and sources
 * rows are visible only when the language is Farsi.
 */
package com.bririlix.tv;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.bririlix.tv.util.LocaleText;
import com.bririlix.tv.util.Logger;
import com.bririlix.tv.util.SettingsStore;
import com.bririlix.tv.view.AutoResizeTextView;

public class SideMenuController {
	Context context;
	Activity activity;
	/**
	 * Assigned in createSlidingMenu before any listener is bound, so every toggle() inside the
	 * click handlers sees a non-null menu.
	 */
	SlidingMenu slidingMenu;
	/**
	 * Loaded in applyLabels and applied to every label found there.
	 */
	Typeface typeface;
    /**
     * One helper per controller, used for popups, sharing and the newest-version lookup.
     */
    MainHelper menuActions;
    /**
     * Read only when createSlidingMenu runs, so changing it afterwards does not affect a menu that
     * already exists.
     */
    boolean fullTouchMode=true;

    /**
     * Calls SettingsStore.getInstance with the context and discards the returned instance.
     */
    public SideMenuController(Activity activity,Context context) {
        this.activity=activity;
        this.context=context;
        menuActions = new MainHelper(activity,context);
        SettingsStore.getInstance(context);
    }
    private void bindAddStreamItem(){
        LinearLayout addStream = (LinearLayout) activity.findViewById(R.id.rel_AddStream);
        addStream.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The match is by simple name, so any host class whose simple name is
                // MyStreamActivity counts as already being on this screen.
                if (activity.getClass().getSimpleName().equals(MyStreamActivity.class.getSimpleName())) {
                    slidingMenu.toggle();
                } else {
                    // The host is finished before the new screen starts, so Back will not return
                    // to it; CLEAR_TOP also closes any activities above an existing
                    // MyStreamActivity in the task.
                    activity.finish();
                    Intent i = new Intent(activity, MyStreamActivity.class);
                    i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					// The start, reminder, add-stream and favorites rows all send this same Page
					// extra value.
					i.putExtra("Page", 101);
					activity.startActivity(i);
                }
            }
        });

    }
    private void bindContactUsItem(){
        LinearLayout contactUsItem = (LinearLayout) activity.findViewById(R.id.rel_ContactUs);
        contactUsItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	MainHelper.sendFeedbackEmail();
            }
        });

    }
    private void bindReferredItem(){
        LinearLayout referredItem = (LinearLayout) activity.findViewById(R.id.rel_Referred);
        referredItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	menuActions.shareApp();
            }
        });

    }

    /**
     * Unlike the add-stream, start and reminder rows, this does not finish the host, so the host
     * stays beneath SettingActivity.
     */
    private void bindSettingsItem(){
        LinearLayout settingsItem = (LinearLayout) activity.findViewById(R.id.rel_Settings);
        settingsItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (activity.getClass().getSimpleName().equals(SettingActivity.class.getSimpleName())) {
                    slidingMenu.toggle();
                } else {
                    Intent i = new Intent(activity, SettingActivity.class);
                    i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    activity.startActivity(i);
                }

            }
        });

    }

    /**
     * Toggles the about submenu: it collapses only when the submenu is VISIBLE, and GONE or
     * INVISIBLE both lead to an expand.
     */
    private void bindAboutItem(){
        LinearLayout aboutItem = (LinearLayout) activity.findViewById(R.id.rel_about);
        aboutItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The lookup goes through the clicked row, so menu_about must sit inside
                // rel_about; createSlidingMenu sets it GONE, so the first tap expands it.
                LinearLayout content = (LinearLayout) v.findViewById(R.id.menu_about);
                if(content.getVisibility()==View.VISIBLE)MainHelper.collapseView(content);
                else MainHelper.expandView(content);
            }
        });

    }
    private void bindAboutSubItems(){
        LinearLayout aboutSubItem1 = (LinearLayout) activity.findViewById(R.id.menu_about1);
        aboutSubItem1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
				menuActions.showAboutDialog();
            }
        });

        // The sources row is shown only for Farsi, but its click listener below is attached in
        // both cases.
        if (LocaleText.isFarsi()) {
		    activity.findViewById(R.id.menu_about2).setVisibility(View.VISIBLE);
        }else {
			activity.findViewById(R.id.menu_about2).setVisibility(View.GONE);
        }
        LinearLayout aboutSubItem2 = (LinearLayout) activity.findViewById(R.id.menu_about2);
        aboutSubItem2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FlurryAgent.logEvent("About:Source", true);
				// The popup title and body are fixed Farsi strings and are not passed through
				// chooseByLanguage.
				String title = "منابع";
				String htmSource = "<html><body>" +
                        "<p>اطلاعات کانال ها، استریم ها، تصاویر شبکه ها و " + "فرکانس های ماهواره ای، تلویزیونی و رادیویی از منابع زیر اخذ شده اند." +
                        "<br><br>" + "● وبسایت صدا و سیمای ایران" + "<br>" + "http://irib.ir"
                        + "<br><br>" + "● شبکه همراه: معاونت رسانه ها" + "<br>" + "http://www.mobiletv.ir"
                        + "<br><br>" + "● پخش زنده شبکه های رادیویی و تلویزیونی" + "<br>" + "http://live.irib.ir"
                        + "<br><br>" + "● رادیو اینترنتی استان ها" + "<br>" + "http://podcast.irib.ir"
                        + "<br><br>" + "● رادیو اینترنتی صدا" + "<br>" + "http://www.iranseda.ir"
                        + "<br><br>" + "● معاونت امور استان ها" + "<br>" + "http://dpp.irib.ir"
                        + "<br><br>" + "● تلویزیون اینترنتی استان ها" + "<br>" + "http://webtv.irib.ir"
                        + "<br><br>" + "● وبلاگ استانیها" + "<br>" + "http://ostaniha.com"
                        + "<br>" + "وسایر منابع مختلف اینترنتی و رسانه ی"
                        + "</p></body></html>";
                menuActions.showPopup(title, htmSource, R.drawable.source, true);
            }
        });

        LinearLayout aboutSubItem3 = (LinearLayout) activity.findViewById(R.id.menu_about3);
        aboutSubItem3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FlurryAgent.logEvent("About:Change", true);
                // The change list is also Farsi-only text, whatever the current language.
                String title = "لیست تغییرات";
                String htmSource = "<html>" + "<body>" + "<p>"
                		+ "<font color=\"#FF6600\"><b>●●● نسخه 2.8</b></font><br>"
                        + "● اصلاح لینک پخش برخی شبکه های تلویزیونی و رادیویی<br>"
                        + "● اصلاح پخش زنده حرم امام رضا (ع)<br>"
                        + "● اصلاح EPG برای شبکه ها"
                        + "<b><font color=\"#FF6600\"><br></font></b>"
                        + "● رفع باگ مهم در پخش داخلی در اندروید 7<br>"
                        + "● پشتیبانی از اندروید 8<br>"
                        + "● بهبود رابط کاربری</p>"
                        
                        + "       </body>" + "</html>";
                menuActions.showPopup(title, htmSource, R.drawable.change_list, true);
            }
        });
        LinearLayout aboutSubItem4 = (LinearLayout) activity.findViewById(R.id.menu_about4);
        aboutSubItem4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FlurryAgent.logEvent("About:Eula", true);
                // Opens the terms page from MainHelper.getTermsUrl with key "policy" in any app
                // that handles ACTION_VIEW.
                Intent browserIntent = new Intent(Intent.ACTION_VIEW);
                String agreementUrl = MainHelper.getTermsUrl(activity, "policy").toString();
                browserIntent.setData(Uri.parse(agreementUrl));
                // startActivity throws when no app can handle the intent; the catch only logs it,
                // so the tap does nothing instead of crashing.
                try {
                    activity.startActivity(browserIntent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
    /**
     * The buy row and its separator are shown only for Farsi; the listener is attached in both
     * cases.
     */
    private void bindBuyItem(){
    	if(LocaleText.isFarsi()){
	        findViewById(R.id.rel_buy).setVisibility(View.VISIBLE);
	        findViewById(R.id.rel_buy_separator).setVisibility(View.VISIBLE);
    	}
    	else {
			findViewById(R.id.rel_buy).setVisibility(View.GONE);
			findViewById(R.id.rel_buy_separator).setVisibility(View.GONE);
    	}
        findViewById(R.id.rel_buy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	if(activity.getClass().getSimpleName().equals(BuyActivityHamrahPay.class.getSimpleName())){
            		slidingMenu.toggle();	
            	}
            	else{
            		// The intent is built with the context but launched from the activity, so no
            		// NEW_TASK flag is needed.
            		Intent intent = new Intent(context, BuyActivityHamrahPay.class);
            		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            		activity.startActivity(intent);
            	}
            	
            }
        });
    }
    /**
     * Unlike the other navigation rows, the menu is toggled in both branches.
     */
    private void bindFavoritesItem(){
        LinearLayout favsItem = (LinearLayout) activity.findViewById(R.id.rel_Fav);
        favsItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (activity.getClass().getSimpleName().equals(FavActivity.class.getSimpleName())) {
                    slidingMenu.toggle();
                } else {
                    // The menu is closed first. The host is not finished and no CLEAR_TOP flag is
                    // set, so each tap from another screen pushes a new FavActivity above the
                    // host.
                    slidingMenu.toggle();
					Intent i = new Intent(activity, FavActivity.class);
					i.putExtra("Page", 101);
					activity.startActivity(i);
                }

            }
        });

    }
    private void bindLanguageItem(){
   	 	LinearLayout languageItem = (LinearLayout) activity.findViewById(R.id.action_lang);
        LinearLayout menuContainer = (LinearLayout) activity.findViewById(R.id.menu_main);
        TextView language= (TextView) activity.findViewById(R.id.lang_tv);
        ImageView langImage= (ImageView) activity.findViewById(R.id.lang_image);
        // Reads an int flag from the UserInfo preferences. A missing key defaults to 0, so the row
        // is hidden only when the stored value is exactly 1.
        boolean hideChangeLang = context.getSharedPreferences("UserInfo", Context.MODE_PRIVATE).getInt("DONT_SHOW_LANGUAGE_BTN", 0) == 1;
        if (hideChangeLang){
        	languageItem.setVisibility(View.GONE);
        }else {
        	languageItem.setVisibility(View.VISIBLE);
        }
        // The label and flag show the current language. setLayoutDirection exists only from API 17
        // (JELLY_BEAN_MR1), so older devices keep the layout's default direction.
        if (LocaleText.isFarsi()) {
            language.setText("زبان");
            langImage.setImageResource(R.drawable.flag_fa);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)menuContainer.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        } else {
            language.setText("Change");
            langImage.setImageResource(R.drawable.flag_en);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)menuContainer.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        }
        languageItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String lang_key = LocaleText.getPersistedLanguage(activity);
                // Only an exact "en" switches to "fa". Any other stored value, including "fa",
                // switches to "en": for example "fa" gives "en", and "en" gives "fa".
                boolean isEnglish = lang_key.equals("en");
                String replacement= isEnglish?"fa":"en";
                LocaleText.setLanguage(activity, replacement);
                // The font is reset for the new language before recreate() rebuilds the activity,
                // which runs createSlidingMenu again with the new labels and menu side.
                App.setupFont();
                activity.recreate();

            }
        });

    }
    private void bindMyAppItem(){
        LinearLayout myAppItem = (LinearLayout) activity.findViewById(R.id.rel_myapp);
        myAppItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	MainHelper.openPlayStore(activity);
            }
        });

    }
    private void bindReminderItem(){
   	 	LinearLayout reminderItem= (LinearLayout) activity.findViewById(R.id.rel_Reminder);
    	reminderItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (activity.getClass().getSimpleName().equals(ReminderActivity.class.getSimpleName())) {
                    slidingMenu.toggle();
                } else {
                    // Follows the same pattern as the start and add-stream rows: finish the host,
                    // clear the task above any existing target, and pass the Page extra.
                    activity.finish();
                    Intent i = new Intent(activity, ReminderActivity.class);
                    i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					i.putExtra("Page", 101);
					activity.startActivity(i);
                }
            }
        });

    }
    /**
     * This calls shareApk, while the referred row calls shareApp.
     */
    private void bindShareAppItem(){
        LinearLayout shareAppItem = (LinearLayout) activity.findViewById(R.id.rel_share_app);
        shareAppItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
				menuActions.shareApk();
            }
        });

    }

    private void bindStartItem(){
        LinearLayout startItem = (LinearLayout) activity.findViewById(R.id.rel_Start);
        startItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (activity.getClass().getSimpleName().equals(ChannelListActivity.class.getSimpleName())) {
                    slidingMenu.toggle();
                } else {
                    activity.finish();
                    Intent i = new Intent(activity, ChannelListActivity.class);
                    i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					i.putExtra("Page", 101);
					activity.startActivity(i);

                }
            }
        });

    }
    private void bindUpdateItem(){
        // Only the row and separator visibility depend on the language; the version badge below is
        // worked out either way.
        if(LocaleText.isFarsi()){
        	activity.findViewById(R.id.rel_Update).setVisibility(View.VISIBLE);
        	activity.findViewById(R.id.rel_update_separator).setVisibility(View.VISIBLE);
        }
        else {
			activity.findViewById(R.id.rel_Update).setVisibility(View.GONE);
			activity.findViewById(R.id.rel_update_separator).setVisibility(View.GONE);
        }
    	double thisAppVersion = MainHelper.getAppVersion();
    	double newAppVersion = menuActions.getNewVersion();
		Logger.debug("AAA", "newAppVersion=" + newAppVersion + "   thisAppVersion=" + thisAppVersion);
		TextView newVersion = (TextView) activity.findViewById(R.id.tv_NewVer);
        // Versions are compared as doubles. For example, current 2.8 and newest 2.9 shows a badge
        // reading "2.9"; equal or lower hides it.
        if (thisAppVersion < newAppVersion) {
            // This replaces the "version" label that applyLabels set earlier, because bindAllItems
            // runs after applyLabels.
            newVersion.setText("" + newAppVersion);
            newVersion.setVisibility(View.VISIBLE);
        } else {
            newVersion.setVisibility(View.GONE);
        }
        LinearLayout updateItem = (LinearLayout) activity.findViewById(R.id.rel_Update);
        updateItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	// Each tap creates a new AppUpdater and starts a check.
            	new AppUpdater(activity,context).checkForUpdate();
            }
        });
    }
    /**
     * Every binder looks up views through the activity, so this must run only after the menu
     * layout has been set, as createSlidingMenu does. updateReminderIcon follows the reminder
     * binding so the alarm badge reflects the current database count.
     */
    private void bindAllItems(){
        bindLanguageItem();
        bindAboutItem();
        bindFavoritesItem();
        bindUpdateItem();
        bindReminderItem();
        updateReminderIcon();
        bindAddStreamItem();
        bindBuyItem();
        bindSettingsItem();
        bindContactUsItem();
        bindMyAppItem();
        bindShareAppItem();
        bindStartItem();
        bindAboutSubItems();
        bindReferredItem();
    }
    private void applyLabels(){
    	// An empty name is passed to loadTypeface; the result is cached in the field for the
    	// setTypeface calls below.
    	typeface = MainHelper.loadTypeface(activity, "");
        //Set Labels
        TextView text_ContactU= (TextView) activity.findViewById(R.id.tv_ContactUS);
        TextView text_about= (TextView) activity.findViewById(R.id.tv_about);
        TextView text_settings= (TextView) activity.findViewById(R.id.tv_Settings);
        TextView text_start= (TextView) activity.findViewById(R.id.tv_start);
        TextView text_favs= (TextView) activity.findViewById(R.id.tv_fav);
        TextView text_shareApp= (TextView) activity.findViewById(R.id.tv_share_app);
        TextView text_btnReferred= (TextView) activity.findViewById(R.id.tv_Referred);
        
        TextView tv_Update= (TextView) activity.findViewById(R.id.tv_Update);
        TextView tv_NewVer= (TextView) activity.findViewById(R.id.tv_NewVer);
        TextView tv_reminder= (TextView) activity.findViewById(R.id.tv_reminder);
        TextView tv_buy= (TextView) activity.findViewById(R.id.tv_buy);
        TextView tv_myapp= (TextView) activity.findViewById(R.id.tv_myapp);
        TextView tv_AddStream= (TextView) activity.findViewById(R.id.tv_AddStream);

        TextView menuAbout1= (TextView) activity.findViewById(R.id.tv_menu_about1);
        TextView menuAbout2= (TextView) activity.findViewById(R.id.tv_menu_about2);
        TextView menuAbout3= (TextView) activity.findViewById(R.id.tv_menu_about3);
        TextView menuAbout4= (TextView) activity.findViewById(R.id.tv_menu_about4);

        TextView menuAboutSeparator= (TextView) activity.findViewById(R.id.textSeparator1);
        // Both views are cast to AutoResizeTextView, so the layout must declare that class for
        // these ids or the cast throws.
        TextView title= (AutoResizeTextView) activity.findViewById(R.id.tv_user_name);
        TextView desc= (AutoResizeTextView) activity.findViewById(R.id.tv_user_desc);
        // chooseByLanguage takes the Farsi text first and the English text second.
        text_ContactU.setText(LocaleText.chooseByLanguage("تماس با ما","contact us"));
        text_about.setText(LocaleText.chooseByLanguage("درباره برنامه","About"));
        text_settings.setText(LocaleText.chooseByLanguage("تنظیمات","Settings"));
        text_start.setText(LocaleText.chooseByLanguage("لیست کانال ها","List of channels"));
        text_favs.setText(LocaleText.chooseByLanguage("کانال های منتخب","Favorite"));
        text_shareApp.setText(LocaleText.chooseByLanguage("ارسال برنامه","Send app"));
        text_btnReferred.setText(LocaleText.chooseByLanguage("معرفی به دوستان","Tell A Friend"));
        
        tv_Update.setText(LocaleText.chooseByLanguage("بروز رسانی برنامه","Update"));
        tv_NewVer.setText(LocaleText.chooseByLanguage("نسخه","version"));
        tv_reminder.setText(LocaleText.chooseByLanguage("یادآوری","Reminder"));
        tv_buy.setText(LocaleText.chooseByLanguage("حمایت و حذف تبلیغات","Support"));
        tv_myapp.setText(LocaleText.chooseByLanguage("برنامه های دیگر","Other App"));
        tv_AddStream.setText(LocaleText.chooseByLanguage("استریم های من","My Streams"));
        menuAbout1.setText(LocaleText.chooseByLanguage("درباره رادیو تلویزیون همراه","About"));
        menuAbout2.setText(LocaleText.chooseByLanguage("منابع برنامه","Sources"));
        menuAbout3.setText(LocaleText.chooseByLanguage("آخرین تغییرات","Changes"));
        menuAbout4.setText(LocaleText.chooseByLanguage("شرایط استفاده","Terms of Use"));
        menuAboutSeparator.setText(LocaleText.chooseByLanguage("سایر","and..."));
        title.setText(LocaleText.chooseByLanguage("رادیو تلویزیون همراه","Radio & TV Hamrah"));

        desc.setText(LocaleText.chooseByLanguage("همیشه همراه شما","Always with you"));
        
        text_ContactU.setTypeface(typeface);
        text_about.setTypeface(typeface);
        text_settings.setTypeface(typeface);
        text_start.setTypeface(typeface);
        text_favs.setTypeface(typeface);
        text_shareApp.setTypeface(typeface);
        text_btnReferred.setTypeface(typeface);

        tv_Update.setTypeface(typeface);
        tv_NewVer.setTypeface(typeface);
        tv_reminder.setTypeface(typeface);
        tv_buy.setTypeface(typeface);
        tv_myapp.setTypeface(typeface);
        tv_AddStream.setTypeface(typeface);
        menuAbout1.setTypeface(typeface);
        menuAbout2.setTypeface(typeface);
        menuAbout3.setTypeface(typeface);
        menuAbout4.setTypeface(typeface);
        menuAboutSeparator.setTypeface(typeface);
        title.setTypeface(typeface);
        desc.setTypeface(typeface);
    }
    /**
     * Shows the alarm badge on the reminder row only when the database reports more than zero
     * unshown reminders, and closes the database afterwards.
     */
    private void updateReminderIcon() {
        ChannelDatabase db= ChannelDatabase.getInstance(context);
        if(db.getUnshownReminderCount()>0)findViewById(R.id.img_reminder_alarm).setVisibility(View.VISIBLE);
        else findViewById(R.id.img_reminder_alarm).setVisibility(View.GONE);
        db.close();
    }

    /**
     * Shortcut for activity.findViewById; it returns null if the id is not in the current view
     * hierarchy.
     */
    private View findViewById(int id){
    	return activity.findViewById(id);
    }
    /**
     * Creates the menu, attaches it to the host and fills it in. It must run after the host has
     * its content view, because the label and binding steps look up menu views through the
     * activity.
     */
    public SlidingMenu createSlidingMenu(){
        slidingMenu = new SlidingMenu(activity);
        String simpleName=activity.getClass().getSimpleName();
        // Farsi puts the menu on the right, except for ChannelFragmentActivity, which always gets
        // a left menu; for example, a Farsi ChannelListActivity gets RIGHT and a Farsi
        // ChannelFragmentActivity gets LEFT.
        if(LocaleText.isFarsi()&& !simpleName.equals(ChannelFragmentActivity.class.getSimpleName())){
            slidingMenu.setMode(SlidingMenu.RIGHT);
            slidingMenu.setShadowDrawable(R.drawable.shadowright);
        }
        else {
            slidingMenu.setMode(SlidingMenu.LEFT);
            slidingMenu.setShadowDrawable(R.drawable.shadow);
        }
        // Full-screen mode lets a swipe anywhere on the content open the menu; margin mode accepts
        // swipes only near the edge.
        if(fullTouchMode)slidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
        else slidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
        slidingMenu.setShadowWidthRes(R.dimen.shadow_width);

        slidingMenu.setBehindOffsetRes(R.dimen.slidingmenu_offset);

        // The menu fades while it slides, with strength 0.35 on the library's 0 to 1 scale.
        slidingMenu.setFadeDegree(0.35f);
        // SLIDING_CONTENT slides only the content area, not the whole window.
        slidingMenu.attachToActivity(activity, SlidingMenu.SLIDING_CONTENT);
        // Inflating the menu places its rows in the activity's window, which is why
        // activity.findViewById can find them from here on.
        slidingMenu.setMenu(R.layout.menu);
        // The about submenu starts hidden, so the first tap on the about row expands it.
        activity.findViewById(R.id.menu_about).setVisibility(View.GONE);

        // Labels are applied before binding so bindUpdateItem's version number overwrites the
        // generic label and is not itself overwritten.
        applyLabels();
        bindAllItems();
        slidingMenu.setSlidingEnabled(true);
		return slidingMenu;
    }
}
