/*
 * Shows an internet radio channel on screen while playback itself runs in MyRadioService, which is
 * reached through the IScript binder. onCreate reads the channel, quality and URL extras, fills
 * the title and icon from ChannelDatabase, and then takes one of two paths: it starts the service
 * with those values (also saved in SettingsStore), or, when the service already plays the same
 * channel and quality, it only reattaches to it. Between onResume and onPause the activity is
 * bound to the service. In that window it also listens for player event broadcasts, which updateUI
 * turns into progress, rate and play/pause changes, and for connectivity broadcasts, which raise a
 * network dialog. Refresh, play with no service, and the error refresh button all recreate the
 * activity from its own intent instead of restarting playback in place.
 */
package com.bririlix.tv;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.provider.Settings;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.bririlix.tv.util.SettingsStore;
import com.flurry.android.FlurryAgent;

import io.vov.vitamio.LibsChecker;
import io.vov.vitamio.MediaPlayer;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

public class PlayerRadioActivity extends Activity{
    SharedPreferences settings;
    SharedPreferences.Editor editor;
    Typeface face,face_bold;
    Util util;
    MediaPlayer mMediaPlayer;
    RelativeLayout TOOLS;
    
    /**
     * Set to 1 after bindService and back to 0 after unbindService. Every bind and unbind in this
     * class checks it, so the connection is not bound twice or released while unbound.
     */
    int isBinded = 0;
	/**
	 * 1 when showPlayRadio found the service already playing this channel and quality.
	 * onServiceConnected then calls requestInitialView on the service.
	 */
	int reOpenedActivity = 0;
	private ChannelDatabase db;
	private IScript myService;
	private Intent serviceIntent;
	private TextView downloadRateView, loadRateView;
	private TextView metadata;
	private ProgressBar pb;
	private String TAG = "AAA";
	private Uri uri;
    BroadcastReceiver networkReceiver;
    private Cursor cursor;
    Dialog dialog;
    SimpleCursorAdapter notes;
    /**
     * Static, so it is shared by all instances of this activity; each onCreate replaces it,
     * including in the instance that refresh() starts.
     */
    static Ads ads;

    /**
     * Defaults used when the launching intent lacks these extras. A quality_id of "-1" marks a
     * user stream that has no database row (isMyStream).
     */
    String channel_id = "0",quality_id = "0";
    boolean isMyStream = false;
    String videoUrl = "";
    int mode_id = 2;
    /**
     * -1 means no connectivity broadcast has been handled yet, so the first one always acts;
     * afterwards 0 means offline and 1 means online.
     */
    int NetworkLastState = -1;
	/**
	 * Becomes 1 the first time a buffering update above 1 percent arrives, then stays 1.
	 */
	int firstPlay = 0;
	private long mPosition = 0;
	/**
	 * Index cycled through 0..3 by the change-layout button and passed to setLayout.
	 */
	private int mVideoLayout = 1;
	private SeekBar volumeSeekbar = null;
	private AudioManager audioManager = null;
	LinearLayout volumeStatus,lightStatus;

	ImageView PlayPause;
	ImageView btnStop;
	Handler TouchHandler;
	Runnable TouchRunnable;
	Button changeLayout;
	ImageView rotate,refresh, refresh_center;
	TextView viewChannelTitle,viewChannelSubTitle;
	LinearLayout LL_Titlebar;
	
	/**
	 * Current music-stream volume, read from AudioManager and moved by the volume slider's
	 * changes.
	 */
	int volume = 0;
	/**
	 * Screen brightness on the system 0..255 scale, moved by the light slider.
	 */
	int light = 0;
	Handler volumeHandler,lightHandler;
	Runnable volumeRunnable,lightRunnable;
	SliderView volumeSlider,lightSlider;
	ImageView img_volumeScroll,img_lightScroll;
	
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
	
	/**
	 * Registered in onResume and unregistered in onPause, so events broadcast while the activity
	 * is paused are not seen.
	 */
	private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
	    @Override
	    public void onReceive(Context context, Intent intent) {
	    	updateUI(intent);
		}
	};
	
	/* Create Background Service */
	private ServiceConnection serviceConnection = new ServiceConnection() {
	    // Until this runs, myService is null. The play/pause handler uses that, together with the
	    // running-service check, to choose between refresh and playPause.
	    public void onServiceConnected(ComponentName className, IBinder iBinder) {
	        myService = IScript.Stub.asInterface(iBinder);
	        // Runs only when showPlayRadio marked the activity as reopened on the same stream; a
	        // RemoteException here is ignored.
	        if(reOpenedActivity == 1)
    			try { myService.requestInitialView(); } catch (RemoteException e) { }
	    }

	    public void onServiceDisconnected(ComponentName className) {
	        // Cleared so later code treats the binder as gone.
	        myService = null;
	    }
	};
		
	
	/**
	 * Each extra is read with -1000 as the "absent" marker, and a handler runs only when all of
	 * its extras are present. One intent can trigger several handlers in the order below. For
	 * example, an intent carrying only onPlayPause=1 reaches only onPlayPause and switches the
	 * icon to pause.
	 */
	private void updateUI(Intent intent) {
        Bundle bundle = intent.getExtras();
        for (String key : bundle.keySet()) {
            bundle.get(key);
        }
		int onInfo_extra = intent.getIntExtra("onInfo_extra", -1000);
		int onInfo_what = intent.getIntExtra("onInfo_what", -1000);
		int onBufferingUpdate_percent = intent.getIntExtra("onBufferingUpdate_percent", -1000);
		int onPlayPause = intent.getIntExtra("onPlayPause", -1000);
		int Info_extra = intent.getIntExtra("Info_extra", -1000);
		int onError_extra = intent.getIntExtra("onError_extra", -1000);
		int onError_what = intent.getIntExtra("onError_what", -1000);
		int Buffering_percent = intent.getIntExtra("Buffering_percent", -1000);
				
		if(onInfo_what != -1000 && onInfo_extra != -1000)
			onInfo(onInfo_what,onInfo_extra);
		
		if(onBufferingUpdate_percent != -1000){
			onBufferingUpdate(onBufferingUpdate_percent);
		}
		
		if(onPlayPause != -1000)
			onPlayPause(onPlayPause);
						
		if(onError_extra != -1000 && onError_what != -1000)
			onError(onError_what,onError_extra);
		
		// Info_extra and Buffering_percent must arrive together; either one alone is ignored.
		if(Info_extra != -1000 && Buffering_percent != -1000){
			onInitialView(Info_extra,Buffering_percent);
		}
	}
	
	/**
	 * Maps the player error code to a message via util.showInfo and always returns true. Only
	 * MEDIA_ERROR_UNKNOWN changes the layout: it hides the progress bar and swaps the top refresh
	 * icon for the centered one, whose handler in setRefresh recreates the activity.
	 */
	public boolean onError(int what, int extra) {
		switch (what)
		{
			case MediaPlayer.MEDIA_ERROR_UNSUPPORTED:
				util.showInfo("MEDIA ERROR UNSUPPORTED");
				break;
			case MediaPlayer.MEDIA_ERROR_MALFORMED:
				util.showInfo("MEDIA ERROR MALFORMED");
				break;
			case MediaPlayer.MEDIA_ERROR_TIMED_OUT:
				util.showInfo("MEDIA ERROR TIMED OUT");
				break;
			case -5:
				util.showInfo("MEDIA ERROR IO");
				break;
			case MediaPlayer.MEDIA_ERROR_UNKNOWN:
				util.showInfo("بروز اشکال در اتصال به رسانه...");
				pb.setVisibility(View.GONE);
				refresh_center.setVisibility(View.VISIBLE);
				refresh.setVisibility(View.INVISIBLE);
				break;
			case MediaPlayer.MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK:
				util.showInfo("MEDIA ERROR NOT VALID FOR PROGRESSIVE PLAYBACK");
				break;
			default:
				break;
		}
		return true;
	}
	/**
	 * 1 shows the pause image (playback running) and 2 shows the start image; any other value
	 * leaves the icon unchanged.
	 */
	public void onPlayPause(int onPlayPause) {
		if (onPlayPause == 1)
			PlayPause.setImageResource(R.drawable.pause);
		else if(onPlayPause == 2)
			PlayPause.setImageResource(R.drawable.start);
	}
	/**
	 * Fills both rate fields from one report. For example, 128 and 40 give "128kb/s  " and "40%".
	 */
	public void onInitialView(int Info_extra, int Buffering_percent) {
		pb.setVisibility(View.GONE);
		downloadRateView.setText("" + Info_extra  + "kb/s" + "  ");
        loadRateView.setText("" + Buffering_percent + "%");
        downloadRateView.setVisibility(View.VISIBLE);
        loadRateView.setVisibility(View.VISIBLE);    
	}
	/**
	 * Only the load percentage is rewritten here. firstPlay moves from 0 to 1 on the first percent
	 * of 2 or more; for example, a sequence of 0, 1, 5 sets it at 5.
	 */
	public void onBufferingUpdate(int percent) {
        loadRateView.setText("" + percent + "%");
    	if(percent > 1 && firstPlay == 0){
    		firstPlay++;
    	}
	}
	/**
	 * Buffering start clears both rate fields but keeps them visible, and later rate-change events
	 * refill the download rate. Other codes are ignored, and true is always returned.
	 */
	public boolean onInfo(int what, int extra) {
		switch (what) {
		case MediaPlayer.MEDIA_INFO_BUFFERING_START:	{
			pb.setVisibility(View.GONE);
			downloadRateView.setText("");
            loadRateView.setText("");
            downloadRateView.setVisibility(View.VISIBLE);
            loadRateView.setVisibility(View.VISIBLE);
		}break;
		case MediaPlayer.MEDIA_INFO_BUFFERING_END:	{
			pb.setVisibility(View.GONE);
		}break;
		case MediaPlayer.MEDIA_INFO_DOWNLOAD_RATE_CHANGED:
			 downloadRateView.setText("" + extra + "kb/s" + "  ");
			break;
		}
		return true;
	}
    
	@Override
	public void onResume() {
		super.onResume();
		Log.d(TAG,"onResume");
		// The ad's close button is hidden before the ad is shown on each resume.
		ads.setShowCloseBtn(false);
		ads.show();

		// Wi-Fi state and connectivity changes both go to networkReceiver, which decides for
		// itself whether the online state really changed.
		IntentFilter filter = new IntentFilter();
	    filter.addAction("android.net.wifi.STATE_CHANGE");
	    filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
	    this.registerReceiver(networkReceiver, filter);

	    // The flag prevents a second bind when onResume runs again while still bound.
	    if(isBinded == 0){
			bindService(serviceIntent, serviceConnection,   Context.BIND_AUTO_CREATE );
			isBinded = 1;
		}

		registerReceiver(broadcastReceiver, new IntentFilter("com.bririlix.tv.PlayerActivity.displayevent"));
	}

    @Override
    public void onPause() {
		super.onPause();
		Log.d(TAG,"onPause");

		ads.stopAD();
    	// The service stops itself only when it is not playing, so audio keeps running after the
    	// screen is left.
    	if(isMyServiceRunning() && myService != null)
    	    try { myService.leavePlayer(); } catch (RemoteException e) { }
    	
		// Only the binding is released here. The service was also started with startService, so
		// unbinding alone does not end it.
		if(isBinded == 1 ){
			unbindService(serviceConnection);
			isBinded = 0;
		}

		// Both receivers were registered in onResume, so each pause/resume pair keeps registration
		// balanced.
		unregisterReceiver(networkReceiver);
    	unregisterReceiver(broadcastReceiver);
    }
    
   @Override
    protected void onDestroy() {
    	// Removes the ad banner if ads exists, then closes the last channel cursor and the
    	// database handle.
    	super.onDestroy();    	
		if(ads != null){
			ads.removeAdServeBanner();
		}
		Log.d(TAG,"onDestroy");
		if (cursor != null) {
            cursor.close();
        }
        if (db != null) {
            db.close();
        }
    }
    
   public void onSaveInstanceState(Bundle savedInstanceState) {
	   super.onSaveInstanceState(savedInstanceState);
	}
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Built first because showPlayRadio adds extras to it and onResume binds with it.
        serviceIntent = new Intent(this, MyRadioService.class);
        
        Intent i = getIntent();
		// refresh() stores the current orientation in this extra, so a recreated screen keeps its
		// orientation. Values other than portrait or landscape leave the request unchanged.
		if(i.hasExtra("Orientation")){
			int orientation = i.getIntExtra("Orientation", 0);
			if(orientation == Configuration.ORIENTATION_PORTRAIT)
	        	setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			else if(orientation == Configuration.ORIENTATION_LANDSCAPE)
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}

        setContentView(R.layout.radio_player);
        ads = new Ads(this, getBaseContext(),null);
        // The UserInfo preferences hold the brightness that the light slider saves and that
        // showPlayRadio applies.
        settings = getSharedPreferences("UserInfo", MODE_PRIVATE);
    	editor = settings.edit();

		face = Util.face(getBaseContext(),"");
		face_bold = Util.face(getBaseContext(),"" , Typeface.DEFAULT_BOLD);

		viewChannelTitle = (TextView)findViewById(R.id.channelTitle);
		viewChannelSubTitle = (TextView)findViewById(R.id.channelSubTitle);
	    viewChannelTitle.setTypeface(face_bold);
		viewChannelSubTitle.setTypeface(face);

        util = new Util(this, getBaseContext());
        db = ChannelDatabase.getInstance(this);
        
    	if(i.hasExtra("mode_id"))
    		mode_id = i.getIntExtra("mode_id", 2);

    	if(i.hasExtra("channel_id"))
    		channel_id = i.getStringExtra("channel_id");
    	
    	// A quality_id of "-1" means a user-supplied stream URL; showPlayRadio then skips the
    	// database and uses a fixed title.
    	if(i.hasExtra("quality_id")){
    		quality_id = i.getStringExtra("quality_id");
    		if(quality_id.equals("-1"))
    			isMyStream = true;
    		else
    			isMyStream = false;
    	}
    	
    	if(i.hasExtra("videoUrl"))
    		videoUrl = i.getStringExtra("videoUrl");

    	// The value from the extra is overwritten here, so showPlayRadio always runs.
    	mode_id = 2;
		if(mode_id == 2)
			showPlayRadio(channel_id,videoUrl);

		/* Check Network State for receiving signals */
		networkReceiver = new BroadcastReceiver() {
		    @Override
		    public void onReceive(Context context, Intent intent) {
		        int state = util.checkOnlineState();
		        if(state != NetworkLastState || NetworkLastState == -1){
		        	Log.d(TAG, "network state = " + state);
			        if(state == 0){
						NetworkLastState = 0;
						showNetworkPopup();
					}else{
						NetworkLastState = 1;
						if(dialog != null)
							dialog.cancel();
					}
		        }
		    }
		};
	}
	
	@Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }
	
	
	/**
	 * Loads the channel details, sets up the window and controls, and then starts or reattaches
	 * playback.
	 */
	public void showPlayRadio(String channel_id,String RadioUrl) {
    	// get channel information and show    
        String ch_name=null,ch_text=null,ch_freq=null,ch_desc=null,ch_icon=null;
		// Kept in the field so onDestroy can close it; it is not closed here after reading.
		cursor = null;
		if(isMyStream == false){
			cursor = db.getRadioChannel(channel_id);
			// Only the first row is used. With no row, every value stays null and the defaults
			// below apply, giving icon "0".
			if (cursor.moveToFirst()) {
	            ch_name = cursor.getString(cursor.getColumnIndex("name"));
	            ch_desc = cursor.getString(cursor.getColumnIndex("desc"));
	            ch_icon = cursor.getString(cursor.getColumnIndex("icon"));
	        	ch_text = cursor.getString(cursor.getColumnIndex("text"));
	            ch_freq = cursor.getString(cursor.getColumnIndex("freq"));
	        }
	        if(ch_name == null) ch_name="";
	        if(ch_desc == null) ch_desc="";
	        if(ch_icon == null) ch_icon="0";
		}else{
			// A user stream has no row, so only a fixed title is set.
			ch_name = "رادیو";
		}

        viewChannelTitle.setText(ch_name);
		viewChannelSubTitle.setText(ch_desc);
	    // playChannel_Image
	    ImageView icon = (ImageView) findViewById(R.id.channelIcon);
	    // Icons live in assets as icon/<id>.png; for icon "7" this opens icon/7.png.
	    String asset_image_link = "icon/" + ch_icon + ".png";

		Drawable d = null;
		try {
		    InputStream iconStream = this.getAssets().open(asset_image_link);
		    d = Drawable.createFromStream(iconStream, null);
		    iconStream.close();
		    if(d!=null)
		    	icon.setImageDrawable(d);
		} catch (IOException e) {
		    e.printStackTrace();
		}
		
        // Everything below runs only when the Vitamio check returns true, including the view
        // lookups that the event handlers rely on.
        if (LibsChecker.checkVitamioLibs(this)) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
			// The fraction that the light slider saved (0..1), defaulting to 1 for full
			// brightness.
			float Brightness = settings.getFloat("Brightness", 1f);
			WindowManager.LayoutParams lp = getWindow().getAttributes();
			lp.screenBrightness = Brightness;
			getWindow().setAttributes(lp);
			((TextView)findViewById(R.id.tv_LightStatus)).setText("" + Brightness);

            pb = (ProgressBar) findViewById(R.id.probar);
            downloadRateView = (TextView) findViewById(R.id.download_rate);
            loadRateView = (TextView) findViewById(R.id.load_rate);
            metadata = (TextView) findViewById(R.id.metadata);
            refresh = (ImageView) findViewById(R.id.Refresh);
            refresh_center = (ImageView) findViewById(R.id.Refresh_center);
            btnStop = (ImageView) findViewById(R.id.stop);
            PlayPause = (ImageView) findViewById(R.id.playpause);
            changeLayout = (Button) findViewById(R.id.changeLayout);
            rotate = (ImageView) findViewById(R.id.rotate);
     	    TOOLS = (RelativeLayout) findViewById(R.id.TOOLS);
     	    LL_Titlebar = (LinearLayout) findViewById(R.id.LL_Titlebar);
     	    
     	    // The title bar and rate fields start hidden; onInitialView and onInfo make the rate
     	    // fields visible.
     	    LL_Titlebar.setVisibility(View.GONE);
            downloadRateView.setVisibility(View.GONE);
            loadRateView.setVisibility(View.GONE);

            initVolumeControls();
            initPlayPauseControls();
            initLightControls();
            initTouchHandler();

            /* report to flurry */
			Map<String, String> channelParams = new HashMap<String, String>();
			channelParams.put("Channel_Name", ch_name);
			// User streams log their URL and catalog channels log their quality; the event is
			// logged as timed (true).
			if(quality_id.equals("-1"))
				channelParams.put("Stream_Url", videoUrl);
			else
				channelParams.put("Quality_ID", quality_id);
			FlurryAgent.logEvent("RadioPlayer",channelParams, true);

			// Reset before the check so a value from an earlier call cannot carry over.
			reOpenedActivity = 0;
			SettingsStore radio = SettingsStore.getInstance(this);
			// These keys hold whatever channel and quality startRadio saved last.
			String playChannel_id = radio.getString("radio_channel_id", null), playQuality_id = radio.getString("radio_quality_id", null);
    		// If the service is not running, it is started fresh with this channel. If it is
    		// running and plays the same channel and quality, the activity only reattaches; a
    		// different channel restarts it with new extras. When the service runs but no channel
    		// id is stored, neither branch acts.
    		if(!isMyServiceRunning()){
    		    Bundle b = new Bundle();
    		    b.putString("channel_id", channel_id);
	    		b.putString("asset_image_link", asset_image_link);
	    		b.putString("ch_name", ch_name);
	    		b.putString("videoUrl", videoUrl);
	    		b.putString("quality_id", quality_id);
	    		serviceIntent.putExtras(b);
    			startRadio(asset_image_link, ch_name);
    		} else{
    			if(playChannel_id != null)
    				if(playChannel_id.equals(channel_id) && playQuality_id.equals(quality_id)){
    					Log.d(TAG,"ReOpen activity");
    					reOpenedActivity = 1;
    				}
    				else{
    					Log.d(TAG,"startService     channel_id="+ channel_id + "     MyRadioService.playChannel_id="+ playChannel_id);
    					Bundle b = new Bundle();
    		    		b.putString("channel_id", channel_id);
    		    		b.putString("asset_image_link", asset_image_link);
    		    		b.putString("ch_name", ch_name);
    		    		b.putString("videoUrl", videoUrl);
    		    		serviceIntent.putExtras(b);
    	    			startRadio(asset_image_link, ch_name);
    				}
    		}
    		
            
            // Tapping the player area toggles the tool bar.
            RelativeLayout RL_player = (RelativeLayout) findViewById(R.id.RL_player);
            RL_player.setOnClickListener(new View.OnClickListener(){
    			public void onClick(View v){
    				setVideoTouchHandler();
    			}
    		});
         	
            setChangeLayout();
            setRefresh();
        	setRotate();
		}
    }	
	
	

	/**
	 * MyRadioService plays the stream stored under these keys.
	 */
	void startRadio(String asset_image_link, String ch_name) {
		// Saved before startService so that showPlayRadio can later tell whether the running
		// stream matches the one requested.
		SettingsStore radio = SettingsStore.getInstance(this);
		radio.putString("radio_channel_id", channel_id);
		radio.putString("radio_quality_id", quality_id);
		radio.putString("radio_videoUrl", videoUrl);
		radio.putString("radio_asset_image_link", asset_image_link);
		radio.putString("radio_radioChannelName", ch_name);
		startService(serviceIntent);
	}

	/* Check service Status */
	private boolean isMyServiceRunning() {
	    ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
	    for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
	        if (MyRadioService.class.getName().equals(service.service.getClassName())) {
	            return true;
	        }
	    }
	    return false;
	}


	void initPlayPauseControls(){
		 ImageView OnClick_Stop = (ImageView) findViewById(R.id.stop_back);
         ImageView OnClick_PlayPause = (ImageView) findViewById(R.id.playpause_back);

         OnClick_PlayPause.setOnClickListener(new View.OnClickListener() {
			    public void onClick(View view) {
					// With no running service and no binder there is nothing to toggle, so the
					// activity is recreated; showPlayRadio then finds no running service and
					// starts the radio again. Otherwise the command goes to the service.
					if(!isMyServiceRunning() && myService == null){
						Log.d(TAG,"do Toggle (Refresh)");
						refresh();
					} else {
						try { myService.playPause(); } catch (RemoteException e) { }
						Log.d(TAG,"do Toggle (Play Pause)");
					}
                }
		 });

         OnClick_Stop.setOnClickListener(new View.OnClickListener() {
			    public void onClick(View view) {
                    // Stops the service, drops the binding and the binder, and resets the button
                    // to the start image. It does nothing when the service is not running.
                    if(isMyServiceRunning()){
            	    	stopService(new Intent(getApplicationContext(), MyRadioService.class));
            	    	if(isBinded == 1 ){
            	    		unbindService(serviceConnection);
            	    		isBinded = 0;
            			}
                    	myService = null;
                    	PlayPause.setImageResource(R.drawable.start);
                    	pb.setVisibility(View.GONE);
                    }
                }
		 });
         
	}
	void initVolumeControls(){
		try{
			setVolumeControlStream(AudioManager.STREAM_MUSIC);
	     	audioManager = (AudioManager) this.getSystemService(Context.AUDIO_SERVICE);
	     	volumeSlider = (SliderView)findViewById(R.id.seekBarVolume);
	     	volumeStatus = (LinearLayout)findViewById(R.id.volumeStatus);
	     	img_volumeScroll = (ImageView)findViewById(R.id.img_volumeScroll);
	        volume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
	        
	        volumeHandler = new Handler();
	      	volumeRunnable = new Runnable()
			{
				@Override
				public void run()
				{
					img_volumeScroll.setVisibility(View.GONE);
					volumeStatus.setVisibility(View.GONE);
				}
			};
			
			volumeSlider.setOnValueChangeListener(new SliderView.OnValueChangeListener() {
				@Override
			    public void onValueChanged(int value)
			    {
			        // The slider reports a change, not a position, so the change is added and then
			        // clamped to 0..max. For example, with a maximum of 15, a volume of 14 and a
			        // change of +3 gives 17, which is clamped to 15.
			        volume += value;
			        if(volume > volumeSlider.mMaxValue)
			        	volume = volumeSlider.mMaxValue;
			        else if(volume < 0)
			        	volume = 0;
			        img_volumeScroll.setVisibility(View.VISIBLE);
			        volumeStatus.setVisibility(View.VISIBLE);
			        // Removing the pending hide before posting restarts the 2-second timer, so the
			        // indicator stays up while the slider keeps moving.
			        volumeHandler.removeCallbacks(volumeRunnable);
			        volumeHandler.postDelayed(volumeRunnable, 2000); 			                
			        ((TextView)findViewById(R.id.tv_VolumeStatus)).setText(""+volume);
			        if(volume<=0)
			        	((ImageView)findViewById(R.id.img_VolumeStatus)).setImageResource(R.drawable.volume_mute);
			        else
			        	((ImageView)findViewById(R.id.img_VolumeStatus)).setImageResource(R.drawable.volume);
			    	// Flag 0 sets the volume without showing the system volume UI.
			    	audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
			    }
			});
			// The slider range matches the device's maximum music volume.
			volumeSlider.setMax(audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
			
		} catch (Exception e) {
		    e.printStackTrace();
		}
	}
	 
	void initLightControls(){

		try{
			lightSlider = (SliderView)findViewById(R.id.seekBarLight);
		    lightStatus = (LinearLayout)findViewById(R.id.lightStatus);
	     	img_lightScroll = (ImageView)findViewById(R.id.img_lightScroll);
	        // Starts from the system brightness setting (0..255). This overload throws when the
	        // setting is missing, and the catch below absorbs that.
	        light = Settings.System.getInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS);
	        
	        lightHandler = new Handler();
	      	lightRunnable = new Runnable()
			{
				@Override
				public void run()
				{
					img_lightScroll.setVisibility(View.GONE);
					lightStatus.setVisibility(View.GONE);
				}
			};
			
			lightSlider.setOnValueChangeListener(new SliderView.OnValueChangeListener() {
				@Override
			    public void onValueChanged(int value)
			    {
					// Clamped to at least 1 and at most the slider's mMaxValue, so the window
					// brightness never reaches 0. For example, light 128 gives 128/255 ≈ 0.502,
					// shown as 50.
					light += value;
			        if(light > lightSlider.mMaxValue)
			        	light = lightSlider.mMaxValue;
			        else if(light < 1)
			        	light = 1;
			        img_lightScroll.setVisibility(View.VISIBLE);
			        lightStatus.setVisibility(View.VISIBLE);
			        lightHandler.removeCallbacks(lightRunnable);
			        lightHandler.postDelayed(lightRunnable, 2000); 	
			        float light_percent = (float) light / 255;
			        ((TextView)findViewById(R.id.tv_LightStatus)).setText(""+(int)(light_percent*100));
			        WindowManager.LayoutParams lp = getWindow().getAttributes();
			        // Only this window's brightness changes; the system setting is not written.
			        lp.screenBrightness = light_percent;
			        getWindow().setAttributes(lp);
			        
			        // Saved so showPlayRadio applies the same fraction next time; commit writes
			        // synchronously.
			        editor.putFloat("Brightness", light_percent);
					editor.commit ();

				}
			});
			lightSlider.setMax(255);
			
		} catch (Exception e) {
		    e.printStackTrace();
		}
		
	}

	/**
	 * Creates the hide task that both setVideoTouchHandler methods post and cancel.
	 */
	void initTouchHandler(){
		Log.d(TAG,"setOnClickListener TOOLs");
		TouchHandler = new Handler();
	    TouchRunnable = new Runnable()
	    {
	        @Override
	        public void run()
	        {
	            TOOLS.setVisibility(View.GONE);
	        }
	    };
	}
	

	/**
	 * Toggles the tool bar. When shown, it hides after 3 s if mMediaPlayer is playing and after 20
	 * s otherwise; any pending hide is cancelled first so timers do not stack.
	 */
	void setVideoTouchHandler(){
		if(TOOLS.isShown()){
			TouchHandler.removeCallbacks(TouchRunnable);
			TOOLS.setVisibility(View.GONE);
		}
		else{
			TOOLS.setVisibility(View.VISIBLE);	    
			TouchHandler.removeCallbacks(TouchRunnable);
    	    int showtime = 0;
    	    if(mMediaPlayer != null && mMediaPlayer.isPlaying()) 
    	    	showtime = 3000;
    	    else
    	    	showtime = 20000;
		    TouchHandler.postDelayed(TouchRunnable, showtime);
		}
	}
	
	/**
	 * Used by the layout and rotate buttons: true shows the tools for 3 s, and false hides them at
	 * once.
	 */
	void setVideoTouchHandler(boolean forceShow){
		if(forceShow == false){
			TouchHandler.removeCallbacks(TouchRunnable);
			TOOLS.setVisibility(View.GONE);
		}
		else{
			TOOLS.setVisibility(View.VISIBLE);
    	    TouchHandler.removeCallbacks(TouchRunnable);
		    TouchHandler.postDelayed(TouchRunnable, 3000);
		}
	}
	

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
	   // Reapplies the current layout index after a configuration change; any exception is
	   // swallowed.
	   try {
	    super.onConfigurationChanged(newConfig);
	    setLayout(mVideoLayout);
	    int orientation = getResources().getConfiguration().orientation;
	    if (orientation == Configuration.ORIENTATION_LANDSCAPE){
	    }
	    else {
	    	orientation = getResources().getConfiguration().orientation;
	    }
	   } 
	   catch (Exception e) {}
	  }
	
	 public void setChangeLayout() {
		 changeLayout.setOnClickListener(new View.OnClickListener() {
			    public void onClick(View view) {
			    	setVideoTouchHandler(true);
			    	// Cycles 1→2→3→0→1: at 3 the increment gives 4, which wraps to 0.
			    	mVideoLayout ++;
			    	if (mVideoLayout == 4)
			    		mVideoLayout = 0;
			    	setLayout(mVideoLayout);    	
			    }
		 });
	 }
	 
	 public void setLayout(int VideoLayout){
	 }
	 
	 @Override
	 public boolean onKeyDown(int keycode, KeyEvent e) {
		 // Only the menu key is consumed; all other keys go to the default handling.
		 switch(keycode) {
		     case KeyEvent.KEYCODE_MENU:
		    	 setVideoTouchHandler();
		         return true;
		 }
		 return super.onKeyDown(keycode, e);
	 }
	 
	 @Override
	  public void onBackPressed() {
	      // Restores the non-fullscreen window flags that showPlayRadio replaced, then leaves with
	      // the left-slide transition.
	      getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
	      getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
	      overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);
	      super.onBackPressed();
	  }
	 
	 void setRotate(){
		 rotate.setVisibility(View.VISIBLE);
		 rotate.setOnClickListener(new View.OnClickListener() {
			    public void onClick(View view) {
			    	setVideoTouchHandler(true);
	            	// Check device current screen orientation
	            	switch (getBaseContext().getResources().getConfiguration().orientation) {
	            	case Configuration.ORIENTATION_PORTRAIT:
	            		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
	            		break;
	            	case Configuration.ORIENTATION_LANDSCAPE:
	            		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	            		break;
	            	}    
			    }
		 });
	 }
	 
	 /**
	  * Stops the service if it is running, then recreates the activity.
	  */
	 void stopAndRefresh(){
		    if(isMyServiceRunning()){
    	    	stopService(new Intent(getApplicationContext(), MyRadioService.class));
			}
			refresh();
	 }
	 void setRefresh(){
		 refresh.setVisibility(View.VISIBLE);
		 refresh.setOnClickListener(new View.OnClickListener() {
			    public void onClick(View view) {
			    	// Stops and unbinds before recreating, so that the new instance's
			    	// showPlayRadio takes the start branch once the service has stopped.
			    	if(isMyServiceRunning()){
	            	    	stopService(new Intent(getApplicationContext(), MyRadioService.class));
	            	    	if(isBinded == 1 ){
	            				unbindService(serviceConnection);
	            				isBinded = 0;
	            			} 
					}
					RotateAnimation anim = new RotateAnimation(0f, 360f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
					anim.setInterpolator(new LinearInterpolator());
					anim.setRepeatCount(Animation.INFINITE);
					// One full turn takes 500 ms, and the handler below clears the animation after
					// 500 ms, so the icon spins about once before the restart.
					anim.setDuration(500);

					// Start animating the image
					refresh.startAnimation(anim);
					// Later.. stop the animation
					Handler handler = new Handler();
					handler.postDelayed(new Runnable() {
					    public void run() {
					        refresh.setAnimation(null);
					        refresh();
					    }
					}, 500);	    
	            	    
	            }
		 });
		 // The centered refresh icon stays hidden until onError shows it for MEDIA_ERROR_UNKNOWN.
		 refresh_center.setVisibility(View.GONE);
		 refresh_center.setOnClickListener(new View.OnClickListener() {
			    public void onClick(View view) {
			    	if(isMyServiceRunning()){
	            	    	stopService(new Intent(getApplicationContext(), MyRadioService.class));
	            	    	if(isBinded == 1 ){
	            				unbindService(serviceConnection);
	            				isBinded = 0;
	            			} 
					}
					RotateAnimation anim = new RotateAnimation(0f, 360f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
					anim.setInterpolator(new LinearInterpolator());
					anim.setRepeatCount(Animation.INFINITE);
					anim.setDuration(500);

					// Start animating the image
					refresh_center.startAnimation(anim);
					// Later.. stop the animation
					Handler handler = new Handler();
					handler.postDelayed(new Runnable() {
					    public void run() {
					        refresh_center.setAnimation(null);
					        // Swaps back to the top refresh icon before recreating the activity.
					        refresh.setVisibility(View.VISIBLE);
					        refresh_center.setVisibility(View.GONE);
					        refresh();
					    }
					}, 500);	    
	            	    
	            }
		 });
	 }

	 /**
	  * Recreates the activity from its own launch intent, so channel_id, quality_id and videoUrl
	  * carry over. The current orientation is added as the Orientation extra that onCreate reads.
	  */
	 void refresh(){
		 Intent intent = this.getIntent();
		 intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		 if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
			 intent.putExtra("Orientation",Configuration.ORIENTATION_PORTRAIT);
		 else if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
			 intent.putExtra("Orientation",Configuration.ORIENTATION_LANDSCAPE);
		 this.finish();
		 // Called after both finish and startActivity to suppress the exit and enter animations;
		 // the no-animation flag also covers the launch.
		 overridePendingTransition(0, 0);
		 this.startActivity(intent);
		 overridePendingTransition(0, 0);
	 }	 
	 

	    
	 public void showNetworkPopup() {
		    // Kept in the field so networkReceiver can cancel it when the connection returns; each
		    // offline event builds a new dialog.
		    dialog = new Dialog(PlayerRadioActivity.this);
		    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

		    dialog.setContentView(R.layout.network_popup);
		    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		    dialog.setCancelable(true);
			dialog.setCanceledOnTouchOutside(true);
		    // The dialog's own window attributes are copied, widened to fill the parent in both
		    // directions, and applied once the dialog is shown.
		    WindowManager.LayoutParams lp = new  WindowManager.LayoutParams();
		    lp.copyFrom(dialog.getWindow().getAttributes());
		    lp.width = WindowManager.LayoutParams.FILL_PARENT;
		    lp.height = WindowManager.LayoutParams.FILL_PARENT;
		    dialog.show();
		    dialog.getWindow().setAttributes(lp);
        	FrameLayout FrameData = (FrameLayout)dialog.findViewById(R.id.FrameData);
        	FrameData.setOnClickListener(new View.OnClickListener() 
        	{		
        		@Override
                public void onClick(View v) 
        		{ 
        			// Opens the general system settings; FrameWifi below opens the Wi-Fi settings.
        			PlayerRadioActivity.this.startActivity(new Intent(Settings.ACTION_SETTINGS));   		
        		} 
        	});  
        	
        	FrameLayout FrameWifi = (FrameLayout)dialog.findViewById(R.id.FrameWifi);
        	FrameWifi.setOnClickListener(new View.OnClickListener() 
        	{		
        		@Override
                public void onClick(View v)
        		{ 
        			PlayerRadioActivity.this.startActivity(new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS));   		
        		} 
        	});   			
	  }   
	   
}
