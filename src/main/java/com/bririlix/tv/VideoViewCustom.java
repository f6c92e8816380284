/*
 * Vitamio VideoView whose measured size can be pinned by callers through setDimensions. Both
 * values must be positive for the pinned size to replace normal measuring.
 */
package com.bririlix.tv;

import android.content.Context;
import android.util.AttributeSet;

import io.vov.vitamio.widget.VideoView;

public class VideoViewCustom extends VideoView {
	private int mForceHeight = 0;
	private int mForceWidth = 0;
	private String TAG = "AAA";

	public VideoViewCustom(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public VideoViewCustom(Context context, AttributeSet attrs) {
		// Passes defStyle 0 to the three-argument constructor.
		this(context, attrs, 0);
	}

	public VideoViewCustom(Context context) {
		super(context);
	}

	/**
	 * Values go to setMeasuredDimension in pixels. No layout request is made here, so they take
	 * effect at the next measure pass.
	 */
	public void setDimensions(int w, int h) {
		this.mForceHeight = h;
		this.mForceWidth = w;
	}

	// A size given to setDimensions replaces the measured one; until then the view measures as usual.
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (mForceWidth > 0 && mForceHeight > 0)
			setMeasuredDimension(mForceWidth, mForceHeight);
		else
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
}
