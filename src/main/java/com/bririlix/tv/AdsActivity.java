/*
 * Ad screen inside the app's sliding-menu navigation: onCreate lays out the view, builds the Ads,
 * Util and menu objects, applies fonts and wires the menu button and the send button, which opens
 * an external ads page in a viewer. The lifecycle callbacks then pair up: Flurry sessions open in
 * onStart and close in onStop, ads.show runs in onResume and ads.stopAD in onPause, and the banner
 * is removed in onDestroy. Back, the hardware menu key and the home item all go through the same
 * SlidingMenu toggle.
 */
package com.bririlix.tv;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

public class AdsActivity extends Activity {
	private String TAG = "AAA";
	SharedPreferences settings;

	Typeface face, face_bold;
	/**
	 * Each instance's own, so another copy of this screen neither replaces nor removes them.
	 */
	Ads ads;
	Util util;
	SlidingMenu menu;

	@Override
	protected void onStart() {
		super.onStart();
		// Flurry Analytics Tracking
		FlurryAgent.onStartSession(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Relies on onCreate having assigned ads; it is matched by stopAD in onPause, so show and
		// stop alternate with each foreground period.
		ads.show(2);
	}

	@Override
	public void onPause() {
		super.onPause();
		ads.stopAD();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Flurry Analytics Tracking
		FlurryAgent.onEndSession(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// ads is checked for null before the banner is removed.
		if (ads != null) {
			ads.removeAdServeBanner();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before the findViewById calls below, which return null for views of a layout
		// not yet set.
		setContentView(R.layout.ads_activity);

		// Flurry analytics
		FlurryAgent.logEvent("Ads_Activity", true);
		settings = getSharedPreferences("UserInfo", MODE_PRIVATE);
		util = new Util(this, getBaseContext());
		// Created here so onResume, which always follows onCreate, finds it non-null.
		ads = new Ads(this, getBaseContext(), null);

		// set LeftMenu (sliding panel)
		menu = new MyMenu(this, this.getBaseContext()).menu();

		// set menu selected item
		View relMenu = menu.findViewById(R.id.rel_ads);
		// Highlights this screen's entry in the menu; the menu must be built first because the row
		// is looked up in its view tree.
		relMenu.setBackgroundResource(R.drawable.menu_backg_isselected);

		// set Fonts
		face = Util.face(getBaseContext(), "");
		face_bold = Util.face(getBaseContext(), "", Typeface.DEFAULT_BOLD);

		TextView menuTitle = (TextView) findViewById(R.id.menuTitle);
		menuTitle.setTypeface(face_bold);

		TextView tv = (TextView) findViewById(R.id.tv_ads1);
		tv.setTypeface(face);

		tv = (TextView) findViewById(R.id.tv_send);
		tv.setTypeface(face);

		ImageView menuMain = (ImageView) findViewById(R.id.menuMain);
		menuMain.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				menu.toggle();
			}
		});

		// open the page for sending ads
		LinearLayout btnSend = (LinearLayout) findViewById(R.id.btnSend);
		btnSend.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				final Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse("http://ads-portal.example/ads/"));
				startActivity(intent);
			}
		});
	}

	/**
	 * Builds a mail intent addressed to app_email with a Persian subject naming app_name and
	 * app_ver; the message/rfc822 type narrows the chooser to email apps.
	 */
	void sendEmail() {
		String emailTopic = "تبلیغات در برنامه " + getString(R.string.app_name)
				+ " - " + getString(R.string.app_ver);
		String emailText = "سلام، ";
		final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
		emailIntent.setType("message/rfc822");
		emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL,	new String[] { getString(R.string.app_email) });
		emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, emailTopic);
		emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, emailText);
		final Intent emailChooser = Intent.createChooser(emailIntent,"ارسال ایمیل با");
		try {
			// If no app can take the chooser, ActivityNotFoundException is caught and the method
			// simply returns.
			startActivity(emailChooser);
		} catch (ActivityNotFoundException ex) {
		}

	}

	@Override
	public void onBackPressed() {
		// go to previous activity
		if (menu.isMenuShowing()) {
			// An open menu is closed first, so back finishes the activity only when the menu is
			// already hidden.
			menu.toggle();
		} else {
			finish();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		// MENU Button pressed
		case KeyEvent.KEYCODE_MENU:
			menu.toggle();
			// Returning true consumes the key so the default menu-key handling does not also run.
			return true;
			// Pass on the event to the parent method
		default:
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		int id = item.getItemId();
		switch (id) {
		case android.R.id.home:
			menu.toggle();
			break;
		}

		// Home toggles the menu, but the return value is still whatever the base class gives.
		return super.onOptionsItemSelected(item);
	}

}
