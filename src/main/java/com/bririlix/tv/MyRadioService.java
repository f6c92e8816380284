/*
 * Plays a radio stream in the background through a static Vitamio MediaPlayer. initPlayer reads
 * the stream URL, channel, quality, artwork path and name from the settings store, resets the
 * player and prepares it asynchronously, and the first buffering update then starts playback. Two
 * fields track state: playbackState for the player and playPauseStatus for what the user sees.
 * Each change is broadcast on the PlayerActivity.displayevent action and shown in a custom
 * notification whose buttons send intents back to onStartCommand, told apart by URI scheme. Bound
 * clients call the same methods through the IScript binder, and audio focus changes pause, duck or
 * resume the player.
 */
package com.bririlix.tv;

import android.support.v4.app.NotificationCompat;
import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.IBinder;
import android.os.PowerManager;
import android.os.RemoteException;
import android.os.SystemClock;
import android.widget.RemoteViews;

import com.bririlix.tv.util.Logger;
import com.bririlix.tv.util.SettingsStore;

import io.vov.vitamio.MediaPlayer;
import io.vov.vitamio.Vitamio;

import java.io.IOException;
import java.io.InputStream;

//this is Radio Service
@SuppressWarnings("deprecation")
public class MyRadioService extends Service implements
					MediaPlayer.OnBufferingUpdateListener,   //vitamio
                    MediaPlayer.OnInfoListener,          //vitamio
                    MediaPlayer.OnErrorListener,         //vitamio
					AudioManager.OnAudioFocusChangeListener
{

	/**
	 * Last extra value from onInfo, kept so sendInitialView can replay it to a screen that
	 * attaches later.
	 */
	private int infoExtra;
	/**
	 * Last percent from onBufferingUpdate, replayed by sendInitialView and onInfo.
	 */
	private int bufferPercent;

	/**
	 * Shared by the whole class and null until initOnCreatePlayer runs; restartPlayer, Refresh and
	 * onDestroy release it and set it back to null, so most methods check for null first.
	 */
	static MediaPlayer mediaPlayer;
	/**
	 * Acquired in initOnCreatePlayer and released in onDestroy.
	 */
	WifiManager.WifiLock wifiLock;
	/**
	 * -1 means no stream is prepared or started (after a reset, an error or a new player), 0 means
	 * paused by the user, a focus loss or buffering, and 1 means playing or paused by a transient
	 * focus loss that should resume.
	 */
	public static int playbackState = -1;
	String  streamUrl = "";
	/**
	 * Both are null until initPlayer reads them from settings; Close and a back press set them to
	 * null again.
	 */
	String channelId = null ,qualityId = null;
	/**
	 * Asset path opened in buildNotification for the channel icon.
	 */
	String imagePath = "";
	static String radioChannelName = "";
	Context appContext;
	/**
	 * 0 until the first buffering update after a prepare starts playback; reset each time a new
	 * stream is set up.
	 */
	int firstPlay = 0;

	public RemoteViews notificationView;

	/**
	 * User-facing status, also sent as "onPlayPause": 1 playing, 2 paused, 4 stopped or no stream.
	 * Close sends 3 without storing it.
	 */
	int playPauseStatus = 4 ;
	private SettingsStore settings;
	/**
	 * Used both for notify and cancel and as the request code of the notification's content
	 * PendingIntent.
	 */
	int notificationId =  12345;

	/**
	 * Each IScript call is handed to the service method in its body.
	 */
	private IScript.Stub binder = new IScript.Stub() {

		@Override
		 public void exit() throws RemoteException {
			 stopAndExit();
		 }

		@Override
		public String getQualityId() throws RemoteException {
			return qualityId;
		}
		@Override
		public void requestInitialView() throws RemoteException {
			sendInitialView();
		}

		@Override
		public String getChannelId() throws RemoteException {
			return channelId;
		}

		@Override
		public void leavePlayer() throws RemoteException {
			// Goes through handleBackPressed, which keeps a stream that is still playing.
			Logger.debug("AAA", "doBackPressed") ;
			handleBackPressed() ;
		}
		@Override
		public void stop() throws RemoteException {
			stopPlayback();
		}
		@Override
		public void refresh() throws RemoteException {
			restartPlayer();
		}

		@Override
		public void playPause() throws RemoteException {
			togglePlayPause();
		}

	};

    /**
     * A BitmapDrawable hands back its own bitmap; any other drawable is drawn into a new ARGB_8888
     * bitmap at its intrinsic size, which must be positive for createBitmap to succeed.
     */
    public static Bitmap toBitmap(Drawable drawable) {
        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
 }

        Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // draw only paints inside the bounds, so the drawable is stretched to the whole canvas
        // first.
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);

        return bitmap;
    }


    /**
     * Builds the RemoteViews notification and also broadcasts the current play state and
     * chronometer base, so each notification update keeps the activity in step.
     */
    @SuppressLint("NewApi")
	private Notification buildNotification(String msg, int playImageId, boolean doInitialView) {

		Intent go = new Intent(appContext, PlayerActivity.class);
		go.putExtra("channel_id", channelId);
		go.putExtra("quality_id", qualityId);
		go.putExtra("mode_id", 2) ;
		// FLAG_UPDATE_CURRENT replaces the extras of an existing PendingIntent, so a tap always
		// opens the channel currently set.
		PendingIntent goIntent = PendingIntent.getActivity(appContext, notificationId, go, PendingIntent.FLAG_UPDATE_CURRENT);

		 notificationView = new RemoteViews(getPackageName(), R.layout.notification_layout);

		Intent play_pause = new Intent(appContext, MyRadioService.class);
		// All three button intents use request code 0; their different data URIs keep them as
		// separate PendingIntents, and the scheme ("PlayPause", "Close", "Refresh") is what
		// onStartCommand passes to doAction.
		play_pause.setData(Uri.withAppendedPath(Uri.parse("PlayPause://widget/id/"), "123"));
		PendingIntent pendingPlayPauseIntent = PendingIntent.getService(appContext, 0,play_pause, PendingIntent.FLAG_CANCEL_CURRENT);
		notificationView.setOnClickPendingIntent(R.id.btn_playpause, pendingPlayPauseIntent);

		Intent close = new Intent(appContext, MyRadioService.class);
		close.setData(Uri.withAppendedPath(Uri.parse("Close://widget/id/"), "123"));
		PendingIntent pendingCloseIntent = PendingIntent.getService(appContext, 0,close, PendingIntent.FLAG_CANCEL_CURRENT);
		notificationView.setOnClickPendingIntent(R.id.btn_close, pendingCloseIntent);

		Intent refresh = new Intent(appContext, MyRadioService.class);
		refresh.setData(Uri.withAppendedPath(Uri.parse("Refresh://widget/id/"), "123"));
		PendingIntent pendingRefreshIntent = PendingIntent.getService(appContext, 0,refresh, PendingIntent.FLAG_CANCEL_CURRENT);
		notificationView.setOnClickPendingIntent(R.id.btn_refresh, pendingRefreshIntent);

		Drawable dr = null;

		// If the asset cannot be opened the error is only printed, dr stays null and the layout's
		// default icon stays in place.
		try {
			InputStream iconStream = this.getAssets().open(imagePath);
			dr = Drawable.createFromStream(iconStream, null);
			iconStream.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		if (dr != null)
			notificationView.setImageViewBitmap(R.id.icon, toBitmap(dr));

		notificationView.setImageViewResource(R.id.btn_playpause, playImageId);
		notificationView.setTextViewText(R.id.channel_name, radioChannelName + msg);

		long playStartTime;
		long currentPosition;
		boolean playStatus = false;
		Intent mIntent = new Intent("com.bririlix.tv.PlayerActivity.displayevent");

		// With doInitialView true the chronometer starts at zero and stopped, and no onPlayPause
		// extra is sent.
		if (!doInitialView) {
			if (mediaPlayer != null && playbackState != -1) {
				if (mediaPlayer.isPlaying()) {
					playStatus = true ;
					mIntent.putExtra("onPlayPause", 1);
				} else {
					mIntent.putExtra("onPlayPause", 2);
				}
				// Chronometer base is set back by the play position: with elapsedRealtime 100000
				// ms and position 30000 ms the base is 70000, so the timer shows 0:30.
				playStartTime = SystemClock.elapsedRealtime() - mediaPlayer.getCurrentPosition();
				currentPosition = mediaPlayer.getCurrentPosition() ;
			} else {
				mIntent.putExtra("onPlayPause", 4);
				playStartTime = SystemClock.elapsedRealtime();
				currentPosition = 0;
			}
		} else {
			playStartTime = SystemClock.elapsedRealtime();
			currentPosition = 0;
		}


		mIntent.putExtra("MediaCurrentPosition", currentPosition);
		mIntent.putExtra("ChronometerBase", playStartTime);
		mIntent.putExtra("ChronometerStart", playStatus ? 1 : 0);

		sendBroadcast(mIntent);

		// The timer runs only while the player is playing; otherwise it is frozen at the base.
		notificationView.setChronometer(R.id.elapsed_time, playStartTime, "%s",  playStatus);

		String  CHANNEL_ID = "my_channel_radio_control1";
		MainHelper.createNotificationChannel(this, CHANNEL_ID, "Radio", "Radio Control", NotificationManager.IMPORTANCE_HIGH, false, false, false) ;

		NotificationCompat.Builder builderNotification = new NotificationCompat.Builder(appContext, CHANNEL_ID);
		builderNotification.setSmallIcon(R.drawable.nowplaying_play_n);
		builderNotification.setContent(notificationView);
		// Ongoing and not auto-cancelled, so it cannot be swiped away and stays after a tap.
		builderNotification.setOngoing(true);
		builderNotification.setOnlyAlertOnce(false);
		builderNotification.setWhen(0L);
		builderNotification.setUsesChronometer(true);
		builderNotification.setAutoCancel(false);
		builderNotification.setTicker("",null);
		builderNotification.setContentIntent(goIntent);

		return builderNotification.build();
	}

	/**
	 * With no player it stops the service at once. Otherwise it stops and clears the stored stream
	 * only when status is 4 or the player is not playing; a playing stream keeps running after the
	 * screen is left.
	 */
	public void handleBackPressed() {
		if (mediaPlayer == null) {
			stopPlayback();
			stopRadioService();
			return;
		}

		Logger.debug("AAA", "PlayPauseStatus=" + playPauseStatus + "    mMediaPlayer.isPlaying()=" + mediaPlayer.isPlaying());
		if (playPauseStatus == 4 || !mediaPlayer.isPlaying()) {
			stopPlayback();
			channelId = null ;
			qualityId = null ;
			settings.putString("radio_quality_id", "") ;
			settings.putString("radio_channel_id", "") ;
			settings.putString("radio_asset_image_link", "");
			settings.putString("radio_radioChannelName", "");
			settings.putString("radio_videoUrl", "");
			stopRadioService();
		}

	}

	/**
	 * Sends a full snapshot flagged doInitalView, with the last buffer percent and info extra, so
	 * a screen that has just attached can draw the current state.
	 */
	public void sendInitialView() {
		Logger.debug("AAA", "initial view");
		Intent mIntent = new Intent("com.bririlix.tv.PlayerActivity.displayevent");

		long playStartTime = 0;
		boolean playStatus = false;

		if (mediaPlayer != null) {
			if (playbackState != -1) {
				if (mediaPlayer.isPlaying()) {
					playStatus = true;
					mIntent.putExtra("onPlayPause", 1);
				} else {
					mIntent.putExtra("onPlayPause", 2);
				}

				playStartTime = SystemClock.elapsedRealtime() - mediaPlayer.getCurrentPosition();

			} else {
				mIntent.putExtra("onPlayPause", 4);
				playStartTime = SystemClock.elapsedRealtime();
			}
		} else {
			mIntent.putExtra("onPlayPause", 4);
			playStartTime = SystemClock.elapsedRealtime();
		}
		// The position is read only when a stream has been prepared; otherwise 0 is sent.
		long currentPosition = 0;
		if(mediaPlayer!=null && playbackState != -1)
			currentPosition = mediaPlayer.getCurrentPosition() ;

		mIntent.putExtra("Buffering_percent", bufferPercent);
		mIntent.putExtra("Info_extra", infoExtra);
		mIntent.putExtra("doInitalView", true);
		mIntent.putExtra("MediaCurrentPosition", currentPosition);
		mIntent.putExtra("ChronometerBase", playStartTime);
		mIntent.putExtra("ChronometerStart", playStatus?1:0);
		sendBroadcast(mIntent);
	}

	/**
	 * Requires a non-null player. The player is released and nulled before initPlayer, which then
	 * builds a new one through initOnCreatePlayer and reloads the stream from settings.
	 */
	public void restartPlayer() {
		NotificationManager mNotificationManager = (NotificationManager) appContext.getSystemService(Context.NOTIFICATION_SERVICE);
		mNotificationManager.cancel(notificationId);

		Logger.debug("AAA", "stop for Refresh");
		mediaPlayer.stop();
		mediaPlayer.release();
		mediaPlayer = null;
		playbackState = -1;
		playPauseStatus = 4;
		firstPlay = 0;
		initPlayer();

		sendInitialView();
	}

	/**
	 * reset keeps the player instance for reuse, unlike restartPlayer's release; the notification
	 * is removed as well.
	 */
	public void stopPlayback ()
	{
		NotificationManager mNotificationManager = (NotificationManager) appContext.getSystemService(Context.NOTIFICATION_SERVICE);
		mNotificationManager.cancel(notificationId);
		if (mediaPlayer != null)
			mediaPlayer.reset();
		playbackState = -1;
		playPauseStatus = 4;


	}
	public void stopAndExit() {
		stopPlayback();
		stopRadioService();
	}



	/**
	 * Pauses a playing stream and resumes a paused one. With no prepared stream (playbackState
	 * -1), status 2 re-prepares from settings and reports 1 with the progress bar, which is the
	 * path after onError; any other status resets the player and reports 2. Those two paths return
	 * early without a notification update.
	 */
	public void togglePlayPause() {
		if (mediaPlayer == null)
			return;

		Logger.debug("AAA", "doSTogglePlayPause" +
				"  isPlaying=" + mediaPlayer.isPlaying() +
				"    isPlaying=" + playbackState + "   PlayPauseStatus=" + playPauseStatus);

		int btnImage = 0;

		Intent mIntent = new Intent("com.bririlix.tv.PlayerActivity.displayevent");

		if (mediaPlayer.isPlaying()) {
			mediaPlayer.pause();
			playbackState = 0;
			btnImage = R.drawable.btn_play;
			playPauseStatus = 2;
			mIntent.putExtra("onPlayPause", 2);
		} else {

			if (playbackState == -1) {

				if(playPauseStatus == 2){
					initPlayer();
					playPauseStatus = 1 ;
					mIntent.putExtra("VisibleProgressBar", 1);
					mIntent.putExtra("onPlayPause", playPauseStatus);
				}else{
					stopPlayback();
					playbackState = -1;
					playPauseStatus = 2;
					mIntent.putExtra("onPlayPause", 2);

				}

				sendBroadcast(mIntent);
				return;
			} else {
				mediaPlayer.start();
				playbackState = 1;
				btnImage = R.drawable.btn_pause;
				playPauseStatus = 1;
				mIntent.putExtra("onPlayPause", 1);
			}

		}
		sendBroadcast(mIntent);
		showNotification("", btnImage, false);
	}

	public void showPlayingNotification ()
	{
		showNotification("", R.drawable.btn_pause, false);
	}

	/**
	 * Permanent loss sets playbackState to 0, so a later gain fails the guard below and playback
	 * stays paused; transient loss keeps it at 1 so a gain restarts it.
	 */
	@Override
	public void onAudioFocusChange(int focusChange) {

		// Every focus change is ignored unless audio is playing or was paused by a transient loss,
		// which leaves playbackState at 1 so the gain can resume it.
		if(mediaPlayer == null || (!mediaPlayer.isPlaying() && playbackState != 1))
		 return ;

		switch (focusChange) {
			case AudioManager.AUDIOFOCUS_GAIN:
				if (mediaPlayer == null)
					initOnCreatePlayer();
				else if (!mediaPlayer.isPlaying()) {
					mediaPlayer.start();
					playbackState = 1;
				}
				// Restores full volume after a duck.
				mediaPlayer.setVolume(1.0f, 1.0f);
				break;

			case AudioManager.AUDIOFOCUS_LOSS:
				if (mediaPlayer.isPlaying())
					mediaPlayer.pause();
				playbackState = 0;
				break;

			case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
				if (mediaPlayer.isPlaying())
				{mediaPlayer.pause(); playbackState = 1;}
				break;
			case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
				// Ducking lowers the volume to 20% instead of pausing.
				if (mediaPlayer.isPlaying() )
					mediaPlayer.setVolume(0.2f, 0.2f);
				break;
		}
	}

	@Override
	public IBinder onBind(Intent intent) {

		return binder;
	}

	/**
	 * Every update is broadcast and stored. The first update after each new stream starts playback
	 * and shows the playing notification; firstPlay stops later updates from starting it again.
	 */
	@Override
	public void onBufferingUpdate(MediaPlayer mp, int percent) {
		Intent mIntent = new Intent("com.bririlix.tv.PlayerActivity.displayevent");
		mIntent.putExtra("onBufferingUpdate_percent", percent);
		sendBroadcast(mIntent);
		bufferPercent = percent;

		Logger.debug("AAA", "Buffer percent= " + percent + "%     firstPlay=" + firstPlay + "     player_CurrentPosition=" + mediaPlayer.getCurrentPosition());

		if (firstPlay == 0) {
			firstPlay++;

			mediaPlayer.start();
			playbackState = 1;
			playPauseStatus = 1;
			showPlayingNotification();
		}

	}

	/**
	 * Starts in the foreground before anything else. appContext must be set before stopPlayback,
	 * which uses it. No stream is loaded here; onStartCommand or the binder starts one, and if
	 * Vitamio is not initialized the service stops itself.
	 */
	@Override
	public void onCreate() {
        MainHelper.startForegroundNotification(this,110, "my_channel_radio_service", "Default Channel");

		appContext = getApplicationContext();
		settings = SettingsStore.getInstance(appContext);

		Logger.debug("AAA", "My radio Service onCreated") ;

		stopPlayback();

		if (io.vov.vitamio.Vitamio.isInitialized(getApplicationContext())) {
			Logger.debug("AAA", "Vitamio is Initialized");
			initOnCreatePlayer();
		} else {
			Logger.debug("AAA", "Vitamio not Initialized") ;
			stopRadioService();
		}

	}

	@Override
	public void onDestroy() {
		Logger.debug("AAA", "onDestroy service");
		if (mediaPlayer != null) {
			mediaPlayer.stop();
			mediaPlayer.release();
			playbackState = -1;
			mediaPlayer = null;
		}
		if (wifiLock != null)
			wifiLock.release();
		// Removes the foreground notification as the service ends.
		stopForeground(true);
	}

	/**
	 * Returning true marks the error handled. State -1 with status 2 lets the next togglePlayPause
	 * re-prepare the stream.
	 */
	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {

		playbackState = -1;
		playPauseStatus = 2;
		Intent mIntent = new Intent("com.bririlix.tv.PlayerActivity.displayevent");
		mIntent.putExtra("onError_what", what);
		mIntent.putExtra("onError_extra", extra);
		mIntent.putExtra("onPlayPause", playPauseStatus);
		sendBroadcast(mIntent);
		Logger.error("AAA", "Error code=" + what);

		return true;
	}

	/**
	 * Every info event is broadcast with the last buffer percent and a chronometer base computed
	 * as in buildNotification. Buffering start pauses a playing stream; buffering end resumes it
	 * only if the user status is still 1, so a user pause is kept.
	 */
	@Override
	public boolean onInfo(MediaPlayer mp, int what, int extra) {

		Logger.debug("AAA", "onInfo");

		Intent mIntent = new Intent("com.bririlix.tv.PlayerActivity.displayevent");
		mIntent.putExtra("onInfo_what", what);
		mIntent.putExtra("onInfo_extra", extra);
		mIntent.putExtra("Buffering_percent", bufferPercent);
		mIntent.putExtra("ChronometerBase",
				Long.valueOf(SystemClock.elapsedRealtime() - mediaPlayer.getCurrentPosition()));
		infoExtra = extra;
		sendBroadcast(mIntent);

		switch (what) {
			case MediaPlayer.MEDIA_INFO_BUFFERING_START:
				// buffering started
				if (mediaPlayer.isPlaying()) {
					mediaPlayer.pause();
					playbackState = 0;
				}

				break;
			case MediaPlayer.MEDIA_INFO_BUFFERING_END:
				// buffering ended: a stream paused for buffering and not by the user plays on
				if (playbackState == 0 && playPauseStatus == 1) {
					mediaPlayer.start();
					playbackState = 1;
				}
				break;

			// Forwarded to the activity with the same keys onError uses.
			case 1002:
				Intent mIntent2 = new Intent("com.bririlix.tv.PlayerActivity.displayevent");
				mIntent2.putExtra("onError_what", what);
				mIntent2.putExtra("onError_extra", extra);
				mIntent2.putExtra("onPlayPause", playPauseStatus);
				sendBroadcast(mIntent2);

				break;
			case 1001:
				Logger.error("AAA", " VITAMIO--TYPE_CHECK stype not include onInfo mediaplayer unknow type ");
				break;
			// Passes the value from audioTrackInit straight to audioInitedOk.
			case 704:
				long addressc = mediaPlayer.audioTrackInit();
				mediaPlayer.audioInitedOk(addressc);
				break;

		}
		return true;
	}

	/**
	 * A null intent comes from a sticky restart and does nothing. initialService 1 only makes sure
	 * the service is running. A URI scheme is passed to doAction; otherwise, if a player exists,
	 * the stream is reloaded from settings, so a new channel is picked by writing settings first
	 * and then starting the service.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Logger.debug("AAA", "My Service onStartCommand");


		if (intent == null) {
			return Service.START_STICKY;
		}

		startIntent = intent;
		appContext = getApplicationContext();

		if (intent.hasExtra("initialService")) {
			if (intent.getIntExtra("initialService", 0) == 1) {
				return Service.START_STICKY;
			}
		}

		String action = null;
		Uri data = intent.getData();

		if (data != null)
			action = data.getScheme();

		if (action != null) {
			if (doAction(intent, action))
				return Service.START_STICKY;
		}

		if(mediaPlayer != null)
		   initPlayer();

		return Service.START_STICKY;
	}


	Intent startIntent;

	/**
	 * Replaces any player with a new one, holds a partial wake lock and a Wi-Fi lock, and asks for
	 * music audio focus. It sets no data source, so initPlayer must follow before anything plays.
	 * A refused focus request is only logged.
	 */
	void initOnCreatePlayer() {
		Logger.debug("AAA", "initOnCreatePlayer");
		firstPlay = 0;
		playbackState = -1;

		if (mediaPlayer != null) {
			mediaPlayer.stop();
			mediaPlayer.reset();
			mediaPlayer = null;
		}

		mediaPlayer = new MediaPlayer(getApplicationContext(), false);
		mediaPlayer.setWakeMode(appContext, PowerManager.PARTIAL_WAKE_LOCK);

		{
			WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
			// Keeps Wi-Fi active while the stream plays with the screen off. A lock from an earlier
			// player is released first, so only the current one is held.
			if (wifiLock != null && wifiLock.isHeld())
				wifiLock.release();
			wifiLock = wifiManager.createWifiLock(WifiManager.WIFI_MODE_FULL, "mylock");
			wifiLock.acquire();
		}


		AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		int result = am.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
		if (result != AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
			Logger.debug("AAA", "could not get audio focus.");
		}
	}

	/**
	 * Reads all five settings keys fresh on each call, then resets the player and prepares it
	 * asynchronously with a 64 KiB buffer. Errors from setDataSource and prepareAsync are only
	 * printed. Playback itself starts in onBufferingUpdate, not here.
	 */
	void initPlayer() {
		Logger.debug("AAA", "initPlayer");
		firstPlay = 0;

		if (mediaPlayer == null)
			initOnCreatePlayer();

		playbackState = -1;
		mediaPlayer.reset();
		qualityId = settings.getString("radio_quality_id","");
		channelId = settings.getString("radio_channel_id","");
		imagePath = settings.getString("radio_asset_image_link","");
		radioChannelName = settings.getString("radio_radioChannelName","");
		streamUrl =  settings.getString("radio_videoUrl","");

		try {
			mediaPlayer.setDataSource(streamUrl);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		mediaPlayer.setLooping(false);

		mediaPlayer.setBufferSize(64 * 1024);
		mediaPlayer.setOnInfoListener(this);
		mediaPlayer.setOnErrorListener(this);
		mediaPlayer.setOnBufferingUpdateListener(this);

		try {
			mediaPlayer.prepareAsync();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		}

		mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				mp.setPlaybackSpeed(1.0f);
				showPlayingNotification();
				Logger.debug("AAA", "OnPreparedListener");
			}
		});

	}



	/**
	 * Returns true when it handled the action. Close works even without a player: it clears the
	 * stored stream and the fields and broadcasts 3, but leaves the service running. PlayPause and
	 * Refresh need a player; any other case returns false.
	 */
	boolean  doAction(Intent intent , String action)
	{

		if (action.equals("Close")) {
			stopPlayback();
			channelId = null ;
			qualityId = null ;
			settings.putString("radio_quality_id", "") ;
			settings.putString("radio_channel_id", "") ;
			settings.putString("radio_asset_image_link", "");
			settings.putString("radio_radioChannelName", "");
			settings.putString("radio_videoUrl", "");
			radioChannelName = "" ;
			imagePath = "" ;
			streamUrl = "";
			qualityId = channelId = null ;
			Intent mIntent = new Intent("com.bririlix.tv.PlayerActivity.displayevent");
			mIntent.putExtra("onPlayPause", 3);
			sendBroadcast(mIntent);
			return true ;
		} if (mediaPlayer != null) {

			int btnImage = 0;
			if (action.equals("PlayPause")) {
				// Unlike togglePlayPause, this flips state without checking whether a stream has
				// been prepared.
				if (mediaPlayer.isPlaying()) {
					btnImage = R.drawable.btn_play;
					playbackState = 0;
					playPauseStatus = 2;
					mediaPlayer.pause();
				} else {
					btnImage = R.drawable.btn_pause;
					playPauseStatus = 1;
					playbackState = 1;
					mediaPlayer.start();
				}
				Intent mIntent = new Intent("com.bririlix.tv.PlayerActivity.displayevent");
				mIntent.putExtra("onPlayPause", playPauseStatus);
				sendBroadcast(mIntent);
				
				showNotification("", btnImage, false);
				return   true ;
			} else if (action.equals("Refresh")) {

				Logger.debug("AAA", "do_action  ==Refresh==");

				// Refresh builds a new player from the stored settings. The notification is built
				// with doInitialView true, so its chronometer restarts at zero.
				mediaPlayer.stop();
				mediaPlayer.release();
				mediaPlayer = null;
				playbackState = -1;
				firstPlay = 0;
				initPlayer();
				btnImage = R.drawable.btn_pause;
				showNotification("", btnImage, true);

				Intent mIntent = new Intent(
						"com.bririlix.tv.PlayerActivity.displayevent");
				mIntent.putExtra("VisibleProgressBar",
						1);
				mIntent.putExtra("onPlayPause", 4);
				sendBroadcast(mIntent);
				return true ;
			}
		}
		return  false ;
	}


	/**
	 * stopForeground runs only on Android O and later, then the service stops itself.
	 */
	public void stopRadioService() {
		Logger.debug("AAA", "stop service");
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			stopForeground(true);
		}
		stopSelf();
	}

	/**
	 * Uses the same id each time, so the new notification replaces the previous one.
	 */
	public void showNotification(String msg, int btnImage, boolean doInitialView) {
		Notification builder = buildNotification(msg, btnImage, doInitialView);
		NotificationManager notificationManager = (NotificationManager) appContext.getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.notify(notificationId, builder);

	}
}
