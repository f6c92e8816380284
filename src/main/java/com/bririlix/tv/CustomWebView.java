/*
 * A WebView that, on redraws while its content is still at the top, jumps to a preset vertical
 * fraction of that content, but only for a short time after the first such redraw. Callers set the
 * fraction with setScrollPercent.
 */
package com.bririlix.tv;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.webkit.WebView;

public class CustomWebView extends WebView {
	private String TAG = "AAA";
	int scrollCount=0;


	public CustomWebView(Context context){
	        this(context, null);

	    }

	 public CustomWebView(Context context, AttributeSet attrs) {
	        this(context, attrs, 0);

	    }

	 public CustomWebView(final Context context, AttributeSet attrs, int defStyle) {
	        super(context, attrs, defStyle);
	    }
	 
	 float myScrollPercent;
	 float myScrollZoomScale;
	 long scrollStartTime=0;
	@Override
		public void invalidate() {
	    	super.invalidate();
		    int cont_height = getContentHeight();
		    if(cont_height>0&&getScrollY()<=0)
		      {
		      	// The target y is the content height times the fraction, truncated: a height of
		      	// 2000 at 0.25 gives 500.
		      	int my_scroll_y = ((int)(cont_height*myScrollPercent));
			// The time window starts at the first redraw that finds content at the top, and it is
			// never reset afterwards.
			if(scrollStartTime==0)
				scrollStartTime = System.currentTimeMillis();
			if( (System.currentTimeMillis()-scrollStartTime)<3*1000 && scrollCount<=10)  // only scroll for first 3 seconds and max 10 times
		      	{
				// On GINGERBREAD_MR1 and older, x stays 0. Newer builds scroll to the right edge,
				// which is the horizontal range minus the view width.
				if(Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD_MR1)
					scrollTo(0,my_scroll_y);
				else
					scrollTo(computeHorizontalScrollRange() - getWidth(),my_scroll_y);
				scrollCount++;
		      	}
		     }
		}
		public void setScrollPercent (float val){ myScrollPercent = val; }
		public void setScrollZoomScale (float val) { myScrollZoomScale = val; }

}
