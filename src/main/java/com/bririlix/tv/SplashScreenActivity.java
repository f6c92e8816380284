/*
 * Runs the start-up splash: it locks portrait orientation, optionally plays a start sound, and
 * animates the logo, titles and store name in a staggered sequence. The last animation, on the
 * credit line, decides what happens next: 400 ms after it ends, either the policy dialog is shown
 * through MainHelper or the channel list is opened and the splash finished. The sound setting is
 * read from the "UserInfo" preferences, while the policy flag is read through SettingsStore.
 */
package com.bririlix.tv;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bririlix.tv.util.LocaleText;
import com.bririlix.tv.util.SettingsStore;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

//This class will display application logo.
public class SplashScreenActivity extends Activity {

    MainHelper appHelper;
    private MediaPlayer mp;
    SharedPreferences prefs;
    SettingsStore preferenceStore;

    /**
     * Wraps the base context with Calligraphy so views inflated in this activity can pick up
     * custom fonts.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.splash);
        appHelper = new MainHelper(this, getApplicationContext());
        preferenceStore = SettingsStore.getInstance(getApplicationContext());

        prefs = getSharedPreferences("UserInfo", MODE_PRIVATE);
        // A missing StartSound entry counts as 1, so the sound plays by default; any other value
        // silences it.
        int startSound = prefs.getInt("StartSound", 1);
        if (startSound == 1) {
            setVolumeControlStream(AudioManager.STREAM_MUSIC);
            mp = MediaPlayer.create(SplashScreenActivity.this, R.raw.startsound);
            // Released once the sound has played, even after the splash has finished.
            mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer player) {
                    player.release();
                }
            });
            mp.start();
        }
        RelativeLayout layout1 = findViewById(R.id.RelativeLayout1);
        Animation fadein = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.startfadein);
        layout1.startAnimation(fadein);
        ImageView icon = findViewById(R.id.icon);
        Animation zoomin = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.zoom_in);
        // Three instances are loaded because each start offset is set on its own Animation object;
        // zoomin2 is shared by title2 and title4 so the two start together.
        Animation zoomin1 = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.zoom_in);
        Animation zoomin2 = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.zoom_in);
        icon.startAnimation(zoomin);

        TextView title, title2, title3, title4;
        title = findViewById(R.id.textView1);
        title2 = findViewById(R.id.textView2);
        title3 = findViewById(R.id.textView3);
        title4 = findViewById(R.id.market_name);

        title.setText(LocaleText.chooseByLanguage("رادیو تلویزیون همراه", getResources().getString(R.string.app_name)));
        title2.setText(LocaleText.chooseByLanguage("نسخه 3.7", "Version 3.7"));
        String msg;
        // The credit line appears only in Farsi; in other languages it is hidden and emptied.
        if (LocaleText.isFarsi()) {
            title3.setVisibility(View.VISIBLE);
            msg = "برنامه نویس: سامان کاوه";
        } else {
            title3.setVisibility(View.GONE);
            msg = "";
        }
        title3.setText(msg);
        title4.setText(MainHelper.getStoreName());

        int zoomDelay = 100;
        zoomin1.setStartOffset(zoomDelay);
        title.startAnimation(zoomin1);
        // Offsets step by zoomDelay: the title starts at 100 ms, title2 and the store name at
        // 100*2+100/2 = 250 ms, and the credit line at 400 ms.
        zoomin2.setStartOffset(zoomDelay * 2 + zoomDelay / 2);
        title2.startAnimation(zoomin2);
        title4.startAnimation(zoomin2);
        Animation move = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.trans_bottom_in);
        move.setStartOffset(zoomDelay * 4);
        title3.startAnimation(move);
        // Attached right after startAnimation, which only schedules the animation, so the end
        // callback still arrives.
        move.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // ShowPolicy defaults to 0, so on a first run the policy dialog is shown
                        // and this activity stays open; any other value goes straight to the
                        // channel list.
                        int isPolicyShown = preferenceStore.getInt("ShowPolicy", 0);
                        if (isPolicyShown == 0) {
                            appHelper.showPolicyDialog();
                        } else {
                            openChannelList();
                        }
                    }
                }, 400);
            }
        });
    }

    /**
     * Finishes the splash so Back does not return to it, and overrides the transition right after
     * startActivity and finish so the fade applies to this switch.
     */
    public void openChannelList() {
        Intent in = new Intent(SplashScreenActivity.this, ChannelListActivity.class);
        in.putExtra("FromSplash", true);
        startActivity(in);
        finish();
        overridePendingTransition(R.anim.mainfadein, R.anim.splashfadeout);
    }
}
