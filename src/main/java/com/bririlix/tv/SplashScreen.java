/*
 * Launch screen shown before the channel list. It optionally plays a start sound, then fades and
 * zooms the logo and texts in on a staggered schedule. When the last text's slide-in animation
 * ends, it waits SPLASH_DISPLAY_TIME more, opens ChannelListActivity and finishes itself. The
 * custom fade transition is used for the hand-off.
 */
package com.bririlix.tv;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class SplashScreen extends Activity {

	/**
	 * Milliseconds to wait after the final slide-in ends before leaving the splash screen.
	 */
	private static final int SPLASH_DISPLAY_TIME = 400;
	private MediaPlayer mp;
	SharedPreferences settings;
	Typeface face1, face2, face_bold;
	private String TAG = "AAA";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.splash);

		face1 = Util.face(getBaseContext(), "Far_Aref");
		face2 = Util.face(getBaseContext(), "Far_Aref");
		face_bold = Util.face(getBaseContext(), "", Typeface.DEFAULT_BOLD);
		settings = getSharedPreferences("UserInfo", MODE_PRIVATE);

		// Defaults to 1, so the sound plays unless "StartSound" was saved as another value.
		int sound = settings.getInt("StartSound", 1);
		if (sound == 1) {
			// Makes the hardware volume keys adjust the music stream that the start sound plays
			// on.
			this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
			mp = MediaPlayer.create(this, R.raw.startsound);
			mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer player) {
					// Frees the player as soon as the sound finishes, so nothing else needs to
					// release it.
					player.release();
				}
			});
			mp.start();
		}

		RelativeLayout r1 = (RelativeLayout) findViewById(R.id.RelativeLayout1);

		Animation fadeIn = AnimationUtils.loadAnimation(
				getApplicationContext(), R.anim.startfadein);
		r1.startAnimation(fadeIn);

		ImageView icon = (ImageView) findViewById(R.id.icon);

		Animation zoomIn = AnimationUtils.loadAnimation(
				getApplicationContext(), R.anim.zoom_in);
		Animation zoomIn1 = AnimationUtils.loadAnimation(
				getApplicationContext(), R.anim.zoom_in);
		Animation zoomIn2 = AnimationUtils.loadAnimation(
				getApplicationContext(), R.anim.zoom_in);
		Animation slideIn = AnimationUtils.loadAnimation(
				getApplicationContext(), R.anim.trans_bottom_in);
		icon.startAnimation(zoomIn);

		TextView txtV1 = (TextView) findViewById(R.id.textView1);
		TextView txtV2 = (TextView) findViewById(R.id.textView2);
		TextView txtV3 = (TextView) findViewById(R.id.textView3);
		TextView market_name = (TextView) findViewById(R.id.market_name);

		txtV1.setTypeface(face2);
		txtV2.setTypeface(face1);
		txtV3.setTypeface(face1);
		market_name.setTypeface(face2);

		// Picks the market label text from the compared string literals.
		if ("bazaar".equals("bazaar")) {
			market_name.setText("مارکت بازار");
		} else if ("bazaar".equals("cando")) {
			market_name.setText("مارکت کندو");
		} else if ("bazaar".equals("iranapps")) {
			market_name.setText("مارکت ایران اپس");
		} else if ("bazaar".equals("myket")) {
			market_name.setText("مارکت مایکت");
		} else {
			market_name.setText("");
		}
		
		// Start times: icon 0 ms, txtV1 100 ms, txtV2 and market_name 250 ms, txtV3 400 ms after
		// the animations begin.
		zoomIn1.setStartOffset(100);
		txtV1.startAnimation(zoomIn1);

		zoomIn2.setStartOffset(250);
		txtV2.startAnimation(zoomIn2);
		// market_name reuses the same Animation object as txtV2, so the two run with identical
		// timing.
		market_name.startAnimation(zoomIn2);

		slideIn.setStartOffset(400);
		txtV3.startAnimation(slideIn);

		// The listener is attached only to slideIn, the last-starting animation, so navigation
		// waits for the whole sequence. It is added before the first frame draws, so its end
		// callback is still received.
		slideIn.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// Created in a UI callback, so the Handler posts to the main thread, where
				// starting an activity is allowed.
				new Handler().postDelayed(new Runnable() {

					@Override
					public void run() {
						Intent mainIntent = new Intent(SplashScreen.this,
								ChannelListActivity.class);
						SplashScreen.this.startActivity(mainIntent);
						SplashScreen.this.finish();
						// Called right after finish so the fade-in/fade-out pair replaces the
						// default transition.
						overridePendingTransition(R.anim.mainfadein,
								R.anim.splashfadeout);
					}
				}, SPLASH_DISPLAY_TIME);
			}
		});

	}

}
