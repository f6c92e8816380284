// Stand-in for Vitamio's VideoView (io.vov.vitamio.widget): the platform VideoView.
package io.vov.vitamio.widget;

import android.content.Context;
import android.util.AttributeSet;

public class VideoView extends android.widget.VideoView {
    public VideoView(Context context) { super(context); }
    public VideoView(Context context, AttributeSet attrs) { super(context, attrs); }
    public VideoView(Context context, AttributeSet attrs, int defStyle) { super(context, attrs, defStyle); }
}
