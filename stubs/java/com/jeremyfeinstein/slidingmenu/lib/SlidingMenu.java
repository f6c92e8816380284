// Stand-in for SlidingMenu (com.jeremyfeinstein.slidingmenu.lib): a hidden overlay over the activity's content
// with the menu panel on the LEFT or RIGHT, screen width minus the behind offset; a tap beside the panel closes it.
package com.jeremyfeinstein.slidingmenu.lib;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {
    public static final int LEFT = 0, RIGHT = 1;
    public static final int TOUCHMODE_MARGIN = 0, TOUCHMODE_FULLSCREEN = 1;
    public static final int SLIDING_CONTENT = 1;

    private final FrameLayout panel;
    private int mode = LEFT, behindOffset, touchModeAbove, shadowDrawable, selectorDrawable;
    private boolean slidingEnabled = true, selectorEnabled;

    public SlidingMenu(Context context) {
        super(context);
        panel = new FrameLayout(context);
        panel.setBackgroundColor(Color.WHITE);
        panel.setClickable(true);
        addView(panel);
        setVisibility(GONE);
        setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                showContent();
            }
        });
    }

    /**
     * slideStyle is ignored and the menu is laid over the content as a sibling, unlike
     * SlidingMenu, which takes the content into itself and slides it aside.
     */
    public void attachToActivity(Activity activity, int slideStyle) {
        ((ViewGroup) activity.findViewById(android.R.id.content)).addView(this,
                new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setMenu(int res) {
        panel.removeAllViews();
        LayoutInflater.from(getContext()).inflate(res, panel, true);
    }

    public void setMode(int mode) { this.mode = mode; }
    public void setBehindOffsetRes(int res) { behindOffset = getResources().getDimensionPixelSize(res); }
    public void setFadeDegree(float degree) { setBackgroundColor(Color.argb((int) (degree * 255), 0, 0, 0)); }
    /**
     * This setter and the shadow-drawable, selector and sliding setters only store values that
     * nothing reads. No drag ever opens the menu here, unlike SlidingMenu, where touch mode and
     * sliding-enabled govern swiping.
     */
    public void setTouchModeAbove(int mode) { touchModeAbove = mode; }
    public void setShadowDrawable(int res) { shadowDrawable = res; }
    public void setShadowWidthRes(int res) { panel.setElevation(getResources().getDimensionPixelSize(res)); }
    public void setSelectorDrawable(int res) { selectorDrawable = res; }
    public void setSelectorEnabled(boolean b) { selectorEnabled = b; }
    public void setSlidingEnabled(boolean b) { slidingEnabled = b; }

    public boolean isMenuShowing() { return getVisibility() == VISIBLE; }

    /**
     * The menu appears at once with no slide animation, unlike SlidingMenu.
     */
    public void showMenu() {
        panel.setLayoutParams(new LayoutParams(getResources().getDisplayMetrics().widthPixels - behindOffset,
                LayoutParams.MATCH_PARENT, mode == RIGHT ? Gravity.RIGHT : Gravity.LEFT));
        setVisibility(VISIBLE);
        bringToFront();
    }

    public void showContent() { setVisibility(GONE); }

    public void toggle() {
        if (isMenuShowing()) showContent();
        else showMenu();
    }
}
