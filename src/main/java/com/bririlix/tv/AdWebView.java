package com.bririlix.tv;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;

/**
 * WebView for a 320x48 dp banner, shrunk to the parent's width with the same aspect ratio when the
 * banner is wider than the parent.
 */
public class AdWebView extends WebView {
	private String text;

	public AdWebView(Context context) {
		super(context);
		// Skips init in the layout editor preview, where the WebView settings cannot be applied.
		if (!isInEditMode())
			init(context,null);
	}
	public AdWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		if (!isInEditMode())
			init(context,attrs);
	}

	public AdWebView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		if (!isInEditMode())
			init(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		// This is measured in actual pixels (not dips)
		int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		int heightSize = MeasureSpec.getSize(heightMeasureSpec);

		// Assumes the parent is a View. The incoming width and height specs are not used to size
		// the banner.
		View parent = (View) getParent();

		// The width of the container that contains this web view
		int containerWidth = parent.getRight() - parent.getLeft();

		// Determine the final target height/width.
		int widthAd = 320; 
		int heightAd = 48; 
		Context context = getContext();
		Resources r = context.getResources();
		// dp to px: at density 1.5, 320x48 dp becomes 480x72 px.
		float px = widthAd * r.getDisplayMetrics().density;
		widthAd = (int) px;
		px = heightAd * r.getDisplayMetrics().density;
		heightAd = (int) px;
		// We need to adjust the size of the ad to fit within the screen/ad
		// maximums.
		ViewGroup.LayoutParams params = getLayoutParams();
		// width
		if (widthAd <= containerWidth) {
			// The ad fits in width, so set it to its standard size per the ad
			// screen.
			params.width = widthAd;
			params.height = heightAd;
			// The size is written back to the layout params as well, so later layout passes use
			// this same size.
			setMeasuredDimension(params.width, params.height);
			setLayoutParams(params);
		} else {
			// The ad doesn't fit in the width when scaled to the defined ad
			// height, so
			// we have to scale the ad based on the container width and its
			// standard
			// height to maintain the proper aspect ratio.
			float ratio = (float) containerWidth / widthAd;
			// Rounds to the nearest pixel. Example: container 400 px, banner 480x72 px gives ratio
			// 0.833, so height is 72*0.833+0.5 = 60.5, stored as 60.
			int scaledHeightAd = (int) (ratio * heightAd + 0.5f);
			params.width = containerWidth;
			params.height = scaledHeightAd;
			setMeasuredDimension(containerWidth, scaledHeightAd);
			setLayoutParams(params);
		}
	}

	@Override
	protected void onAttachedToWindow() {
		try {
		super.onAttachedToWindow();

		ViewGroup.LayoutParams params = getLayoutParams();
		Context context = getContext();
		Resources r = context.getResources();
		float px = 220 * r.getDisplayMetrics().density;
		// The parent that holds the ad
		View parent = (View) getParent();

		// The width of this view
		int containerWidth = getRight() - getLeft();
		// These are raw pixels, not scaled by density. The next onMeasure overwrites them.
		params.width = 220;
		params.height = 34;
		} catch (Exception e) {
			Log.e("AAA" , "Error in onAttachedToWindow()",e);
			
		}
	}

	private void init(Context ctx, AttributeSet attrs) {
		try {
		// Colour 0 is fully transparent, so the parent shows behind the ad.
		this.setBackgroundColor(Color.TRANSPARENT);

		this.getSettings().setDatabaseEnabled(false);
		this.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
		
		this.getSettings().setSupportMultipleWindows(false);
		this.getSettings().setSupportZoom(false);
		this.getSettings().setBuiltInZoomControls(false);
		
		this.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
		this.setVerticalScrollBarEnabled(false);
		this.setHorizontalScrollBarEnabled(false);

		this.getSettings().setJavaScriptEnabled(true);
		this.setLongClickable(false);
		this.setFocusable(false);
		this.setFocusableInTouchMode(false);
		this.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);

		// With overview mode and wide viewport off, the page lays out at the view's own width
		// instead of zooming out.
		this.getSettings().setLoadWithOverviewMode(false);
		this.getSettings().setUseWideViewPort(false);

		
		} catch (Exception e) {
			// Settings applied before the failure stay in effect.
			Log.e("AAA" , "Error in initializing",e);
		}
	}
}
