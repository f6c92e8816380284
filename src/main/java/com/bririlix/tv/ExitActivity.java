/*
 * Decides, when the app is being closed, whether to ask the user to rate it. onCreate reads the
 * "DontShowMarketCommentPopup" flag from the private "UserInfo" preferences. If the flag is set,
 * it exits at once; otherwise it shows a full-screen popup. The popup's checkbox writes that flag,
 * and its buttons lead either to exitApp or to rateAndExit. rateAndExit sets the flag, opens a
 * store page and then exits too. exitApp brings ChannelListActivity forward with an "Exit" extra
 * and then finishes this activity.
 */
package com.bririlix.tv;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

public class ExitActivity extends Activity {
	/**
	 * Stays null when the popup is skipped, which is why exitApp checks it before calling cancel.
	 */
	Dialog dialog = null;
	SharedPreferences settings;
	/**
	 * One editor is shared by every handler, and each write is followed by commit, so the flag is
	 * saved before the next step runs.
	 */
	SharedPreferences.Editor editor;
	Typeface face, face_bold;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		settings = getSharedPreferences("UserInfo", MODE_PRIVATE);
		editor = settings.edit();
		
		face = Util.face(ExitActivity.this, "", Typeface.DEFAULT);
		
		// The default is false, so the popup appears until the user ticks the checkbox or chooses
		// to rate.
		if (settings.getBoolean("DontShowMarketCommentPopup", false))
			exitApp();
		else
			showMarketCommentPopup();
	}

	public void showMarketCommentPopup() {
		dialog = new Dialog(ExitActivity.this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.popup_market_comment_show);
		
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		// Neither the back key nor an outside touch closes the popup, so the user can leave only
		// through exitApp or rateAndExit.
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		
		// The dialog's current attributes are copied and widened to fill the screen, then applied
		// after show().
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
		lp.copyFrom(dialog.getWindow().getAttributes());
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.MATCH_PARENT;
		dialog.show();
		dialog.getWindow().setAttributes(lp);
		
		final CheckBox checkBox_DontShow = (CheckBox) dialog.findViewById(R.id.checkBox_DontShow);
		// Only reached when the flag is false, so the box always starts unchecked here.
		checkBox_DontShow.setChecked(settings.getBoolean("DontShowMarketCommentPopup", false));
		checkBox_DontShow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each click stores the current checked state, so unticking the box sets the flag
				// back to false.
				if (checkBox_DontShow.isChecked())
					editor.putBoolean("DontShowMarketCommentPopup", true);	
				else 
					editor.putBoolean("DontShowMarketCommentPopup", false);	
				editor.commit();
			}
		});
		
		LinearLayout btnCancel = (LinearLayout) dialog.findViewById(R.id.btnCancel);
		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				exitApp();
			}
		});
    	
		LinearLayout btnOk = (LinearLayout) dialog.findViewById(R.id.btnOk);
		btnOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				rateAndExit();
			}
		});
		
		// Tapping the description does the same as the OK button.
		TextView tv_desc = (TextView) dialog.findViewById(R.id.tv_desc);
		tv_desc.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				rateAndExit();
			}
		});
	}
    
    void exitApp() {
    	// FLAG_ACTIVITY_CLEAR_TOP removes activities above an existing ChannelListActivity in the
    	// task, and the "Exit" extra is passed on to it.
    	Intent intent = new Intent(getApplicationContext(), ChannelListActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("Exit", true);
		startActivity(intent);
		if (dialog!=null) dialog.cancel();
		finish();
    }
	
	void rateAndExit() {
    	// The flag is saved before the store is opened, so the popup stays off even if no activity
    	// can handle the intent.
    	editor.putBoolean("DontShowMarketCommentPopup", true);	
		editor.commit();
		
		Intent goToMarket = null;
		// The two literals here are equal, so this block builds goToMarket: an ACTION_EDIT aimed
		// at the store package when it is installed, otherwise a plain ACTION_VIEW of the market
		// URI. The later blocks compare unequal literals and leave it unchanged.
		if ("bazaar".equals("bazaar")) {
			if (getAppExist("com.farsitel.bazaar")) {
				goToMarket = new Intent(Intent.ACTION_EDIT);
				goToMarket.setPackage("com.farsitel.bazaar");
			} else
				goToMarket = new Intent(Intent.ACTION_VIEW);
			goToMarket.setData(Uri.parse("market://details?id=com.bririlix.tv"));
		}
		if ("bazaar".equals("iranapps")) {
			if (getAppExist("ir.tgbs.android.iranapp")) {
				goToMarket = new Intent(Intent.ACTION_VIEW);
				goToMarket.setPackage("ir.tgbs.android.iranapp");
			} else
				goToMarket = new Intent(Intent.ACTION_VIEW);
			goToMarket.setData(Uri.parse("market://details?id=com.bririlix.tv"));
		}
		if ("bazaar".equals("myket")) {
			if (getAppExist("ir.mservices.market")) {
				goToMarket = new Intent(Intent.ACTION_VIEW);
				goToMarket.setPackage("ir.mservices.market");
			} else
				goToMarket = new Intent(Intent.ACTION_VIEW);
		  goToMarket.setData(Uri.parse("market://details?id=com.bririlix.tv"));
		}
		if ("bazaar".equals("cando")) {
			if (getAppExist("com.ada.market")) {
				goToMarket = new Intent(Intent.ACTION_VIEW);
				goToMarket.setPackage("com.ada.market");
				goToMarket.setData(Uri.parse("cando://leave-review?id=com.bririlix.tv"));
			} else {
				goToMarket = new Intent(Intent.ACTION_VIEW);
		    	goToMarket.setData(Uri.parse("market://details?id=com.bririlix.tv"));
			}
		}

	 	// If no activity handles the intent, the exception is logged and exitApp still runs.
	 	try {
	 		startActivity(goToMarket);
	 	} catch (ActivityNotFoundException anfe) {
	 		anfe.printStackTrace();
	 	}
		
		exitApp();
	}
	
	/**
	 * Returns true when the package manager finds the package; a NameNotFoundException leaves the
	 * result false.
	 */
	public boolean getAppExist(String app) {
		boolean app_ok = false;
		try {
			getPackageManager().getApplicationInfo(app, PackageManager.GET_META_DATA);
			app_ok = true;
		} catch (PackageManager.NameNotFoundException e) { }
		return app_ok;  
	}
}
