/*
 * Shows the message list screen. onCreate creates the ads, util, settings store and sliding menu,
 * then fills the list from UtilMsg. The lifecycle hooks are paired: Flurry sessions follow start
 * and stop, ads follow resume and pause, and ads and the settings store are released on destroy.
 * massageClick opens the link stored in a row. Back finishes the screen and, when it was opened
 * with FromNotify == 1, brings ChannelListActivity to the front.
 */
package com.bririlix.tv;

import com.bririlix.tv.common.Codec;
import com.bririlix.tv.util.SettingsStore;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

import java.util.ArrayList;

/**
 * Lists messages from UtilMsg and opens their links. util, context and adapterMSG are static,
 * so each holds whatever the most recently created instance assigned; ads is each instance's own.
 */
public class MassageActivity extends Activity {
	static ListView listView;
	private static String TAG = "AAA";
	private SettingsStore prefDB;
	SharedPreferences settings;
	SlidingMenu menu;
	TextView total_coin, total_rank;
	Typeface face, face2, face3;
	int prev_rank = -1;
	static MsgAdapter adapterMSG;
	static Context context;
	static Util util;
	Ads ads;
	/**
	 * Stays 0 unless the launching intent carries "FromNotify"; only the value 1 changes how back
	 * behaves.
	 */
	int FromNotify = 0;

	@Override
	protected void onStart() {
		super.onStart();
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
		Log.d(TAG, "onResume comment activity");
		// ads is created in onCreate, which always runs before onResume, so it is set here.
		ads.show();
	}

	@Override
	public void onPause() {
		super.onPause();
		Log.d(TAG, "onPause");
		ads.stopAD();
	}

	/* Called before the activity is destroyed */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (ads != null) ads.removeAdServeBanner();
		if (prefDB != null) prefDB.close();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.massage_activity);

		FlurryAgent.logEvent("Massage Activity", true);

		// Must be created before onResume, which calls ads.show().
		ads = new Ads(MassageActivity.this, getBaseContext(), null);
		context = getBaseContext();

		util = new Util(MassageActivity.this, getBaseContext());
		prefDB = SettingsStore.getInstance(getBaseContext());
		settings = getSharedPreferences("UserInfo", MODE_PRIVATE);

		face = Util.face(getBaseContext(), "");

		listView = findViewById(R.id.ListView);
		
		// Key and value both go through Codec.encode, so any lookup must encrypt the key
		// the same way. This is rewritten as "0" every time the screen is created.
		prefDB.putString(Codec.encode("MassageShow"), Codec.encode("0"));

		Intent init_intent = getIntent();
		if (init_intent.hasExtra("FromNotify"))
			FromNotify = init_intent.getIntExtra("FromNotify", 0);

		MyMenu myMenu = new MyMenu(MassageActivity.this, getBaseContext());
		menu = myMenu.menu();
		// Marks the messages entry as the selected item in the sliding menu.
		menu.findViewById(R.id.rel_massage).setBackgroundResource(R.drawable.menu_backg_isselected);

		TextView pageTitle = findViewById(R.id.pageTitle);
		pageTitle.setTypeface(face);

		ImageView menuMain = findViewById(R.id.menuMain);
		menuMain.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				menu.toggle();
			}
		});

		showMessageList();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returning true allows the options menu to show, although no items are added here.
		Codec.decode(settings.getString(
				Codec.encode("BUY_AND_SUPPORT"), Codec.encode("0")));
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// The home button toggles the sliding menu, then the item still goes to the superclass.
		case android.R.id.home:
			menu.toggle();
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Uses the clicked view's parent to find that row's msg_link TextView, which MsgAdapter fills
	 * with the item's link, and opens its text as a URI.
	 */
	public void massageClick(View view) {
		String link = ((TextView) (((View) view.getParent()).findViewById(R.id.msg_link)))
				.getText().toString();

		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setData(Uri.parse("" + link));
		startActivity(intent);
	}

	void showMessageList() {
		TextView tv_no_massage = findViewById(R.id.tv_no_massage);
		tv_no_massage.setTypeface(face);

		// When the list is empty, the no-message text is shown and no adapter is set on the list.
		ArrayList<MsgItem> msgItems = UtilMsg.getMsgList();
		if (msgItems.size() > 0) {
			tv_no_massage.setVisibility(View.GONE);
			adapterMSG = new MsgAdapter(this, msgItems, R.layout.massage_item);
			Log.d(TAG, "fill Data msg");
			listView.setAdapter(adapterMSG);
		} else {
			tv_no_massage.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onBackPressed() {
		finish();
		// finish() does not stop this method, so the channel list is still started after it.
		if (FromNotify == 1) {
			Intent i = new Intent(getBaseContext(), ChannelListActivity.class);
			i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(i);
		}
	}

	@Override
	public boolean onKeyDown(int keycode, KeyEvent e) {
		switch (keycode) {
		// The menu key toggles the sliding menu and consumes the event; every other key goes to
		// the default handling.
		case KeyEvent.KEYCODE_MENU:
			menu.toggle();
			return true;
		}

		return super.onKeyDown(keycode, e);
	}
}
