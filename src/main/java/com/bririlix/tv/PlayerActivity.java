/*
 * Chooses between two playback paths in onCreate from the mode_id extra, which defaults to 1. TV
 * plays straight in VideoViewCustom and returns early. Radio writes the stream into SettingsStore
 * and starts MyRadioService when a videoUrl came along, then registers for the service's
 * displayevent broadcasts and binds to it. Radio button clicks and back reach the service through
 * the bound IScript. The title and icon come from ChannelDatabase unless the quality id marks a
 * user stream. onDestroy undoes only what the chosen path set up, so modeId must not change after
 * onCreate.
 */
package com.bririlix.tv;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.view.View;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bririlix.tv.util.LocaleText;
import com.bririlix.tv.util.SettingsStore;

/**
 * Plays what MainHelper.playStream hands over: mode_id 1 is TV in the video view, any other mode
 * is radio through MyRadioService, which this screen binds and whose displayevent broadcasts it
 * shows. Opened from the radio notification, videoUrl is absent and the playing stream is kept.
 */
public class PlayerActivity extends Activity {

    int modeId;
    String channelId, qualityId, videoUrl;
    VideoViewCustom videoView;
    ProgressBar progress;
    TextView status;
    ImageView playPause;
    /**
     * Set in onServiceConnected and cleared in onServiceDisconnected, so it is null until the
     * binding completes.
     */
    IScript radio;

    private ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            radio = IScript.Stub.asInterface(service);
            try {
                // The service answers with its current state (sendInitialView).
                radio.requestInitialView();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            radio = null;
        }
    };

    private BroadcastReceiver displayReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Two extra names can carry the buffer percent; onBufferingUpdate_percent wins, and -1
            // means neither was sent. Example: Buffering_percent 40 alone shows "40%" and hides
            // the spinner.
            int percent = intent.getIntExtra("onBufferingUpdate_percent", intent.getIntExtra("Buffering_percent", -1));
            if (percent >= 0) {
                status.setText(percent + "%");
                progress.setVisibility(View.GONE);
            }
            // This runs after the percent step, so an intent carrying both a percent and
            // VisibleProgressBar 1 ends with the spinner showing; an absent extra or 0 leaves the
            // spinner as it is.
            if (intent.getIntExtra("VisibleProgressBar", 0) == 1)
                progress.setVisibility(View.VISIBLE);
            // 1 playing; 2 paused, 3 closed, 4 stopped.
            int state = intent.getIntExtra("onPlayPause", 0);
            // An absent state reads as 0 and leaves the icon alone; only 1 shows the pause image,
            // and any other positive state shows start.
            if (state > 0)
                playPause.setImageResource(state == 1 ? R.drawable.pause : R.drawable.start);
            // The presence of the extra alone triggers the error text, whatever its value.
            if (intent.hasExtra("onError_what"))
                showError();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.player);
        Intent intent = getIntent();
        modeId = intent.getIntExtra("mode_id", 1);
        channelId = intent.getStringExtra("channel_id");
        qualityId = intent.getStringExtra("quality_id");
        videoUrl = intent.getStringExtra("videoUrl");
        progress = findViewById(R.id.probar);
        status = findViewById(R.id.load_rate);
        playPause = findViewById(R.id.playpause);

        // quality_id "-1" is one of the user's own streams, whose id is no channel.
        String name = "", icon = "0";
        // For user streams, or a channel with no row, name stays "" and icon stays "0", so the
        // radio settings then store "icon/0.png".
        if (!"-1".equals(qualityId)) {
            ChannelDatabase db = ChannelDatabase.getInstance(this);
            // modeId picks the table, and the cursor is closed below whether or not a row was
            // found.
            Cursor cursor = modeId == 1 ? db.getTvChannel(channelId) : db.getRadioChannel(channelId);
            if (cursor.moveToFirst()) {
                // The name column depends on the language, because getLanguageSuffix is appended
                // to "name".
                name = cursor.getString(cursor.getColumnIndex("name" + ChannelDatabase.getLanguageSuffix()));
                icon = cursor.getString(cursor.getColumnIndex("icon"));
            }
            cursor.close();
        }
        ((TextView) findViewById(R.id.channelTitle)).setText(name);

        if (modeId == 1) {
            // TV hides the radio control strip; the MediaController supplies its own play
            // controls.
            findViewById(R.id.TOOLS).setVisibility(View.GONE);
            videoView = findViewById(R.id.videoView);
            videoView.setVisibility(View.VISIBLE);
            videoView.setMediaController(new MediaController(this));
            videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    progress.setVisibility(View.GONE);
                }
            });
            // Returning true marks the error as handled, so VideoView shows no dialog of its own
            // and only showError's text appears.
            videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    showError();
                    return true;
                }
            });
            videoView.setVideoURI(Uri.parse(videoUrl));
            videoView.start();
            // The TV path never registers the receiver or binds the service, and onDestroy relies
            // on that.
            return;
        }

        Intent service = new Intent(this, MyRadioService.class);
        // Opened without a videoUrl, from the notification, the settings and the running stream
        // are left alone; the bind below still reaches the service.
        if (videoUrl != null) {
            // MyRadioService.initPlayer reads the stream from these settings.
            SettingsStore settings = SettingsStore.getInstance(this);
            settings.putString("radio_quality_id", qualityId);
            settings.putString("radio_channel_id", channelId);
            settings.putString("radio_asset_image_link", "icon/" + icon + ".png");
            settings.putString("radio_radioChannelName", name);
            settings.putString("radio_videoUrl", videoUrl);
            // Starting the service, not only binding it, keeps the radio running after onDestroy
            // unbinds.
            startService(service);
        }
        IntentFilter filter = new IntentFilter("com.bririlix.tv.PlayerActivity.displayevent");
        // From Android 13 a receiver registered at run time must declare whether it is exported;
        // NOT_EXPORTED limits it to this app's broadcasts.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
            registerReceiver(displayReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        else
            registerReceiver(displayReceiver, filter);
        // Binding comes after registration, so the state that requestInitialView triggers arrives
        // at a receiver that is already listening.
        bindService(service, connection, Context.BIND_AUTO_CREATE);
    }

    /**
     * Shared by the video error listener and the radio error broadcast; the text follows the app
     * language through LocaleText.
     */
    void showError() {
        progress.setVisibility(View.GONE);
        status.setText(LocaleText.chooseByLanguage("بروز اشکال در اتصال به رسانه...", "Error connecting to media..."));
    }

    /** Radio controls: play/pause, stop, and refresh (a new player for the same stream). */
    public void onClickRadio(View v) {
        try {
            // Any clicked view other than playpause or stop counts as refresh.
            if (v.getId() == R.id.playpause)
                radio.playPause();
            else if (v.getId() == R.id.stop) {
                // Stop resets the icon and status text here rather than waiting for a broadcast.
                radio.exit();
                playPause.setImageResource(R.drawable.start);
                status.setText("");
            } else
                radio.refresh();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /** Leaving the radio stops it unless it is playing. */
    @Override
    public void onBackPressed() {
        // Before the binding completes there is no service to tell, and back just closes the
        // screen.
        if (radio != null) {
            try {
                radio.leavePlayer();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Mirrors onCreate: the video view is used only in mode 1, and the receiver and binding
        // exist only in other modes.
        if (modeId == 1) {
            videoView.stopPlayback();
        } else {
            unregisterReceiver(displayReceiver);
            unbindService(connection);
        }
    }
}
