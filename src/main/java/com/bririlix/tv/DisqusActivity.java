/*
 * Shows a discussion page in a WebView alongside a sliding side menu, a banner ad and Flurry
 * session tracking. onCreate sets up the fonts, preferences, menu, Util and Ads helpers and the
 * WebView. It then loads either the decoded link stored under "NewDisqusLink" or a fixed default
 * URL. A load error hides the WebView and shows a message in errorText instead. Back, the menu key
 * and the home item all toggle the menu; back with the menu closed finishes and opens
 * ChannelListActivity.
 */
package com.bririlix.tv;

import com.bririlix.tv.common.Codec;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class DisqusActivity extends Activity{
	
	 /**
	  * These fields are static, so each onCreate replaces the helpers left by any earlier
	  * instance. onResume and onPause rely on onCreate having assigned ads first.
	  */
	 static Ads ads ;
	 static Util util;
	String Font,Align ;
	Typeface face,face_bold;
	TextView errorText;
	SlidingMenu menu;
	SharedPreferences settings;
	 
	 
	@Override
	public void onResume() {
		super.onResume();
		Log.d("AAA", "onResume list");
		ads.show();
	}
	
	@Override
	public void onPause() {
		super.onPause();
		ads.stopAD();
	}
	
// flurry //////////////////////////////////////////
	@Override
	protected void onStart()
	{
		super.onStart();
		FlurryAgent.onStartSession(this);
	}
	 
	@Override
	protected void onStop()
	{
		super.onStop();
		FlurryAgent.onEndSession(this);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The banner is removed only if ads was ever created.
		if(ads!=null)
			ads.removeAdServeBanner();
	}
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.disqus);
			face = Util.face(getBaseContext(), "");
			face_bold = Util.face(getBaseContext(), "",Typeface.DEFAULT_BOLD);
			settings = getSharedPreferences("UserInfo", MODE_PRIVATE);
			 
			// MyMenu builds the menu, and the forum row is marked as the selected entry.
			menu = new MyMenu(this,getBaseContext()).menu();
			menu.findViewById(R.id.rel_forum).setBackgroundResource(R.drawable.menu_backg_isselected);
			
			util = new Util(this,getBaseContext());
			ads = new Ads(this,getBaseContext(),null);
			errorText =(TextView) findViewById(R.id.errorText);
			TextView title =(TextView) findViewById(R.id.menuTitle);
			title.setTypeface(face_bold);
			errorText.setTypeface(face);
			
			final WebView webview =(WebView) findViewById(R.id.webView);  
			  
			webview.setBackgroundColor(Color.TRANSPARENT);
			webview.getSettings().setDatabaseEnabled(false);
			webview.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
			// With no cache, every load fetches the page from the network.
			webview.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
			webview.getSettings().setSupportMultipleWindows(false);
			
			webview.getSettings().setSupportZoom(false);
			webview.getSettings().setBuiltInZoomControls(false);
			webview.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
			webview.setVerticalScrollBarEnabled(true);
			webview.setHorizontalScrollBarEnabled(false);
			webview.getSettings().setJavaScriptEnabled(true);
			webview.setLongClickable(false);
			// switch the WebView to a software layer where setLayerType is available
			try {
				// setLayerType is looked up by reflection and only on HONEYCOMB or later. If it
				// cannot be found, NoSuchMethodException is ignored silently and the layer type is
				// left as it was.
				Method method = null;
	            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
	                method = webview.getClass().getMethod("setLayerType", int.class, Paint.class);
	                method.invoke(webview, View.LAYER_TYPE_SOFTWARE, null);  
	            }
	        } catch (NoSuchMethodException ex) {
	        } catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			}
			  webview.setWebViewClient(new WebViewClient() {
				
				@Override
				public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
					Log.e("WEB_VIEW","error code:"+errorCode+"     description: "+description+"     failingUrl: "+failingUrl);
					// On any load error the WebView is hidden and a Persian message is shown,
					// saying the server connection failed and to try later. The view is not
					// restored within this activity.
					webview.setVisibility(View.GONE);
					errorText.setVisibility(View.VISIBLE);
					String error = "بروز خطا در ارتباط با سرور...\n"+
					"بعدا سعی کنید";
					errorText.setText(error);
					super.onReceivedError(view, errorCode, description, failingUrl);
				}
				
				@Override
				public void onPageFinished(WebView view, String url) {
					Log.e("WEB_VIEW","onPageFinished");
				}
			});
			  // The value "0" means no link is stored, so the fixed URL is used instead.
			  String link = getNewDisqusLink();
			  if(link.equals("0")){
				  link = "http://app.example/tv/tvdisqus.php";
			  }
			  Log.e("AAA", "link====="+link);
			  webview.loadUrl(link);
			  // Returning true consumes long presses, so the WebView's own long-press handling
			  // does not run.
			  webview.setOnLongClickListener(new View.OnLongClickListener() {
				
				@Override
				public boolean onLongClick(View v) {
					return true;
				}
			});
			
			ImageView menuMain = (ImageView) findViewById(R.id.menuMain);
			menuMain.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					menu.toggle(); 
					
				}
			});
			 
			// The second argument marks this as a timed Flurry event.
			FlurryAgent.logEvent("Disqus_Activity", true);
			
		}
		
		/**
		 * Must run after settings is assigned in onCreate. A stored value other than "0" goes
		 * through Codec.decode; "0" is returned unchanged.
		 */
		String getNewDisqusLink(){
			String newdisqus_link="0";
			String tmp = settings.getString("NewDisqusLink", "0");
			if(tmp.equals("0"))
				newdisqus_link="0";
			else{
				newdisqus_link = Codec.decode(tmp);
			}
			return newdisqus_link;
		}
		 
		
		/**
		 * With the menu open, back only closes it. Otherwise the activity finishes, sets the
		 * slide-left transition, and starts a new ChannelListActivity.
		 */
		public void onBackPressed() {
			  if(menu.isMenuShowing())
				  menu.toggle();  
			  else{
				finish();
				overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);
				Intent i = new Intent(getApplicationContext(), ChannelListActivity.class);
			    startActivity(i);
			}
		}
		
		public boolean onKeyDown(int keycode, KeyEvent e) {
		    // Only KEYCODE_MENU is consumed here; every other key goes to the default handling.
		    switch(keycode) {
		        case KeyEvent.KEYCODE_MENU:
					menu.toggle(); 
		            return true;
		    }
		    return super.onKeyDown(keycode, e);
		}

		@Override
		public boolean onOptionsItemSelected(MenuItem item) {
			// Home toggles the menu, and the superclass result is still returned.
			switch(item.getItemId()) {
			case android.R.id.home:
				menu.toggle(); 
				break;
			}    
			
			return super.onOptionsItemSelected(item);
		} 
		
}
