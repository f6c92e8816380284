// Stand-in for Vitamio's MediaPlayer (io.vov.vitamio): the platform MediaPlayer, with Vitamio's own listener
// types (handed this player) and constants; the Vitamio-only tuning calls have nothing to tune here.
package io.vov.vitamio;

import android.content.Context;

public class MediaPlayer extends android.media.MediaPlayer {
    public static final int MEDIA_INFO_BUFFERING_START = 701;
    public static final int MEDIA_INFO_BUFFERING_END = 702;
    public static final int MEDIA_INFO_DOWNLOAD_RATE_CHANGED = 901;

    public interface OnBufferingUpdateListener { void onBufferingUpdate(MediaPlayer mp, int percent); }
    public interface OnInfoListener { boolean onInfo(MediaPlayer mp, int what, int extra); }
    public interface OnErrorListener { boolean onError(MediaPlayer mp, int what, int extra); }
    public interface OnPreparedListener { void onPrepared(MediaPlayer mp); }

    /**
     * The context and preferHWDecoder are ignored; the platform player is built as is.
     */
    public MediaPlayer(Context context, boolean preferHWDecoder) {
        super();
    }

    public void setOnBufferingUpdateListener(final OnBufferingUpdateListener l) {
        super.setOnBufferingUpdateListener((mp, percent) -> l.onBufferingUpdate(this, percent));
    }

    public void setOnInfoListener(final OnInfoListener l) {
        super.setOnInfoListener((mp, what, extra) -> l.onInfo(this, what, extra));
    }

    public void setOnErrorListener(final OnErrorListener l) {
        super.setOnErrorListener((mp, what, extra) -> l.onError(this, what, extra));
    }

    public void setOnPreparedListener(final OnPreparedListener l) {
        super.setOnPreparedListener(mp -> l.onPrepared(this));
    }

    /**
     * setBufferSize and setPlaybackSpeed change nothing, unlike Vitamio, where they set the buffer
     * size and the playback rate.
     */
    public void setBufferSize(int bufSize) {}

    public void setPlaybackSpeed(float speed) {}

    public long audioTrackInit() { return 0; }

    public void audioInitedOk(long address) {}
}
