/*
 * Turns vertical drags into whole-step deltas. Each move converts the distance from lastY into
 * steps of getHeight()/mMaxValue pixels and reports them. lastY then moves by exactly those steps,
 * so a fraction of a step carries into the next move.
 */
package com.bririlix.tv;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A touch strip of the radio player: a vertical drag reports how many steps of 0..mMaxValue the
 * finger moved (up is positive), as deltas, not positions.
 */
public class SliderView extends View {

    public interface OnValueChangeListener {
        void onValueChanged(int value);
    }

    public int mMaxValue = 100;
    private OnValueChangeListener listener;
    private float lastY;

    public SliderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMax(int max) {
        mMaxValue = max;
    }

    public void setOnValueChangeListener(OnValueChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            lastY = event.getY();
        } else if (event.getAction() == MotionEvent.ACTION_MOVE && getHeight() > 0) {
            // Casting truncates toward zero, so downward drags give negative steps. Example:
            // height 200 and max 100 make 2 px a step; a 5 px upward move gives 2 steps, lastY
            // moves 4 px, and 1 px is kept. With mMaxValue 0, steps is always 0 and the division
            // below is never reached.
            int steps = (int) ((lastY - event.getY()) * mMaxValue / getHeight());
            if (steps != 0 && listener != null) {
                lastY -= (float) steps * getHeight() / mMaxValue;
                listener.onValueChanged(steps);
            }
        }
        // True for every event keeps the rest of the gesture coming to this view.
        return true;
    }
}
