/*
 * Makes a layout visible when an animation starts and, once that animation ends, starts the stored
 * animation on the layout again after delaySeconds, by posting a DelayedStarter to a Handler.
 */
package com.bririlix.tv;

import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.widget.LinearLayout;

class DelayedFadeListener implements Animation.AnimationListener {
    final LinearLayout layout;
    final Animation animation;
    final double delaySeconds;

    DelayedFadeListener(MainHelper main, LinearLayout layout, Animation animation, double delaySeconds) {
        this.layout= layout;
        this.animation= animation;
        this.delaySeconds= delaySeconds;
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // Seconds are turned into whole milliseconds, so 1.5 gives 1500 ms; if the stored
        // animation is the one this listener is attached to, it repeats with that pause for as
        // long as the layout keeps it.
        new Handler().postDelayed(new DelayedStarter(this), (int)(delaySeconds*1000) );
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
        //empty
    }

    @Override
    public void onAnimationStart(Animation animation) {
        layout.setVisibility(View.VISIBLE);
    }
}
