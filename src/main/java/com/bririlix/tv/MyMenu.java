/*
 * Builds a left-side sliding drawer over the given Activity, applies one shared typeface to its
 * labels, and gives each row a click action. menu() must be called first: it creates the
 * SlidingMenu, attaches it and inflates the menu layout, and only after that can setFace and
 * setClicks find the rows through activity.findViewById. Most row handlers compare the current
 * activity's simple class name with their target; on a match they close the drawer with
 * menu.toggle(), otherwise they start the target with FLAG_ACTIVITY_CLEAR_TOP. The update, message
 * and reminder rows also set badge visibility once while the menu is built, using Util, the
 * settings store and the channel database.
 */
package com.bririlix.tv;

import com.bririlix.tv.common.Codec;
import com.bririlix.tv.util.SettingsStore;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

public class MyMenu {
	/**
	 * Assigned only in menu(). The click handlers call toggle() on it, so they depend on menu()
	 * having created it.
	 */
	SlidingMenu menu;
	private String TAG = "AAA";
	/**
	 * Read once in menu(). True lets a swipe anywhere on the content open the drawer; false limits
	 * it to the edge margin.
	 */
	boolean touchMode = true;
	Activity activity;
	Context context;
	EditText editText;
	Util util;
	Typeface face;
	String text = "";
	/**
	 * Settings store whose keys and values are held encoded through Codec; read by rel_massage.
	 */
	private SettingsStore prefDB;

	/**
	 * Touches no views, so it can run before any menu layout is inflated.
	 */
	public MyMenu(Activity act, Context ctx) {
		this.activity = act;
		this.context = ctx;
		util = new Util(activity, context);
		this.prefDB = SettingsStore.getInstance(context);

	}

	/**
	 * Every label lookup is cast to TextView and used at once, so each id here must exist in the
	 * inflated menu layout. A new label added to the layout keeps the default font unless a line
	 * is added here.
	 */
	private void setFace() {
		face = Util.face(activity, "");

		((TextView) activity.findViewById(R.id.tv_ContactUS)).setTypeface(face);
		((TextView) activity.findViewById(R.id.tv_help)).setTypeface(face);
		((TextView) activity.findViewById(R.id.tv_about)).setTypeface(face);
		((TextView) activity.findViewById(R.id.tv_advSearch))
				.setTypeface(face);
		((TextView) activity.findViewById(R.id.tv_Settings)).setTypeface(face);
		((TextView) activity.findViewById(R.id.tv_start)).setTypeface(face);
		((TextView) activity.findViewById(R.id.tv_fav)).setTypeface(face);
		((TextView) activity.findViewById(R.id.tv_share_app))
				.setTypeface(face);
		((TextView) activity.findViewById(R.id.tv_Referred)).setTypeface(face);
		((TextView) activity.findViewById(R.id.tv_Update)).setTypeface(face);
		((TextView) activity.findViewById(R.id.tv_NewVer)).setTypeface(face);
		((TextView) activity.findViewById(R.id.tv_forum)).setTypeface(face);
		((TextView) activity.findViewById(R.id.tv_reminder)).setTypeface(face);
		((TextView) activity.findViewById(R.id.tv_massage)).setTypeface(face);
		((TextView) activity.findViewById(R.id.tv_buy)).setTypeface(face);
		((TextView) activity.findViewById(R.id.tv_myapp)).setTypeface(face);
		((TextView) activity.findViewById(R.id.tv_ads)).setTypeface(face);
		((TextView) activity.findViewById(R.id.tv_AddStream)).setTypeface(face);

		((TextView) activity.findViewById(R.id.tv_menu_about1))
				.setTypeface(face);
		((TextView) activity.findViewById(R.id.tv_menu_about2))
				.setTypeface(face);
		((TextView) activity.findViewById(R.id.tv_menu_about3))
				.setTypeface(face);
		((TextView) activity.findViewById(R.id.tv_menu_about4))
				.setTypeface(face);

		((TextView) activity.findViewById(R.id.textSeparator1))
				.setTypeface(face);
	}

	/**
	 * Each call binds one row or badge. The badges for update, message and reminder show the state
	 * at the moment the menu is built and do not refresh when the drawer opens.
	 */
	private void setClicks() {
		rel_adv_search();
		rel_about();
		rel_fav();
		rel_update();
		rel_reminder();
		show_reminder_alarm();
		rel_forum();
		rel_AddStream();
		rel_help();
		rel_massage();
		rel_buy();
		rel_Settings();
		rel_ContactUs();
		rel_myapp();
		rel_ads();
		rel_share_app();
		rel_startpage();
		rel_about_menu();
		rel_Referred();
	}

	private void rel_startpage() {

		LinearLayout rel_Start = (LinearLayout) activity
				.findViewById(R.id.rel_Start);
		rel_Start.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// The match is on the plain class name string, so only an activity with exactly
				// this simple name closes the drawer instead of relaunching.
				if (activity.getClass().getSimpleName()
						.equals("ChannelListActivity")) {
					menu.toggle();
				} else {
					// The current screen is finished before the target starts, so Back does not
					// return to it. CLEAR_TOP also removes anything above an existing instance of
					// the target. The receiving activity interprets the "Page" value 101.
					activity.finish();
					Intent i = new Intent(activity, ChannelListActivity.class);
					i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					i.putExtra("Page", 101);
					activity.startActivity(i);
				}

			}

		});

	}

	private void rel_share_app() {

		LinearLayout rel_share_app = (LinearLayout) activity
				.findViewById(R.id.rel_share_app);
		rel_share_app.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				PackageManager pm = activity.getPackageManager();
				try {

					// The subject is built from the app name and version resources, for example
					// "<prefix> Name - 2.0".
					String subject = "برنامه "
							+ context.getString(R.string.app_name) + " - "
							+ context.getString(R.string.app_ver);
					String message = "دانلود رایگان نرم افزار موبایل 'رادیو تلویزیون همراه'"
							+ "\n" + "پخش زنده شبکه های رادیو و تلویزیون در موبایل شما"
							+ "\n" + "http://cafebazaar.ir/app/com.bririlix.tv";

					// The installed package is looked up by its fixed name. If it is not found,
					// the exception is only printed and no chooser opens.
					ApplicationInfo appInfo = pm.getApplicationInfo(
							"com.bririlix.tv", PackageManager.GET_META_DATA);

					Intent intent = new Intent(Intent.ACTION_SEND);
					// Declaring a zip type with the installed package file as EXTRA_STREAM makes
					// the chooser offer targets that accept a file attachment.
					intent.setType("application/zip");
					intent.putExtra(Intent.EXTRA_SUBJECT, subject);
					intent.putExtra(Intent.EXTRA_TEXT, message);
					intent.putExtra(Intent.EXTRA_STREAM,
							Uri.parse("file://" + appInfo.publicSourceDir));
					// createChooser shows the picker every time instead of reusing a remembered
					// default app.
					Intent mailer =

					Intent.createChooser(intent, "ارسال برنامه با");
					activity.startActivity(mailer);
					// The analytics event is logged only after startActivity returns without an
					// exception.
					FlurryAgent.logEvent("App_Shared", true);
				} catch (PackageManager.NameNotFoundException e1) {
					e1.printStackTrace();
				}

			}

		});
	}

	private void rel_AddStream() {

		LinearLayout rel_AddStream = (LinearLayout) activity
				.findViewById(R.id.rel_AddStream);
		rel_AddStream.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				// Follows the same toggle-or-relaunch pattern as the start row, finishing the
				// current screen first.
				if (activity.getClass().getSimpleName()
						.equals("MyStreamActivity")) {
					menu.toggle();
				} else {
					activity.finish();
					Intent i = new Intent(activity, MyStreamActivity.class);
					i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					i.putExtra("Page", 101);
					activity.startActivity(i);
				}

			}

		});
	}

	private void rel_reminder() {

		LinearLayout rel_Reminder = (LinearLayout) activity
				.findViewById(R.id.rel_Reminder);
		rel_Reminder.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// Same pattern as the start row, with ReminderActivity as the target.
				if (activity.getClass().getSimpleName()
						.equals("ReminderActivity")) {
					menu.toggle();
				} else {
					activity.finish();
					Intent i = new Intent(activity, ReminderActivity.class);
					i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					i.putExtra("Page", 101);
					activity.startActivity(i);
				}

			}

		});
	}

	private void rel_fav() {

		LinearLayout rel_Fav = (LinearLayout) activity
				.findViewById(R.id.rel_Fav);
		rel_Fav.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// Same pattern as the start row, with FavActivity as the target.
				if (activity.getClass().getSimpleName().equals("FavActivity")) {
					menu.toggle();
				} else {
					activity.finish();
					Intent i = new Intent(activity, FavActivity.class);
					i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					i.putExtra("Page", 101);
					activity.startActivity(i);
				}

			}

		});

	}

	private void rel_forum() {
		LinearLayout rel_forum = (LinearLayout) activity
				.findViewById(R.id.rel_forum);
		rel_forum.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				// Opens a fixed web address in whatever app handles ACTION_VIEW for it.
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri
						.parse("http://www.ir-tci.org/forum/showthread.php?t=228790"));
				activity.startActivity(intent);

			}

		});

	}

	private void rel_update() {

		// Both versions are compared as doubles. For example, 2.1 installed against 2.3 available
		// shows the badge with the text "2.3". Equal or older remote versions hide it.
		double thisAppVersion = util.thisAppVersion();
		double newAppVersion = util.newAppVersion();

		if (thisAppVersion < newAppVersion) {
			((TextView) activity.findViewById(R.id.tv_NewVer)).setText(newAppVersion + "");
			activity.findViewById(R.id.tv_NewVer).setVisibility(View.VISIBLE);

		} else {
			activity.findViewById(R.id.tv_NewVer).setVisibility(View.GONE);

		}

		LinearLayout rel_Update = (LinearLayout) activity
				.findViewById(R.id.rel_Update);
		rel_Update.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// The row always opens the update popup, whether or not the badge is visible.
				util.showMarketUpdatePopup();
			}

		});

	}

	/**
	 * Wires the four rows of the about submenu. The first opens the about popup; each of the other
	 * three logs its own analytics event and then opens Util.showPopup with a fixed title, a
	 * string resource and an icon.
	 */
	private void rel_about_menu() {
		LinearLayout menu_about1 = (LinearLayout) activity
				.findViewById(R.id.menu_about1);
		menu_about1.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				util.showPopupAbout();
			}

		});
		LinearLayout menu_about2 = (LinearLayout) activity
				.findViewById(R.id.menu_about2);
		menu_about2.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				FlurryAgent.logEvent("About:Source", true);
				util.showPopup("منابع", context.getString(R.string.source),
						R.drawable.source, true);
			}

		});

		LinearLayout menu_about3 = (LinearLayout) activity
				.findViewById(R.id.menu_about3);
		menu_about3.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				FlurryAgent.logEvent("About:Change", true);
				util.showPopup("لیست تغییرات", context.getString(R.string.change),
						R.drawable.change_list, true);
			}

		});

		LinearLayout menu_about4 = (LinearLayout) activity
				.findViewById(R.id.menu_about4);
		menu_about4.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				FlurryAgent.logEvent("About:Eula", true);
				util.showPopup("شرایط استفاده", context.getString(R.string.eula),
						R.drawable.eula_icon, true);
			}

		});

	}

	private void rel_adv_search() {

		LinearLayout rel_advSearch = (LinearLayout) activity
				.findViewById(R.id.rel_advSearch);
		rel_advSearch.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				// Unlike most rows, this one never toggles the drawer and never finishes the
				// current activity. It always asks ChannelListActivity to open in search mode
				// through the "AdvSearch" extra.
				Intent i = new Intent(activity, ChannelListActivity.class);
				i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				i.putExtra("AdvSearch", true);
				activity.startActivity(i);

			}

		});
	}

	private void rel_Settings() {

		LinearLayout rel_Settings = (LinearLayout) activity
				.findViewById(R.id.rel_Settings);
		rel_Settings.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// Matching keeps the drawer toggle. On a mismatch the current activity is not
				// finished, so Back can return to it unless CLEAR_TOP removed it.
				if (activity.getClass().getSimpleName()
						.equals("SettingActivity")) {
					menu.toggle();
				} else {
					Intent i = new Intent(activity, SettingActivity.class);
					i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					activity.startActivity(i);
				}

			}

		});
	}

	private void rel_about() {
		LinearLayout rel_about = (LinearLayout) activity
				.findViewById(R.id.rel_about);
		rel_about.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// View.findViewById searches the clicked view and its descendants for the submenu.
				LinearLayout menu_about = (LinearLayout) v
						.findViewById(R.id.menu_about);
				// The submenu starts hidden (set in menu()), so the first click expands it and the
				// next collapses it, using Util's animations.
				if (menu_about.getVisibility() == View.VISIBLE) {
					Util.collapse(menu_about);
				} else {
					Util.expand(menu_about);
				}

			}

		});
	}

	private void rel_help() {
		LinearLayout rel_help = (LinearLayout) activity
				.findViewById(R.id.rel_help);
		rel_help.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// The name checked here is ChannelFragmentActivity, while the launched target is
				// ChannelListActivity with the "Help" extra set to 1.
				if (activity.getClass().getSimpleName().equals("ChannelFragmentActivity")) {
					menu.toggle();
				} else {
					Intent i = new Intent(activity, ChannelListActivity.class);
					i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					i.putExtra("Help", 1);
					activity.startActivity(i);
				}

			}

		});

	}

	private void rel_myapp() {
		LinearLayout rel_myapp = (LinearLayout) activity
				.findViewById(R.id.rel_myapp);
		rel_myapp.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// Same toggle-or-launch pattern without finishing the current activity; the same
				// holds for the buy, message and ads rows below.
				if (activity.getClass().getSimpleName().equals("MyAppActivity")) {
					menu.toggle();
				} else {
					Intent i = new Intent(activity, MyAppActivity.class);
					i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					activity.startActivity(i);
				}

			}

		});

	}

	private void rel_buy() {
		LinearLayout rel_buy = (LinearLayout) activity
				.findViewById(R.id.rel_buy);
		rel_buy.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				if (activity.getClass().getSimpleName().equals("BuyActivity")) {
					menu.toggle();
				} else {
					Intent i = new Intent(activity, BuyActivity.class);
					i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					activity.startActivity(i);
				}

			}

		});

	}

	private void rel_massage() {

		// Both the key and the default value go through Codec.encode, and the stored value is
		// decoded before the check. The decoded text is then compared with a plain "0": "0" hides
		// the new-message badge and any other value shows it.
		String massageShow = Codec.decode(prefDB.getString((Codec.encode("MassageShow")), (Codec.encode("0"))));
		if (massageShow.equals("0")) {
			activity.findViewById(R.id.tv_NewMassage).setVisibility(View.GONE);
		} else
			activity.findViewById(R.id.tv_NewMassage).setVisibility(View.VISIBLE);

		LinearLayout rel_massage = (LinearLayout) activity
				.findViewById(R.id.rel_massage);
		rel_massage.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				if (activity.getClass().getSimpleName().equals("MassageActivity")) {
					menu.toggle();
				} else {
					Intent i = new Intent(activity, MassageActivity.class);
					i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					activity.startActivity(i);
				}

			}

		});

	}

	private void rel_ads() {
		LinearLayout rel_ads = (LinearLayout) activity
				.findViewById(R.id.rel_ads);
		rel_ads.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				if (activity.getClass().getSimpleName().equals("AdsActivity")) {
					menu.toggle();
				} else {
					Intent i = new Intent(activity, AdsActivity.class);
					i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					activity.startActivity(i);
				}

			}

		});

	}

	private void rel_Referred() {
		LinearLayout rel_Referred = (LinearLayout) activity
				.findViewById(R.id.rel_Referred);
		rel_Referred.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// Uses the same subject and message as the share row but sends text/plain with no
				// attachment, so the chooser lists plain-text targets.
				String subject = "برنامه "
						+ context.getString(R.string.app_name) + " - "
						+ context.getString(R.string.app_ver);
				String message = "دانلود رایگان نرم افزار موبایل 'رادیو تلویزیون همراه'"
						+ "\n" + "پخش زنده شبکه های رادیو و تلویزیون در موبایل شما"
						+ "\n" + "http://cafebazaar.ir/app/com.bririlix.tv";

				Intent intent = new Intent(Intent.ACTION_SEND);
				intent.setType("text/plain");
				intent.putExtra(Intent.EXTRA_SUBJECT, subject);
				intent.putExtra(Intent.EXTRA_TEXT, message);
				Intent mailer = Intent.createChooser(intent, "معرفی از طریق");
				activity.startActivity(mailer);
				FlurryAgent.logEvent("App_Referred", true);
			}

		});

	}

	private void rel_ContactUs() {
		LinearLayout rel_ContactUs = (LinearLayout) activity
				.findViewById(R.id.rel_ContactUs);
		rel_ContactUs.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				String subject = "برنامه "
						+ context.getString(R.string.app_name) + " - "
						+ context.getString(R.string.app_ver);
				String message = "سلام، ";

				Intent intent = new Intent(Intent.ACTION_SEND);
				// The message/rfc822 type narrows the chooser to email apps. The recipient comes
				// from the app_email resource, and the body starts with a fixed greeting.
				intent.setType("message/rfc822");
				intent.putExtra(Intent.EXTRA_EMAIL,
						new String[] { context.getString(R.string.app_email) });
				intent.putExtra(Intent.EXTRA_SUBJECT, subject);
				intent.putExtra(Intent.EXTRA_TEXT, message);
				Intent mailer = Intent
						.createChooser(intent, "ارسال ایمیل با");
				activity.startActivity(mailer);

			}

		});

	}

	private void show_reminder_alarm() {
		// Counts reminders not yet shown. One or more makes the alarm icon on the reminder row
		// visible; zero hides it.
		ChannelDatabase db = ChannelDatabase.getInstance(context);
		int size = db.getUnshownReminderCount();
		if (size > 0)
			activity.findViewById(R.id.img_reminder_alarm)
					.setVisibility(View.VISIBLE);
		else
			activity.findViewById(R.id.img_reminder_alarm)
					.setVisibility(View.GONE);

		// The database handle is closed right after the single count query, because nothing else
		// here uses it.
		db.close();

	}

	/**
	 * Builds a fresh SlidingMenu on each call and returns it. The order matters: the view settings
	 * and attachment first, then setMenu to inflate the layout, and only then the view lookups,
	 * fonts and click bindings.
	 */
	public SlidingMenu menu() {
		menu = new SlidingMenu(activity);
		menu.setMode(SlidingMenu.LEFT);
		if (touchMode)
			menu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
		else
			menu.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
		menu.setShadowWidthRes(R.dimen.shadow_width);
		menu.setShadowDrawable(R.drawable.shadow);
		menu.setBehindOffsetRes(R.dimen.slidingmenu_offset);
		// 0.35f sets how strongly the drawer fades while it slides in, on SlidingMenu's 0 to 1
		// scale.
		menu.setFadeDegree(0.35f);
		// SLIDING_CONTENT slides only the activity's content view, not the whole window.
		menu.attachToActivity(activity, SlidingMenu.SLIDING_CONTENT);
		// After this inflation the drawer rows are part of the activity's view hierarchy, which is
		// what every later activity.findViewById here depends on.
		menu.setMenu(R.layout.menu);

		menu.setSelectorDrawable(R.drawable.ic_drawer);
		menu.setSelectorEnabled(true);
		// The about submenu starts collapsed, which sets up the expand-then-collapse cycle in
		// rel_about.
		activity.findViewById(R.id.menu_about).setVisibility(View.GONE);
		// menu.xml hides the rows that only this menu wires.
		for (int row : new int[] { R.id.rel_help, R.id.rel_advSearch, R.id.rel_massage, R.id.rel_forum, R.id.rel_ads })
			activity.findViewById(row).setVisibility(View.VISIBLE);
		// The language row is the side menu's, which this menu does not wire.
		activity.findViewById(R.id.action_lang).setVisibility(View.GONE);

		// setFace and setClicks both need the layout inflated by setMenu above; neither depends on
		// the other.
		setFace();
		setClicks();
		menu.setSlidingEnabled(true);

		return menu;
	}

}
