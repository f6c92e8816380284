/*
 * Settings screen with two options: a start-sound toggle kept in the UserInfo preferences, and a
 * row that offers to install an external video player and reports which known player packages are
 * present. onCreate sets layout direction and labels by language, then builds the shared side menu
 * and MainHelper before filling the status texts. updateInstallStatus runs again in onResume, and
 * updateSoundStatus runs after each toggle. The back key closes an open side menu first, otherwise
 * returns to ChannelListActivity, and Flurry sessions span onStart to onStop.
 */
package com.bririlix.tv;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.bririlix.tv.util.LocaleText;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class SettingActivity extends Activity {
	private SharedPreferences prefs;
	private SharedPreferences.Editor prefsEditor;
	private MainHelper helper;
	private SlidingMenu slidingMenu;
	
	@Override
	protected void attachBaseContext(Context newBase) {

		// Wrapping the base context lets the Calligraphy library apply its fonts to views inflated
		// by this activity.
		super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
	}


	void updateInstallStatus()
	{

		// Three package names are checked through MainHelper. The two behind the second flag are
		// ORed, so either one counts. The four combinations pick one of four texts, each in Farsi
		// or English.
		boolean hasMxPlayer = helper.isPlayerInstalled("com.mxtech.videoplayer.ad");
        boolean hasVPlayer = helper.isPlayerInstalled("com.mxtech.videoplayer.pro") || helper.isPlayerInstalled("me.abitno.vplayer.t");
        
    	TextView textView = (TextView) findViewById(R.id.text_install_desc);


        if(hasMxPlayer && hasVPlayer)
            textView.setText(LocaleText.chooseByLanguage("پلیر MX Player و VPlayer نصب شده است.", "VPlayer & MX Player is installed."));
        else if(hasMxPlayer)
            textView.setText(LocaleText.chooseByLanguage("پلیر MX Player نصب شده است.", "MX Player is installed."));
        else if(hasVPlayer)
            textView.setText(LocaleText.chooseByLanguage("پلیر VPlayer نصب شده است.", "VPlayer is installed."));
        else
            textView.setText(LocaleText.chooseByLanguage("پلیر مناسبی نصب ندارید", "You do not have a suitable video player."));
		
		
	}
	
	void updateSoundStatus()
	{
		TextView textView1 = (TextView) findViewById(R.id.text_startsound_desc);
		// StartSound defaults to 1, so a missing key reads as sound on, and any value other than 1
		// shows mute.
		if(prefs.getInt("StartSound", 1) == 1)
			textView1.setText(LocaleText.chooseByLanguage("پخش می شود", "Sound is on"));
		else
			textView1.setText(LocaleText.chooseByLanguage("قطع","Mute"));
		
	}
	
	
	// The install status is read again on return, e.g. from the market after installing a player.
	@Override
	protected void onResume() {
		super.onResume();
		updateInstallStatus();
	}

	@Override
	public void onBackPressed() {
		// An open menu is closed and the activity stays. Otherwise it finishes and starts
		// ChannelListActivity with CLEAR_TOP, which removes activities above an existing instance
		// instead of stacking a new one.
		if(slidingMenu.isMenuShowing())
		{
			slidingMenu.toggle();
			return;
		}
		finish();
		Intent i = new Intent(this, ChannelListActivity.class); 
				i.addCategory(Intent.CATEGORY_HOME);
				i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP );
				startActivity(i);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.setting);

		// Coloring Status bar
		MainHelper.setStatusBarColor(this, R.color.statusbar_color_red);
		// setLayoutDirection needs API 17, so older versions keep the layout's own direction. The
		// first child of the content view is the root inflated from the setting layout.
		if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN_MR1) {
			ViewGroup rootLayout = (ViewGroup)((ViewGroup)this.findViewById(android.R.id.content)).getChildAt(0);
			if(LocaleText.isFarsi())
				rootLayout.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
			else
				rootLayout.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
		}

		// The second argument marks this as a timed Flurry event.
		FlurryAgent.logEvent("Setting_Activity",true);
		
		
		// The settings row in the shared side menu gets the selected background to mark the
		// current screen.
		SideMenuController sideMenuController = new SideMenuController(SettingActivity.this,getApplicationContext());
		slidingMenu = sideMenuController.createSlidingMenu();
		slidingMenu.findViewById(R.id.rel_Settings).setBackgroundResource(R.drawable.menu_backg_isselected);
		
		// helper and prefs must be set before the update calls below, which read both.
		helper = new MainHelper(this ,getApplicationContext());
		
		prefs = this.getSharedPreferences(
				"UserInfo", Context.MODE_PRIVATE);
		prefsEditor = prefs.edit();
		
		prefs.getInt("firstRun3", 0);
		
		//button
		LinearLayout install =(LinearLayout) findViewById(R.id.action_install);
		LinearLayout startsound =(LinearLayout) findViewById(R.id.action_startsound);
		
		TextView menuTitle =(TextView) findViewById(R.id.menuTitle);
		TextView boxTitle =(TextView) findViewById(R.id.BoxTitle1);
		
		TextView install_text =(TextView) findViewById(R.id.text_install);
		TextView startsound_text =(TextView) findViewById(R.id.text_startsound);
		
		menuTitle.setText(LocaleText.chooseByLanguage("تنظیمات","Settings"));
		boxTitle.setText(LocaleText.chooseByLanguage("تنظیمات برنامه","App settings"));
		install_text.setText(LocaleText.chooseByLanguage("نصب پلیر خارجی","Install external player"));
		startsound_text.setText(LocaleText.chooseByLanguage("صدای شروع برنامه","App start sound"));
		
		updateInstallStatus();
		updateSoundStatus();
		

		// The checkbox is seeded from the same key and default as updateSoundStatus, so the box
		// and the text start out in agreement.
		if(prefs.getInt("StartSound", 1) == 1) {
            CheckBox checkBox = (CheckBox) findViewById(R.id.startsound_checkBox);
            checkBox.setChecked(true);
        }
		else {
            CheckBox checkBox = (CheckBox) findViewById(R.id.startsound_checkBox);
            checkBox.setChecked(false);
        }

		startsound.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Each click flips the stored value between 1 and 0, and the checkbox with it.
				// apply updates the in-memory preferences at once and writes to disk later, so a
				// quick second click already reads the new value.
				if(prefs.getInt("StartSound", 1) == 1)
				{
					((CheckBox) findViewById(R.id.startsound_checkBox)).setChecked(false);
					prefsEditor.putInt("StartSound",0);
				}
				else
				{
					((CheckBox) findViewById(R.id.startsound_checkBox)).setChecked(true);
					prefsEditor.putInt("StartSound",1);
				}
				prefsEditor.apply();
				
				helper.showMessage(LocaleText.chooseByLanguage("تنظیمات ذخیره شد","Setting saved"), 0);
				updateSoundStatus();
			}
		});
		
		install.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The refresh right after the dialog opens sees no change yet; the one in onResume
				// picks up a player installed while the user was away.
				helper.showInstallPlayerDialog(null);	
				updateInstallStatus();
			}
		});
		
		//side menu config 
		ImageView menuBtn = (ImageView)findViewById(R.id.menuMain);
		menuBtn.setOnClickListener(new View.OnClickListener() {

			@Override public void onClick(View v) {
                slidingMenu.toggle();
			}
		});

	}
	

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The hardware Menu key toggles the side menu and is consumed; other keys get default
		// handling.
		switch (keyCode) {

		case KeyEvent.KEYCODE_MENU:
			slidingMenu.toggle();
			return true;
		default:
			return super.onKeyDown(keyCode, event);
		}
	}
	
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// The home item also toggles the menu, then still falls through to the default handler.
		case android.R.id.home:
			slidingMenu.toggle();
		break;
		}
		
		return super.onOptionsItemSelected(item);
	}

	//Flurry
	@Override
    protected void onStart() {
        super.onStart();
        // Flurry sessions start here and end in onStop, so they cover only the time the screen is
        // visible.
        FlurryAgent.onStartSession(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        FlurryAgent.onEndSession(this);
    }
}
