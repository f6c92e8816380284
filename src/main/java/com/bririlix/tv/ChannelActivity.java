/*
 * Shows the detail screen for one TV or radio channel, chosen by the mode_id and channel_id intent
 * extras. onCreate reads those extras and calls showPlayTV or showPlayRadio. Each of those loads
 * the channel row from ChannelDatabase into the header views, then fills a ListView with the
 * channel's stream links through a SimpleCursorAdapter whose ViewBinder turns numeric codes into
 * labels and images. Three buttons switch among the quality list, the description text and the
 * frequency text: whichever panel is visible collapses, and the target panel expands when that
 * animation ends. Tapping a list row sends its URL, the channel id shown on screen, the player
 * type and the mode to Util.PlayQuality. The player type and a one-time hint counter live in the
 * "UserInfo" preferences, and the star button flips the favourite flag in both the database and
 * preferences.
 */
package com.bririlix.tv;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

import java.io.IOException;
import java.io.InputStream;

/**
 * Fields are filled by onCreate and the show methods, and the click listeners registered there
 * read them later when tapped, so they must stay set for the activity's lifetime.
 */
public class ChannelActivity extends Activity{
	Typeface face , face_bold;
	private String TAG="AAA";
	/**
	 * Holds the channel-row cursor while a show method reads the header, then the stream-link
	 * cursor that backs the list adapter; onDestroy closes whichever cursor it holds last.
	 */
	private Cursor cursor;
	private ChannelDatabase db;
    /**
     * Static, so shared by every instance of this activity; onCreate assigns a new instance bound
     * to the current activity each time, replacing any earlier one.
     */
    static HelpUtil helpUtil;
    static Ads ads;
	SharedPreferences settings ;
	SharedPreferences.Editor editor ;
    Util util;
    /**
     * Copy of the "firstRun4" preference; a value below 1 means the player-choice hint has not
     * been shown yet.
     */
    int firstRun4 = 0;

    SimpleCursorAdapter notes;
    TextView viewChannelTitle,viewChannelSubTitle;
    SlidingMenu menu;

	String channel_id="0";
	/**
	 * 1 selects the TV tables and the TV row layout; any other value selects radio, both in
	 * onCreate and in onClickFav.
	 */
	int mode_id=1;
    String backID="0";
    /**
     * 1 means the internal player and 2 the external one; set from the "PlayerType" preference in
     * setPlayerTypeListener and passed to Util.PlayQuality on each row tap.
     */
    int PlayerType=1;

	@Override
	protected void onStart() {
		super.onStart();
		// The analytics session is tied to the visible lifetime, opened here and closed in onStop.
		FlurryAgent.onStartSession(this);
	}
	@Override
	protected void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
	}
	@Override
	public void onResume(){
		super.onResume();		
		Log.d(TAG, "onResume");
        // onCreate always runs before the first onResume, so ads has already been assigned here.
        ads.show();
	}
	@Override
	public void onPause(){
		super.onPause();
		Log.d(TAG, "onPause");
        // Ads are stopped whenever the activity leaves the foreground; onResume starts them again.
        ads.stopAD();
	} 
	@Override
	protected void onDestroy() {
		super.onDestroy();
        // Each resource is released only if it was created; the cursor closed here is the
        // stream-link cursor that the list adapter was reading.
        if (ads!=null)
            ads.removeAdServeBanner();
        if (cursor!=null)
            cursor.close();
        if (db!=null)
            db.close();

	}
	/**
	 * Adds nothing to the default, so no channel state is saved; a recreated activity rebuilds
	 * everything from its intent extras in onCreate.
	 */
	public void onSaveInstanceState(Bundle savedInstanceState) { 
		super.onSaveInstanceState(savedInstanceState); 
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.channel_view);
		// Builds the sliding side menu and highlights its start entry as the current screen.
		menu=new MyMenu(this, getBaseContext()).menu();
		menu.findViewById(R.id.rel_Start).setBackgroundResource(R.drawable.menu_backg_isselected);

        // Private preference file shared with the player-type and first-run logic below; editor is
        // reused for every write.
        settings = getSharedPreferences("UserInfo", MODE_PRIVATE);
        editor = settings.edit();
        firstRun4 = settings.getInt("firstRun4", 0);

		// Both typefaces must exist before the show methods run, because they apply face to the
		// header and list views.
		face = Util.face(getBaseContext(), "");
		face_bold = Util.face(getBaseContext(), "", Typeface.DEFAULT_BOLD);
		viewChannelTitle=(TextView)findViewById(R.id.channelTitle);
		viewChannelSubTitle=(TextView)findViewById(R.id.channelSubTitle);
		viewChannelTitle.setTypeface(face_bold); 
		viewChannelSubTitle.setTypeface(face);
        // util and ads must be created before the show methods: listeners registered there call
        // util when tapped.
        util =new Util(this, getBaseContext());
        ads=new Ads(this,getBaseContext(),null);
		// db must be ready before showPlayTV or showPlayRadio below, which query it straight away.
		db = ChannelDatabase.getInstance(this);
		Intent i=getIntent();
		// Missing extras keep the field defaults, so a bare intent opens TV mode with channel "0".
		if (i.hasExtra("mode_id")){
			mode_id= i.getIntExtra("mode_id", 1);
		}
		if (i.hasExtra("channel_id")){
			channel_id= i.getStringExtra("channel_id");
		}
		if(mode_id==1)
			showPlayTV(channel_id);
		else
			showPlayRadio(channel_id);
		// Marks the play button as the active tab when the screen opens.
		mark_button(1);
		final ImageView menuMain=(ImageView)findViewById(R.id.menuMain);
		menuMain.setOnClickListener(new View.OnClickListener() {			
			public void onClick(View v) {
				menu.toggle();
			}
		});
        // Runs last so the help popup appears over the fully built screen.
        showHelp();


    }
    void showHelp(){
        // An absent "Help" extra or a value of 0 means no popup; any value of 1 or more is passed
        // on to choose which help popup to show.
        int run_help=0;
        Intent i=getIntent();
        if (i.hasExtra("Help")){
            run_help= i.getIntExtra("Help", 0);
        }
        if (run_help>=1) {
            helpUtil =new HelpUtil(this, getBaseContext(),null);
            helpUtil.showHelpPopup(run_help);
        }
    }


	/**
	 * Shows exactly one of the three markers: 1 for play, 2 for frequency, 3 for about; any other
	 * value leaves all three unchanged.
	 */
	void mark_button(int mark){
		ImageView play=(ImageView)findViewById(R.id.markPlay);
		ImageView freq=(ImageView)findViewById(R.id.markFreq);
		ImageView about=(ImageView)findViewById(R.id.markAbout);
		if (mark==1){			
			play.setVisibility(View.VISIBLE);
			freq.setVisibility(View.GONE);
			about.setVisibility(View.GONE);
		}else if (mark==2){			
			play.setVisibility(View.GONE);
			freq.setVisibility(View.VISIBLE);
			about.setVisibility(View.GONE);
		}else if (mark==3){			
			play.setVisibility(View.GONE);
			freq.setVisibility(View.GONE);
			about.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Wires the three tab buttons. Each handler finds the currently visible panel, collapses it
	 * and, in onAnimationEnd, expands the target panel, while mark_button moves the highlight.
	 * ch_text and ch_freq are captured by the listeners, so they must be non-null before this
	 * call.
	 */
	void setChannelButton(final String ch_text,final String ch_freq){
		FrameLayout ButtonQuality=(FrameLayout)findViewById(R.id.framePlay);
		ButtonQuality.setOnClickListener(new View.OnClickListener() {			
			public void onClick(View v) {
				final ScrollView channelFreq_ScrollView = (ScrollView)findViewById(R.id.channelFreq_ScrollView);
				final LinearLayout quality_ScrollView = (LinearLayout)findViewById(R.id.quality_ScrollView);
				final ScrollView channelText_ScrollView = (ScrollView)findViewById(R.id.channelText_ScrollView);
				// Expansion waits for the collapse animation to end, so the two panels never
				// animate at the same time.
				if(channelText_ScrollView.getVisibility()==View.VISIBLE){
					mark_button(1);
					Log.d(TAG, "collapse(channelText_ScrollView)");
					Animation a=Util.collapse(channelText_ScrollView);
					a.setAnimationListener(new Animation.AnimationListener() {						
						public void onAnimationStart(Animation animation) {}						
						public void onAnimationRepeat(Animation animation) {}						
						public void onAnimationEnd(Animation animation) {
							Log.d(TAG, "expand(quality_ScrollView)");
							Util.expand(quality_ScrollView);
						}
					});
				}else if(channelFreq_ScrollView.getVisibility()==View.VISIBLE){
					mark_button(1);
					Log.d(TAG, "collapse(channelFreq_ScrollView)");
					Animation a=Util.collapse(channelFreq_ScrollView);
					a.setAnimationListener(new Animation.AnimationListener() {						
						public void onAnimationStart(Animation animation) {}						
						public void onAnimationRepeat(Animation animation) {}						
						public void onAnimationEnd(Animation animation) {
							Log.d(TAG, "expand(quality_ScrollView)");
							Util.expand(quality_ScrollView);
						}
					});
				}else{				
					// Reached when neither the text nor the frequency panel is visible, such as
					// when the quality list is already open; nothing animates, and a prompt toast
					// is shown instead.
					util.toast("کیفیت مناسب را انتخاب کنید", Toast.LENGTH_SHORT);
				}
			
			}
		});
		FrameLayout ButtonAbout=(FrameLayout)findViewById(R.id.frameAbout);
		ButtonAbout.setOnClickListener(new View.OnClickListener() {			
			public void onClick(View v) {
				// Five characters or fewer counts as no information: "abcde" (5) shows the toast,
				// while "abcdef" (6) opens the panel.
				if(ch_text.length()<=5){
					util.toast("اطلاعاتی در دسترس نمی باشد!", Toast.LENGTH_SHORT);
				}else{
		            final ScrollView channelText_ScrollView = (ScrollView)findViewById(R.id.channelText_ScrollView);
		            final LinearLayout quality_ScrollView = (LinearLayout)findViewById(R.id.quality_ScrollView);
		            final ScrollView channelFreq_ScrollView = (ScrollView)findViewById(R.id.channelFreq_ScrollView);
		            // Checks run frequency, then text, then quality; if none of the three panels
		            // is visible, the tap does nothing.
		            if(channelFreq_ScrollView.getVisibility()==View.VISIBLE){
		            	mark_button(3);
		            	Log.d(TAG, "collapse(channelFreq_ScrollView)");
		            	Animation a=Util.collapse(channelFreq_ScrollView);
		           	 	a.setAnimationListener(new Animation.AnimationListener() {						
		           		 	public void onAnimationStart(Animation animation) {}			  
		           		 	public void onAnimationRepeat(Animation animation) {}						
		           		 	public void onAnimationEnd(Animation animation) {
		           		 		Log.d(TAG, "expand(channelText_ScrollView)");
		           			 	Util.expand(channelText_ScrollView);
		           		 	}
		           	 	});

		            }else if(channelText_ScrollView.getVisibility()==View.VISIBLE){
		            	// Tapping About while its own panel is open toggles back to the quality
		            	// list and the play marker.
		            	mark_button(1);
		            	Log.d(TAG, "collapse(channelText_ScrollView)");
		            	Animation a=Util.collapse(channelText_ScrollView);
		           	 	a.setAnimationListener(new Animation.AnimationListener() {						
		           		 	public void onAnimationStart(Animation animation) {}			  
		           		 	public void onAnimationRepeat(Animation animation) {}						
		           		 	public void onAnimationEnd(Animation animation) {
		           		 		Log.d(TAG, "expand(quality_ScrollView)");
		           			 	Util.expand(quality_ScrollView);
		           		 	}
		           	 	});
		            }else if(quality_ScrollView.getVisibility()==View.VISIBLE){
		            	mark_button(3);
		            	Log.d(TAG, "collapse(quality_ScrollView)");
		            	Animation b=Util.collapse(quality_ScrollView);
		           	 	b.setAnimationListener(new Animation.AnimationListener() {						
		           		 	public void onAnimationStart(Animation animation) {}					  
		           		 	public void onAnimationRepeat(Animation animation) {}						
		           		 	public void onAnimationEnd(Animation animation) {
		           		 		Log.d(TAG, "expand(channelText_ScrollView)");
		           			 	Util.expand(channelText_ScrollView);
		           		 	}
		           	 	});
		            }
				}
			}
		});
		// Greys the About label for texts of three characters or fewer; texts of 4 or 5 characters
		// keep their normal colour but still give the no-information toast when tapped.
		if(ch_text.length()<=3){
			final TextView tv_about=(TextView)findViewById(R.id.tv_about);
			tv_about.setTextColor(getResources().getColor(R.color.gray3));
		}
		FrameLayout ButtonFreq=(FrameLayout)findViewById(R.id.frameFreq);
		ButtonFreq.setOnClickListener(new View.OnClickListener() {			
			public void onClick(View v) {
				// Same five-character threshold as the About button, applied to the frequency
				// text.
				if(ch_freq.length()<=5){
					util.toast("اطلاعاتی در دسترس نمی باشد!", Toast.LENGTH_SHORT);
				}else{
		            final ScrollView channelFreq_ScrollView = (ScrollView)findViewById(R.id.channelFreq_ScrollView);
		            final LinearLayout quality_ScrollView = (LinearLayout)findViewById(R.id.quality_ScrollView);
		            final ScrollView channelText_ScrollView = (ScrollView)findViewById(R.id.channelText_ScrollView);
		            // Text panel open: the highlight moves to frequency and the frequency panel
		            // replaces the text panel.
		            if(channelText_ScrollView.getVisibility()==View.VISIBLE){
		            	mark_button(2);
		            	Log.d(TAG, "collapse(channelText_ScrollView)");
		            	Animation a=Util.collapse(channelText_ScrollView);
		           	 	a.setAnimationListener(new Animation.AnimationListener() {						
		           		 	public void onAnimationStart(Animation animation) {}			  
		           		 	public void onAnimationRepeat(Animation animation) {}						
		           		 	public void onAnimationEnd(Animation animation) {
		           		 		Log.d(TAG, "expand(channelFreq_ScrollView)");
		           			 	Util.expand(channelFreq_ScrollView);
		           		 	}
		           	 	});

		            }else if(channelFreq_ScrollView.getVisibility()==View.VISIBLE){
		            	// Tapping Frequency while its own panel is open toggles back to the
		            	// quality list and the play marker.
		            	mark_button(1);
		            	Log.d(TAG, "collapse(channelFreq_ScrollView)");
		            	Animation a=Util.collapse(channelFreq_ScrollView);
		           	 	a.setAnimationListener(new Animation.AnimationListener() {						
		           		 	public void onAnimationStart(Animation animation) {}			  
		           		 	public void onAnimationRepeat(Animation animation) {}						
		           		 	public void onAnimationEnd(Animation animation) {
		           		 		Log.d(TAG, "expand(quality_ScrollView)");
		           			 	Util.expand(quality_ScrollView);
		           		 	}
		           	 	});
		            }else if(quality_ScrollView.getVisibility()==View.VISIBLE){
		            	mark_button(2);
		            	Log.d(TAG, "collapse(quality_ScrollView)");
		            	Animation b=Util.collapse(quality_ScrollView);
		           	 	b.setAnimationListener(new Animation.AnimationListener() {						
		           		 	public void onAnimationStart(Animation animation) {}					  
		           		 	public void onAnimationRepeat(Animation animation) {}						
		           		 	public void onAnimationEnd(Animation animation) {
		           		 		Log.d(TAG, "expand(channelFreq_ScrollView)");
		           			 	Util.expand(channelFreq_ScrollView);
		           		 	}
		           	 	});
		            }
				}
			}
		});
		// Same three-character greying rule as the About label.
		if(ch_freq.length()<=3){
			final TextView tv_freq=(TextView)findViewById(R.id.tv_freq);
			tv_freq.setTextColor(getResources().getColor(R.color.gray3));
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returns true without inflating any items; the menu key and the home button toggle the
		// sliding menu instead.
		return true;
	}
	
	/**
	 * Called for a tapped list row. The URL and link id come from that row's views, which the
	 * adapter fills from the url and _id columns. The channel id comes from the header's channelID
	 * view, not from the field of the same name.
	 */
	public  void onClickPlayQuality(View view) {
		TextView linkQualityText=(TextView)view.findViewById(R.id.link_quality);
		String videoUrl=linkQualityText.getText().toString();
    	TextView idText=(TextView)view.findViewById(R.id._id);
    	String quality_id=idText.getText().toString();
    	TextView channelIDText=(TextView) this.findViewById(R.id.channelID);
		String channel_id=channelIDText.getText().toString();
		Log.d(TAG, "onQueryTextSubmit="+videoUrl);
		util.PlayQuality(videoUrl, channel_id,PlayerType, mode_id, quality_id);
	}
	
	/**
	 * Fills the header from the radio channel row, wires the tab buttons and player choice, and
	 * then binds the radio stream links to the list.
	 */
	public void showPlayRadio(String channel_id) {
		String ch_name=null,ch_id=null,ch_text=null,ch_freq=null,ch_desc=null,ch_icon=null;
		int ch_fav=0 ;
		cursor=null;
		cursor= db.getRadioChannel(channel_id);
		// Only the first row is used; if the query returns none, every value keeps its initial
		// null and is replaced by the defaults below.
		if(cursor.moveToFirst()){
			ch_id=cursor.getString(cursor.getColumnIndex("_id"));
			ch_name=cursor.getString(cursor.getColumnIndex("name"));
			ch_desc=cursor.getString(cursor.getColumnIndex("desc"));
			ch_icon=cursor.getString(cursor.getColumnIndex("icon"));
			ch_text=cursor.getString(cursor.getColumnIndex("text"));
			ch_freq=cursor.getString(cursor.getColumnIndex("freq"));
			ch_fav=cursor.getInt(cursor.getColumnIndex("fav"));			
		}
		// Null values become empty strings and the icon becomes "0", so the length checks in
		// setChannelButton and the asset path never see null.
		if(ch_text==null)ch_text="";
		if(ch_freq==null)ch_freq="";
		if(ch_name==null)ch_name="";
		if(ch_desc==null)ch_desc="";
		if(ch_icon==null)ch_icon="0";
		setChannelButton(ch_text,ch_freq);
		TextView ch_idText=(TextView) this.findViewById(R.id.channelID);
		// The header's channelID view passes the id to onClickPlayQuality and onClickFav, which
		// read it back from the screen.
		ch_idText.setText(ch_id);
		TextView ch_nameText=(TextView) this.findViewById(R.id.channelTitle);
		ch_nameText.setText(ch_name);
		TextView ch_descText=(TextView) this.findViewById(R.id.channelSubTitle);
		ch_descText.setText(ch_desc);
		TextView ch_textText=(TextView) this.findViewById(R.id.channelText);
		ch_textText.setText(ch_text);
		TextView ch_freqText=(TextView) this.findViewById(R.id.channelFreq);
		ch_freqText.setText(ch_freq);
		((TextView) this.findViewById(R.id.channelTitle)).setTypeface(face);
		((TextView) this.findViewById(R.id.channelSubTitle)).setTypeface(face);
		((TextView) this.findViewById(R.id.channelText)).setTypeface(face);
		((TextView) this.findViewById(R.id.channelFreq)).setTypeface(face);
		((TextView) this.findViewById(R.id.tv_play)).setTypeface(face);
		((TextView) this.findViewById(R.id.tv_about_ch)).setTypeface(face);
		((TextView) this.findViewById(R.id.tv_freq)).setTypeface(face);
		((TextView) this.findViewById(R.id.tv_internal)).setTypeface(face);
		((TextView) this.findViewById(R.id.tv_external)).setTypeface(face);

		ImageView iv_fav=(ImageView) this.findViewById(R.id.fav);
		// Only a fav value of 1 shows the filled star; 0 or any other value shows the empty one.
		if(ch_fav==1){
			iv_fav.setImageResource(R.drawable.star1);
		}
		else{
			iv_fav.setImageResource(R.drawable.star2);
		}

		ImageView icon=(ImageView) this.findViewById(R.id.channelIcon);
		// For example, ch_icon "12" loads "icon/12.png" from the APK assets; a missing file throws
		// IOException, which is logged, and the layout's own image stays.
		String asset_image_link="icon/"+ch_icon+".png";
		try{
			InputStream ims = getAssets().open(asset_image_link);
			Drawable d = Drawable.createFromStream(ims, null);
			ims.close();
			// createFromStream returns null for data it cannot decode, and in that case the
			// existing image is kept.
			if(d!=null)
				icon.setImageDrawable(d);
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Applies the stored player type and registers the internal/external buttons; this runs on
		// every call to a show method.
		setPlayerTypeListener();

		// The channel-row cursor is closed before the field is reused; the new link cursor stays
		// open because the adapter reads from it while the list is shown.
		cursor.close();
		cursor= db.getRadioChannelUrls(channel_id);
		// from2 and to2 pair by position: each column at an index is bound to the view id at the
		// same index in the row layout.
		String[] from2 = new String[] {
				"_id",
				"url",
				"speed",
				"quality"};
		int[] to2 = new int[] {
				R.id._id, 
				R.id.link_quality, 
				R.id.internetSpeed,
				R.id.Text_quality};
		SimpleCursorAdapter notes2 = new SimpleCursorAdapter(this,R.layout.play_popup_radio_item, cursor,from2,to2);
        notes2.setViewBinder(new SimpleCursorAdapter.ViewBinder() {
			// Returning true means the binder has filled the view itself; false lets the adapter
			// apply its default text binding, which is what _id and url receive.
			public boolean setViewValue(View view, Cursor cursor, int columnIndex) {
				int ci;
				ci=cursor.getColumnIndex("speed");
				// Column indexes are looked up by name on each call, so the column order of the
				// query does not affect which branch runs.
				if(ci==columnIndex){
					TextView speedText=(TextView) view.findViewById(R.id.internetSpeed);
					speedText.setText(cursor.getString(ci));
					return true;
				}
				else{
					ci=cursor.getColumnIndex("quality");
					if(ci==columnIndex){
						TextView Text_quality=(TextView) view.findViewById(R.id.Text_quality);
				        Text_quality.setTypeface(face);
						// Quality codes 1 to 6 each map to a label; any other value, including 0,
						// gets the fallback label.
						switch (cursor.getInt(ci)) {
						case 1:
							Text_quality.setText("کیفیت خیلی پایین");
							break;
						case 2:
							Text_quality.setText("کیفیت پایین");
							break;
						case 3:
							Text_quality.setText("کیفیت متوسط");
							break;
						case 4:
							Text_quality.setText("کیفیت خوب");
							break;
						case 5:
							Text_quality.setText("کیفیت خیلی خوب");
							break;
						case 6:
							Text_quality.setText("کیفیت عالی");
							break;
						default:
							Text_quality.setText("نامشخص");
							break;
						}return true;
					}
					return false;					
				}
			}
		});
		ListView lv=(ListView)findViewById(R.id.ListView); 
		lv.setAdapter(notes2);

}
	/**
	 * Follows the same flow as showPlayRadio, but reads the TV tables and binds format and
	 * resolution columns as well; the defaults start as empty strings instead of null.
	 */
	public void showPlayTV(String channel_id) {
		String ch_name="",ch_id="",ch_text="",ch_freq="",ch_desc="",ch_icon="0";
		int ch_fav=0 ;
		cursor=null;
		cursor= db.getTvChannel(channel_id);
		if(cursor.moveToFirst()){
			ch_id=cursor.getString(cursor.getColumnIndex("_id"));
			ch_name=cursor.getString(cursor.getColumnIndex("name"));
			ch_desc=cursor.getString(cursor.getColumnIndex("desc"));
			ch_text=cursor.getString(cursor.getColumnIndex("text"));
			ch_freq=cursor.getString(cursor.getColumnIndex("freq"));
			ch_icon=cursor.getString(cursor.getColumnIndex("icon"));
			ch_fav=cursor.getInt(cursor.getColumnIndex("fav"));			
		}
		// Still needed when a row exists, because Cursor.getString returns null for SQL NULL
		// columns.
		if(ch_text==null)ch_text="";
		if(ch_freq==null)ch_freq="";
		if(ch_name==null)ch_name="";
		if(ch_desc==null)ch_desc="";
		if(ch_icon==null)ch_icon="0";
		setChannelButton(ch_text,ch_freq);
		TextView ch_idText=(TextView) this.findViewById(R.id.channelID);
		ch_idText.setText(ch_id);
		TextView ch_nameText=(TextView) this.findViewById(R.id.channelTitle);
		ch_nameText.setText(ch_name);
		TextView ch_descText=(TextView) this.findViewById(R.id.channelSubTitle);
		ch_descText.setText(ch_desc);
		TextView ch_textText=(TextView) this.findViewById(R.id.channelText);
		ch_textText.setText(ch_text);
		TextView ch_freqText=(TextView) this.findViewById(R.id.channelFreq);
		ch_freqText.setText(ch_freq);
		((TextView) this.findViewById(R.id.channelTitle)).setTypeface(face);
		((TextView) this.findViewById(R.id.channelSubTitle)).setTypeface(face);
		((TextView) this.findViewById(R.id.channelText)).setTypeface(face);
		((TextView) this.findViewById(R.id.channelFreq)).setTypeface(face);
		((TextView) this.findViewById(R.id.tv_play)).setTypeface(face);
		((TextView) this.findViewById(R.id.tv_about_ch)).setTypeface(face);
		((TextView) this.findViewById(R.id.tv_freq)).setTypeface(face);
		((TextView) this.findViewById(R.id.tv_internal)).setTypeface(face);
		((TextView) this.findViewById(R.id.tv_external)).setTypeface(face);

		ImageView iv_fav=(ImageView) this.findViewById(R.id.fav);
		if(ch_fav==1){
			iv_fav.setImageResource(R.drawable.star1);
		}
		else{
			iv_fav.setImageResource(R.drawable.star2);
		}

		ImageView icon=(ImageView) this.findViewById(R.id.channelIcon);
		String asset_image_link="icon/"+ch_icon+".png";
		try{
			InputStream ims = getAssets().open(asset_image_link);
			Drawable d = Drawable.createFromStream(ims, null);
			ims.close();
			if(d!=null)
				icon.setImageDrawable(d);
		} catch (IOException e) {
			e.printStackTrace();
		}
		setPlayerTypeListener();

		cursor.close();
		// This cursor stays open as the adapter's data source until onDestroy closes it.
		cursor= db.getTvChannelUrls(channel_id);
		String[] from2 = new String[] {
				"_id",
				"url",
				"speed",
				"format",
				"resoluation",
				"quality"};
		int[] to2 = new int[] {
				R.id._id, 
				R.id.link_quality, 
				R.id.internetSpeed,
				R.id.Image_format,
				R.id.resoluation,
				R.id.Text_quality};
		 SimpleCursorAdapter notes = new SimpleCursorAdapter(this,R.layout.play_popup_tv_item, cursor,from2,to2);
        notes.setViewBinder(new SimpleCursorAdapter.ViewBinder() {
			public boolean setViewValue(View view, Cursor cursor, int columnIndex) {
				int ci;
				// Checks run in the order format, quality, speed, resolution; the first column
				// that matches the given index fills its view and returns true.
				ci=cursor.getColumnIndex("format");
				if(ci==columnIndex){
					ImageView Image_format=(ImageView) view.findViewById(R.id.Image_format);
					// Format codes 1 to 15 each pick a video-size badge; any other value leaves
					// the ImageView as it already was, yet still returns true.
					switch (cursor.getInt(ci)) {
					case 1:
						Image_format.setImageResource(R.drawable.video_sqcif);
						break;
					case 2:
						Image_format.setImageResource(R.drawable.video_qcif);
						break;
					case 3:
						Image_format.setImageResource(R.drawable.video_scif);
						break;
					case 4:
						Image_format.setImageResource(R.drawable.video_qvga);
						break;
					case 5:
						Image_format.setImageResource(R.drawable.video_cif);
						break;
					case 6:
						Image_format.setImageResource(R.drawable.video_dcif);
						break;
					case 7:
						Image_format.setImageResource(R.drawable.video_vga);
						break;
					case 8:
						Image_format.setImageResource(R.drawable.video_4cif);
						break;
					case 9:
						Image_format.setImageResource(R.drawable.video_480p);
						break;
					case 10:
						Image_format.setImageResource(R.drawable.video_svga);
						break;
					case 11:
						Image_format.setImageResource(R.drawable.video_720p);
						break;
					case 12:
						Image_format.setImageResource(R.drawable.video_960p);
						break;
					case 13:
						Image_format.setImageResource(R.drawable.video_hd);
						break;
					case 14:
						Image_format.setImageResource(R.drawable.video_hd2);
						break;
					case 15:
						Image_format.setImageResource(R.drawable.video_fullhd);
						break;
					default:
						break;
					}
					return true;
				}
				else{
					ci=cursor.getColumnIndex("quality");
					if(ci==columnIndex){
						TextView Text_quality=(TextView) view.findViewById(R.id.Text_quality);
				        Text_quality.setTypeface(face);
						// The TV list has a seventh quality code that the radio list lacks; other
						// values fall back to the unknown label.
						switch (cursor.getInt(ci)) {
						case 1:
							Text_quality.setText("کیفیت خیلی پایین");
							break;
						case 2:
							Text_quality.setText("کیفیت پایین");
							break;
						case 3:
							Text_quality.setText("کیفیت متوسط");
							break;
						case 4:
							Text_quality.setText("کیفیت خوب");
							break;
						case 5:
							Text_quality.setText("کیفیت خیلی خوب");
							break;
						case 6:
							Text_quality.setText("کیفیت عالی");
							break;
						case 7:
							Text_quality.setText("کیفیت خیلی عالی");
							break;
						default:
							Text_quality.setText("نامشخص");
							break;
						}return true;
					}
					else{
						ci=cursor.getColumnIndex("speed");
						if(ci==columnIndex){
							TextView speedText=(TextView) view.findViewById(R.id.internetSpeed);
							speedText.setText(cursor.getString(ci));
							return true;
						}
						else{
							// The column and view id names are spelled resoluation in both the
							// query mapping and the layout, and must match exactly.
							ci=cursor.getColumnIndex("resoluation");
							if(ci==columnIndex){
								TextView resolutionText=(TextView) view.findViewById(R.id.resoluation);
								resolutionText.setText(cursor.getString(ci));
								return true;
							}
							// Returns false for the _id and url columns, so the adapter sets those
							// texts itself.
							return false;
						}
					}
				}
			}
		});
		ListView lv=(ListView)findViewById(R.id.ListView); 
		lv.setAdapter(notes);
	}

	
	/**
	 * The channel id is found through the clicked view's parent, so the star must share a parent
	 * with the channelID view. The handler reads the current flag, writes the opposite value to
	 * both the database and preferences, and swaps the star image (star1 for on, star2 for off).
	 */
	public void onClickFav(View view) {		
		ImageView favIcon=(ImageView) view.findViewById(R.id.fav);
		View parent = (View) view.getParent();
		TextView channelIDText=(TextView) parent.findViewById(R.id.channelID);
		String channel_id=channelIDText.getText().toString();		
		String fav=null;
		Cursor cursor;
        if(mode_id==1){
            cursor= db.getTvChannelFav(channel_id);
            // With no row for the id, nothing is written and an error toast is shown.
            if(cursor.moveToFirst()){
                fav=cursor.getString(cursor.getColumnIndex("fav"));
                // Only the string "1" counts as a favourite; null, "0" or any other value is
                // treated as off and switched on.
                if(fav!=null && fav.equals("1"))	{
                    db.setTvFavorite(channel_id, 0);
                    util.saveTVFav_Shared_Prefs(channel_id,0);
                    favIcon.setImageResource(R.drawable.star2);
                    util.toast("از لیست علاقه مندیها حذف شد", Toast.LENGTH_SHORT);
                }else{
                    db.setTvFavorite(channel_id, 1);
                    util.saveTVFav_Shared_Prefs(channel_id,1);
                    favIcon.setImageResource(R.drawable.star1);
                    util.toast("به لیست علاقه مندیها افزوده شد", Toast.LENGTH_SHORT);
                }
            }else
                util.toast("بروز اشکال در ذخیره سازی...", Toast.LENGTH_SHORT);
        }else{
            // The radio branch mirrors the TV branch, using the radio table and the radio
            // preference helper.
            cursor= db.getRadioChannelFav(channel_id);
            if(cursor.moveToFirst()){
                fav=cursor.getString(cursor.getColumnIndex("fav"));
                if(fav!=null && fav.equals("1"))	{
                    db.setRadioFavorite(channel_id, 0);
                    util.saveRadioFav_Shared_Prefs(channel_id,0);
                    favIcon.setImageResource(R.drawable.star2);
                    util.toast("از لیست علاقه مندیها حذف شد", Toast.LENGTH_SHORT);
                }else{
                    db.setRadioFavorite(channel_id, 1);
                    util.saveRadioFav_Shared_Prefs(channel_id,1);
                    favIcon.setImageResource(R.drawable.star1);
                    util.toast("به لیست علاقه مندیها افزوده شد", Toast.LENGTH_SHORT);
                }
            }else
                util.toast("بروز اشکال در ذخیره سازی...", Toast.LENGTH_SHORT);
        }
        // Closes whichever local cursor the branch opened; this local cursor is separate from the
        // field that backs the list.
        cursor.close();
}
	@Override public boolean onKeyDown(int keycode, KeyEvent e) { 
	    // The hardware menu key toggles the sliding menu and is consumed, so the default options
	    // menu never opens.
	    switch(keycode) { 
	        case KeyEvent.KEYCODE_MENU: 
                menu.toggle();
	            return true; 
	    } 
	    return super.onKeyDown(keycode, e);  
	}
	@Override public boolean onOptionsItemSelected(MenuItem item) { 
	    switch (item.getItemId()) { 
        // The home button toggles the menu, but the item is still passed to super, which returns
        // its own result.
        case android.R.id.home:
            menu.toggle();
            break;
	    } 
	    return super.onOptionsItemSelected(item);  
	}
	@Override
	public void onBackPressed() {
        // Back closes an open sliding menu first; only when the menu is closed does it finish the
        // activity.
        if (menu.isMenuShowing()) {
            menu.toggle();
        }else {
            finish();
            // Must follow finish() so the slide-left transition replaces the default exit
            // animation.
            overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);
        }
	}
	/**
	 * Any stored value other than 1 is treated as 2, so a stored 3 selects the external player.
	 * The two frame listeners keep the check marks, the field and the preference in step.
	 */
	void setPlayerTypeListener(){
        if (settings.getInt("PlayerType", 1)==1){
            PlayerType=1;
            findViewById(R.id.img_Internal).setVisibility(View.VISIBLE);
            findViewById(R.id.img_External).setVisibility(View.GONE);
        }else{
            PlayerType=2;
            findViewById(R.id.img_Internal).setVisibility(View.GONE);
            findViewById(R.id.img_External).setVisibility(View.VISIBLE);
        }
        FrameLayout Frameinternal = (FrameLayout) findViewById(R.id.Frameinternal);
        Frameinternal.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
                findViewById(R.id.img_Internal).setVisibility(View.VISIBLE);
                findViewById(R.id.img_External).setVisibility(View.GONE);
                PlayerType=1;
                // commit writes synchronously, so the choice is stored before the hint check below
                // and before any later PlayQuality call.
                editor.putInt("PlayerType", PlayerType);
                editor.commit();
                // Rereads the counter from preferences instead of trusting the field, because the
                // delayed task in firstRun updates the preference but not this field.
                firstRun4 = settings.getInt("firstRun4", 0);
                // Waits 200 ms, and action 1 is the player-choice popup.
                firstRun(firstRun4, "firstRun4", 200, 1);

            }
		});

        FrameLayout FrameExternal = (FrameLayout) findViewById(R.id.FrameExternal);
        FrameExternal.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
                findViewById(R.id.img_Internal).setVisibility(View.GONE);
                findViewById(R.id.img_External).setVisibility(View.VISIBLE);
                PlayerType=2;
                editor.putInt("PlayerType", PlayerType);
                editor.commit();
                firstRun4 = settings.getInt("firstRun4", 0);
                firstRun(firstRun4, "firstRun4", 200, 1);
            }		
		});
	}
    // Shows a one-time hint popup after a delay, counting the run in preferences.
    void firstRun(final int first,final String firstRun,int delay ,final int action) {
        // Only a counter below 1 schedules anything. With first 0, the stored counter becomes 1
        // after the delay and the popup shows; later taps read 1 and skip.
        if (first<1) {
            // A Handler created on the main thread, where click listeners run, posts the task back
            // to that thread, so the popup is shown from the UI thread.
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                public void run() {
                    int count=first;
                    count++;
                    // The preference key is passed in, so the same method can count other one-time
                    // hints under their own keys.
                    editor.putInt(firstRun, count);
                    editor.commit();
                    if (action==1)
                        util.showPopup("انتخاب پلیر", getString(R.string.select_player), R.drawable.play, true);
                }
            }, delay);
        }
    }

}
