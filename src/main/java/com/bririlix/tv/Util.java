/*
 * Gathers the app's shared helpers around one Activity: network checks, font loading, toasts,
 * full-screen popups, player launch, the market update screen, the user's own stream list kept as
 * XML on external storage, comma-separated favourite and quality lists in shared preferences, and
 * reminder forms with a Persian-date picker. A constructor call must come first, because it sets
 * the static context that even the static helpers read, the shared preference editor, the
 * SettingsStore singleton and the typeface put on almost every text view. Stream edits always run
 * read, change, write: parsingXML(readSavedData(...)) loads the whole file, the list is changed in
 * memory and saveChannelListToFile rewrites it. Dialog builders return at once and do their real
 * work in click listeners, which often hand control back to the hosting Activity's refreshList.
 */
package com.bririlix.tv;

import com.bririlix.tv.common.Codec;
import com.bririlix.tv.util.SettingsStore;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningServiceInfo;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.util.Xml;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.view.animation.Transformation;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;
import android.widget.Toast;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Random;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import kankan.wheel.widget.OnWheelChangedListener;
import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.NumericWheelAdapter;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xmlpull.v1.XmlSerializer;

/**
 * Each instance is bound to one Activity, which hosts every dialog it builds and receives every
 * startActivity call; several listeners cast that Activity to MyStreamActivity or
 * ReminderActivity.
 */
public class Util {

	/**
	 * Static, so each new Util replaces it for every instance and for the static helpers;
	 * getConnectivityStatus dereferences it without a check and needs a constructor to have run
	 * first.
	 */
	static Context context;
	/**
	 * Holds the most recent update fetch task, so a refresh click can cancel a task still running
	 * before it creates and starts another one.
	 */
	Codec get_data = null;
	Activity activity;
	Dialog dialogHelp;
	/**
	 * The "UserInfo" preference file holds the first-run counter, the favourite and
	 * disabled-quality lists and the last shown message number; every write goes through the
	 * single editor below and is committed at once.
	 */
	SharedPreferences settings;
	SharedPreferences.Editor editor;
	/**
	 * Second settings store; the update screen passes both keys and defaults through Codec.encode
	 * and turns the stored value back with Codec.decode.
	 */
	private SettingsStore prefDB;
	/**
	 * Loaded once in the constructor and reused by every popup, so one asset load serves the whole
	 * instance.
	 */
	Typeface face;
	int nextHelp;
	/**
	 * The order matters: context must be stored before getSharedPreferences and the SettingsStore
	 * lookup use it, and face is loaded last with the empty font name, which selects the built-in
	 * asset font.
	 */
	public Util(Activity act, Context ctx) {
		activity = act;
		context = ctx;
		settings = context.getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
		editor = settings.edit();
		prefDB = SettingsStore.getInstance(context);
		face = face(context,"");
	}

	/**
	 * Returns 1 for Wi-Fi, 2 for mobile data and 0 when there is no active network or it is of any
	 * other type, such as Ethernet; the network only has to be the active one, not necessarily
	 * connected.
	 */
	public static int getConnectivityStatus() {
		int wifi = 1;
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
		if (null != activeNetwork) {
			if (activeNetwork.getType() == ConnectivityManager.TYPE_WIFI)
				return wifi;
			if (activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE)
				return 2;
		}
		return 0;
	}

	/**
	 * Maps the codes of getConnectivityStatus to a status line; since that method only ever
	 * returns 0, 1 or 2, the null start value is always replaced before returning.
	 */
	public static String getConnectivityStatusString() {
		int conn = getConnectivityStatus();
		String status = null;
		if (conn == 1) {
			status = "Wifi enabled";
		} else if (conn == 2) {
			status = "Mobile data enabled";
		} else if (conn == 0) {
			status = "Not connected to Internet";
		}
		return status;
	}

	/**
	 * Shortcut that falls back to Typeface.DEFAULT; with an empty name it still loads the asset
	 * font picked by the three-argument form.
	 */
	public static Typeface face(Context mCtx, String font) {
		return face(mCtx, font, Typeface.DEFAULT);
	}

	/**
	 * Three cases: "DEFAULT" returns def_tf untouched, a null or empty name loads a fixed font
	 * file from the assets, and any other name loads font/<name>.ttf, so "Foo" becomes
	 * font/Foo.ttf. A failed asset load is logged and yields Typeface.DEFAULT, not the def_tf the
	 * caller passed in.
	 */
	public static Typeface face(Context mCtx, String font, Typeface def_tf) {
		if (font == null) {
			font = "";
		}
		if (font.equals("DEFAULT")) {
		} else if (font.equals("")) {
			String Font = "PYekan";
			if (!Font.equals("")) {
				try {
					def_tf = Typeface.createFromAsset(mCtx.getAssets(), "font/" + Font + ".ttf");
				} catch (Exception e) {
					Log.e("AAA", "can not find '" + Font + "' font.");
					def_tf = Typeface.DEFAULT;
				}
			}
		} else {
			try {
				def_tf = Typeface.createFromAsset(mCtx.getAssets(), "font/" + font + ".ttf");
			} catch (Exception e) {
				Log.e("AAA", "can not find '" + font + "' font.");
				def_tf = Typeface.DEFAULT;
			}
		}
		return def_tf;
	}

	/**
	 * Shared by all instances, so a new toast can cancel the one still on screen instead of
	 * queuing behind it.
	 */
	static Toast toast;
	/**
	 * Shows nothing while the static context is null. The message view is taken as the first child
	 * of the toast's own LinearLayout view so the app font can be set on it; when Toast supplies
	 * no view, the toast keeps the system font.
	 */
	public void toast(String str, int duration) {
		if (context != null) {
			if (toast != null) {
				toast.cancel();
			}
			toast = Toast.makeText(context, str, duration);
			if (toast.getView() != null)
				((TextView) ((LinearLayout) toast.getView()).getChildAt(0)).setTypeface(face(context,""));
			toast.show();
		}

	}

	/**
	 * Opens the URL with ACTION_VIEW only when some activity can handle it and at least one of
	 * four known player packages is installed; either failure shows the same install popup that
	 * offers two players. If the activity vanishes between check and start, only a stack trace is
	 * printed.
	 */
	void playExternal(String videoUrl) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setData(Uri.parse(videoUrl));
		// Checking resolvability first keeps startActivity from being tried with no handler at
		// all; the package list below then narrows playback to players the stream format is known
		// to work with.
		if (!isCallable(intent)) {
			showInstallPopup("پلیر خارجی مناسب برای اجرای شبکه ها موجود نیست.");
		} else if (getAppExist("org.videolan.vlc.betav7neon") || getAppExist("com.mxtech.videoplayer.ad") || getAppExist("com.mxtech.videoplayer.pro") || getAppExist("me.abitno.vplayer.t")) {
			try {
				activity.startActivity(intent);
			} catch (android.content.ActivityNotFoundException anfe) {
				anfe.printStackTrace();
			}
		} else {
			showInstallPopup("پلیر خارجی مناسب برای اجرای شبکه ها موجود نیست.");
		}
	}

	/**
	 * Presence test: getApplicationInfo throws NameNotFoundException for a package that is not
	 * installed, which leaves the result false; any installed package, enabled or not, gives true.
	 */
	public boolean getAppExist(String app) {
		boolean bln = false;
		try {
			context.getPackageManager().getApplicationInfo(app, PackageManager.GET_META_DATA);
			bln = true;
		} catch (PackageManager.NameNotFoundException e) {
		}
		return bln;
	}

	/**
	 * True when at least one activity matches with MATCH_DEFAULT_ONLY, which limits matches to
	 * activities accepting CATEGORY_DEFAULT, the ones an implicit startActivity can reach.
	 */
	private boolean isCallable(Intent intent) {
		List<ResolveInfo> list = context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
		return list.size() > 0;
	}

	/**
	 * Both bounds are inclusive: min 3 and max 5 give nextInt(3) + 3, so 3, 4 or 5. When max is
	 * below min the bound passed to nextInt is zero or negative and Random throws
	 * IllegalArgumentException.
	 */
	int getRand(int min, int max) {
		Random rand = new Random();
		int randomNum = rand.nextInt((max + 1) - min) + min;
		return randomNum;
	}

	/**
	 * Falls back to "0" when the package lookup fails; appVersionCode below does the same with 1.
	 */
	public String appVersionName() {
		String appVersion = "0";
		try {
			PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			appVersion = pInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return appVersion;
	}

	/**
	 * The integer versionCode from the same package lookup, or 1 if it fails.
	 */
	public int appVersionCode() {
		int appVersion = 1;
		try {
			PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			appVersion = pInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return appVersion;
	}

	/**
	 * Scans every running service the ActivityManager reports, with no cap on the count, for one
	 * whose class name equals MyRadioService's.
	 */
	boolean isMyServiceRunning() {
		ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		for (RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
			if (MyRadioService.class.getName().equals(service.service.getClassName())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Shows the bandwidth notice only on the very first play: the counter under "firstRun4" goes
	 * from 0 to 1 and is committed before the popup opens, so every later call goes straight to
	 * runPlayer. On that first run playback starts from the popup's dismiss listener, which fires
	 * for the OK button, the back key and an outside touch alike, since cancel ends in dismiss.
	 */
	public void PlayQuality(final String videoUrl, final String channel_id, final int PlayerType, final int mode_id, final String quality_id) {
		int firstRun4 = settings.getInt("firstRun4", 0);
		if (firstRun4 < 1) {
			firstRun4++;
			Log.e("AAA", "firstRun4: " + firstRun4);
			editor.putInt("firstRun4", firstRun4);
			editor.commit();
			// showPopup returns the dialog already shown, so the listener is attached afterwards;
			// the dialog can't be dismissed before this line because both run on the UI thread.
			Dialog dialog = showPopup("هزینه اینترنت شما...", activity.getString(R.string.bandwidth), R.drawable.bandwidth, true);
			dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					runPlayer(videoUrl, channel_id, PlayerType, mode_id, quality_id);
				}
			});
		} else {
			runPlayer(videoUrl, channel_id, PlayerType, mode_id, quality_id);
		}
	}

	/**
	 * Codec.decode turns a stored URL back into plain text; when it returns null the input is used
	 * as is, so plain URLs also play. PlayerType 2 hands the URL to an external player, anything
	 * else opens PlayerActivity, where mode_id 1 stays 1 and every other value is sent as 2.
	 */
	void runPlayer(final String videoUrl, final String channel_id, final int PlayerType, final int mode_id, final String quality_id) {
		String decryptVideoUrl = Codec.decode(videoUrl);
		if (decryptVideoUrl == null) {
			decryptVideoUrl = videoUrl;
		}
		if (PlayerType == 2) {
			playExternal(decryptVideoUrl);
		} else {
			Intent i;
			if (mode_id == 1) {
				i = new Intent(context, PlayerActivity.class);
				i.putExtra("mode_id", 1);
			} else {
				i = new Intent(context, PlayerActivity.class);
				i.putExtra("mode_id", 2);
			}
			// The extras are read by PlayerActivity under these exact key names, so a rename has
			// to happen on both sides.
			i.putExtra("quality_id", quality_id);
			i.putExtra("channel_id", channel_id);
			i.putExtra("videoUrl", decryptVideoUrl);
			activity.startActivity(i);
		}
	}

	/**
	 * Full-screen about box with a transparent window background so the layout draws its own
	 * frame; back key and outside touch both close it.
	 */
	public void showPopupAbout() {
		final Dialog dialog = new Dialog(activity);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.about);
		ColorDrawable back = new ColorDrawable(Color.TRANSPARENT);
		dialog.getWindow().setBackgroundDrawable(back);
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(true);
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
		lp.copyFrom(dialog.getWindow().getAttributes());
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.MATCH_PARENT;
		// The full-screen width and height are applied after show(), once the dialog window has
		// been set up, the same order the other popups here use.
		dialog.show();
		dialog.getWindow().setAttributes(lp);
		((TextView) dialog.findViewById(R.id.tv_about1)).setTypeface(face);
		((TextView) dialog.findViewById(R.id.tv_about2)).setTypeface(face);
		((TextView) dialog.findViewById(R.id.tv_about3)).setTypeface(face);
		((TextView) dialog.findViewById(R.id.tv_about4)).setTypeface(face);
		((TextView) dialog.findViewById(R.id.tv_about5)).setTypeface(face);
		((TextView) dialog.findViewById(R.id.tv_about6)).setTypeface(face);
		((TextView) dialog.findViewById(R.id.tv_about7)).setTypeface(face);
		((TextView) dialog.findViewById(R.id.tv_about8)).setTypeface(face);
	}

	/**
	 * Two-step help offer: the no button only closes; the yes button starts HelpUtil's tour at
	 * step 1 on the given ListView and then closes this dialog.
	 */
	public void showHelpPopup(final ListView listView) {
		final Dialog dialog = new Dialog(activity);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.show_help_popup);
		ColorDrawable c = new ColorDrawable(Color.TRANSPARENT);
		dialog.getWindow().setBackgroundDrawable(c);
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(true);
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
		lp.copyFrom(dialog.getWindow().getAttributes());
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.MATCH_PARENT;
		dialog.show();
		dialog.setOnCancelListener(new OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				dialog.dismiss();
			}
		});
		TextView tv_text = (TextView) dialog.findViewById(R.id.tv_text);
		tv_text.setTypeface(face);
		TextView tv_title = (TextView) dialog.findViewById(R.id.tv_title);
		tv_title.setTypeface(face);
		((TextView) dialog.findViewById(R.id.tv_button_no)).setTypeface(face);
		((TextView) dialog.findViewById(R.id.tv_button_yes)).setTypeface(face);
		FrameLayout button_no = (FrameLayout) dialog.findViewById(R.id.button_no);
		button_no.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dialog.dismiss();
			}
		});
		FrameLayout button_yes = (FrameLayout) dialog.findViewById(R.id.button_yes);
		button_yes.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				new HelpUtil(activity, context, listView).showHelpPopup(1);
				dialog.dismiss();
			}
		});
	}

	/**
	 * Returns the dialog so a caller can attach listeners, as PlayQuality does with its dismiss
	 * listener. Title and text are filled and made visible only when non-empty, so null and ""
	 * behave the same.
	 */
	public Dialog showPopup(String title, String text, int res_icon_id, boolean isHtml) {

		final Dialog dialog = new Dialog(activity);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.show_popup);
		ColorDrawable c = new ColorDrawable(Color.TRANSPARENT);
		dialog.getWindow().setBackgroundDrawable(c);
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(true);
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
		lp.copyFrom(dialog.getWindow().getAttributes());
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.MATCH_PARENT;

		dialog.show();
		dialog.getWindow().setAttributes(lp);

		if (text != null) {
			if (text.length() > 0) {
				TextView tv_text = (TextView) dialog.findViewById(R.id.tv_text);
				tv_text.setTypeface(face);
				tv_text.setVisibility(View.VISIBLE);
				// With isHtml the text goes through Html.fromHtml, whose block tags can leave
				// newlines at the end; trimming them keeps an empty line from showing below the
				// text.
				if (isHtml) {
					CharSequence trimmed = noTrailingwhiteLines(Html.fromHtml(text));
					tv_text.setText(trimmed);
				} else {
					tv_text.setText(text);
				}
			}
		}

		if (title != null) {
			if (title.length() > 0) {
				TextView tv_title = (TextView) dialog.findViewById(R.id.tv_title);
				tv_title.setTypeface(face);
				tv_title.setVisibility(View.VISIBLE);
				tv_title.setText(title);
			}
		}

		((TextView) dialog.findViewById(R.id.tv_button_ok)).setTypeface(face);


		// res_icon_id must name a drawable; it is always set, so there is no default icon.
		ImageView icon = (ImageView) dialog.findViewById(R.id.icon);
		icon.setImageResource(res_icon_id);


		// OK calls cancel rather than dismiss, so cancel listeners run and then the dismiss
		// listener.
		View button_ok = dialog.findViewById(R.id.button_ok);
		button_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dialog.cancel();
			}
		});
		return dialog;
	}

	/**
	 * Drops only trailing '\n' characters, one at a time: "Hi\n\n" becomes "Hi", while trailing
	 * spaces or '\r' stay. An empty or all-newline input ends as an empty sequence, and the length
	 * check stops the loop at zero.
	 */
	public static CharSequence noTrailingwhiteLines(CharSequence text) {
		while (text.length() > 0 && text.charAt(text.length() - 1) == '\n') {
			text = text.subSequence(0, text.length() - 1);
		}
		return text;
	}

	/**
	 * Wraps checkOnlineState with an error toast when offline; returns true when a network is
	 * connected or connecting.
	 */
	boolean checkOnline() {
		boolean online = false;
		if (checkOnlineState() == 0) {
			Log.d("AAA", "network is offline ");
			toast("بروز خطا در اتصال به اینترنت", Toast.LENGTH_SHORT);
		} else {
			online = true;
		}
		return online;
	}

	/**
	 * Builds the update screen from cached data first and refreshes it later: updateDialog runs at
	 * the end with whatever SettingsStore holds, and refreshList runs it again when a Codec fetch
	 * finishes. A fetch starts on its own only when the last check time is 0 or older than 12
	 * hours.
	 */
	public void showMarketUpdatePopup() {
		final Dialog dialog = new Dialog(activity);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.popup_market);
		ColorDrawable c = new ColorDrawable(Color.TRANSPARENT);
		dialog.getWindow().setBackgroundDrawable(c);
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(true);
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
		lp.copyFrom(dialog.getWindow().getAttributes());
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.MATCH_PARENT;
		dialog.show();
		dialog.getWindow().setAttributes(lp);
		final ImageView btn_refresh = (ImageView) dialog.findViewById(R.id.btn_refresh);
		final ProgressBar progressBar1 = (ProgressBar) dialog.findViewById(R.id.progressBar1);
		// A missing entry decodes to "0", which the branch below reads as never checked.
		long updateCheckTime = Long.parseLong(Codec.decode(prefDB.getString(Codec.encode("UpdateCheckTime"), Codec.encode("0"))));
		final Codec.FetchListener refreshList = new Codec.FetchListener() {
			@Override
			public void onFetchFinished() {
				updateDialog(dialog);
			}
		};
		// fetch again when never checked or the last check is older than 12 hours
		if (updateCheckTime == 0 || (System.currentTimeMillis() - updateCheckTime) > 12 * 60 * 60 * 1000L) {
			// 12 * 60 * 60 * 1000 is 43,200,000 ms. Offline, the progress bar is swapped for the
			// refresh button so the user can retry once connected.
			if (checkOnline()) {
				// The Codec task gets the dialog and the listener, so the fetch result can reach
				// updateDialog for this same dialog.
				get_data = new Codec(context, activity, dialog, 0, refreshList);
				get_data.execute("");
			} else {
				progressBar1.setVisibility(View.GONE);
				btn_refresh.setVisibility(View.VISIBLE);
			}
		} else {
			// A check younger than 12 hours skips the fetch; the refresh button shows only once
			// the check is older than one hour, 3,600,000 ms, so a fresh result can't be refetched
			// right away.
			progressBar1.setVisibility(View.GONE);
			if ((System.currentTimeMillis() - updateCheckTime) > 1 * 60 * 60 * 1000L) {
				btn_refresh.setVisibility(View.VISIBLE);
			} else {
				btn_refresh.setVisibility(View.GONE);
			}
		}
		// A manual refresh also needs a network; a task already held in get_data is cancelled
		// before the new one is stored and started.
		btn_refresh.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (checkOnline()) {
					if (get_data == null) {
						get_data = new Codec(context, activity, dialog, 0, refreshList);
						get_data.execute("");
					} else {
						get_data.cancel(true);
						get_data = new Codec(context, activity, dialog, 0, refreshList);
						get_data.execute("");
					}
				}
			}
		});
		// Runs before any fetch ends, so the dialog shows cached versions at once and is redrawn
		// when refreshList fires.
		updateDialog(dialog);
	}
	/**
	 * Parses versionName as a decimal, so "2.5" becomes 2.5; the value stays 1 if the package
	 * lookup fails.
	 */
	double thisAppVersion() {
		double thisAppVersion = 1;
		try {
			PackageInfo pInfo = context.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
			thisAppVersion = Double.parseDouble(pInfo.versionName);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return thisAppVersion;
	}

	/**
	 * Reads the plain, unencoded "NewVersion" key, defaulting to the current version's text; a
	 * value that isn't a number leaves 0.
	 */
	double newAppVersion() {
		double newVersion = 0;
		try {
			newVersion = Double.parseDouble(prefDB.getString("NewVersion", "" + thisAppVersion()));
		} catch (NumberFormatException e) {
			System.out.println(e.getMessage());
		}
		return newVersion;
	}

	/**
	 * Reads eight per-market versions, the newest version and the market visibility string, then
	 * sets every label, colour, visibility and click target. It can run again after a fetch
	 * because each branch sets its views both ways.
	 */
	void updateDialog(Dialog dialog) {
		double thisAppVersion = thisAppVersion();
		double newVersion = 0;
		double verMarket1 = 0;
		double verMarket2 = 0;
		double verMarket3 = 0;
		double verMarket4 = 0;
		double verMarket5 = 0;
		double verMarket6 = 0;
		double verMarket7 = 0;
		double verMarket8 = 0;
		String marketList = "";

		// Missing entries default to the current version, so a market without data never shows as
		// newer, and the market list defaults to all eight boxes shown. All reads share one try:
		// if one value is not a number, the values after it keep 0 and marketList stays empty.
		try {
			String thisAppVersion_encrypt = Codec.encode("" + thisAppVersion);
			verMarket1 = Double.parseDouble(Codec.decode(prefDB.getString(Codec.encode("VerMarket1"), thisAppVersion_encrypt)));
			verMarket2 = Double.parseDouble(Codec.decode(prefDB.getString(Codec.encode("VerMarket2"), thisAppVersion_encrypt)));
			verMarket3 = Double.parseDouble(Codec.decode(prefDB.getString(Codec.encode("VerMarket3"), thisAppVersion_encrypt)));
			verMarket4 = Double.parseDouble(Codec.decode(prefDB.getString(Codec.encode("VerMarket4"), thisAppVersion_encrypt)));
			verMarket5 = Double.parseDouble(Codec.decode(prefDB.getString(Codec.encode("VerMarket5"), thisAppVersion_encrypt)));
			verMarket6 = Double.parseDouble(Codec.decode(prefDB.getString(Codec.encode("VerMarket6"), thisAppVersion_encrypt)));
			verMarket7 = Double.parseDouble(Codec.decode(prefDB.getString(Codec.encode("VerMarket7"), thisAppVersion_encrypt)));
			verMarket8 = Double.parseDouble(Codec.decode(prefDB.getString(Codec.encode("VerMarket8"), thisAppVersion_encrypt)));
			newVersion = Double.parseDouble(Codec.decode(prefDB.getString(Codec.encode("NewVersion"), thisAppVersion_encrypt)));
			marketList = Codec.decode(prefDB.getString(Codec.encode("MarketList"), Codec.encode("11111111")));

		} catch (NumberFormatException e) {
			System.out.println(e.getMessage());
		}
		TextView btn_install1 = (TextView) dialog.findViewById(R.id.btn_install1);
		TextView btn_install2 = (TextView) dialog.findViewById(R.id.btn_install2);
		TextView btn_install3 = (TextView) dialog.findViewById(R.id.btn_install3);
		TextView btn_install4 = (TextView) dialog.findViewById(R.id.btn_install4);
		TextView btn_install5 = (TextView) dialog.findViewById(R.id.btn_install5);
		TextView btn_install6 = (TextView) dialog.findViewById(R.id.btn_install6);
		TextView btn_install7 = (TextView) dialog.findViewById(R.id.btn_install7);
		TextView btn_vote1 = (TextView) dialog.findViewById(R.id.btn_vote1);
		TextView btn_vote2 = (TextView) dialog.findViewById(R.id.btn_vote2);
		TextView btn_vote3 = (TextView) dialog.findViewById(R.id.btn_vote3);
		TextView btn_vote4 = (TextView) dialog.findViewById(R.id.btn_vote4);
		TextView btn_vote5 = (TextView) dialog.findViewById(R.id.btn_vote5);
		TextView btn_vote6 = (TextView) dialog.findViewById(R.id.btn_vote6);
		TextView btn_vote7 = (TextView) dialog.findViewById(R.id.btn_vote7);
		TextView btn_update1 = (TextView) dialog.findViewById(R.id.btn_update1);
		TextView btn_update2 = (TextView) dialog.findViewById(R.id.btn_update2);
		TextView btn_update3 = (TextView) dialog.findViewById(R.id.btn_update3);
		TextView btn_update4 = (TextView) dialog.findViewById(R.id.btn_update4);
		TextView btn_update5 = (TextView) dialog.findViewById(R.id.btn_update5);
		TextView btn_update6 = (TextView) dialog.findViewById(R.id.btn_update6);
		TextView btn_update7 = (TextView) dialog.findViewById(R.id.btn_update7);
		TextView btn_update8 = (TextView) dialog.findViewById(R.id.btn_update8);
		TextView tv_appver1 = (TextView) dialog.findViewById(R.id.tv_appver1);
		TextView tv_appver2 = (TextView) dialog.findViewById(R.id.tv_appver2);
		TextView tv_ver1 = (TextView) dialog.findViewById(R.id.tv_ver1);
		TextView tv_ver2 = (TextView) dialog.findViewById(R.id.tv_ver2);
		TextView tv_ver3 = (TextView) dialog.findViewById(R.id.tv_ver3);
		TextView tv_ver4 = (TextView) dialog.findViewById(R.id.tv_ver4);
		TextView tv_ver5 = (TextView) dialog.findViewById(R.id.tv_ver5);
		TextView tv_ver6 = (TextView) dialog.findViewById(R.id.tv_ver6);
		TextView tv_ver7 = (TextView) dialog.findViewById(R.id.tv_ver7);
		TextView tv_ver8 = (TextView) dialog.findViewById(R.id.tv_ver8);

		btn_install1.setTypeface(face);
		btn_install2.setTypeface(face);
		btn_install3.setTypeface(face);
		btn_install4.setTypeface(face);
		btn_install5.setTypeface(face);
		btn_install6.setTypeface(face);
		btn_install7.setTypeface(face);
		btn_vote1.setTypeface(face);
		btn_vote2.setTypeface(face);
		btn_vote3.setTypeface(face);
		btn_vote4.setTypeface(face);
		btn_vote5.setTypeface(face);
		btn_vote6.setTypeface(face);
		btn_vote7.setTypeface(face);
		btn_update1.setTypeface(face);
		btn_update2.setTypeface(face);
		btn_update3.setTypeface(face);
		btn_update4.setTypeface(face);
		btn_update5.setTypeface(face);
		btn_update6.setTypeface(face);
		btn_update7.setTypeface(face);
		tv_ver1.setTypeface(face);
		tv_ver2.setTypeface(face);
		tv_ver3.setTypeface(face);
		tv_ver4.setTypeface(face);
		tv_ver5.setTypeface(face);
		tv_ver6.setTypeface(face);
		tv_ver7.setTypeface(face);
		((TextView) dialog.findViewById(R.id.tv_title)).setTypeface(face);
		((TextView) dialog.findViewById(R.id.tv_title1)).setTypeface(face);
		((TextView) dialog.findViewById(R.id.tv_title2)).setTypeface(face);
		((TextView) dialog.findViewById(R.id.tv_title3)).setTypeface(face);
		((TextView) dialog.findViewById(R.id.tv_title4)).setTypeface(face);
		((TextView) dialog.findViewById(R.id.tv_title5)).setTypeface(face);
		((TextView) dialog.findViewById(R.id.tv_title6)).setTypeface(face);
		((TextView) dialog.findViewById(R.id.tv_title7)).setTypeface(face);
		((TextView) dialog.findViewById(R.id.tv_title8)).setTypeface(face);
		((TextView) dialog.findViewById(R.id.btn_update8)).setTypeface(face);
		((TextView) dialog.findViewById(R.id.tv_ver8)).setTypeface(face);
		((TextView) dialog.findViewById(R.id.tv_app_desc1)).setTypeface(face);
		((TextView) dialog.findViewById(R.id.tv_app_desc2)).setTypeface(face);
		tv_appver1.setTypeface(face);
		tv_appver2.setTypeface(face);
		// Versions print through Double's text form, so a stored "3" shows as 3.0.
		tv_appver1.setText("نسخه " + thisAppVersion);
		tv_appver2.setText("نسخه " + newVersion);
		tv_ver1.setText("نسخه " + verMarket1);
		tv_ver2.setText("نسخه " + verMarket2);
		tv_ver3.setText("نسخه " + verMarket3);
		tv_ver4.setText("نسخه " + verMarket4);
		tv_ver5.setText("نسخه " + verMarket5);
		tv_ver6.setText("نسخه " + verMarket6);
		tv_ver7.setText("نسخه " + verMarket7);
		tv_ver8.setText("نسخه " + verMarket8);

		// The new-version box appears only when the stored newest version is strictly greater than
		// the running one; equal versions hide it.
		if (thisAppVersion < newVersion) {
			LinearLayout box_newapp = (LinearLayout) dialog.findViewById(R.id.box_newapp);
			box_newapp.setVisibility(View.VISIBLE);
		} else {
			LinearLayout box_newapp = (LinearLayout) dialog.findViewById(R.id.box_newapp);
			box_newapp.setVisibility(View.GONE);
		}

		// Green marks a market offering a version newer than the installed one, dark gray one that
		// does not.
		int newColor = Color.parseColor("#00AA00");
		int oldColor = Color.parseColor("#202020");
		if (thisAppVersion < verMarket1) {
			tv_ver1.setTextColor(newColor);
		} else {
			tv_ver1.setTextColor(oldColor);
		}
		if (thisAppVersion < verMarket2) {
			tv_ver2.setTextColor(newColor);
		} else {
			tv_ver2.setTextColor(oldColor);
		}
		if (thisAppVersion < verMarket3) {
			tv_ver3.setTextColor(newColor);
		} else {
			tv_ver3.setTextColor(oldColor);
		}
		if (thisAppVersion < verMarket4) {
			tv_ver4.setTextColor(newColor);
		} else {
			tv_ver4.setTextColor(oldColor);
		}
		if (thisAppVersion < verMarket5) {
			tv_ver5.setTextColor(newColor);
		} else {
			tv_ver5.setTextColor(oldColor);
		}
		if (thisAppVersion < verMarket6) {
			tv_ver6.setTextColor(newColor);
		} else {
			tv_ver6.setTextColor(oldColor);
		}
		if (thisAppVersion < verMarket7) {
			tv_ver7.setTextColor(newColor);
		} else {
			tv_ver7.setTextColor(oldColor);
		}
		if (thisAppVersion < verMarket8) {
			tv_ver8.setTextColor(newColor);
		} else {
			tv_ver8.setTextColor(oldColor);
		}

		// each character of marketList toggles one market box ("0" hides it)
		if (marketList.length() >= 8) {
			// Example: "11011111" hides only the third box. A string shorter than eight characters
			// skips the whole block, leaving all boxes as the layout defines them.
			try {
				String temp = Character.toString(marketList.charAt(0));
				if ((temp != null && temp.equals("0"))) {
					LinearLayout box_market = (LinearLayout) dialog.findViewById(R.id.box_market1);
					box_market.setVisibility(View.GONE);
				} else {
					LinearLayout box_market = (LinearLayout) dialog.findViewById(R.id.box_market1);
					box_market.setVisibility(View.VISIBLE);
				}
				temp = Character.toString(marketList.charAt(1));
				if ((temp != null && temp.equals("0"))) {
					LinearLayout box_market = (LinearLayout) dialog.findViewById(R.id.box_market2);
					box_market.setVisibility(View.GONE);
				} else {
					LinearLayout box_market = (LinearLayout) dialog.findViewById(R.id.box_market2);
					box_market.setVisibility(View.VISIBLE);
				}
				temp = Character.toString(marketList.charAt(2));
				if ((temp != null && temp.equals("0"))) {
					LinearLayout box_market = (LinearLayout) dialog.findViewById(R.id.box_market3);
					box_market.setVisibility(View.GONE);
				} else {
					LinearLayout box_market = (LinearLayout) dialog.findViewById(R.id.box_market3);
					box_market.setVisibility(View.VISIBLE);
				}
				temp = Character.toString(marketList.charAt(3));
				if ((temp != null && temp.equals("0"))) {
					LinearLayout box_market = (LinearLayout) dialog.findViewById(R.id.box_market4);
					box_market.setVisibility(View.GONE);
				} else {
					LinearLayout box_market = (LinearLayout) dialog.findViewById(R.id.box_market4);
					box_market.setVisibility(View.VISIBLE);
				}
				temp = Character.toString(marketList.charAt(4));
				if ((temp != null && temp.equals("0"))) {
					LinearLayout box_market = (LinearLayout) dialog.findViewById(R.id.box_market5);
					box_market.setVisibility(View.GONE);
				} else {
					LinearLayout box_market = (LinearLayout) dialog.findViewById(R.id.box_market5);
					box_market.setVisibility(View.VISIBLE);
				}
				temp = Character.toString(marketList.charAt(5));
				if ((temp != null && temp.equals("0"))) {
					LinearLayout box_market = (LinearLayout) dialog.findViewById(R.id.box_market6);
					box_market.setVisibility(View.GONE);
				} else {
					LinearLayout box_market = (LinearLayout) dialog.findViewById(R.id.box_market6);
					box_market.setVisibility(View.VISIBLE);
				}
				temp = Character.toString(marketList.charAt(6));
				if ((temp != null && temp.equals("0"))) {
					LinearLayout box_market = (LinearLayout) dialog.findViewById(R.id.box_market7);
					box_market.setVisibility(View.GONE);
				} else {
					LinearLayout box_market = (LinearLayout) dialog.findViewById(R.id.box_market7);
					box_market.setVisibility(View.VISIBLE);
				}
				temp = Character.toString(marketList.charAt(7));
				if ((temp != null && temp.equals("0"))) {
					LinearLayout box_market = (LinearLayout) dialog.findViewById(R.id.box_market8);
					box_market.setVisibility(View.GONE);
				} else {
					LinearLayout box_market = (LinearLayout) dialog.findViewById(R.id.box_market8);
					box_market.setVisibility(View.VISIBLE);
				}
			} catch (NumberFormatException e) {
				System.out.println(e.getMessage());
			}
		}

		// Per market, a missing app shows only an install button that opens a download page in the
		// browser; an installed one shows vote and update buttons whose intents are pinned to that
		// market with setPackage, so only that app can receive them.
		if (!getAppExist("com.farsitel.bazaar")) {
			btn_install1.setVisibility(View.VISIBLE);
			btn_vote1.setVisibility(View.GONE);
			btn_update1.setVisibility(View.GONE);
			btn_install1.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setData(Uri.parse("http://www.cafebazaar.ir/download/bazaar.apk"));
					try {
						activity.startActivity(intent);
					} catch (android.content.ActivityNotFoundException anfe) {
						anfe.printStackTrace();
					}
				}
			});
		} else {
			btn_install1.setVisibility(View.GONE);
			btn_vote1.setVisibility(View.VISIBLE);
			btn_update1.setVisibility(View.VISIBLE);
			// This market's vote button uses ACTION_EDIT on the app's details URI, while its
			// update button views the same URI.
			btn_vote1.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					Intent intent = new Intent(Intent.ACTION_EDIT);
					intent.setData(Uri.parse("market://details?id=com.bririlix.tv"));
					intent.setPackage("com.farsitel.bazaar");
					try {
						activity.startActivity(intent);
					} catch (android.content.ActivityNotFoundException anfe) {
						anfe.printStackTrace();
					}
				}
			});
			btn_update1.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setData(Uri.parse("market://details?id=com.bririlix.tv"));
					intent.setPackage("com.farsitel.bazaar");
					try {
						activity.startActivity(intent);
					} catch (android.content.ActivityNotFoundException anfe) {
						anfe.printStackTrace();
					}
				}
			});
			// The update button reads as an update offer when this market's version is newer than
			// the running one, and as a link to the app page otherwise.
			if (thisAppVersion < verMarket1) {
				btn_update1.setText("بروزرسانی");
			} else {
				btn_update1.setText("صفحه برنامه");
			}
		}// end cafeBazar
		// Second market: voting opens a leave-review link in the market's own scheme with the app
		// id appended, not the details page.
		if (!getAppExist("com.ada.market")) {
			btn_install2.setVisibility(View.VISIBLE);
			btn_vote2.setVisibility(View.GONE);
			btn_update2.setVisibility(View.GONE);
			btn_install2.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setData(Uri.parse("http://apps.asr24.com/apps/CanDo.apk"));
					try {
						activity.startActivity(intent);
					} catch (android.content.ActivityNotFoundException anfe) {
						anfe.printStackTrace();
					}
				}
			});
		} else {
			btn_install2.setVisibility(View.GONE);
			btn_vote2.setVisibility(View.VISIBLE);
			btn_update2.setVisibility(View.VISIBLE);
			btn_vote2.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setData(Uri.parse("cando://leave-review?id=" + "com.bririlix.tv"));
					intent.setPackage("com.ada.market");
					try {
						activity.startActivity(intent);
					} catch (android.content.ActivityNotFoundException anfe) {
						anfe.printStackTrace();
					}
				}
			});
			btn_update2.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setData(Uri.parse("market://details?id=com.bririlix.tv"));
					intent.setPackage("com.ada.market");
					try {
						activity.startActivity(intent);
					} catch (android.content.ActivityNotFoundException anfe) {
						anfe.printStackTrace();
					}
				}
			});
			if (thisAppVersion < verMarket2) {
				btn_update2.setText("بروزرسانی");
			} else {
				btn_update2.setText("صفحه برنامه");
			}
		} // end CanDo

		// The third to seventh markets follow the same install, vote and update pattern with their
		// own package name and download page; vote and update open the same details URI.
		if (!getAppExist("ir.mservices.market")) {
			btn_install3.setVisibility(View.VISIBLE);
			btn_vote3.setVisibility(View.GONE);
			btn_update3.setVisibility(View.GONE);
			btn_install3.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setData(Uri.parse("http://myket.ir/myket.apk"));
					try {
						activity.startActivity(intent);
					} catch (android.content.ActivityNotFoundException anfe) {
						anfe.printStackTrace();
					}
				}
			});
		} else {
			btn_install3.setVisibility(View.GONE);
			btn_vote3.setVisibility(View.VISIBLE);
			btn_update3.setVisibility(View.VISIBLE);
			btn_vote3.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setData(Uri.parse("market://details?id=com.bririlix.tv"));
					intent.setPackage("ir.mservices.market");
					try {
						activity.startActivity(intent);
					} catch (android.content.ActivityNotFoundException anfe) {
						anfe.printStackTrace();
					}
				}
			});
			btn_update3.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setData(Uri.parse("market://details?id=com.bririlix.tv"));
					intent.setPackage("ir.mservices.market");
					try {
						activity.startActivity(intent);
					} catch (android.content.ActivityNotFoundException anfe) {
						anfe.printStackTrace();
					}
				}
			});
			if (thisAppVersion < verMarket3) {
				btn_update3.setText("بروزرسانی");
			} else {
				btn_update3.setText("صفحه برنامه");
			}
		} // end Myket

		// Fourth market, with its package pinned on both the vote and update intents.
		if (!getAppExist("com.nothio.plazza")) {
			btn_install4.setVisibility(View.VISIBLE);
			btn_vote4.setVisibility(View.GONE);
			btn_update4.setVisibility(View.GONE);
			btn_install4.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setData(Uri.parse("http://www.plazza.ir/plazza.apk"));
					activity.startActivity(intent);
				}
			});
		} else {
			btn_install4.setVisibility(View.GONE);
			btn_vote4.setVisibility(View.VISIBLE);
			btn_update4.setVisibility(View.VISIBLE);
			btn_vote4.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setData(Uri.parse("market://details?id=com.bririlix.tv"));
					intent.setPackage("com.nothio.plazza");
					try {
						activity.startActivity(intent);
					} catch (android.content.ActivityNotFoundException anfe) {
						anfe.printStackTrace();
					}
				}
			});
			btn_update4.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setData(Uri.parse("market://details?id=com.bririlix.tv"));
					intent.setPackage("com.nothio.plazza");
					try {
						activity.startActivity(intent);
					} catch (android.content.ActivityNotFoundException anfe) {
						anfe.printStackTrace();
					}
				}
			});
			if (thisAppVersion < verMarket4) {
				btn_update4.setText("بروزرسانی");
			} else {
				btn_update4.setText("صفحه برنامه");
			}
		} // end Plazza

		// Fifth market, same pattern; its version decides the update label.
		if (!getAppExist("ir.tgbs.android.iranapp")) {
			btn_install5.setVisibility(View.VISIBLE);
			btn_vote5.setVisibility(View.GONE);
			btn_update5.setVisibility(View.GONE);
			btn_install5.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setData(Uri.parse("http://iranapps.ir/download"));
					try {
						activity.startActivity(intent);
					} catch (android.content.ActivityNotFoundException anfe) {
						anfe.printStackTrace();
					}
				}
			});
		} else {
			btn_install5.setVisibility(View.GONE);
			btn_vote5.setVisibility(View.VISIBLE);
			btn_update5.setVisibility(View.VISIBLE);
			btn_vote5.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setData(Uri.parse("market://details?id=com.bririlix.tv"));
					intent.setPackage("ir.tgbs.android.iranapp");
					try {
						activity.startActivity(intent);
					} catch (android.content.ActivityNotFoundException anfe) {
						anfe.printStackTrace();
					}
				}
			});
			btn_update5.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setData(Uri.parse("market://details?id=com.bririlix.tv"));
					intent.setPackage("ir.tgbs.android.iranapp");
					try {
						activity.startActivity(intent);
					} catch (android.content.ActivityNotFoundException anfe) {
						anfe.printStackTrace();
					}
				}
			});
			if (thisAppVersion < verMarket5) {
				btn_update5.setText("بروزرسانی");
			} else {
				btn_update5.setText("صفحه برنامه");
			}
		} // end iranapps

		// Sixth market, same pattern.
		if (!getAppExist("net.jhoobin.jhub")) {
			btn_install6.setVisibility(View.VISIBLE);
			btn_vote6.setVisibility(View.GONE);
			btn_update6.setVisibility(View.GONE);
			btn_install6.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setData(Uri.parse("http://www.parshub.com/ParsHub.apk"));
					try {
						activity.startActivity(intent);
					} catch (android.content.ActivityNotFoundException anfe) {
						anfe.printStackTrace();
					}
				}
			});
		} else {
			btn_install6.setVisibility(View.GONE);
			btn_vote6.setVisibility(View.VISIBLE);
			btn_update6.setVisibility(View.VISIBLE);
			btn_vote6.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setData(Uri.parse("market://details?id=com.bririlix.tv"));
					intent.setPackage("net.jhoobin.jhub");
					try {
						activity.startActivity(intent);
					} catch (android.content.ActivityNotFoundException anfe) {
						anfe.printStackTrace();
					}
				}
			});
			btn_update6.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setData(Uri.parse("market://details?id=com.bririlix.tv"));
					intent.setPackage("net.jhoobin.jhub");
					try {
						activity.startActivity(intent);
					} catch (android.content.ActivityNotFoundException anfe) {
						anfe.printStackTrace();
					}
				}
			});
			if (thisAppVersion < verMarket6) {
				btn_update6.setText("بروزرسانی");
			} else {
				btn_update6.setText("صفحه برنامه");
			}
		} // end Parshub

		// Seventh market, the last one that depends on an installed app.
		if (!getAppExist("com.hgs.apinik")) {
			btn_install7.setVisibility(View.VISIBLE);
			btn_vote7.setVisibility(View.GONE);
			btn_update7.setVisibility(View.GONE);
			btn_install7.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setData(Uri.parse("http://apinik.com/downloads/apinik.apk"));
					try {
						activity.startActivity(intent);
					} catch (android.content.ActivityNotFoundException anfe) {
						anfe.printStackTrace();
					}
				}
			});
		} else {
			btn_install7.setVisibility(View.GONE);
			btn_vote7.setVisibility(View.VISIBLE);
			btn_update7.setVisibility(View.VISIBLE);
			btn_vote7.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setData(Uri.parse("market://details?id=com.bririlix.tv"));
					intent.setPackage("com.hgs.apinik");
					try {
						activity.startActivity(intent);
					} catch (android.content.ActivityNotFoundException anfe) {
						anfe.printStackTrace();
					}
				}
			});
			btn_update7.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setData(Uri.parse("market://details?id=com.bririlix.tv"));
					intent.setPackage("com.hgs.apinik");
					try {
						activity.startActivity(intent);
					} catch (android.content.ActivityNotFoundException anfe) {
						anfe.printStackTrace();
					}
				}
			});
			if (thisAppVersion < verMarket7) {
				btn_update7.setText("بروزرسانی");
			} else {
				btn_update7.setText("صفحه برنامه");
			}
		} // end Apinik

		// The eighth entry needs no market app: it is always visible, opens the direct download
		// link and takes its label from the eighth version.
		btn_update8.setVisibility(View.VISIBLE);
		btn_update8.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				// The link is looked up at click time, so a fetch that finished after the dialog
				// was built still takes effect.
				intent.setData(Uri.parse(getAppDirectDownloadLink()));
				try {
					activity.startActivity(intent);
				} catch (android.content.ActivityNotFoundException anfe) {
					anfe.printStackTrace();
				}
			}
		});
		if (thisAppVersion < verMarket8) {
			btn_update8.setText("بروزرسانی نسخه جدید");
		} else {
			btn_update8.setText("صفحه دانلود برنامه");
		}
	} // end update dialog

	String getAppDirectDownloadLink() {
		String appDirectDownloadLink = Codec.decode(prefDB.getString(Codec.encode("NewAppDirectDownloadLink"), Codec.encode("0")));
		if (appDirectDownloadLink.equals("0") || appDirectDownloadLink.length() <= 5) {
			appDirectDownloadLink = "http://tvapp.example/download/";
		} else {
			if (!appDirectDownloadLink.contains("http")) {
				appDirectDownloadLink = "http://tvapp.example/download/";
			}
		}
		return appDirectDownloadLink;
	}

	long getUpdateTime() {
		// stored value is in minutes; below 20 falls back to 12 hours
		long newUpdateTime = Long.parseLong(Codec.decode(prefDB.getString(Codec.encode("UpTime"), Codec.encode("0"))));
		// Example: 30 stored minutes give 30 * 60 * 1000 = 1,800,000 ms; 19 or the "0" default
		// give 43,200,000 ms.
		if (newUpdateTime < 20)
			newUpdateTime = 12 * 60 * 60 * 1000L;
		else
			newUpdateTime = newUpdateTime * 60 * 1000L;
		return (newUpdateTime);
	}

	/**
	 * Asks before deleting one entry of the saved stream list; id must match a stream's id text.
	 * The hosting activity has to be a MyStreamActivity, since the list refresh casts it.
	 */
	public void showDeleteStreamPopup(final String id) {
		final Dialog dialog = new Dialog(activity);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.popup_delete_stream);
		ColorDrawable cd = new ColorDrawable(Color.TRANSPARENT);
		dialog.getWindow().setBackgroundDrawable(cd);
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(true);
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
		lp.copyFrom(dialog.getWindow().getAttributes());
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.MATCH_PARENT;
		dialog.show();
		dialog.getWindow().setAttributes(lp);
		((TextView) dialog.findViewById(R.id.tv_text1)).setTypeface(face);
		((TextView) dialog.findViewById(R.id.tv_deleteStream)).setTypeface(face);
		((TextView) dialog.findViewById(R.id.tv_delete)).setTypeface(face);
		((TextView) dialog.findViewById(R.id.tv_cancel)).setTypeface(face);

		View btnCancel = dialog.findViewById(R.id.btnCancel);
		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dialog.cancel();
			}
		});
		View btnDelete = dialog.findViewById(R.id.btnDelete);
		btnDelete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The file is rewritten before the refresh, so refreshList reads the new content;
				// runOnUiThread runs the refresh at once because click handlers already run on the
				// UI thread.
				deleteStreamItem(id);
				dialog.cancel();
				activity.runOnUiThread(new Runnable() {
					public void run() {
						((MyStreamActivity) activity).refreshList();
					}
				});
			}
		});
	}

	/**
	 * Same layout and labels as the stream delete, but the delete itself is left to
	 * ReminderActivity, which must host this dialog and deletes before refreshing.
	 */
	public void showDeleteReminderPopup(final String id) {
		final Dialog dialog = new Dialog(activity);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.popup_delete_reminder);
		ColorDrawable cd = new ColorDrawable(Color.TRANSPARENT);
		dialog.getWindow().setBackgroundDrawable(cd);
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(true);
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
		lp.copyFrom(dialog.getWindow().getAttributes());
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.MATCH_PARENT;
		dialog.show();
		dialog.getWindow().setAttributes(lp);
		((TextView) dialog.findViewById(R.id.tv_text1)).setTypeface(face);
		((TextView) dialog.findViewById(R.id.tv_deleteStream)).setTypeface(face);
		((TextView) dialog.findViewById(R.id.tv_delete)).setTypeface(face);
		((TextView) dialog.findViewById(R.id.tv_cancel)).setTypeface(face);

		View btnCancel = dialog.findViewById(R.id.btnCancel);
		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dialog.cancel();
			}
		});
		View btnDelete = dialog.findViewById(R.id.btnDelete);
		btnDelete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dialog.cancel();
				activity.runOnUiThread(new Runnable() {
					public void run() {
						((ReminderActivity) activity).deleteReminder(id);
						((ReminderActivity) activity).refreshList();
					}
				});
			}
		});
	}

	/**
	 * Collects a name, a link and a radio-or-TV choice, appends a stream to the saved file and
	 * refreshes MyStreamActivity.
	 */
	public void showAddStreamPopup() {

		final Dialog dialog = new Dialog(activity);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.popup_add_stream);
		ColorDrawable c = new ColorDrawable(Color.TRANSPARENT);
		dialog.getWindow().setBackgroundDrawable(c);
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(true);
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
		lp.copyFrom(dialog.getWindow().getAttributes());
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.MATCH_PARENT;
		dialog.show();
		dialog.getWindow().setAttributes(lp);

		final RadioButton radioButton1 = (RadioButton) dialog.findViewById(R.id.radioButton1);
		final RadioButton radioButton2 = (RadioButton) dialog.findViewById(R.id.radioButton2);
		final EditText streamNameInput = (EditText) dialog.findViewById(R.id.streamNameInput);
		final EditText streamLinkInput = (EditText) dialog.findViewById(R.id.streamLinkInput);
		final TextView tv_Error = (TextView) dialog.findViewById(R.id.tv_Error);

		LinearLayout errorBox = (LinearLayout) dialog.findViewById(R.id.errorBox);
		errorBox.setVisibility(View.GONE);
		((TextView) dialog.findViewById(R.id.tv_addStream)).setTypeface(face);
		((TextView) dialog.findViewById(R.id.tv_text1)).setTypeface(face);
		((TextView) dialog.findViewById(R.id.tv_text2)).setTypeface(face);
		((TextView) dialog.findViewById(R.id.tv_save)).setTypeface(face);
		((TextView) dialog.findViewById(R.id.tv_cancel)).setTypeface(face);
		tv_Error.setTypeface(face);
		streamNameInput.setTypeface(face);
		streamLinkInput.setTypeface(face);
		radioButton1.setTypeface(face);
		radioButton2.setTypeface(face);

		View btnCancel = dialog.findViewById(R.id.btnCancel);
		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dialog.cancel();
			}
		});
		View btnSave = dialog.findViewById(R.id.btnSave);
		btnSave.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Every check overwrites error, so only the last failure shows: a missing type
				// wins over a short name, which wins over a short link. The name needs at least 3
				// characters, the link at least 5; radioButton1 stores mode 1, radioButton2 mode
				// 2.
				String error = "";
				int mode = 0;
				if (streamLinkInput.length() < 5) {
					error = "لینک استریم کوتاه و یا ناقص است.";
				}
				if (streamNameInput.length() < 3) {
					error = "یک عنوان برای استریم وارد کنید.";
				}
				if (radioButton1.isChecked()) {
					mode = 1;
				} else if (radioButton2.isChecked()) {
					mode = 2;
				} else {
					error = "نوع استریم، رادیو یا تلویزیون را انتخاب کنید.";
				}

				// Any message longer than one character counts as failure; the empty start value
				// means every check passed.
				if (error.length() > 1) {
					tv_Error.setText(error);
					errorBox.setVisibility(View.VISIBLE);
				} else {
					errorBox.setVisibility(View.GONE);
					saveStreamList(mode, streamNameInput.getText().toString(), streamLinkInput.getText().toString());
					dialog.cancel();
					activity.runOnUiThread(new Runnable() {
						public void run() {
							((MyStreamActivity) activity).refreshList();
						}
					});
				}
			}
		});
	}

	/**
	 * Prefills the stream form from an existing entry; mode 1 checks the first button and any
	 * other value the second. The id sits in the stream_id view and is read back on save, so
	 * saveEditStreamList updates that entry.
	 */
	public void showEditStreamPopup(int mode, String id, String streamName, String streamLink) {
		final Dialog dialog = new Dialog(activity);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.popup_edit_stream);
		ColorDrawable c = new ColorDrawable(Color.TRANSPARENT);
		dialog.getWindow().setBackgroundDrawable(c);
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(true);
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
		lp.copyFrom(dialog.getWindow().getAttributes());
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.MATCH_PARENT;
		dialog.show();
		dialog.getWindow().setAttributes(lp);

		final RadioButton radioButton1 = (RadioButton) dialog.findViewById(R.id.radioButton1);
		final RadioButton radioButton2 = (RadioButton) dialog.findViewById(R.id.radioButton2);
		final EditText streamNameInput = (EditText) dialog.findViewById(R.id.streamNameInput);
		final EditText streamLinkInput = (EditText) dialog.findViewById(R.id.streamLinkInput);
		final TextView streamID = (TextView) dialog.findViewById(R.id.stream_id);
		final TextView tv_Error = (TextView) dialog.findViewById(R.id.tv_Error);
		LinearLayout errorBox = (LinearLayout) dialog.findViewById(R.id.errorBox);
		errorBox.setVisibility(View.GONE);
		if (mode == 1) {
			radioButton1.setChecked(true);
		} else {
			radioButton2.setChecked(true);
		}
		streamNameInput.setText(streamName);
		streamLinkInput.setText(streamLink);
		streamID.setText(id);

		((TextView) dialog.findViewById(R.id.tv_addStream)).setTypeface(face);
		((TextView) dialog.findViewById(R.id.tv_text1)).setTypeface(face);
		((TextView) dialog.findViewById(R.id.tv_text2)).setTypeface(face);
		((TextView) dialog.findViewById(R.id.tv_save)).setTypeface(face);
		((TextView) dialog.findViewById(R.id.tv_cancel)).setTypeface(face);
		tv_Error.setTypeface(face);
		streamNameInput.setTypeface(face);
		streamLinkInput.setTypeface(face);
		radioButton1.setTypeface(face);
		radioButton2.setTypeface(face);

		View btnCancel = dialog.findViewById(R.id.btnCancel);
		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dialog.cancel();
			}
		});
		View btnSave = dialog.findViewById(R.id.btnSave);
		btnSave.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Same validation order as the add form; this mode shadows the parameter and comes
				// only from the radio buttons.
				String error = "";
				int mode = 0;
				if (streamLinkInput.length() < 5) {
					error = "لینک استریم کوتاه و یا ناقص است.";
				}
				if (streamNameInput.length() < 3) {
					error = "یک عنوان برای استریم وارد کنید.";
				}
				if (radioButton1.isChecked()) {
					mode = 1;
				} else if (radioButton2.isChecked()) {
					mode = 2;
				} else {
					error = "نوع استریم، رادیو یا تلویزیون را انتخاب کنید.";
				}

				if (error.length() > 1) {
					tv_Error.setText(error);
					errorBox.setVisibility(View.VISIBLE);
				} else {
					errorBox.setVisibility(View.GONE);
					saveEditStreamList(mode, streamID.getText().toString(), streamNameInput.getText().toString(), streamLinkInput.getText().toString());
					dialog.cancel();
					activity.runOnUiThread(new Runnable() {
						public void run() {
							((MyStreamActivity) activity).refreshList();
						}
					});
				}
			}
		});
	}

	/**
	 * Reads every stream element, in document order, into TvChannel objects: id and mode come from
	 * their first child node, name and link from their full text content. Input of zero or one
	 * byte, such as a missing file, gives an empty list without parsing.
	 */
	ArrayList<TvChannel> parsingXML(byte[] bs) {
		ArrayList<TvChannel> stream_items = new ArrayList<TvChannel>();
		if (bs.length > 1) {
			try {
				DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
				ByteArrayInputStream is = new ByteArrayInputStream(bs);
				DocumentBuilder builder = factory.newDocumentBuilder();
				Document dom = builder.parse(is);
				// normalize merges adjacent text nodes, so item(0) below holds the whole id or
				// mode text rather than a fragment.
				dom.getDocumentElement().normalize();
				NodeList streamNodes = dom.getElementsByTagName("stream");
				for (int i = 0; i < streamNodes.getLength(); i++) {
					try { // an entry without its id or mode is skipped, the others are kept
						Node node = streamNodes.item(i);
						Element elementMain = (Element) node;
						NodeList nodeList_mode = elementMain.getElementsByTagName("mode");
						Element element_mode = (Element) nodeList_mode.item(0);
						NodeList nodeList_name = elementMain.getElementsByTagName("name");
						Element element_name = (Element) nodeList_name.item(0);
						NodeList nodeList_link = elementMain.getElementsByTagName("link");
						Element element_link = (Element) nodeList_link.item(0);
						NodeList nodeList_id = elementMain.getElementsByTagName("id");
						Element element_id = (Element) nodeList_id.item(0);
						// A stream lacking a name or link element, or with an empty id or mode,
						// fails the same way and is skipped too.
						String id = element_id.getChildNodes().item(0).getNodeValue();
						String mode = element_mode.getChildNodes().item(0).getNodeValue();
						String name = element_name.getTextContent();
						String link = element_link.getTextContent();
						TvChannel item = new TvChannel(id, mode, name, link);
						stream_items.add(item);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				return null; // a file that can't be read as a whole is not taken for an empty one, so no save writes over it
			}
		}
		return stream_items;
	}

	/**
	 * Reads the whole named file from the RadioTvHamrah folder on external storage, creating the
	 * folder if needed. The array is sized from File.length, which is 0 for a missing file, so a
	 * missing or empty file returns an empty array and the read is skipped.
	 */
	public static byte[] readSavedData(String filename) {
		File root = new File(Environment.getExternalStorageDirectory(), "/RadioTvHamrah/");
		if (!root.exists()) {
			root.mkdirs();
		}
		File file = new File(root, filename);
		byte[] bytes = new byte[(int) file.length()];
		if (file.exists()) {
			if (bytes.length > 0) {
				FileInputStream in = null;
				try {
					in = new FileInputStream(file);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}
				try {
					// One read call fills the array sized to the file, so the bytes reflect the
					// file as it was when its length was taken.
					in.read(bytes);
				} catch (IOException e) {
					e.printStackTrace();
				} finally {
					try {
						in.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
		return bytes;
	}

	/**
	 * Both list getters return every entry in stream.xml, TV and radio alike; each TvChannel's
	 * mode tells them apart.
	 */
	ArrayList<TvChannel> getMyTvStreamList() {
		return parsingXML(readSavedData("stream.xml"));
	}

	ArrayList<TvChannel> getMyRadioStreamList() {
		return parsingXML(readSavedData("stream.xml"));
	}

	/**
	 * Removes only the first entry whose id equals the given one; with no match the unchanged list
	 * is written back. A null list from an unreadable file stops here, so the file is not
	 * replaced.
	 */
	void deleteStreamItem(String id) {
		ArrayList<TvChannel> stream_items = parsingXML(readSavedData("stream.xml"));
		if (stream_items == null) return;
		for (int i = 0; i < stream_items.size(); i++) {
			if (stream_items.get(i).getStreamId().equals(id)) {
				stream_items.remove(i);
				break;
			}
		}
		saveChannelListToFile(stream_items);
	}

	/**
	 * The new id is one above the largest existing id: ids 1, 4 and 2 give 5, and an empty list
	 * gives 1. Every stored id must parse as an int.
	 */
	void saveStreamList(int mode, String name, String link) {
		ArrayList<TvChannel> stream_items = parsingXML(readSavedData("stream.xml"));
		if (stream_items == null) return;
		int lastId = 0;
		for (TvChannel stream : stream_items) {
			lastId = Math.max(lastId, Integer.parseInt(stream.getStreamId()));
		}
		TvChannel item = new TvChannel(lastId + 1 + "", mode + "", name, link);
		stream_items.add(item);
		saveChannelListToFile(stream_items);
	}

	/**
	 * Updates the first entry with that id in place; an unknown id writes the list back unchanged.
	 */
	void saveEditStreamList(int mode, String id, String name, String link) {
		ArrayList<TvChannel> stream_items = parsingXML(readSavedData("stream.xml"));
		if (stream_items == null) return;
		for (int i = 0; i < stream_items.size(); i++) {
			if (stream_items.get(i).getStreamId().equals(id)) {
				stream_items.get(i).setStreamLink(link);
				stream_items.get(i).setStreamMode(mode + "");
				stream_items.get(i).setName(name);
				break;
			}
		}
		saveChannelListToFile(stream_items);
	}

	/**
	 * Rebuilds the whole file: the serializer writes a my_stream root with one stream element per
	 * entry holding id, mode, name and link, a Transformer re-indents it by four spaces, and the
	 * result overwrites stream.xml. Serializer or transformer errors are rethrown as
	 * RuntimeException before the file is touched; write errors are only logged.
	 */
	void saveChannelListToFile(ArrayList<TvChannel> stream_items) {
		String xml;
		XmlSerializer serializer = Xml.newSerializer();
		StringWriter writer = new StringWriter();
		try {
			serializer.setOutput(writer);
			serializer.startDocument("UTF-8", true);
			serializer.startTag("", "my_stream");
			// Child order doesn't matter to parsingXML, which finds each child by tag name.
			for (int i = 0; i < stream_items.size(); i++) {
				TvChannel item = stream_items.get(i);
				serializer.startTag("", "stream");
				serializer.startTag("", "id");
				serializer.text(item.getStreamId());
				serializer.endTag("", "id");
				serializer.startTag("", "mode");
				serializer.text(item.getStreamMode());
				serializer.endTag("", "mode");
				serializer.startTag("", "name");
				serializer.text(item.getName());
				serializer.endTag("", "name");
				serializer.startTag("", "link");
				serializer.text(item.getStreamLink());
				serializer.endTag("", "link");
				serializer.endTag("", "stream");
			}
			serializer.endTag("", "my_stream");
			serializer.endDocument();
			xml = writer.toString();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		try {
			Source xmlInput = new StreamSource(new StringReader(xml));
			StringWriter stringWriter = new StringWriter();
			StreamResult xmlOutput = new StreamResult(stringWriter);
			TransformerFactory transformerFactory = TransformerFactory.newInstance();
			Transformer transformer = transformerFactory.newTransformer();
			// The indent-amount property set by its expanded name sets the indent width, which
			// OutputKeys.INDENT alone leaves open.
			transformer.setOutputProperty(OutputKeys.INDENT, "yes");
			transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "4");
			transformer.transform(xmlInput, xmlOutput);
			xml = xmlOutput.getWriter().toString();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		// SAVE DATA
		try {
			File root = new File(Environment.getExternalStorageDirectory(), "/RadioTvHamrah/");
			if (!root.exists()) {
				root.mkdirs();
			}
			File file = new File(root, "stream.xml");
			// FileWriter without the append flag truncates, so the file holds only this list;
			// try-with-resources closes it even when append throws.
			try (FileWriter writer1 = new FileWriter(file)) {
				writer1.append(xml);
				writer1.flush();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Shown when no usable external player is found: a non-empty message goes to tv_appnotfound,
	 * and two buttons open market pages for two player packages.
	 */
	public void showInstallPopup(String text) {

		final Dialog dialog = new Dialog(activity);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.popup_install);
		ColorDrawable c = new ColorDrawable(Color.TRANSPARENT);
		dialog.getWindow().setBackgroundDrawable(c);
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(true);
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
		lp.copyFrom(dialog.getWindow().getAttributes());
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.MATCH_PARENT;

		dialog.show();
		dialog.getWindow().setAttributes(lp);

		if (text != null) {
			if (text.length() > 0) {
				TextView tv_appnotfound = (TextView) dialog.findViewById(R.id.tv_appnotfound);
				tv_appnotfound.setTypeface(face);
				tv_appnotfound.setVisibility(View.VISIBLE);
				tv_appnotfound.setText(text);
			}
		}

		((TextView) dialog.findViewById(R.id.tv_text1)).setTypeface(face);
		((TextView) dialog.findViewById(R.id.tv_text2)).setTypeface(face);
		((TextView) dialog.findViewById(R.id.tv_install)).setTypeface(face);
		((TextView) dialog.findViewById(R.id.tv_install1)).setTypeface(face);
		((TextView) dialog.findViewById(R.id.tv_install2)).setTypeface(face);

		View install_mxplayer = dialog.findViewById(R.id.install_mxplayer);
		install_mxplayer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse("market://details?id=com.mxtech.videoplayer.ad"));
				try {
					activity.startActivity(intent);
				} catch (android.content.ActivityNotFoundException anfe) {
					anfe.printStackTrace();
				}
			}
		});


		View install_vplayer = dialog.findViewById(R.id.install_vplayer);
		install_vplayer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse("market://details?id=me.abitno.vplayer.t"));
				try {
					activity.startActivity(intent);
				} catch (android.content.ActivityNotFoundException anfe) {
					anfe.printStackTrace();
				}
			}
		});
	}

	/**
	 * Generic popup over any layout, which must contain a popupText view when text is non-empty.
	 * Window features are requested before setContentView, as Android requires; a null or empty
	 * title drops the title bar, other titles go through setTitle.
	 */
	public void showPopup(int layout, String text, String title) {
		final Dialog dialog = new Dialog(activity);
		if (title == null || title.length() == 0) dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		ColorDrawable c = new ColorDrawable(Color.TRANSPARENT);
		dialog.getWindow().setBackgroundDrawable(c);
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(true);

		if (title != null) {
			if (title.length() > 0) {
				dialog.setTitle(title);
			}
		} else {
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		}
		dialog.setContentView(layout);
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
		lp.copyFrom(dialog.getWindow().getAttributes());
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.MATCH_PARENT;

		dialog.show();
		dialog.getWindow().setAttributes(lp);

		if (text != null) {
			if (text.length() > 0) {
				TextView popupText = (TextView) dialog.findViewById(R.id.popupText);
				popupText.setText(text);
			}
		}
	}

	/**
	 * Message popup for HTML text with clickable links through LinkMovementMethod; the title
	 * argument changes nothing. Returned so callers can attach more listeners.
	 */
	public Dialog showMassagePopup(String text, String title) {

		final Dialog dialog = new Dialog(activity);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.popup_massage);
		ColorDrawable c = new ColorDrawable(Color.TRANSPARENT);
		dialog.getWindow().setBackgroundDrawable(c);
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(true);
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
		lp.copyFrom(dialog.getWindow().getAttributes());
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.MATCH_PARENT;

		dialog.show();

		if (title != null) {
			if (title.length() > 0) {
			}
		}

		TextView popupText = (TextView) dialog.findViewById(R.id.tv_massage);
		popupText.setTypeface(face);
		popupText.setMovementMethod(LinkMovementMethod.getInstance());
		if (text != null) {
			if (text.length() > 0) {
				CharSequence trimmed = noTrailingwhiteLines(Html.fromHtml(text));
				popupText.setText(trimmed);
			}
		}
		ImageView btnCancel = (ImageView) dialog.findViewById(R.id.btnCancel);
		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dialog.cancel();
			}
		});
		// Any cancel, from the close image, the back key or an outside touch, copies the
		// SettingsStore entry under the encoded NewMessageNumber key, still encoded, into UserInfo
		// under the encoded LastShownMassageNumber key.
		dialog.setOnCancelListener(new OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialogInterface) {
				editor.putString(Codec.encode("LastShownMassageNumber"), prefDB.getString(Codec.encode("NewMessageNumber"), Codec.encode("0")));
				editor.commit();
			}
		});
		return dialog;
	}

	/**
	 * AlertDialog with a right-aligned custom title and scrollable, right-aligned text, both in
	 * the app font, and one neutral button that only closes it.
	 */
	public void showDialog(String title, String txt) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setCancelable(true);
		/////// SET TITLE
		TextView Mytitle = new TextView(activity);
		Mytitle.setText(title);
		Mytitle.setTextSize(20);
		Mytitle.setPadding(15, 12, 20, 12);
		Mytitle.setGravity(Gravity.RIGHT);
		Mytitle.setTypeface(face);
		builder.setCustomTitle(Mytitle);

		// text
		TextView text = new TextView(activity);
		text.setText(txt);
		text.setTextSize(16);
		text.setPadding(10, 8, 15, 8);
		text.setLineSpacing(0, 1.3f);
		text.setGravity(Gravity.RIGHT);
		text.setTypeface(face);

		// The text sits in a vertical LinearLayout inside a ScrollView, so long text scrolls
		// instead of pushing the button off screen.
		final LinearLayout dialogLayout = new LinearLayout(activity);
		dialogLayout.addView(text);
		dialogLayout.setOrientation(LinearLayout.VERTICAL);
		ScrollView scroll = new ScrollView(context);
		scroll.setBackgroundColor(Color.TRANSPARENT);
		scroll.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		scroll.addView(dialogLayout);
		builder.setView(scroll);

		builder.setNeutralButton("فهمیدم", null);
		final AlertDialog alert = builder.create();
		alert.show();
		// Buttons exist only after show(), so the neutral button, android.R.id.button3, is looked
		// up afterwards to set its font.
		Button b = (Button) alert.findViewById(android.R.id.button3);
		b.setTypeface(face);
	}

	/**
	 * Returns 1 when the active network is connected or connecting and 0 when there is none;
	 * unlike getConnectivityStatus it ignores the network type.
	 */
	public int checkOnlineState() {
		ConnectivityManager CManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo NInfo = CManager.getActiveNetworkInfo();
		if (NInfo != null && NInfo.isConnectedOrConnecting()) {
			return 1; // yes we are online
		}
		return 0; // no internet connections available!
	}

	/**
	 * Measures the view's full height, shrinks it to 0, makes it visible and grows it frame by
	 * frame. Duration is one millisecond per density-independent pixel: 300 px at density 2.0 take
	 * 150 ms.
	 */
	public static Animation expand(final View v) {
		v.measure(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		final int targtetHeight = v.getMeasuredHeight();
		v.getLayoutParams().height = 0;
		v.setVisibility(View.VISIBLE);
		Animation animation = new Animation() {
			@Override
			protected void applyTransformation(float interpolatedTime, Transformation t) {
				// The last frame sets WRAP_CONTENT instead of the measured pixels, so content that
				// changes later still resizes the view.
				v.getLayoutParams().height = interpolatedTime == 1 ? LayoutParams.WRAP_CONTENT : (int) (targtetHeight * interpolatedTime);
				v.requestLayout();
			}

			@Override
			public boolean willChangeBounds() {
				return true;
			}
		};
		animation.setDuration((int) (targtetHeight / v.getContext().getResources().getDisplayMetrics().density));
		v.startAnimation(animation);
		return (animation);
	}

	/**
	 * Shrinks from the current measured height to 0 and marks the view GONE on the last frame;
	 * duration follows the expand rule, so 300 px at density 2.0 also take 150 ms. The height is
	 * taken from the last measure, so the view should have been laid out.
	 */
	public static Animation collapse(final View v) {
		final int initialHeight = v.getMeasuredHeight();
		Animation animation = new Animation() {
			@Override
			protected void applyTransformation(float interpolatedTime, Transformation t) {
				if (interpolatedTime == 1) {
					v.setVisibility(View.GONE);
				} else {
					v.getLayoutParams().height = initialHeight - (int) (initialHeight * interpolatedTime);
					v.requestLayout();
				}
			}

			@Override
			public boolean willChangeBounds() {
				return true;
			}
		};
		animation.setDuration((int) (initialHeight / v.getContext().getResources().getDisplayMetrics().density));
		v.startAnimation(animation);
		return (animation);
	}

	/**
	 * Shows the info bar for the default 2 seconds.
	 */
	void showInfo(String text) {
		showInfo(text, 2.0);
	}

	/**
	 * Slides the activity's infoBar in after a 100 ms start offset, holds it for showTimeSecond,
	 * then slides it out and hides it; 1.5 seconds becomes a 1500 ms delay. The activity layout
	 * must contain both infoText and infoBar.
	 */
	void showInfo(String text, final double showTimeSecond) {
		TextView infoText = (TextView) activity.findViewById(R.id.infoText);
		infoText.setText(text);
		final Animation animIn = AnimationUtils.loadAnimation(context, R.anim.trans_bottom_in);
		final Animation animOut = AnimationUtils.loadAnimation(context, R.anim.trans_bottom_out);
		final LinearLayout infoBar = (LinearLayout) activity.findViewById(R.id.infoBar);
		animIn.setStartOffset(100);
		infoBar.startAnimation(animIn);
		animIn.setAnimationListener(new AnimationListener() {
			public void onAnimationEnd(Animation animation) {
				// new Handler() binds to the calling thread's looper, here the UI thread, so the
				// slide-out starts there.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						infoBar.startAnimation(animOut);
					}
				}, (int) (showTimeSecond * 1000));
			}

			public void onAnimationRepeat(Animation animation) {
			}

			public void onAnimationStart(Animation animation) {
				infoBar.setVisibility(View.VISIBLE);
			}
		});
		// The bar is hidden only when the slide-out ends, so it stays in place for the whole out
		// animation.
		animOut.setAnimationListener(new AnimationListener() {
			public void onAnimationEnd(Animation animation) {
				infoBar.setVisibility(View.GONE);
			}

			public void onAnimationRepeat(Animation animation) {
			}

			public void onAnimationStart(Animation animation) {
			}
		});
	}

	/**
	 * The list is a comma-terminated string such as "3,9,". stat 0 removes: ",3,7,9," has ",7,"
	 * replaced by "," and loses its first character, giving "3,9,". stat 1 appends "7," only when
	 * ",7," isn't already present, so adding twice keeps one copy; other stat values do nothing.
	 */
	void saveRadioFav_Shared_Prefs(String name_id, int stat) {
		String FavList = settings.getString("FavRadioList", "");
		FavList = FavList.trim();
		if (stat == 0) {
			String newFavList = ("," + FavList).replace("," + name_id + ",", ",").substring(1);
			editor.putString("FavRadioList", newFavList);
			editor.commit();
		} else {
			if (stat == 1) {
				// The leading comma makes the check match whole ids only: ",11," does not contain
				// ",1,".
				if (!("," + FavList).contains("," + name_id + ",")) {
					FavList += name_id + ",";
					editor.putString("FavRadioList", FavList);
					editor.commit();
				}
			}
		}
	}

	/**
	 * Same comma-list scheme as the radio favourites, under FavTVList.
	 */
	void saveTVFav_Shared_Prefs(String name_id, int stat) {
		String FavList = settings.getString("FavTVList", "");
		FavList = FavList.trim();
		if (stat == 0) {
			String newFavList = ("," + FavList).replace("," + name_id + ",", ",").substring(1);
			editor.putString("FavTVList", newFavList);
			editor.commit();
		} else {
			if (stat == 1) {
				if (!("," + FavList).contains("," + name_id + ",")) {
					FavList += name_id + ",";
					editor.putString("FavTVList", FavList);
					editor.commit();
				}
			}
		}
	}

	/**
	 * Stores disabled qualities, so the flags are reversed: stat 1 enables a quality by removing
	 * its id, stat 0 disables it by appending the id once.
	 */
	void saveTVQuality_Shared_Prefs(String quality_id, int stat) {
		String QList = settings.getString("QualityDisableTVList", "");
		QList = QList.trim();
		if (stat == 1) {
			String newQList = ("," + QList).replace("," + quality_id + ",", ",").substring(1);
			editor.putString("QualityDisableTVList", newQList);
			editor.commit();
		} else {
			if (stat == 0) {
				if (!("," + QList).contains("," + quality_id + ",")) {
					QList += quality_id + ",";
					editor.putString("QualityDisableTVList", QList);
					editor.commit();
				}
			}
		}
	}

	/**
	 * Radio counterpart of the TV quality list, under QualityDisableRadioList.
	 */
	void saveRadioQuality_Shared_Prefs(String quality_id, int stat) {
		String QList = settings.getString("QualityDisableRadioList", "");
		QList = QList.trim();
		if (stat == 1) {
			String newQList = ("," + QList).replace("," + quality_id + ",", ",").substring(1);
			editor.putString("QualityDisableRadioList", newQList);
			editor.commit();
		} else {
			if (stat == 0) {
				if (!("," + QList).contains("," + quality_id + ",")) {
					QList += quality_id + ",";
					editor.putString("QualityDisableRadioList", QList);
					editor.commit();
				}
			}
		}
	}

	/**
	 * Edit form for an existing reminder, sharing its layout with the add form. The reminder_id,
	 * channel_id and icon_id views carry the values that are saved; the channel and date pickers
	 * write back into this dialog's views, and save hands everything to
	 * ChannelDatabase.updateReminder.
	 */
	public void showEditReminderPopup(int mode, final String reminderID, String channel_id, String channel_title, String program_title, String reminder_time, String icon) {

		final Dialog dialog = new Dialog(activity);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.popup_edit_reminder);
		ColorDrawable c = new ColorDrawable(Color.TRANSPARENT);
		dialog.getWindow().setBackgroundDrawable(c);
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(true);
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
		lp.copyFrom(dialog.getWindow().getAttributes());
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.MATCH_PARENT;
		dialog.show();
		dialog.getWindow().setAttributes(lp);

		final RadioButton radioButton1 = (RadioButton) dialog.findViewById(R.id.radioButton1);
		final RadioButton radioButton2 = (RadioButton) dialog.findViewById(R.id.radioButton2);
		final TextView ET_channel_title = (TextView) dialog.findViewById(R.id.channel_title);
		final EditText ET_program_title = (EditText) dialog.findViewById(R.id.program_title);
		final EditText ET_reminder_time = (EditText) dialog.findViewById(R.id.reminder_time);
		final TextView TV_reminder_id = (TextView) dialog.findViewById(R.id.reminder_id);
		final TextView TV_channel_id = (TextView) dialog.findViewById(R.id.channel_id);
		final TextView TV_icon_id = (TextView) dialog.findViewById(R.id.icon_id);
		final TextView tv_Error = (TextView) dialog.findViewById(R.id.tv_Error);
		final ImageView selectDate = (ImageView) dialog.findViewById(R.id.selectDate);
		final ImageView channel_icon = (ImageView) dialog.findViewById(R.id.channel_icon);
		LinearLayout errorBox = (LinearLayout) dialog.findViewById(R.id.errorBox);
		errorBox.setVisibility(View.GONE);
		// Mode 1 checks the first button and 2 the second; any other value leaves both unchecked,
		// which save then rejects.
		if (mode == 1) {
			radioButton1.setChecked(true);
		} else if (mode == 2) {
			radioButton2.setChecked(true);
		}
		ET_channel_title.setText(channel_title);
		ET_program_title.setText(program_title);
		TV_reminder_id.setText(reminderID);
		TV_channel_id.setText(channel_id);
		TV_icon_id.setText(icon);
		ET_reminder_time.setText(reminder_time);

		((ImageView) dialog.findViewById(R.id.popupIcon)).setImageResource(R.drawable.i_reminder);
		TextView tv_addStream = (TextView) dialog.findViewById(R.id.tv_addStream);
		tv_addStream.setText("ویرایش یادآوری");
		tv_addStream.setTypeface(face);
		((TextView) dialog.findViewById(R.id.tv_text1)).setTypeface(face);
		((TextView) dialog.findViewById(R.id.tv_text2)).setTypeface(face);
		((TextView) dialog.findViewById(R.id.tv_text3)).setTypeface(face);
		((TextView) dialog.findViewById(R.id.tv_save)).setTypeface(face);
		((TextView) dialog.findViewById(R.id.tv_cancel)).setTypeface(face);
		tv_Error.setTypeface(face);
		ET_channel_title.setTypeface(face);
		ET_program_title.setTypeface(face);
		ET_reminder_time.setTypeface(face);
		radioButton1.setTypeface(face);
		radioButton2.setTypeface(face);
		// Both a null icon and the text "null" show the placeholder; otherwise the asset
		// icon/<icon>.png is loaded, and a failed open only logs, keeping the layout's image.
		if (icon == null || icon.equals("null")) {
			channel_icon.setImageResource(R.drawable.select_channel);
		} else {
			String asset_image_link = "icon/" + icon + ".png";
			try {
				Drawable d = Drawable.createFromStream(context.getAssets().open(asset_image_link), null);
				if (d != null) {
					channel_icon.setImageDrawable(d);
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// Splits the current text into five ints and opens the picker there; parts that don't
		// parse arrive as 0 and are clamped by the picker.
		selectDate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String time_string = ET_reminder_time.getText().toString();
				int[] array_date_time = getDateTimeArray(time_string);
				openSelectDate(dialog, array_date_time[0], array_date_time[1], array_date_time[2], array_date_time[3], array_date_time[4]);
			}
		});
		// The icon and the channel box both open the channel picker, which needs a type first to
		// know whether to list TV or radio channels. channel_id must hold integer text, or
		// Integer.parseInt throws.
		channel_icon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int mode = 0;
				String error = "";
				if (radioButton1.isChecked()) {
					mode = 1;
				} else if (radioButton2.isChecked()) {
					mode = 2;
				} else {
					error = "نوع استریم، رادیو یا تلویزیون را انتخاب کنید.";
				}
				if (error.length() > 1) {
					tv_Error.setText(error);
					errorBox.setVisibility(View.VISIBLE);
				} else {
					errorBox.setVisibility(View.GONE);
					openSelectChannel(dialog, Integer.parseInt(TV_channel_id.getText().toString()), mode);
				}
			}
		});
		LinearLayout channel_box = (LinearLayout) dialog.findViewById(R.id.channel_box);
		channel_box.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int mode = 0;
				String error = "";
				if (radioButton1.isChecked()) {
					mode = 1;
				} else if (radioButton2.isChecked()) {
					mode = 2;
				} else {
					error = "نوع استریم، رادیو یا تلویزیون را انتخاب کنید.";
				}
				if (error.length() > 1) {
					tv_Error.setText(error);
					errorBox.setVisibility(View.VISIBLE);
				} else {
					errorBox.setVisibility(View.GONE);
					openSelectChannel(dialog, Integer.parseInt(TV_channel_id.getText().toString()), mode);
				}
			}
		});
		RadioGroup radioGroup1 = (RadioGroup) dialog.findViewById(R.id.radioGroup1);
		// Changing the type resets the channel to id "0" and an empty title, so a TV channel can't
		// stay attached to a radio reminder; save then demands a new pick.
		radioGroup1.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				channel_icon.setImageResource(R.drawable.select_channel);
				TV_channel_id.setText("0");
				ET_channel_title.setText("");
			}
		});
		View btnCancel = dialog.findViewById(R.id.btnCancel);
		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dialog.cancel();
			}
		});
		View btnSave = dialog.findViewById(R.id.btnSave);
		btnSave.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Later checks overwrite earlier ones, so the type check has the last word, then
				// the channel id "0", then channel title, program title and time; titles and time
				// need at least 3 characters.
				String error = "";
				int mode = 0;
				if (ET_reminder_time.length() < 3) {
					error = "تاریخ اشتباه است";
				}
				if (ET_program_title.length() < 3) {
					error = "عنوان برنامه کوتاه  است.";
				}
				if (ET_channel_title.length() < 3) {
					error = "عنوان شبکه کوتاه  است.";
				}
				if (TV_channel_id.getText().toString() == null || TV_channel_id.getText().toString().equals("0")) {
					error = "یک شبکه برای پخش انتخاب کنید";
				}
				if (radioButton1.isChecked()) {
					mode = 1;
				} else if (radioButton2.isChecked()) {
					mode = 2;
				} else {
					error = "نوع استریم، رادیو یا تلویزیون را انتخاب کنید.";
				}

				if (error.length() > 1) {
					tv_Error.setText(error);
					errorBox.setVisibility(View.VISIBLE);
				} else {
					errorBox.setVisibility(View.GONE);
					// The database is closed right after the update, and the dialog is cancelled
					// before ReminderActivity, which must host it, reloads its list.
					ChannelDatabase db = ChannelDatabase.getInstance(context);
					db.updateReminder(reminderID, mode, TV_icon_id.getText().toString(), TV_channel_id.getText().toString(), ET_channel_title.getText().toString(), ET_program_title.getText().toString(), ET_reminder_time.getText().toString());
					db.close();
					dialog.cancel();
					activity.runOnUiThread(new Runnable() {
						public void run() {
							((ReminderActivity) activity).refreshList();
						}
					});
				}
			}
		});
	}

	/**
	 * Add form built on the edit layout. returnType 1 confirms the save with a toast; any other
	 * value refreshes ReminderActivity, which then has to be the host.
	 */
	public void showAddReminderPopup(final int returnType, int mode, String channel_id, String ch_icon, String channel_title, String program_title, String reminder_time) {
		final Dialog dialog = new Dialog(activity);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.popup_edit_reminder);
		ColorDrawable c = new ColorDrawable(Color.TRANSPARENT);
		dialog.getWindow().setBackgroundDrawable(c);
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(true);
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
		lp.copyFrom(dialog.getWindow().getAttributes());
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.MATCH_PARENT;
		dialog.show();
		dialog.getWindow().setAttributes(lp);

		final RadioButton radioButton1 = (RadioButton) dialog.findViewById(R.id.radioButton1);
		final RadioButton radioButton2 = (RadioButton) dialog.findViewById(R.id.radioButton2);
		final TextView ET_channel_title = (TextView) dialog.findViewById(R.id.channel_title);
		final EditText ET_program_title = (EditText) dialog.findViewById(R.id.program_title);
		final EditText ET_reminder_time = (EditText) dialog.findViewById(R.id.reminder_time);
		final TextView TV_channel_id = (TextView) dialog.findViewById(R.id.channel_id);
		final TextView TV_icon_id = (TextView) dialog.findViewById(R.id.icon_id);
		final TextView tv_Error = (TextView) dialog.findViewById(R.id.tv_Error);
		final ImageView selectDate = (ImageView) dialog.findViewById(R.id.selectDate);
		final ImageView channel_icon = (ImageView) dialog.findViewById(R.id.channel_icon);
		LinearLayout errorBox = (LinearLayout) dialog.findViewById(R.id.errorBox);
		errorBox.setVisibility(View.GONE);
		TextView tv_addStream = (TextView) dialog.findViewById(R.id.tv_addStream);
		tv_addStream.setText("افزودن یادآوری");
		tv_addStream.setTypeface(face);
		((TextView) dialog.findViewById(R.id.tv_text1)).setTypeface(face);
		((TextView) dialog.findViewById(R.id.tv_text2)).setTypeface(face);
		((TextView) dialog.findViewById(R.id.tv_text3)).setTypeface(face);
		((TextView) dialog.findViewById(R.id.tv_save)).setTypeface(face);
		((TextView) dialog.findViewById(R.id.tv_cancel)).setTypeface(face);
		tv_Error.setTypeface(face);
		ET_channel_title.setTypeface(face);
		ET_program_title.setTypeface(face);
		ET_reminder_time.setTypeface(face);
		radioButton1.setTypeface(face);
		radioButton2.setTypeface(face);

		// Here only a null icon shows the placeholder; any other value is tried as an asset name.
		if (ch_icon == null) {
			channel_icon.setImageResource(R.drawable.select_channel);
		} else {
			String asset_image_link = "icon/" + ch_icon + ".png";
			try {
				Drawable d = Drawable.createFromStream(context.getAssets().open(asset_image_link), null);
				if (d != null) {
					channel_icon.setImageDrawable(d);
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		if (mode == 1) {
			radioButton1.setChecked(true);
		} else if (mode == 2) {
			radioButton2.setChecked(true);
		}
		ET_channel_title.setText(channel_title);
		ET_program_title.setText(program_title);
		TV_channel_id.setText(channel_id);
		TV_icon_id.setText(ch_icon);

		// today's Persian date, with the given time or the current time
		Calendar cal = Calendar.getInstance();
		// DateConvert turns today's Gregorian date into a Julian day number and then into Persian
		// parts, joined as year/month/day, the form getDateTimeArray splits.
		int[] perscal = DateConvert.jdnToPersian(DateConvert.civilToJdn(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH) + 1, cal.get(Calendar.DAY_OF_MONTH)));
		String persian_string;
		// A given time shorter than 3 characters is replaced by the current hour and minute
		// without zero padding, so 9:05 reads "9:5".
		if (reminder_time == null || reminder_time.length() < 3) {
			persian_string = perscal[0] + "/" + perscal[1] + "/" + perscal[2] + " " + cal.get(Calendar.HOUR_OF_DAY) + ":" + cal.get(Calendar.MINUTE);
		} else {
			persian_string = perscal[0] + "/" + perscal[1] + "/" + perscal[2] + " " + reminder_time;
		}
		ET_reminder_time.setText(persian_string);

		selectDate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String time_string = ET_reminder_time.getText().toString();
				int[] array_date_time = getDateTimeArray(time_string);
				openSelectDate(dialog, array_date_time[0], array_date_time[1], array_date_time[2], array_date_time[3], array_date_time[4]);
			}
		});
		LinearLayout channel_box = (LinearLayout) dialog.findViewById(R.id.channel_box);
		// Unlike the edit form, only the channel box opens the picker here; the icon has no click
		// handler.
		channel_box.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int mode = 0;
				String error = "";
				if (radioButton1.isChecked()) {
					mode = 1;
				} else if (radioButton2.isChecked()) {
					mode = 2;
				} else {
					error = "نوع استریم، رادیو یا تلویزیون را انتخاب کنید.";
				}
				if (error.length() > 1) {
					tv_Error.setText(error);
					errorBox.setVisibility(View.VISIBLE);
				} else {
					errorBox.setVisibility(View.GONE);
					openSelectChannel(dialog, Integer.parseInt(TV_channel_id.getText().toString()), mode);
				}
			}
		});
		RadioGroup radioGroup1 = (RadioGroup) dialog.findViewById(R.id.radioGroup1);
		radioGroup1.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				channel_icon.setImageResource(R.drawable.select_channel);
				TV_channel_id.setText("0");
				ET_channel_title.setText("");
			}
		});
		View btnCancel = dialog.findViewById(R.id.btnCancel);
		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.cancel();
			}
		});
		View btnSave = dialog.findViewById(R.id.btnSave);
		btnSave.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				String error = "";
				int mode = 0;
				if (ET_reminder_time.length() < 3) {
					error = "تاریخ اشتباه است";
				}
				if (ET_program_title.length() < 3) {
					error = "عنوان برنامه کوتاه  است.";
				}
				if (ET_channel_title.length() < 3) {
					error = "عنوان شبکه کوتاه  است.";
				}
				if (TV_channel_id.getText().toString() == null || TV_channel_id.getText().toString().equals("0")) {
					error = "یک شبکه برای پخش انتخاب کنید";
				}
				if (radioButton1.isChecked()) {
					mode = 1;
				} else if (radioButton2.isChecked()) {
					mode = 2;
				} else {
					error = "نوع استریم، رادیو یا تلویزیون را انتخاب کنید.";
				}
				if (error.length() > 1) {
					tv_Error.setText(error);
					errorBox.setVisibility(View.VISIBLE);
				} else {
					errorBox.setVisibility(View.GONE);
					ChannelDatabase db = ChannelDatabase.getInstance(context);
					// Reminder ids are not passed in; insertReminder gets only the form values.
					db.insertReminder(mode, TV_icon_id.getText().toString(), TV_channel_id.getText().toString(), ET_channel_title.getText().toString(), ET_program_title.getText().toString(), ET_reminder_time.getText().toString());
					db.close();
					dialog.cancel();
					// returnType picks the follow-up after the insert and the close.
					if (returnType == 1) {
						toast("یادآوری ذخیره شد", Toast.LENGTH_SHORT);
					} else {
						activity.runOnUiThread(new Runnable() {
							public void run() {
								((ReminderActivity) activity).refreshList();
							}
						});
					}
				}
			}
		});
	}

	/**
	 * Lists channels of one type from ChannelDatabase for picking: mode 1 uses searchTvChannels,
	 * anything else searchRadioChannels. A pick copies the row's icon drawable, channel id, icon
	 * id and name into the parent dialog, which must have channel_icon, channel_id, icon_id and
	 * channel_title views.
	 */
	protected void openSelectChannel(final Dialog parentDialog, int select_channlel_id, int mode) {
		final Dialog dialog = new Dialog(activity);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.select_channel);
		ColorDrawable c = new ColorDrawable(Color.TRANSPARENT);
		dialog.getWindow().setBackgroundDrawable(c);
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(true);
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
		lp.copyFrom(dialog.getWindow().getAttributes());
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.MATCH_PARENT;
		dialog.show();

		final ChannelDatabase db = ChannelDatabase.getInstance(activity);
		final Cursor cursor;
		if (mode == 1) {
			cursor = db.searchTvChannels("0", "100", "");
		} else {
			cursor = db.searchRadioChannels("0", "100", "");
		}

		// The _id, name and icon columns map to the row's channelID, name and channelIcon views in
		// that order.
		String[] from = new String[]{"_id", "name", "icon"};
		int[] to = new int[]{R.id.channelID, R.id.name, R.id.channelIcon};
		final SimpleCursorAdapter adapter = new SimpleCursorAdapter(context, R.layout.select_channel_item, cursor, from, to);
		adapter.setViewBinder(new SimpleCursorAdapter.ViewBinder() {
			// Only the icon column is handled here: its value is also written into the row's
			// iconID view, which the click handler reads back, and the asset icon/<icon>.png is
			// loaded. Returning false for other columns lets the adapter bind them as plain text.
			public boolean setViewValue(View view, Cursor cursor, int columnIndex) {
				boolean handled = true;
				int iconColumn = cursor.getColumnIndex("icon");
				if (iconColumn == columnIndex) {
					String ch_icon = cursor.getString(cursor.getColumnIndex("icon"));
					if (ch_icon == null) {

					} else {
						TextView iconID = (TextView) ((View) view.getParent()).findViewById(R.id.iconID);
						iconID.setText(ch_icon + "");
						ImageView icon = (ImageView) view.findViewById(R.id.channelIcon);
						String asset_image_link = "icon/" + ch_icon + ".png";
						try {
							Drawable d = Drawable.createFromStream(context.getAssets().open(asset_image_link), null);
							if (d != null) {
								icon.setImageDrawable(d);
							}
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				} else {
					handled = false;
				}
				return handled;
			}
		});
		final ListView listView = (ListView) dialog.findViewById(R.id.list);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Values come from the tapped row's views rather than the cursor, so what the user
				// saw is what the parent gets.
				TextView name = (TextView) view.findViewById(R.id.name);
				TextView channelID = (TextView) view.findViewById(R.id.channelID);
				TextView iconID = (TextView) view.findViewById(R.id.iconID);
				ImageView channelIcon = (ImageView) view.findViewById(R.id.channelIcon);

				((ImageView) parentDialog.findViewById(R.id.channel_icon)).setImageDrawable(channelIcon.getDrawable());
				((TextView) parentDialog.findViewById(R.id.channel_id)).setText(channelID.getText().toString());
				((TextView) parentDialog.findViewById(R.id.icon_id)).setText(iconID.getText().toString());
				((TextView) parentDialog.findViewById(R.id.channel_title)).setText(name.getText().toString());
				dialog.cancel();
			}
		});
		// Cursor and database are closed on both cancel and dismiss; a pick ends in cancel, which
		// also dismisses.
		dialog.setOnCancelListener(new OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialogInterface) {
				if (cursor != null) {
					cursor.close();
				}
				if (db != null) {
					db.close();
				}
			}
		});
		dialog.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				if (cursor != null) {
					cursor.close();
				}
				if (db != null) {
					db.close();
				}
			}
		});
	}

	/**
	 * Parses "date time" text split on a single space: the date by '/', the time by ':'. "1/2/3
	 * 14:30" gives {1, 2, 3, 14, 30}. Null text, a missing space, fewer than three date parts or
	 * two time parts leave those slots 0; a non-number stops parsing and keeps the slots already
	 * filled.
	 */
	static int[] getDateTimeArray(String time) {
		int[] array_date_time = new int[5];
		if (time != null) {
			String[] array1 = time.split("[ ]");
			if (array1.length >= 2) {
				String[] array_date = array1[0].split("[/]");
				String[] array_time = array1[1].split("[:]");
				try {
					if (array_date.length >= 3) {
						array_date_time[0] = Integer.parseInt(array_date[0].trim());
						array_date_time[1] = Integer.parseInt(array_date[1].trim());
						array_date_time[2] = Integer.parseInt(array_date[2].trim());
					}
					if (array_time.length >= 2) {
						array_date_time[3] = Integer.parseInt(array_time[0].trim());
						array_date_time[4] = Integer.parseInt(array_time[1].trim());
					}
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
			}
		}
		return array_date_time;
	}

	/**
	 * Date and time picker over five wheels; the year wheel starts at the current Persian year and
	 * is not cyclic. Save writes year/month/day hour:minute, unpadded, into the parent's
	 * reminder_time view, the format getDateTimeArray reads back.
	 */
	void openSelectDate(final Dialog parentDialog, int u_year, int u_mon, int u_day, int u_hours, int u_mins) {

		final Dialog dialog = new Dialog(activity);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.select_date);
		ColorDrawable c = new ColorDrawable(Color.TRANSPARENT);
		dialog.getWindow().setBackgroundDrawable(c);
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(true);
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
		lp.copyFrom(dialog.getWindow().getAttributes());
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.MATCH_PARENT;
		dialog.show();

		final WheelView hours = (WheelView) dialog.findViewById(R.id.hour);
		// Hours 0 to 23 and minutes 0 to 59 wrap around; their labels are zero-padded with %02d.
		NumericWheelAdapter hourAdapter = new NumericWheelAdapter(activity, 0, 23, "%02d");
		hourAdapter.setItemResource(R.layout.wheel_text_item);
		hourAdapter.setItemTextResource(R.id.text);
		hours.setViewAdapter(hourAdapter);
		hours.setCyclic(true);
		final WheelView mins = (WheelView) dialog.findViewById(R.id.mins);
		NumericWheelAdapter minAdapter = new NumericWheelAdapter(activity, 0, 59, "%02d");
		minAdapter.setItemResource(R.layout.wheel_text_item);
		minAdapter.setItemTextResource(R.id.text);
		mins.setViewAdapter(minAdapter);
		mins.setCyclic(true);

		Calendar cal = Calendar.getInstance();
		// firstYear is today's Persian year and the year wheel's offset: item index plus firstYear
		// is the year shown.
		final int firstYear = DateConvert.jdnToPersian(DateConvert.civilToJdn(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH) + 1, cal.get(Calendar.DAY_OF_MONTH)))[0];
		final WheelView year = (WheelView) dialog.findViewById(R.id.year);
		NumericWheelAdapter yearAdapter = new NumericWheelAdapter(activity, firstYear, firstYear + 10, null);
		yearAdapter.setItemResource(R.layout.wheel_text_item);
		yearAdapter.setItemTextResource(R.id.text);
		year.setViewAdapter(yearAdapter);
		year.setCyclic(false);

		final WheelView mon = (WheelView) dialog.findViewById(R.id.mon);
		NumericWheelAdapter monAdapter = new NumericWheelAdapter(activity, 1, 12, "%02d");
		monAdapter.setItemResource(R.layout.wheel_text_item);
		monAdapter.setItemTextResource(R.id.text);
		mon.setViewAdapter(monAdapter);
		mon.setCyclic(true);

		final WheelView day = (WheelView) dialog.findViewById(R.id.day);
		NumericWheelAdapter dayAdapter = new NumericWheelAdapter(activity, 1, 31, "%02d");
		dayAdapter.setItemResource(R.layout.wheel_text_item);
		dayAdapter.setItemTextResource(R.id.text);
		day.setViewAdapter(dayAdapter);
		day.setCyclic(true);

		final TextView tv_date_string = (TextView) dialog.findViewById(R.id.date_string);

		// Set a change listener
		OnWheelChangedListener listener = new OnWheelChangedListener() {
			// Rebuilds the preview from the wheel indexes: year index plus firstYear, month and
			// day index plus 1, hour and minute as they are.
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				tv_date_string.setText(year.getCurrentItem() + firstYear + "/" + (mon.getCurrentItem() + 1) + "/" + (day.getCurrentItem() + 1) + " " + hours.getCurrentItem() + ":" + mins.getCurrentItem());
			}
		};
		day.addChangingListener(listener);
		mon.addChangingListener(listener);
		year.addChangingListener(listener);
		hours.addChangingListener(listener);
		mins.addChangingListener(listener);

		// Turns the requested values into wheel indexes: a year before firstYear, such as the 0
		// from a failed parse, shows firstYear, and more than nine years ahead shows firstYear +
		// 9.
		int temp = u_year - firstYear;
		if (temp < 0) {
			temp = 0;
		} else if (temp > 9) {
			temp = 9;
		}
		year.setCurrentItem(temp);
		// Month and day are 1-based while indexes are 0-based, so 1 maps to index 0; a 0 from a
		// failed parse also lands on index 0.
		temp = u_mon - 1;
		if (temp < 0) {
			temp = 0;
		} else if (temp > 12) {
			temp = 12;
		}
		mon.setCurrentItem(temp);
		temp = u_day - 1;
		if (temp < 0) {
			temp = 0;
		} else if (temp > 31) {
			temp = 31;
		}
		day.setCurrentItem(temp);

		// Hours and minutes map one-to-one to indexes, limited to 0–23 and 0–59.
		temp = u_hours;
		if (temp < 0) {
			temp = 0;
		} else if (temp > 23) {
			temp = 23;
		}
		hours.setCurrentItem(temp);
		temp = u_mins;
		if (temp < 0) {
			temp = 0;
		} else if (temp > 59) {
			temp = 59;
		}
		mins.setCurrentItem(temp);
		// Fills the preview for the starting position, before any wheel has moved.
		tv_date_string.setText(year.getCurrentItem() + firstYear + "/" + (mon.getCurrentItem() + 1) + "/" + (day.getCurrentItem() + 1) + " " + hours.getCurrentItem() + ":" + mins.getCurrentItem());

		View btnCancel = dialog.findViewById(R.id.btnCancel);
		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dialog.cancel();
			}
		});
		View btnSave = dialog.findViewById(R.id.btnSave);
		btnSave.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The picker closes first; the value is then built from the same wheel indexes as
				// the preview and written into the parent's reminder_time.
				dialog.cancel();
				String tv_date_string = year.getCurrentItem() + firstYear + "/" + (mon.getCurrentItem() + 1) + "/" + (day.getCurrentItem() + 1) + " " + hours.getCurrentItem() + ":" + mins.getCurrentItem();
				((EditText) parentDialog.findViewById(R.id.reminder_time)).setText(tv_date_string);
			}
		});
	}
}
