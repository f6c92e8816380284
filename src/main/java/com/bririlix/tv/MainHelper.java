/*
 * Gathers the helpers the app's activities and services share: localized dialogs for reminders,
 * channel picking, the privacy policy, purchase help, updates and player installs; playback launch
 * through PlayerActivity or an external player; market, share and feedback intents; notification
 * channels and a foreground notification; and small device, screen, network and permission checks.
 * Static methods work only on the Context or Activity passed in. Instance methods use the
 * activity, context, the "UserInfo" SharedPreferences, the SettingsStore and the typeface bound in
 * the constructor. Playback runs from playWithFirstRunCheck to playStream, then to PlayerActivity
 * or playExternal. The reminder dialog opens showDateTimePicker and showChannelSelectDialog, which
 * write their choices back into its views.
 */
package com.bririlix.tv;

import android.support.v4.app.NotificationCompat;
import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.display.DisplayManager;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Transformation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RemoteViews;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;
import android.widget.Toast;

import cn.refactor.lib.colordialog.PromptDialog;

import com.flurry.android.FlurryAgent;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.DexterError;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.PermissionRequestErrorListener;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;
import com.bririlix.tv.common.Codec;
import com.bririlix.tv.common.DeviceIdHelper;
import com.bririlix.tv.util.DateUtils;
import com.bririlix.tv.util.LocaleText;
import com.bririlix.tv.util.Logger;
import com.bririlix.tv.util.SettingsStore;
import com.pushpole.sdk.PushPole;

import info.hoang8f.widget.FButton;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.TimeZone;

import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.NumericWheelAdapter;
import kankan.wheel.widget.adapters.AbstractWheelTextAdapter;
import kankan.wheel.widget.OnWheelChangedListener;

/**
 * Each instance is tied to one activity and context given at construction, and its dialogs attach
 * to that activity. The static helpers need no instance and can be called from services or other
 * classes.
 */
public class MainHelper {

	/**
	 * Applied to text in the install, help and popup dialogs. It is loaded once in the
	 * constructor, so a language change made later does not update it.
	 */
	Typeface typeface;
    private Activity activity;
    private Context context;
    /**
     * SettingsStore singleton read by getNewVersion and written by the policy dialog's Confirm
     * button.
     */
    private SettingsStore settings;
    /**
     * Static, so the toast last shown by showMessage is shared by every MainHelper instance, and
     * any instance's next showMessage call cancels it. showToast uses its own local toast and
     * never touches this field.
     */
    private static Toast toast;
    /**
     * Private "UserInfo" preferences that hold the comma-terminated favourite and quality-disable
     * id lists and the firstRun4 counter.
     */
    private SharedPreferences prefs;
	
	public MainHelper(Activity activity, Context context) {
		this.activity = activity;
        this.context = context;
        prefs = context.getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
        settings=SettingsStore.getInstance(context);
        // An empty font name takes the default branch of loadTypefaceWithFallback: the bundled
        // PYekan font when LocaleText reports Farsi at this moment, otherwise Typeface.DEFAULT.
        typeface = loadTypeface(context, "");
	}

	/**
	 * Farsi users get a Farsi label for the store, others the plain English store name. The result
	 * is used in the feedback email subject and in the About dialog.
	 */
	public static String getStoreName() {
        return LocaleText.chooseByLanguage("مارکت گوگل پلی (همراه پرداخت)", "Google Play");
    }

	/**
	 * Makes a view and every descendant ignore taps. Clickable is turned off, and a touch listener
	 * that returns true consumes each event before the view's own handling sees it. ViewGroups are
	 * walked depth first through their children. Any exception is swallowed, so a failure partway
	 * leaves the rest of the tree untouched.
	 */
	public static void disableTouchRecursive(View view) {
		try {
			view.setClickable(false);
			view.setOnTouchListener(new View.OnTouchListener() {
				
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					return true;
				}
			});
			if (view instanceof ViewGroup) {
	            ViewGroup group = (ViewGroup) view;
	
	            for (int idx = 0; idx < group.getChildCount(); idx++)
	            	disableTouchRecursive(group.getChildAt(idx));
	        }
		} catch (Exception e) {
			
		}
	}

	/**
	 * Returns a uniform random int in [max(min, 0), max], inclusive at both ends. A negative min
	 * is raised to 0, and when that lower bound is not below max it is returned directly. So
	 * randomInRange(-5, 3) draws from 0..3, while randomInRange(7, 4) returns 7.
	 */
	public static int randomInRange(final int min, final int max) {
		final int new_min;
		if (min >= 0)
			new_min = min;
		else
			new_min = 0;
		// The range counts both ends: min 2 and max 5 give 4 values, and nextInt(4) + 2 lands on
		// 2..5.
		final int range = max + 1 - new_min;
		if (new_min>=max)
			return new_min;
		// A fresh Random on each call. nextInt needs a positive bound, and the early return above
		// guarantees a range of at least 2 here.
		final Random random = new Random();
		return random.nextInt(range) + new_min;
	}

	/**
	 * Builds the localized terms link. termsType "terms" selects the terms page and any other
	 * value the general terms page. Both carry the same query with the persisted app language.
	 * termsType must not be null, since equals is called on it. Returns null only when the string
	 * cannot be parsed as a URL.
	 */
	public static URL getTermsUrl(Context context, String termsType) {
		String lang = LocaleText.getPersistedLanguage(context);
		String extra = "?s=1&market=google&app=tv&lang=" + lang;
		String link = "";
		if (termsType.equals("terms")) {
			link = "http://tvapp.example/terms/terms.php"+extra;
		} else {
			link = "http://tvapp.example/terms"+extra;
		}
		URL url;
		try {
			url = new URL(link);
		} catch (MalformedURLException e) {
			e.printStackTrace();
			url=null;
		}
		return url;
	}

	//! return {short side, long side} of user screen
    public static int[] getScreenSize(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display mDisplay = wm.getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        mDisplay.getMetrics(metrics);
        int scrW;
        int scrH;
        // Sorts the two sides so the result does not depend on orientation. A 1920x1080 landscape
        // screen and a 1080x1920 portrait screen both give {1080, 1920}.
        if (metrics.widthPixels >= metrics.heightPixels) {
            scrW = metrics.heightPixels;
            scrH = metrics.widthPixels;
        } else {
            scrW = metrics.widthPixels;
            scrH = metrics.heightPixels;
        }
        return new int[]{scrW, scrH};
    }

    /**
     * Reads the platform's status_bar_height dimension in pixels. Returns 0 when the identifier is
     * not found or the lookup throws NotFoundException, so callers that offset by it simply do not
     * move.
     */
    public static int getStatusBarHeight(Context ctx) {
        int result = 0;
        try {
            Resources res = ctx.getResources();
            int resourceId = res.getIdentifier("status_bar_height", "dimen", "android");
            if (resourceId > 0) {
                result = res.getDimensionPixelSize(resourceId);
            }
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Reads the system configuration, not the app's own resources, so an in-app language choice
     * does not change the result. From Android N the first entry of the locale list is used,
     * before that the single legacy locale.
     */
    public static String getSystemLanguage() {
        Locale current;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            current = Resources.getSystem().getConfiguration().getLocales().get(0);
        } else {
            current = Resources.getSystem().getConfiguration().locale;
        }
        return current.getLanguage();
    }

    /**
     * True when at least one activity matches the intent under default-category matching. The
     * caller's context supplies the PackageManager.
     */
    public static boolean canHandleIntent(Context context, Intent intent) {
        PackageManager packageManager = context.getPackageManager();
        List<ResolveInfo> list = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        return list.size() > 0;
    }

    /**
     * Same test as canHandleIntent, but it uses the App singleton's context, so it can be called
     * without a Context at hand.
     */
    public static boolean isIntentResolvable(Intent intent) {
        PackageManager packageManager = App.getInstance().getApplicationContext().getPackageManager();
        List<ResolveInfo> list = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        return list.size() > 0;
    }

    /**
     * True when the network operator code is one of the listed codes or the default time zone is
     * one of the listed zones. Failing both, it is true when LocaleText reports system language
     * "fa". The empty branches fall through to the final return true. Unlike isIranNetwork, the
     * language is checked last and comes from LocaleText rather than getSystemLanguage.
     */
    public static boolean isIranRegion(Context context) {
        TelephonyManager tel = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String networkOperator = tel.getNetworkOperator();
        String timeZoneId = TimeZone.getDefault().getID();
        if (networkOperator.equals("43211") || networkOperator.equals("43235") || networkOperator.equals("43220") ||
                timeZoneId.equals("Asia/Tehran") || timeZoneId.equals("Iran") || timeZoneId.equals("Asia/Kabul")) {
        } else {
            if (LocaleText.getSystemLanguage().equals("fa")) {
            } else {
                return false;
            }
        }
        return true;
    }

    /**
     * From KitKat Watch the screen counts as on when any display reports a state other than
     * STATE_OFF, so a dozing or secondary display also counts. Before that,
     * PowerManager.isScreenOn decides.
     */
    public static boolean isScreenOn(Context context) {
        boolean isScreenOn = false;
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT_WATCH) {
            DisplayManager dm = (DisplayManager) context.getSystemService(Context.DISPLAY_SERVICE);
            for (Display display : dm.getDisplays()) {
                if (display.getState() != Display.STATE_OFF) {
                    isScreenOn = true;
                }
            }
        } else {
            PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            isScreenOn = pm.isScreenOn();
        }
        return isScreenOn;
    }

    /**
     * True when targetSdkVersion is at or below Lollipop MR1. If reading the application info
     * throws, targetSdk stays 0 and the method reports legacy.
     */
    public static boolean isTargetSdkLegacy() {
        boolean isTsdkLegacy = false;
        int targetSdk = 0;
        try {
            targetSdk = App.getInstance().getApplicationInfo().targetSdkVersion;
        } catch (Exception ignored) {
            ignored.printStackTrace();
        }
        if (targetSdk <= android.os.Build.VERSION_CODES.LOLLIPOP_MR1) {
            isTsdkLegacy = true;
        }

        return isTsdkLegacy;
    }

    /**
     * True only when targetSdkVersion is strictly above O, so a target equal to O gives false. A
     * failed lookup leaves 0 and also gives false.
     */
    public static boolean isTargetSdkAboveO() {
        boolean isTsdkAboveO = false;
        int targetSdk = 0;
        try {
            targetSdk = App.getInstance().getApplicationInfo().targetSdkVersion;
        } catch (Exception ignored) {
            ignored.printStackTrace();
        }

        if (targetSdk > android.os.Build.VERSION_CODES.O) {
            isTsdkAboveO = true;
        }

        return isTsdkAboveO;
    }

    /**
     * Reports x86 when Build.CPU_ABI or the lower-cased os.arch property contains "x86", or when
     * os.arch contains "i686". A missing os.arch counts as empty. playStream uses the result to
     * force the external player.
     */
    public static boolean isX86() {
        boolean isX86 = false;

        String arch = System.getProperty("os.arch");
        if (arch == null) {
            arch = "";
        } else {
            arch = arch.toLowerCase();
        }

        if (Build.CPU_ABI.contains("x86") || arch.contains("x86") || arch.contains("i686")) {
            isX86 = true;
        }
        Logger.debug("AAA", "arch=" + arch);

        return isX86;
    }
	
	/**
	 * Both the key and the default go through Codec.encode, and the stored value is decoded and
	 * then parsed as a double. The default is the encoded getAppVersion(), so with nothing stored
	 * the result equals the app version. On NumberFormatException the app version is returned too.
	 * The context parameter is not used.
	 */
	public static double getMarketVersion(Context context,SettingsStore setPrefs) {
		double marketVer = getAppVersion();
        try {            
            String defaultValue = Codec.encode(marketVer + "");
            String key = Codec.encode("VerMarket9");
        	marketVer = Double.parseDouble(Codec.decode(setPrefs.getString(key, defaultValue)));
        } catch (NumberFormatException e) {
            System.out.println(e.getMessage());
        }
        return marketVer;
	}

	/**
	 * Strips every trailing '\n', as left at the end of Html.fromHtml output, so "ab\n\n" becomes
	 * "ab". The sequence must contain at least one character that is not a newline, because
	 * charAt(length - 1) is read before any length check.
	 */
	public static CharSequence trimTrailingNewlines(CharSequence sequence) {
		while (sequence.charAt(sequence.length() - 1) == '\n') {
			sequence = sequence.subSequence(0, sequence.length()-1);
		}
		return sequence;
	}

	/**
	 * Returns a fixed package whatever the context. openMarket pins its intent to this package
	 * only when it is installed.
	 */
	public static String getMarketPackage(Context context) {
		return "com.android.vending";
	}
	
	/**
	 * Opens this app's market details page. The new-task flag lets an application context, as
	 * passed by showUpdatePopup, start it. The intent is limited to the market package only when
	 * that package is installed; otherwise any market: handler may take it. A failed start shows a
	 * toast only when marketUrlIfOffline is false. The method returns true on every path.
	 */
	public static boolean openMarket(Context context, boolean marketUrlIfOffline) {
		Intent marketIntent = new Intent(Intent.ACTION_VIEW);
		String storeIdentifier = getMarketPackage(context);
		if (isPackageInstalled(storeIdentifier, context)) {
			marketIntent.setPackage(storeIdentifier);
		}
		marketIntent.setData(Uri.parse("market://details?id="+context.getPackageName()));
		marketIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			context.startActivity(marketIntent);
		} catch (Exception e) {
			if (!marketUrlIfOffline) {
				showToast(context, LocaleText.chooseByLanguage("مارکتی یافت نشد!", "Market not found!"), Toast.LENGTH_LONG);
			}
			e.printStackTrace();
		}
		return true;
	}

	/**
	 * Lists TV channels when typeId is 1 and radio channels otherwise. The chosen row's image, id,
	 * icon name and name are copied into parentDialog, which must contain channel_icon, channel_id,
	 * icon_id and channel_title.
	 */
	static void showChannelSelectDialog(final Activity activity, final Dialog parentDialog, final int channelId, final int typeId) {
		// Cancelable and closed by an outside touch. Whether it is cancelled, dismissed or closed
		// after a pick, the listeners at the end close the cursor and the database.
		final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.select_channel);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        WindowManager.LayoutParams lWindowParams = new WindowManager.LayoutParams();
        lWindowParams.copyFrom(dialog.getWindow().getAttributes());
        lWindowParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        lWindowParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        dialog.show();
		Cursor cursor;
        final ChannelDatabase database = ChannelDatabase.getInstance(activity);
		// typeId 1 searches TV channels and any other value searches radio channels. Both searches
		// use the same arguments.
		if (typeId == 1) {
			cursor = database.searchTvChannels("0","-1","");
		} else {
			cursor = database.searchRadioChannels("0","-1","");
		}

		// The name column carries ChannelDatabase's current language suffix, so rows show names in
		// the app language.
		String nameKey = "name" + ChannelDatabase.getLanguageSuffix();
		// columns and to pair by position: _id goes to channelID, the localized name to name, and
		// icon to channelIcon. SimpleCursorAdapter requires the _id column to be present.
		String[] columns = new String[] { "_id", nameKey, "icon" };
		int[] to = new int[] { R.id.channelID, R.id.name, R.id.channelIcon };
		SimpleCursorAdapter adapter = new SimpleCursorAdapter(activity, R.layout.select_channel_item, cursor, columns, to);
		adapter.setViewBinder(new SimpleCursorAdapter.ViewBinder() {
			@Override
			public boolean setViewValue(View view, Cursor cursor, int columnIndex) {
				// Handles only the icon column. The icon name is written into the row's iconID
				// text, found through the bound view's parent, and "icon/<name>.png" is loaded
				// from assets into channelIcon. Returning true tells the adapter this view is
				// bound; returning false for other columns lets the adapter set their text itself.
				if (cursor.getColumnIndex("icon") == columnIndex) {
		            String iconName = cursor.getString(cursor.getColumnIndex("icon"));
					// A null icon name still counts as bound, so the image and the iconID text
					// keep whatever the row view already showed.
					if (iconName == null) return true;
		            TextView v = ((TextView) ((View) view.getParent()).findViewById(R.id.iconID));
		            v.setText(""+iconName);
                    ImageView imageView = ((ImageView) view.findViewById(R.id.channelIcon));
                    String iconLink = "icon/" + iconName + ".png";
					InputStream ims = null;
                    try {
						ims = activity.getAssets().open(iconLink);
						Drawable drawable = Drawable.createFromStream(ims, null);
						if (drawable != null) {
							imageView.setImageDrawable(drawable);
						}
					} catch (IOException e) {
						// A missing asset only prints the exception and leaves the image
						// unchanged.
						e.printStackTrace();
					}
		            return true;
		         }
				return false;
			}
		});

        ListView listView = dialog.findViewById(R.id.list);
        listView.setAdapter(adapter);
        // Copies the clicked row's drawable, channel id, icon name and title into the parent
        // dialog's views. These are the values the reminder dialog's Save button later stores, so
        // the view ids must match that layout.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View itemView, int itemPosition, long itemId) {
            	TextView tvname = itemView.findViewById(R.id.name);
                TextView tvcid = itemView.findViewById(R.id.channelID);
                TextView tviid = itemView.findViewById(R.id.iconID);
                ImageView tvicon = itemView.findViewById(R.id.channelIcon);
                
                ((ImageView)parentDialog.findViewById(R.id.channel_icon)).setImageDrawable(tvicon.getDrawable());
                ((TextView)parentDialog.findViewById(R.id.channel_id)).setText(tvcid.getText().toString());
                ((TextView)parentDialog.findViewById(R.id.icon_id)).setText(tviid.getText().toString());
                ((TextView)parentDialog.findViewById(R.id.channel_title)).setText(tvname.getText().toString());
                dialog.cancel();
            }
        });
        // Cancelling dismisses the dialog too, so both listeners run and each closes the cursor
        // and database when they are non-null.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				if (cursor != null)
					cursor.close();
				if (database != null)
					database.close();
            }
		});
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			public void onDismiss(DialogInterface dialog) {
				if (cursor != null)
					cursor.close();
				if (database != null)
					database.close();
			}
		});
	}

	/**
	 * Fills the wheels from the given values and, on Save, writes "Y/M/D H:M" into parentDialog's
	 * reminder_time. Wheel items are indexes, so the year is stored as an offset from today's
	 * Jalali year and month and day as value minus one.
	 */
	static void showDateTimePicker(final Activity activity, final Dialog parentDialog, int year,int month,int day,int hour,int min) {
		
		final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.select_date);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        WindowManager.LayoutParams lWindowParams = new WindowManager.LayoutParams();
        lWindowParams.copyFrom(dialog.getWindow().getAttributes());
        lWindowParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        lWindowParams.height = WindowManager.LayoutParams.MATCH_PARENT;

        // The layout direction is set once the window exists, so the wheels and labels run right
        // to left for Farsi. setLayoutDirection needs API 17, hence the version check.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    int layoutDirection;
                    if (LocaleText.isFarsi()) {
                        layoutDirection = View.LAYOUT_DIRECTION_RTL;
                    } else {
                        layoutDirection = View.LAYOUT_DIRECTION_LTR;
                    }
                    dialog.getWindow().getDecorView().setLayoutDirection(layoutDirection);
                }
            }
        });

        // The dialog is shown before its wheel views are looked up and filled.
        dialog.show();
        
        //Hours
        final WheelView wvh = dialog.findViewById(R.id.hour);
        // Hour items are 0..23, so an item index equals the hour. Cyclic lets the wheel wrap from
        // 23 back to 0.
        AbstractWheelTextAdapter wah = new NumericWheelAdapter(activity, 0, 23, "%02d");
        wah.setItemResource(R.layout.wheel_text_item);
        wah.setItemTextResource(R.id.text);
        wvh.setViewAdapter(wah);
        wvh.setCyclic(true);
        
        //Mins
        final WheelView wvm = dialog.findViewById(R.id.mins);
        AbstractWheelTextAdapter wam = new NumericWheelAdapter(activity, 0, 59, "%02d");
        wam.setItemResource(R.layout.wheel_text_item);
        wam.setItemTextResource(R.id.text);
        wvm.setViewAdapter(wam);
        wvm.setCyclic(true);
        
        //Year
        Calendar c = Calendar.getInstance();
        // Today's year in the Persian calendar, converted from the Gregorian date through a Julian
        // day number. It is item 0 of the year wheel, so each year index is an offset from it:
        // with 1402 here, item 3 means 1405.
        final int firstYear = DateUtils.jdnToPersian(DateUtils.gregorianToJdn(c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH)))[0];
        final WheelView wva = dialog.findViewById(R.id.year);
        // Offers firstYear through firstYear + 10. The wheel is not cyclic, so scrolling stops at
        // both ends.
        AbstractWheelTextAdapter waa = new NumericWheelAdapter(activity, firstYear, firstYear + 10, null);
        waa.setItemResource(R.layout.wheel_text_item);
        waa.setItemTextResource(R.id.text);
        wva.setViewAdapter(waa);
        wva.setCyclic(false);
        
        //Month
        final WheelView wvo = dialog.findViewById(R.id.mon);
        // Month values 1..12 sit at indexes 0..11, hence the +1 wherever the month is read back.
        AbstractWheelTextAdapter wao = new NumericWheelAdapter(activity, 1, 12, "%02d");
        wao.setItemResource(R.layout.wheel_text_item);
        wao.setItemTextResource(R.id.text);
        wvo.setViewAdapter(wao);
        wvo.setCyclic(true);
        
        //Day
        final WheelView wvd = dialog.findViewById(R.id.day);
        // The day wheel always offers 1..31, whatever the length of the chosen month.
        AbstractWheelTextAdapter wad = new NumericWheelAdapter(activity, 1, 31, "%02d");
        wad.setItemResource(R.layout.wheel_text_item);
        wad.setItemTextResource(R.id.text);
        wvd.setViewAdapter(wad);
        wvd.setCyclic(true);
        
        final TextView tv=(TextView)dialog.findViewById(R.id.date_string);
        
        // Shared by all five wheels; rebuilds the preview from their current items. Parts are not
        // zero-padded: items month 2, day 9, hour 8, minute 5 read as "Y/3/10 8:5".
        // parseDateTime accepts this form.
        OnWheelChangedListener listener = new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                tv.setText((wva.getCurrentItem()+firstYear)+"/"+(wvo.getCurrentItem()+1)+"/"+(wvd.getCurrentItem()+1)+
                		" "+wvh.getCurrentItem()+":"+wvm.getCurrentItem());
            }
        };
        
        wvd.addChangingListener(listener);
        wvo.addChangingListener(listener);
        wva.addChangingListener(listener);
        wvh.addChangingListener(listener);
        wvm.addChangingListener(listener);

        // The year is clamped to indexes 0..9. With firstYear 1402, an input of 1399 selects 1402
        // and 1420 selects 1411. A zero year, as parseDateTime gives for a bad date, selects
        // firstYear.
        int itemIndex = year - firstYear;
        if (itemIndex < 0) {
            itemIndex = 0;
        } else if (itemIndex > 9) {
            itemIndex = 9;
        }
        wva.setCurrentItem(itemIndex);

        // Month to index: month 3 becomes index 2. A zero month from parseDateTime becomes index
        // 0, month 1.
        itemIndex = month - 1;
        if (itemIndex < 0) {
            itemIndex = 0;
        } else if (itemIndex > 12) {
            itemIndex = 12;
        }
        wvo.setCurrentItem(itemIndex);

        // Day to index in the same way: day 10 becomes index 9, and 0 or less becomes day 1.
        itemIndex = day - 1;
        if (itemIndex < 0) {
            itemIndex = 0;
        } else if (itemIndex > 31) {
            itemIndex = 31;
        }
        wvd.setCurrentItem(itemIndex);

        // The hour is clamped to 0..23 and used directly as the index.
        if (hour < 0) {
            hour = 0;
        } else if (hour > 23) {
            hour = 23;
        }
        wvh.setCurrentItem(hour);

        // The minute is clamped to 0..59 and used directly as the index.
        if (min < 0) {
            min = 0;
        } else if (min > 59) {
            min = 59;
        }
        wvm.setCurrentItem(min);

        // Fills the preview once from the chosen items, in the same unpadded format the change
        // listener writes.
        tv.setText((wva.getCurrentItem()+firstYear)+"/"+(wvo.getCurrentItem()+1)+"/"+(wvd.getCurrentItem()+1)+
				" "+wvh.getCurrentItem()+":"+wvm.getCurrentItem());
        
        //buttons
        Button btnCancel = (FButton)dialog.findViewById(R.id.btnCancel);
        Button btnSave = (FButton)dialog.findViewById(R.id.btnSave);
        btnCancel.setText(LocaleText.chooseByLanguage("انصراف", "Cancel"));
        btnSave.setText(LocaleText.chooseByLanguage("ذخیره", "Save"));
        btnCancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.cancel();
			}
		});
        btnSave.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Save closes the picker first, then writes the same unpadded string into the
				// parent's reminder_time field, which showReminderDialog's Save validates and
				// stores.
				dialog.cancel();
				String newDate=(wva.getCurrentItem()+firstYear)+"/"+(wvo.getCurrentItem()+1)+"/"+(wvd.getCurrentItem()+1)+
						" "+wvh.getCurrentItem()+":"+wvm.getCurrentItem();
				((EditText)parentDialog.findViewById(R.id.reminder_time)).setText(newDate);
			}
		});
    }

	/**
	 * Opens this app's details screen in system settings with request code 101, which returns to
	 * the activity's onActivityResult.
	 */
	private static void openAppSettings(Activity activity) {
		Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
		Uri uri = Uri.fromParts("package", activity.getPackageName(), null);
		intent.setData(uri);
		activity.startActivityForResult(intent, 101);
	}

	/**
	 * Hands the stream URL to whatever app handles ACTION_VIEW for it, after two checks that each
	 * show the install-player dialog and return on failure. A start failure after the checks is
	 * only printed.
	 */
	private void playExternal(String videoUrl) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setData(Uri.parse(videoUrl));
		
		if (!isIntentResolvable(intent)) {
			showInstallPlayerDialog(LocaleText.chooseByLanguage("پلیر خارجی مناسب برای اجرای شبکه ها موجود نیست.","External player is not installed to run stream."));
        	return;
		}
		// Passing the resolver check is not enough: at least one of these six player packages must
		// also be installed, or the install dialog is shown instead of starting playback.
		if (!(isPlayerInstalled("videoplayer.mediaplayer.hdplayer") || 
				isPlayerInstalled("com.kmplayer") ||
				isPlayerInstalled("com.bsplayer.bspandroid.free") ||
				isPlayerInstalled("org.videolan.vlc") ||
				isPlayerInstalled("com.mxtech.videoplayer.ad") ||
				isPlayerInstalled("com.mxtech.videoplayer.pro"))) {
			showInstallPlayerDialog(LocaleText.chooseByLanguage("پلیر خارجی مناسب برای اجرای شبکه ها موجود نیست.","External player is not installed to run stream."));
        	return;
		}
		try {
			activity.startActivity(intent);
		} catch (ActivityNotFoundException ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * True only when READ_PHONE_STATE is currently granted to the app.
	 */
	public static boolean hasPhoneStatePermission(Context context) {
		return ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED;
	}

	/**
	 * Builds the request from the flags: storageAccess adds read and write external storage, and
	 * phoneAccess adds READ_PHONE_STATE. Dexter then runs the check on the calling thread.
	 */
	public static void requestPermissions(final Activity activity,boolean storageAccess, boolean phoneAccess) {
	    Collection<String> permissions=new ArrayList<>();
		if(storageAccess) {
            permissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
	    }
		if(storageAccess) {
            permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
	    }
        if(phoneAccess) {
			permissions.add(Manifest.permission.READ_PHONE_STATE);
		}
        Dexter.withActivity(activity)
				.withPermissions(permissions)
				.withListener(new MultiplePermissionsListener() {
					@Override
					public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions, PermissionToken token) {
						token.continuePermissionRequest();
					}

					@Override
					public void onPermissionsChecked(MultiplePermissionsReport report) {
						// The device id is refreshed whenever phone-state permission is held after
						// the check, whether it was just granted or was already held.
						if (MainHelper.hasPhoneStatePermission(App.getInstance())) {
							DeviceIdHelper.refresh();
						}
						report.areAllPermissionsGranted();
						// A permanently denied permission can no longer be requested from the app,
						// so the user is pointed to the app settings screen through
						// showSettingsAccessDialog.
						if (report.isAnyPermissionPermanentlyDenied()) {
							showSettingsAccessDialog(activity);
						}
					}
				}).withErrorListener(new PermissionRequestErrorListener() {
			@Override
			public void onError(DexterError dexterError) {
				showToast(activity.getApplicationContext(), "Error occurred!", Toast.LENGTH_LONG);
			}
		}).
		onSameThread().
		check();
	}

	/**
	 * Requests phone state only, with no storage permissions.
	 */
	public static void requestPhonePermission(final Activity activity) {
		requestPermissions(activity, false, true);
	}

	/**
	 * Starts playback of one stream, either through the built-in PlayerActivity or through
	 * playExternal.
	 */
	private void playStream(String videoUrl, String title, int playerKind, int typeId, String cid) {
		// A cid of "-1" means videoUrl is used as given. Any other cid means videoUrl is
		// Codec-decoded, keeping the original text if decoding returns null.
		if (!cid.equals("-1")) {
			String decUrl = Codec.decode(videoUrl);
			if (decUrl != null)
				videoUrl = decUrl;
		}
		// playerKind 2 selects the external player. On x86 any other kind is switched to 2 after a
		// short message.
		if (playerKind != 2 && isX86()) {
			showMessage(LocaleText.chooseByLanguage("پخش با پلیر داخلی ممکن نیست", "Unable to play with built-in player."), Toast.LENGTH_SHORT);
			playerKind = 2;
		}

		if (playerKind == 2) {
			playExternal(videoUrl);
        } else {
            Intent myIntent;
            // typeId 1 opens the player with mode_id 1 and any other typeId with mode_id 2. The
            // extras are put under these keys as they stand: cid as quality_id and title as
            // channel_id.
            if (typeId == 1) {
                myIntent = new Intent(context, PlayerActivity.class);
                myIntent.putExtra("mode_id", 1);
            } else {
                myIntent = new Intent(context, PlayerActivity.class);
                myIntent.putExtra("mode_id", 2);
            }
            myIntent.putExtra("quality_id", cid);
            myIntent.putExtra("channel_id", title);
            myIntent.putExtra("videoUrl", videoUrl);
            activity.startActivity(myIntent);
        }
	}

	/**
	 * Returns "0" when this package's info cannot be found.
	 */
	public static String getVersionName(Context context) {
        String versionName = "0";
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            versionName = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionName;
    }
	
	/**
	 * A network that is still connecting counts as available. A null ConnectivityManager or no
	 * active network logs a warning and returns false.
	 */
	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetworkInfo=null;
		if(connectivityManager!=null) {
			activeNetworkInfo=connectivityManager.getActiveNetworkInfo();
		}
        if (activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting()) {
            return true;
        }
        Logger.warning("AAA","network is offline");
        return false;
    }
	
	/**
	 * From KitKat the status bar is made translucent, and a view as tall as the status bar is
	 * added to the decor view and painted. color is a color resource id, resolved through
	 * ContextCompat.getColor. Each call adds another view. Below KitKat nothing changes.
	 */
	public static void setStatusBarColor(Activity activity, int color) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
		    Window w = activity.getWindow();
		    w.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
		               WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		    int mStatusHeight=getStatusBarHeight(activity.getApplicationContext());
		    View mStatusBar = new View(activity.getApplicationContext());
		    mStatusBar.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
		    mStatusBar.getLayoutParams().height = mStatusHeight;
		    ((ViewGroup)  w.getDecorView()).addView(mStatusBar);
		    mStatusBar.setBackgroundColor(ContextCompat.getColor(activity, color));
		}
	}

	/**
	 * 1 when an active network is connected or connecting, else 0. Unlike isNetworkAvailable, it
	 * does not check the manager for null and logs nothing.
	 */
	public static int getNetworkType() {
        ConnectivityManager cm = (ConnectivityManager) App.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        if (activeNetwork != null && activeNetwork.isConnectedOrConnecting()) {
            return 1;
        } else {
            return 0;
        }
    }


	/**
	 * Opens the add-reminder form prefilled from the arguments. typeId 1 checks TV, 2 checks
	 * radio, and any other value leaves both unchecked. A null icon shows the placeholder image;
	 * otherwise "icon/<icon>.png" is loaded from assets. Save validates the fields, inserts a
	 * reminder through ChannelDatabase, then either shows a toast or refreshes a ReminderActivity,
	 * depending on callbackId.
	 */
	public static void showReminderDialog(final Activity activity, final int callbackId, int typeId, String id, String icon, String cname, String pname, String ptime) {
		final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.popup_edit_reminder);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        WindowManager.LayoutParams lWindowParams = new WindowManager.LayoutParams();
        lWindowParams.copyFrom(dialog.getWindow().getAttributes());
        lWindowParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        lWindowParams.height = WindowManager.LayoutParams.MATCH_PARENT;

        // Under a translucent status bar the window is moved down by the status bar height, so its
        // top is not hidden.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
					WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

			lWindowParams.y = getStatusBarHeight(activity);
		}
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    int layoutDirection;
                    if (LocaleText.isFarsi()) {
                        layoutDirection = View.LAYOUT_DIRECTION_RTL;
                    } else {
                        layoutDirection = View.LAYOUT_DIRECTION_LTR;
                    }
                    dialog.getWindow().getDecorView().setLayoutDirection(layoutDirection);
                }
            }
        });
        dialog.show();

		// The full-size params and the status bar offset are applied after show().
		dialog.getWindow().setAttributes(lWindowParams);

        final RadioButton rb1 = (RadioButton)dialog.findViewById(R.id.radioButton1);
        final RadioButton rb2 = (RadioButton)dialog.findViewById(R.id.radioButton2);
        final TextView tv_cname=(TextView) dialog.findViewById(R.id.channel_title);
        final EditText et_pname=(EditText) dialog.findViewById(R.id.program_title);
        final EditText et_ptime=(EditText) dialog.findViewById(R.id.reminder_time);
        final TextView tv_cid=(TextView) dialog.findViewById(R.id.channel_id);
        final TextView tv_iid=(TextView) dialog.findViewById(R.id.icon_id);
        final TextView tv_error = (TextView) dialog.findViewById(R.id.tv_Error);
        ImageView img_date =(ImageView)dialog.findViewById(R.id.selectDate);
        final ImageView img_logo =(ImageView)dialog.findViewById(R.id.channel_icon);
        final LinearLayout viewErrBox = (LinearLayout)dialog.findViewById(R.id.errorBox);
        TextView tv_ft1=(TextView) dialog.findViewById(R.id.tv_text1);
        TextView tv_ft2=(TextView) dialog.findViewById(R.id.tv_text2);
        TextView tv_ft3=(TextView) dialog.findViewById(R.id.tv_text3);
        viewErrBox.setVisibility(View.GONE);

        ((TextView) dialog.findViewById(R.id.tv_addStream)).setText(LocaleText.chooseByLanguage("افزودن یادآوری", "Add Reminder"));
        final Button btnSave = (FButton)dialog.findViewById(R.id.btnSave);
        final Button btnCancel = (FButton)dialog.findViewById(R.id.btnCancel);
        tv_cname.setHint(LocaleText.chooseByLanguage("انتخاب کنید", "Choose"));
    	tv_ft1.setText(LocaleText.chooseByLanguage("عنوان برنامه:", "Program Title:"));
    	tv_ft2.setText(LocaleText.chooseByLanguage("زمان پخش:","Time:"));
    	tv_ft3.setText(LocaleText.chooseByLanguage("انتخاب شبکه:", "Select a Channel:"));
    	et_pname.setText(LocaleText.chooseByLanguage("فیلم سینمایی...", "The movie ..."));
        rb1.setText(LocaleText.chooseByLanguage("تلویزیون", "TV"));
        rb2.setText(LocaleText.chooseByLanguage("رادیو", "Radio"));
        btnCancel.setText(LocaleText.chooseByLanguage("لغو", "Cancel"));
        btnSave.setText(LocaleText.chooseByLanguage("ذخیره", "Save"));
        if(icon==null) {
        	img_logo.setImageResource(R.drawable.select_channel);
        } else {
        	final String iconLink = "icon/" + icon + ".png";
			InputStream ims = null;
			try {
				ims = activity.getAssets().open(iconLink);
				Drawable drawable = Drawable.createFromStream(ims, null);
				if (drawable != null) {
					img_logo.setImageDrawable(drawable);
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
        }
        
        if (typeId == 1) {
        	rb1.setChecked(true);
        } else if (typeId == 2) {
        	rb2.setChecked(true);
        }
        // These views hold the current selection that Save reads back. showChannelSelectDialog and
        // the radio-group listener overwrite the same views.
        tv_cname.setText(cname);
        et_pname.setText(pname);
        tv_cid.setText(id);
        tv_iid.setText(icon);
        
        Calendar c = Calendar.getInstance();
        int today[] = DateUtils.jdnToPersian(DateUtils.gregorianToJdn(c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH)));
        
        final String cday;
        // The stored time always uses today's Persian date. A ptime of three or more characters
        // becomes the time part, so "20:30" gives "Y/M/D 20:30". A null or shorter ptime uses the
        // current hour and minute unpadded, such as "Y/M/D 9:5".
        if (ptime == null || ptime.length() < 3) {
        	cday = today[0] + "/" + today[1] + "/" + today[2] + " " + c.get(Calendar.HOUR_OF_DAY)+":"+c.get(Calendar.MINUTE);
        } else {
        	cday = today[0] + "/" + today[1] + "/" + today[2] + " " + ptime;
        }
		et_ptime.setText(cday);
        
        img_date.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
        		// Missing or non-numeric date parts come back as 0.
        		int t[]= parseDateTime(et_ptime.getText().toString());
        		showDateTimePicker(activity,dialog,t[0],t[1],t[2],t[3],t[4]);
        	}
        });
        
        // Opening the channel list needs a type: with neither radio button checked, an error is
        // shown instead. tv_cid must hold an integer, since it is parsed before the list opens.
        LinearLayout view = (LinearLayout) dialog.findViewById(R.id.channel_box);
        view.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	String errorString="";
            	int typeID=0;
            	if (rb1.isChecked()) {
	            	typeID=1;
	            } else if (rb2.isChecked()) {
	            	typeID=2;
		        } else {
		        	typeID=0;
		        	errorString=LocaleText.chooseByLanguage("نوع استریم، رادیو یا تلویزیون را انتخاب کنید.", "Select the type of stream.");
		        }
            	if(errorString.length()>1) {
            		tv_error.setText(errorString);
            		viewErrBox.setVisibility(View.VISIBLE);
            	} else {
            		viewErrBox.setVisibility(View.GONE);
            		showChannelSelectDialog(activity,dialog,Integer.parseInt(tv_cid.getText().toString()),typeID);
            	}
            }
        });
        
        RadioGroup rg = (RadioGroup) dialog.findViewById(R.id.radioGroup1);
        // Changing the type clears the chosen channel back to the placeholder image, id "0" and an
        // empty title, because the id belongs to the other list.
        rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				img_logo.setImageResource(R.drawable.select_channel);
				tv_cid.setText("0");
				tv_cname.setText("");
			}
		});
        
        btnCancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.cancel();
			}
		});
        // Each failing check overwrites errorString, so only the last one is shown. The order is
        // time, program title, channel title, channel id, then type. A message longer than one
        // character counts as an error.
        btnSave.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String errorString="";
				if(et_ptime.length()<3) {
					errorString=LocaleText.chooseByLanguage("تاریخ اشتباه است", "The date is wrong.");
				}
				if(et_pname.length()<3) {
					errorString=LocaleText.chooseByLanguage("عنوان برنامه کوتاه است.", "Title of the program is short.");
				}
            	if(tv_cname.length()<3) {
            		errorString = LocaleText.chooseByLanguage("عنوان شبکه کوتاه است.", "Title of the channel is short.");
            	}
            	// "0" is the no-channel value that the radio-group listener writes.
            	if(tv_cid.getText()==null || tv_cid.getText().toString().equals("0")) {
            		errorString=LocaleText.chooseByLanguage("یک شبکه برای پخش انتخاب کنید","Select a channel to play");
            	}
            	int typeID=0;
            	if (rb1.isChecked()) {
	            	typeID=1;
	            } else if (rb2.isChecked()) {
	            	typeID=2;
		        } else {
		        	typeID=0;
		        	errorString=LocaleText.chooseByLanguage("نوع استریم، رادیو یا تلویزیون را انتخاب کنید.", "Select the type of stream.");
		        }
            	if(errorString.length()>1) {
            		tv_error.setText(errorString);
            		viewErrBox.setVisibility(View.VISIBLE);
            	} else {
            		viewErrBox.setVisibility(View.GONE);
            		//save
            		ChannelDatabase db=ChannelDatabase.getInstance(activity);
            		// Double quotes are removed from the program title before it is inserted.
            		String itemname=et_pname!=null?et_pname.getText().toString() : LocaleText.chooseByLanguage("یادآوری", "Reminder");
            		itemname = itemname.replace("\"","");
            		db.insertReminder(typeID,tv_iid.getText().toString(),tv_cid.getText().toString(),tv_cname.getText().toString(),
            				itemname,et_ptime.getText().toString());

					// The database is closed right after the insert, before the dialog is
					// cancelled.
					db.close();
					dialog.cancel();
					// callbackId 1 only confirms with a toast. Any other value assumes the
					// activity is a ReminderActivity and refreshes its list on the UI thread.
					if(callbackId==1) {
						showToast(activity, LocaleText.chooseByLanguage("یادآوری ذخیره شد", "Reminder saved"), Toast.LENGTH_SHORT);
					} else {
						activity.runOnUiThread(new Runnable() {
							public void run() {
								((ReminderActivity)activity).refreshList();
							}
						});
					}
					
					
            	}
			}
		});
	}
	
	/**
	 * Collapses with the default speed chosen in collapseViewWithDuration.
	 */
	public static Animation collapseView(final View v) {
		return collapseViewWithDuration(v, 0);
	}
	
	//(!) zero duration become default value
	public static Animation collapseViewWithDuration(final View v, int dur) {
		// Starts from the current measured height, so the view must already be laid out. Height
		// shrinks linearly, so 200 px is 100 px halfway. At the end the view is set GONE rather
		// than given zero height.
		final int initialHeight = v.getMeasuredHeight();

        Animation a = new Animation()
        {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                if(interpolatedTime == 1){
                    v.setVisibility(View.GONE);
                }else{
                    v.getLayoutParams().height = initialHeight - (int)(initialHeight * interpolatedTime);
                    v.requestLayout();
                }
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };
		
        // A zero or negative duration becomes the height in dp used as milliseconds. For example,
        // 300 px at density 2 collapses in 150 ms.
        if (dur <= 0)
        	dur = (int)(initialHeight / v.getContext().getResources().getDisplayMetrics().density);
        // 1dp/ms
        a.setDuration(dur);
        v.startAnimation(a);
        return a;
	}
	
	/**
	 * Rounds to the nearest pixel using the system density: 3 dp at density 1.5 gives 4.5 + 0.5,
	 * which truncates to 5, where plain truncation would give 4.
	 */
	public static int dpToPx(int p) {
        return (int) (p * Resources.getSystem().getDisplayMetrics().density + 0.5);
    }
	
	/**
	 * Blocks every touch in the activity by applying disableTouchRecursive to the whole decor view
	 * tree. Nothing here turns it back on.
	 */
	public static void disableActivityTouch(Activity activity) {
    	disableTouchRecursive(activity.getWindow().getDecorView());
    }
	
	/**
	 * Expands with the default speed chosen in expandViewWithDuration.
	 */
	public static Animation expandView(final View v) {
        return expandViewWithDuration(v,0);
    }
	
	//(!) zero duration become default value
    public static Animation expandViewWithDuration(final View v,int dur) {
        // Measures the full height first, then shows the view at height 0 so it can grow from
        // nothing.
        v.measure(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        final int targetHeight = v.getMeasuredHeight();

        v.getLayoutParams().height = 0;
        v.setVisibility(View.VISIBLE);
        Animation a = new Animation()
        {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                // Grows linearly toward the measured height. The final frame switches to
                // WRAP_CONTENT, so later content changes can still resize the view.
                v.getLayoutParams().height = interpolatedTime == 1
                        ? ViewGroup.LayoutParams.WRAP_CONTENT
                        : (int)(targetHeight * interpolatedTime);
                v.requestLayout();
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };

        // Expansion speed of 1dp/ms
        if (dur <= 0)
        	dur = (int)(targetHeight / v.getContext().getResources().getDisplayMetrics().density);
        a.setDuration(dur);
        v.startAnimation(a);
        return a;
    }

	/**
	 * A details intent for this app with no target package, so any market handler can take it. The
	 * caller must start it.
	 */
	Intent buildMarketIntent() {
		Intent marketIntent = new Intent(Intent.ACTION_VIEW);
		marketIntent.setData(Uri.parse("market://details?id="+activity.getPackageName()));
		return marketIntent;
	}
	
	/**
	 * Passes Typeface.DEFAULT as the fallback that the name "DEFAULT" returns.
	 */
	public static Typeface loadTypeface(Context context, String name) {
		return loadTypefaceWithFallback(context, name, Typeface.DEFAULT);
	}
	
	/**
	 * Explains why access is needed; Okay requests the storage permissions only.
	 */
	public static void showAccessDialog(final Activity activity) {
		android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(activity, R.style.Theme_AppCompat_Light_Dialog);
		builder.setTitle(LocaleText.chooseByLanguage("نیاز به دسترسی", "Requires access"));
        builder.setMessage(LocaleText.chooseByLanguage("برای اجرای صحیح برنامه دسترسی هایی مورد نیاز است.", "Access is required for the program to run properly."));
        builder.setPositiveButton(LocaleText.chooseByLanguage("خب", "Okay"), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
				MainHelper.requestPermissions(activity, true, false);
			}
		});
        builder.show();
	}

	//! font library - Typeface
    public static Typeface loadTypefaceWithFallback(final Context context, String fontFile, Typeface defaultValue) {
		boolean isRtl=LocaleText.isFarsi();
		if(!isRtl) {
			return Typeface.DEFAULT;
		}
		if(fontFile==null) fontFile="";
		if (fontFile.equals("DEFAULT")) {
			return defaultValue;
		} else if (!fontFile.equals("")) {
            try {
            	return Typeface.createFromAsset(context.getAssets(), "font/"+fontFile);
            } catch (Exception e) {
            	Logger.debug("AAA", "can not find '"+fontFile+"' font.");
				return Typeface.DEFAULT;
            }
		} else {
			fontFile = "PYekan.ttf";
            try {
            	return Typeface.createFromAsset(context.getAssets(), "font/"+fontFile);
            } catch (Exception e) {
            	Logger.debug("AAA", "can not find '"+fontFile+"' font.");
				return Typeface.DEFAULT;
            }
		}
	}
	
	/**
	 * Shown after a permanent denial; its button opens the app settings screen. It is skipped when
	 * the activity is already destroyed, because a dialog cannot be shown for it. isDestroyed
	 * needs API 17.
	 */
	private static void showSettingsAccessDialog(final Activity activity) {
		android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(activity, R.style.Theme_AppCompat_Light_Dialog);
		builder.setTitle(LocaleText.chooseByLanguage("نیاز به دسترسی", "Requires access"));
        builder.setMessage(LocaleText.chooseByLanguage("برای اجرای صحیح برنامه دسترسی هایی مورد نیاز است. بدون آنها عملکرد برنامه دچار اختلال می شود.", "Access is required for the program to run properly. Otherwise, the performance of the program will be affected."));
        builder.setPositiveButton(LocaleText.chooseByLanguage("برو به تنظیمات", "Go to settings"), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
                openAppSettings(activity);
			}
		});
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && activity.isDestroyed()) return;
        builder.show();
	}

	/**
	 * When the market package is installed, it opens the developer page inside that app. Otherwise
	 * any handler of a market: details link for this app is used. Returns true only when
	 * startActivity does not throw ActivityNotFoundException.
	 */
	static boolean openPlayStore(Activity activity) {
		boolean result = false;
		Intent intent;
		String loc;
		if (isPackageInstalled("com.android.vending", activity)) {
			intent = new Intent(Intent.ACTION_VIEW);
			intent.setPackage("com.android.vending");
			loc = "https://play.google.com/store/apps/developer?id=example_developer";
		} else {
			intent = new Intent(Intent.ACTION_VIEW);
			loc = "market://details?id="+activity.getPackageName();
		}
		intent.setData(Uri.parse(loc));
		try {
			activity.startActivity(intent);
			result = true;
		} catch (ActivityNotFoundException e) {
			e.printStackTrace();
		}
		return result;
	}

	//! show update notification for user
	public static void showUpdateNotification(Context context) {
        // The channel is created before each notify. From O a notification needs an existing
        // channel, and createNotificationChannel does nothing below O.
        String channelId = "my_channel_update";
        createNotificationChannel(context, channelId,
                "Update", "Update Reminder",
                NotificationManager.IMPORTANCE_DEFAULT,
                true, true,
                true);
        NotificationManager notifyMgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // A fixed id, so a newer update notification replaces the earlier one. The same value as
        // PendingIntent request code, with FLAG_UPDATE_CURRENT, keeps a single PendingIntent whose
        // extras are refreshed.
        int notifyID = 1142753869;
        Intent notificationIntent = new Intent(context, ChannelListActivity.class);
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        notificationIntent.putExtra("fromUpdateNotify", true);
        PendingIntent intent = PendingIntent.getActivity(context, notifyID, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        String appName = LocaleText.chooseByLanguage("رادیو تلویزیون همراه", context.getResources().getString(R.string.app_name));
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId);
        String contentText = LocaleText.chooseByLanguage("آماده دانلود می باشد...", "Ready to download ...");
        String contentTitle = LocaleText.chooseByLanguage("بروزرسانی برای " + appName, "Update for " + appName);
        Bitmap bm = BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher);
        builder.setContentText(contentText);
        builder.setContentTitle(contentTitle);
        builder.setOnlyAlertOnce(false);
        builder.setOngoing(false);
        builder.setAutoCancel(true);
        // Auto-cancel removes the notification when tapped. DEFAULT_ALL asks for the default
        // sound, vibration and lights on versions where the channel does not decide them.
        builder.setDefaults(Notification.DEFAULT_ALL);
        builder.setNumber(0);
        builder.setPriority(NotificationCompat.PRIORITY_DEFAULT);
        builder.setSmallIcon(R.mipmap.ic_launcher);
        builder.setLargeIcon(bm);
        builder.setContentIntent(intent);
        if (notifyMgr != null) {
            try {
				// A failure to post is logged and swallowed, so callers are not interrupted.
				notifyMgr.notify(notifyID, builder.build());
			} catch (Exception e) {
        		Logger.warning("AAA","error in notify");
        		e.printStackTrace();
			}
        }
	}
	
	/**
	 * Parses a fixed version string. The value 1 is used only if parsing fails.
	 */
	public static double getAppVersion() {
		double version;
		try {
			version = Double.parseDouble("3.7");
		} catch (NumberFormatException e) {
			e.printStackTrace();
			version = 1;
		}
		return version;
	}
	
	/**
	 * The stored link is read with a Codec-encoded key and default "0". It is used only when it is
	 * not "0", is longer than five characters and contains "http"; otherwise the built-in download
	 * page is used. The market query is appended in every case.
	 */
	static String getDownloadLink(SettingsStore setPrefs) {
		String downloadLink;
		String link;
		link = Codec.decode(setPrefs.getString(Codec.encode("NewAppDirectDownloadLink"), Codec.encode("0")));
		// An empty or very short stored value, such as "abc", falls back to the built-in page, the
		// same as "0".
		if(link.equals("0") || link.length()<=5) {
			downloadLink = "http://tvapp-download.example/download/";
		} else if(link.contains("http")){
			downloadLink = link;
		} else {
			downloadLink = "http://tvapp-download.example/download/";
		}
		downloadLink += "?s=1&market=google";
		return downloadLink;
	}
	
	/**
	 * True when the PackageManager knows the package; NameNotFoundException means not installed.
	 */
	public static boolean isPackageInstalled(String packagename, Context context) {
	    try {
	        context.getPackageManager().getApplicationInfo(packagename, PackageManager.GET_META_DATA);
	        return true;
	    } catch (PackageManager.NameNotFoundException e) {
	        return false;
	    }
	}
	
	/**
	 * Expects "Y/M/D H:M" with a single space, so "1395/3/10 8:5" gives {1395, 3, 10, 8, 5}. Null,
	 * or text with no space, gives all zeros. A non-numeric date part leaves the date parts from
	 * there on at 0, while a non-numeric time part becomes 1. A double space leaves the
	 * time token empty, so hour and minute stay 0.
	 */
	static int[] parseDateTime(String date) {
		// The array starts at zeros, so any part that is not parsed stays 0.
		int result[] = new int[5];

		if (date==null) return result;

		// Splits on single spaces: "1402/3/10 8:5" gives the date and time tokens. Tokens after
		// the second are ignored.
		String[] units = date.split("[ ]");
		if (units.length >= 2) {
			String dates[] = units[0].split("[/]");
			String times[] = units[1].split("[:]");
			
			// Fewer than three date parts leaves every date part at 0. For example, "1402/3 8:5"
			// gives {0, 0, 0, 8, 5}.
			if (dates.length >= 3) {
				try {
					result[0] = Integer.parseInt(dates[0].trim());
					result[1] = Integer.parseInt(dates[1].trim());
					result[2] = Integer.parseInt(dates[2].trim());
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
			}
			
			// A time token without a colon leaves hour and minute at 0. A colon with a non-numeric
			// side sets that side to 1, so "x:5" gives hour 1.
			if (times.length >= 2) {
				try {
					result[3] = Integer.parseInt(times[0].trim());
				} catch (NumberFormatException e) {
					result[3] = 1;
					e.printStackTrace();
				}
				
				try {
					result[4] = Integer.parseInt(times[1].trim());
				} catch (NumberFormatException e) {
					result[4] = 1;
					e.printStackTrace();
				}
			}
		}
		return result;
	}

	// Always reports unavailable.
	boolean checkAvailability(boolean showMessage) {
		return false;
	}

	/**
	 * Reads the stored NewVersion through Codec, with the current app version as default, so an
	 * absent value means no newer version. A parse failure gives 0.0, which is below any real
	 * version.
	 */
	double getNewVersion() {
		double newVersion;
		try {
			newVersion = Double.parseDouble(Codec.decode(settings.getString(Codec.encode("NewVersion"), Codec.encode("" + getAppVersion()))));
		} catch (NumberFormatException e) {
			System.out.println(e.getMessage());
			newVersion = 0.0;
		}
		return newVersion;
	}

	/**
	 * Returns 1 when this package's info cannot be found.
	 */
	public int getVersionCode() {
		int code = 1;
        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            code = pInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return code;
	}

	/**
	 * The list is a comma-terminated string of ids, such as "12,7,". Action 0 removes the whole
	 * id's "id," and always writes back. Action 1 appends only when the whole id is not already
	 * listed. Other values do nothing.
	 */
	void updateFavTv(String channelId, int action) {
		String favList = prefs.getString("FavTVList","").trim();
		if (action==0) {
			// The leading comma lets the first id match as a whole entry. Removing "7" from
			// "12,7,": ",12,7," becomes ",12,", then "12,". Removing "2" leaves "12," untouched.
			// The list is written back even when the id was absent.
			favList = (","+favList).replace(","+channelId+",", ",").substring(1);
			prefs.edit().putString("FavTVList",favList).apply();
		} else if(action==1) {
			// With "12," and id "2", ",12," does not contain ",2,", so "2," is appended, giving
			// "12,2,".
			if ( !(","+favList).contains(","+channelId+",")) {
				favList += channelId+",";
				prefs.edit().putString("FavTVList",favList).apply();
			}
		}
	}

	/**
	 * Uses the same comma-terminated list format as the favourites, under QualityDisableRadioList,
	 * but with the actions reversed: 1 removes the whole id and always writes back, 0 appends it
	 * when absent, and other values do nothing.
	 */
	void updateQualityDisableRadio(String channelId, int action) {
		String qualityDisableList = prefs.getString("QualityDisableRadioList","").trim();
		if (action==1) {
			qualityDisableList = (","+qualityDisableList).replace(","+channelId+",", ",").substring(1);
			prefs.edit().putString("QualityDisableRadioList",qualityDisableList).apply();
		} else if (action==0) {
			if ( !(","+qualityDisableList).contains(","+channelId+",")) {
				qualityDisableList += channelId+",";
				prefs.edit().putString("QualityDisableRadioList",qualityDisableList).apply();
			}
		}
	}

	/**
	 * Opens a chooser for a plain-text share whose subject names version 3.7 and whose body ends
	 * with the store link. A timed Flurry event records the referral.
	 */
	void shareApp(){
		String AppName=LocaleText.chooseByLanguage("رادیو تلویزیون همراه", context.getResources().getString(R.string.app_name));
		String sub= LocaleText.chooseByLanguage("برنامه "+AppName+" - نسخه 3.7", "App "+AppName+" - Ver 3.7");
		String body= LocaleText.chooseByLanguage("دانلود رایگان اپلیکیشن 'رادیو تلویزیون همراه'\nپخش آنلاین شبکه های رادیو و تلویزیون در دستان شما\n"+getPlayStoreUrl(context),
						"Download the free app 'Radio TV Hamrah'\nOnline broadcasting of radio and television channels\n"+getPlayStoreUrl(context));

		Intent share = new Intent(Intent.ACTION_SEND);
		share.setType("text/plain");
		share.putExtra(Intent.EXTRA_SUBJECT, sub);
	    share.putExtra(Intent.EXTRA_TEXT, body);
	    Intent chooser = Intent.createChooser(share, LocaleText.chooseByLanguage("معرفی از طریق", "App Refer"));
	    activity.startActivity(chooser);
	    FlurryAgent.logEvent("App_Referred",true);
	}

	/**
	 * The firstRun4 counter makes the data-cost notice appear once. In Farsi with the counter
	 * below 1, the counter is raised and saved before the popup shows. Playback then starts from
	 * the popup's dismiss listener, after OK, back or an outside tap. When Farsi is not active the
	 * counter is never raised, so a later switch to Farsi still shows the notice once.
	 */
	public void playWithFirstRunCheck(final String videoUrl, final String title, final int playerKind, final int typeId, final String cid) {
		int run = prefs.getInt("firstRun4",0);
		if (run<1 && LocaleText.isFarsi()) {
			run++;
			Logger.debug("AAA","firstRun4: "+run);
			prefs.edit().putInt("firstRun4",run).apply();

			Dialog transDialog = showPopup("هزینه اینترنت شما...","<html><body><p>"+
							"مشاهده شبکه های اینترنتی مقدار زیادی از حجم اینترنت شما را مصرف می کنند. قبل از اجرا حتما از هزینه های اینترنت خود مطمئن شوید." +
							"<br>بهتر است از اتصال وای فای استفاده کنید. در صورت اتصال از طریق<font color=\"#FF0000\">اینترنت سیم کارت</font>، توصیه می شود حتما از <font color=\"#008000\">بسته های تخفیف اینترنتی</font>" +
							" استفاده کنید. تا مشمول پرداخت هزینه های بالای آن نشوید." +
							"<br><font color=\"#003399\">نکته:</font> با انتخاب کیفیت های پایین تر هزینه های اینترنت خود را کاهش دهید.</p></body></html>",
					R.drawable.bandwidth, true);
			transDialog.setOnDismissListener(new Dialog.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialogInterface) {
					playStream(videoUrl, title, playerKind, typeId, cid);
			    }
			});

		} else {
			playStream(videoUrl, title, playerKind, typeId, cid);
		}
	}

	/**
	 * Same logic as updateFavTv on FavRadioList: 0 removes the whole id and always writes back, 1
	 * appends it when absent.
	 */
	void updateFavRadio(String id, int action) {
		String favList = prefs.getString("FavRadioList","").trim();
		if (action==0) {
			favList = (","+favList).replace(","+id+",", ",").substring(1);
			prefs.edit().putString("FavRadioList",favList).apply();
		} else if(action==1) {
			if ( !(","+favList).contains(","+id+",")) {
				favList += id+",";
				prefs.edit().putString("FavRadioList",favList).apply();
			}
		}
	}

	/**
	 * Same reversed actions as updateQualityDisableRadio, on QualityDisableTVList: 1 removes the
	 * id and 0 adds it.
	 */
	void updateQualityDisableTv(String channelId, int action) {
		String qualityDisableList = prefs.getString("QualityDisableTVList","").trim();
		if (action==1) {
			qualityDisableList = (","+qualityDisableList).replace(","+channelId+",", ",").substring(1);
			prefs.edit().putString("QualityDisableTVList",qualityDisableList).apply();
		} else if (action==0) {
			if ( !(","+qualityDisableList).contains(","+channelId+",")) {
				qualityDisableList += channelId+",";
				prefs.edit().putString("QualityDisableTVList",qualityDisableList).apply();
			}
		}
	}

	/**
	 * Shares this app's installed APK file, with a subject and body, through a chooser. Any
	 * exception is printed and nothing is shared.
	 */
	void shareApk(){
		String appName=LocaleText.chooseByLanguage("رادیو تلویزیون همراه", context.getResources().getString(R.string.app_name));
		String sub= LocaleText.chooseByLanguage("برنامه "+appName+" - نسخه 3.7", "App "+appName+" - Ver 3.7");
		String body= LocaleText.chooseByLanguage("دانلود رایگان اپلیکیشن 'رادیو تلویزیون همراه'\nپخش آنلاین شبکه های رادیو و تلویزیون در دستان شما\n"+getPlayStoreUrl(context),
				"Download the free app 'Radio TV Hamrah'\nOnline broadcasting of radio and television channels\n"+getPlayStoreUrl(context));
		try {
			ApplicationInfo app = activity.getPackageManager().getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA);
			String filePath = app.publicSourceDir;
			Uri apkURI = null;
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				File originalApk = new File(app.publicSourceDir);

				File tempFile = new File(context.getExternalCacheDir() + "/ExtractedApk");

				//If file doesn't exists, create it
				if (!tempFile.isDirectory()) {
					// If the folder cannot be created, the method returns without sharing.
					if (!tempFile.mkdirs()) {
						return;
					}
				}

				// The file name is the localized app name with spaces turned into underscores.
				tempFile = new File(tempFile.getPath() + "/" + appName.replace(" ","_") + ".apk");

				//If file doesn't exists, create it
				if (!tempFile.exists()) {
					// If the file cannot be created, the method returns without sharing.
					if (!tempFile.createNewFile()) {
						return;
					}
				}

				InputStream in = new FileInputStream(originalApk);
				FileOutputStream out = new FileOutputStream(tempFile);
				byte[] buf = new byte[1024];
				int len;
				// Copies in 1 KB chunks. An existing file from an earlier share is overwritten,
				// because FileOutputStream truncates it.
				while ((len = in.read(buf)) > 0) {
					out.write(buf, 0, len);
				}
				in.close();
				out.close();

				apkURI = FileProvider.getUriForFile(
						context,
						context.getApplicationContext()
								.getPackageName() + ".fileprovider", tempFile);

			} else {
				apkURI = Uri.parse("file://"+filePath);
			}

			Intent share = new Intent(Intent.ACTION_SEND);
			share.setType("application/zip");
			share.putExtra(Intent.EXTRA_SUBJECT, sub);
			share.putExtra(Intent.EXTRA_TEXT, body);
			if (apkURI!=null)
				share.putExtra(Intent.EXTRA_STREAM, apkURI);
			Intent chooser = Intent.createChooser(share, LocaleText.chooseByLanguage("ارسال فایل برنامه با", "Send APK with"));
			activity.startActivity(chooser);
			FlurryAgent.logEvent("App_Shared", true);
		} catch (Exception e) {
			// Any failure, such as missing package info, an IO error or a FileProvider error, ends
			// here, and no chooser is opened.
			e.printStackTrace();
		}
	}

	/**
	 * Opens a mail chooser addressed to R.string.app_email. The body carries the DeviceIdHelper
	 * id, the PushPole id without its first four characters when that id is longer than four, and
	 * the device brand and model. FLAG_ACTIVITY_NEW_TASK is required because the chooser is
	 * started from the application context.
	 */
	public static void sendFeedbackEmail() {
		String uid = "";
		if (PushPole.isPushPoleInitialized(App.getInstance())) {
			if (PushPole.getId(App.getInstance()).length()>4)
				uid = "\n" + LocaleText.chooseByLanguage("شناسه یکتا: ", "Unique ID: ") + PushPole.getId(App.getInstance()).substring(4);
		}
		String appName=LocaleText.chooseByLanguage("رادیو تلویزیون همراه", App.getInstance().getResources().getString(R.string.app_name));
		String sub= LocaleText.chooseByLanguage("برنامه "+appName+" - نسخه 3.7 - "+MainHelper.getStoreName(), "App "+appName+" - Ver 3.7 - "+MainHelper.getStoreName());
		String body = LocaleText.chooseByLanguage("سلام،\n\n\n\n\n\n\nشناسه دستگاه: "+ DeviceIdHelper.getDeviceId(App.getInstance())+uid+"\n"
						+ "مدل موبایل: " + Build.BRAND + " " + Build.MODEL + "\n", "Hello,\n\n\n\n\n\n\nUser ID: "+ DeviceIdHelper.getDeviceId(App.getInstance())+uid+"\n"
						+ "Phone Model: " + Build.BRAND + " " + Build.MODEL + "\n");
		Intent share = new Intent(Intent.ACTION_SEND);
		share.setType("message/rfc822");
		share.putExtra(Intent.EXTRA_EMAIL, new String[]{App.getInstance().getString(R.string.app_email)});
		share.putExtra(Intent.EXTRA_SUBJECT, sub);
		share.putExtra(Intent.EXTRA_TEXT, body);
		Intent chooser = Intent.createChooser(share, LocaleText.chooseByLanguage("ارسال ایمیل با", "Send Email with"));
		chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		App.getInstance().startActivity(chooser);
	}

	/**
	 * Checks getSystemLanguage first and returns true for "fa". Otherwise it matches the same
	 * operator codes and time zones as isIranRegion.
	 */
	public static boolean isIranNetwork(Context context) {
		TelephonyManager tel = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		String networkOperator = tel.getNetworkOperator();
		String timeZoneId = TimeZone.getDefault().getID();

		String lang = MainHelper.getSystemLanguage();
		if (lang!=null && lang.equals("fa")) {
			return true;
		} else if (networkOperator.equals("43211") || networkOperator.equals("43235") || networkOperator.equals("43220") ||
				timeZoneId.equals("Asia/Tehran") || timeZoneId.equals("Iran") || timeZoneId.equals("Asia/Kabul") ) {
			return true;
		}
		return false;
	}

	/**
	 * Does nothing below O. The channel has no badge, is hidden on the lock screen, and vibrates
	 * and lights as asked. With sound false it is silent, through setSound(null, null); otherwise
	 * it uses the default notification sound with notification audio attributes.
	 */
	public static void createNotificationChannel(Context context, String channelId, CharSequence name, String description,
												 int importance, boolean enableVibration, boolean enableLights,
												 boolean sound) {
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
			NotificationChannel channel = new NotificationChannel(channelId, name, importance);
			channel.setDescription(description);
			// Configure the notification channel.
			channel.enableVibration(enableVibration);
			channel.enableLights(enableLights);
			channel.setShowBadge(false);
			channel.setLockscreenVisibility(Notification.VISIBILITY_SECRET);

			if (!sound) {
				channel.setSound(null, null);
			} else {
				channel.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION),
						new AudioAttributes.Builder()
								.setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
								.setLegacyStreamType(AudioManager.STREAM_NOTIFICATION)
								.setUsage(AudioAttributes.USAGE_NOTIFICATION_RINGTONE)
								.build());
			}

			NotificationManager notificationManager = context.getSystemService(NotificationManager.class);
			if (notificationManager != null) {
				notificationManager.createNotificationChannel(channel);
			}
		}
	}

	/**
	 * Shows the install-player help dialog. A non-empty err is shown in its own line above the
	 * help text. Each of the two buttons opens market details for one player package and only
	 * prints an error if no market app can take it.
	 */
	public void showInstallPlayerDialog(final String err) {
		Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.popup_install);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        WindowManager.LayoutParams lWindowParams = new WindowManager.LayoutParams();
        lWindowParams.copyFrom(dialog.getWindow().getAttributes());
        lWindowParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        lWindowParams.height = WindowManager.LayoutParams.MATCH_PARENT;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
					WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

			lWindowParams.y = getStatusBarHeight(context);
		}
        dialog.show();
		dialog.getWindow().setAttributes(lWindowParams);
		if(err!=null && err.length()>0) {
			TextView appnotfound=(TextView) dialog.findViewById(R.id.tv_appnotfound);
			appnotfound.setTypeface(typeface);
			appnotfound.setVisibility(View.VISIBLE);
			appnotfound.setText(err);
    	}
        TextView t1=(TextView)dialog.findViewById(R.id.tv_text1);
        TextView t2=(TextView)dialog.findViewById(R.id.tv_text2);
        TextView tv_install=(TextView)dialog.findViewById(R.id.tv_install);
    	tv_install.setTypeface(typeface);
    	t1.setTypeface(typeface);
        t2.setTypeface(typeface);
        tv_install.setText(LocaleText.chooseByLanguage("نصب پلیر", "Install player"));
        t1.setText(LocaleText.chooseByLanguage("پلیر داخلی امکان پخش تقریبا همه شبکه ها را فراهم می کند. ویا می توانید پلیر خارجی را از مارکت دریافت و نصب کنید.",
        		"The built-in player allows playback of almost all channels. Or you can download and install an external player from the market."));
    	t2.setText(LocaleText.chooseByLanguage("نکته: برخی شبکه ها به دلیل فرمت خاص آنها امکان پخش در همه پلیرها ندارند. بهتر است برای پخش همه کانال ها هر دو پلیر معرفی شده را نصب کنید.",
    			"Note: Some networks can not be played on all players due to their special format. It is better to install both introduced players to play all channels."));
    	
    	Button install_mx=(FButton)dialog.findViewById(R.id.install_mxplayer);
    	install_mx.setText(LocaleText.chooseByLanguage("دانلود از مارکت","Download from Market"));
    	install_mx.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				// The package id is put into the details-link template, and the intent goes to any
				// handler of market: links.
				intent.setData(Uri.parse("market://details?id={appId}".replace("{appId}", "com.mxtech.videoplayer.ad")));

				try {
					activity.startActivity(intent);
				} catch (ActivityNotFoundException ex) {
					ex.printStackTrace();
				}
			}
		});
    	Button install_vplayer=(FButton)dialog.findViewById(R.id.install_vplayer);
    	install_vplayer.setText(LocaleText.chooseByLanguage("دانلود از مارکت","Download from Market"));
    	install_vplayer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse("market://details?id={appId}".replace("{appId}", "me.abitno.vplayer.t")));

				try {
					activity.startActivity(intent);
				} catch (ActivityNotFoundException ex) {
					ex.printStackTrace();
				}
			}
		});
	}

	/**
	 * Shows the purchase help dialog built from an HTML message. The contact button starts the
	 * feedback email and OK closes the dialog.
	 */
	public void showBuyHelpDialog() {
		final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.buy_help_dialog);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        WindowManager.LayoutParams lWindowParams = new WindowManager.LayoutParams();
        lWindowParams.copyFrom(dialog.getWindow().getAttributes());
        lWindowParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        lWindowParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        dialog.show();
        dialog.getWindow().setAttributes(lWindowParams);

        final TextView title1 = dialog.findViewById(R.id.title1);
        title1.setTypeface(typeface);
        final TextView desc=dialog.findViewById(R.id.desc);
        final TextView btnContact=(TextView)dialog.findViewById(R.id.btn_contact);
        final Button btnOK=(FButton)dialog.findViewById(R.id.btn_ok);

        final CharSequence descText;

        //desc
        String mainMsg="<html><body><p>";
        mainMsg+="به هنگام پرداخت لطفا نام و آدرس ایمیل خود را وارد کنید. خریدهای شما در سیستمپرداخت همراه پی ذخیره خواهند شد. برای اطمینان از بازیابی خریدهای" +
                " خود در آیندهبهتر است که رسید پرداختی بانک را هم در جایی ذخیره داشته باشید.<br><br>";

        mainMsg+="<b>بازیابی پرداخت</b><br>";
        mainMsg+="با حذف و نصب مجدد برنامه بدون پرداخت مجدد وجه خرید های قبلی شما بازیابی می شوند.";
        mainMsg+="تنها لازم است که ضمن روشن بودن اینترنت خود دوباره روی همان دکمه خرید قبلی کلیککنید تا بازیابی و فعال سازی برنامه (بدون مراجعه به صفحه پرداخت بانکی) انجامگیرد.";

        mainMsg+="<br><br>" + "<b>بازیابی پرداخت پس از ریست فکتوری</b><br>";
        mainMsg+="توجه داشته باشید که در صورت ریست فکتوری گوشی و نصب مجدد برنامه امکان شناساییتوسط سیستم پرداخت میسر نخواهد بود. این مورد در نسخه های قدیمی برنامه که خرید صورت گرفته رخ میدهد. " +
                "در این حالت لطفا یک ایمیل برای پشتیبان برنامهارسال کنید تا نصب جدید برنامه در سیستم پرداخت تعریف شود." +
                " با ارائه اطلاعات زیر بهبازیابی پرداخت قبلی خود سرعت بخشید:"+"<br>";
        mainMsg+="1- ایمیلی که در زمان خرید وارد کرده اید"+"<br>";mainMsg+="2- رسید پرداخت اینترنتی"+"<br>";mainMsg+="3- زمان دقیق پرداخت اینترنتی";
        mainMsg+="</p></body></html>";
        // Html.fromHtml adds trailing newlines after the paragraph; trimming them keeps the text
        // block from ending in blank space.
        descText = trimTrailingNewlines(Html.fromHtml(mainMsg));
        desc.setText(descText);
        desc.setTypeface(typeface);
        btnContact.setTypeface(typeface);
        btnOK.setTypeface(typeface);
        
        btnContact.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				MainHelper.sendFeedbackEmail();
			}
		});
        btnOK.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.cancel();
			}
		});
	}

	/**
	 * Uses a delay of 2.0 for the info bar.
	 */
	void showInfoBar(String infotext) {
		showInfoBarWithDelay(infotext,2.0d);
	}
	
	/**
	 * Needs infoBar and infoText in the activity's current layout. The fade-in starts after a 100
	 * ms offset and hands the fade-out animation and delay to DelayedFadeListener.
	 */
	void showInfoBarWithDelay(String infotext,double delay) {
		final LinearLayout infoBarLayout = (LinearLayout)activity.findViewById(R.id.infoBar);
		TextView tv = (TextView)activity.findViewById(R.id.infoText);  
		tv.setText(infotext);
		
		Animation fadeInAnim = AnimationUtils.loadAnimation(context, R.anim.trans_bottom_in);
		final Animation fadeOutAnim = AnimationUtils.loadAnimation(context, R.anim.trans_bottom_out);
		
		fadeInAnim.setStartOffset(100);
		infoBarLayout.startAnimation(fadeInAnim);
		fadeInAnim.setAnimationListener(new DelayedFadeListener(this, infoBarLayout, fadeOutAnim, delay));
		fadeOutAnim.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				// When the fade-out ends the bar is set GONE, so it takes no space until shown
				// again.
				infoBarLayout.setVisibility(View.GONE);
			}
		});
	}
	
	/**
	 * Checks the package through this instance's context.
	 */
	public boolean isPlayerInstalled(String name) {		
		return isPackageInstalled(name, context);
	}
	
	/**
	 * Cancels the last toast first, so rapid messages replace each other instead of queueing.
	 * Where the toast has a view (none for text toasts from API 30), its message TextView is its first child.
	 */
	public void showMessage(String message, int length) {
		if (context == null) return;
		// The shared static toast is cancelled before the new one is made.
		if(toast != null) toast.cancel();
		toast = Toast.makeText(context, message, length);     
		ViewGroup group = (ViewGroup) toast.getView();
		if (group != null) ((TextView) group.getChildAt(0)).setTypeface(loadTypeface(context, ""));
		toast.show();
	}
	
	/**
	 * Offers a download button that opens the market page and closes the prompt, then logs a timed
	 * Flurry event.
	 */
	public void showUpdatePopup(final Activity activity) {
		PromptDialog dialog=new PromptDialog(activity);
		dialog.setDialogType(0)
				.setAnimationEnable(true)
				.setTitleText(LocaleText.chooseByLanguage("بروزرسانی", "Update"))
		        .setContentText(LocaleText.chooseByLanguage("نسخه جدید برنامه آماده دریافت می باشد.", "The new version of the app is ready to download."))
		        .setPositiveListener(LocaleText.chooseByLanguage("دریافت", "Download"), new PromptDialog.OnPositiveListener() {
					@Override
					public void onClick(PromptDialog dialog) {
						MainHelper.openMarket(activity.getApplicationContext(), false);
						dialog.dismiss();
					}
		        }).show();
		// Right-aligns the content text after show(), whatever the current language.
		if(dialog.getWindow()!=null) {
			((TextView)dialog.getWindow().findViewById(R.id.tvContent)).setGravity(Gravity.RIGHT);
		}
		FlurryAgent.logEvent("Update_Popup",true);
	}
	
	/**
	 * Unlike showMessage, no earlier toast is cancelled, so several calls queue their toasts. The
	 * typeface follows loadTypeface's empty-name rule.
	 */
	public static void showToast(Context context, String message, int length) {
		if (context == null) return;
		Toast toast = android.widget.Toast.makeText(context, message, length);     
		ViewGroup group = (ViewGroup) toast.getView();
		if (group != null) ((android.widget.TextView) group.getChildAt(0)).setTypeface(MainHelper.loadTypeface(context, ""));
		toast.show();
	}

	
	/**
	 * Returns the shown dialog so callers can attach listeners, as playWithFirstRunCheck does with
	 * its dismiss listener. Title and description stay hidden unless non-empty. html true renders
	 * desc through Html.fromHtml with trailing newlines trimmed. layoutId goes to setImageResource
	 * on the icon view.
	 */
	public Dialog showPopup(String title,String desc,int layoutId,boolean html) {
		final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.show_popup);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        WindowManager.LayoutParams lWindowParams = new WindowManager.LayoutParams();
        lWindowParams.copyFrom(dialog.getWindow().getAttributes());
        lWindowParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        lWindowParams.height = WindowManager.LayoutParams.MATCH_PARENT;

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
					WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

			lWindowParams.y = getStatusBarHeight(context);
		}
        dialog.show();
        dialog.getWindow().setAttributes(lWindowParams);
        if(desc != null && desc.length()>0) {
	        TextView tv_text=dialog.findViewById(R.id.tv_text);
	        tv_text.setTypeface(typeface);
        	tv_text.setVisibility(View.VISIBLE);

			if (html) {
				tv_text.setText(trimTrailingNewlines(Html.fromHtml(desc)));
			} else {
				tv_text.setText(desc);
			}
			}
        if (title != null && title.length()>0) {
	        //title
	        TextView tv_title=(TextView)dialog.findViewById(R.id.tv_title);
	        tv_title.setTypeface(typeface);
        	tv_title.setVisibility(View.VISIBLE);
        	tv_title.setText(title);
        }
        ImageView img=(ImageView)dialog.findViewById(R.id.icon);
        img.setImageResource(layoutId);
        Button btnOK=(FButton)dialog.findViewById(R.id.button_ok);
        btnOK.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.cancel();
			}
		});
        return dialog;
	}
	
	public Dialog showPolicyDialog() {
		final Dialog dialog = new Dialog(activity);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.policy_dialog);
		if (dialog.getWindow()!=null) {
			dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		}
		// Back and outside taps are disabled, so the user must choose Exit or Confirm.
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		WindowManager.LayoutParams lWindowParams = new WindowManager.LayoutParams();
		lWindowParams.copyFrom(dialog.getWindow().getAttributes());
		lWindowParams.width = WindowManager.LayoutParams.MATCH_PARENT;
		lWindowParams.height = WindowManager.LayoutParams.MATCH_PARENT;
		// Returns null without showing anything when the activity is already destroyed, so callers
		// must handle null.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && activity.isDestroyed()) return null;

		dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    int layoutDirection;
                    if (LocaleText.isFarsi()) {
                        layoutDirection = View.LAYOUT_DIRECTION_RTL;
                    } else {
                        layoutDirection = View.LAYOUT_DIRECTION_LTR;
                    }
                    dialog.getWindow().getDecorView().setLayoutDirection(layoutDirection);
                }
            }
        });

		dialog.show();
		
		Typeface tf = MainHelper.loadTypeface(activity.getApplicationContext(), "PYekan.ttf");
		TextView title1 = (TextView)dialog.findViewById(R.id.title1);
		title1.setTypeface(tf);
		TextView desc=(TextView)dialog.findViewById(R.id.desc);
		final TextView mainTitle=(TextView)dialog.findViewById(R.id.title1);
		final TextView subTitle=(TextView)dialog.findViewById(R.id.title2);
		final Button btnNo=(Button)dialog.findViewById(R.id.btn_close);
		final Button btnYes=(Button)dialog.findViewById(R.id.btn_ok);
		String mainMsg="";
		if(LocaleText.isFarsi()) {
			subTitle.setVisibility(View.VISIBLE);
			mainMsg="قبل از استفاده برنامه لازم است که شرایط استفاده، خط مشی رازداری و نحوه استفاده از داده ها را مطالعه و تایید کرده باشد." +
					"<br>می توانید برای کسب اطلاعات بیشتر <a href=\"%s\">شرایط استفاده و حریم خصوصی</a> را مطالعه کنید.";
			// The terms link from getTermsUrl fills the %s, so the link target follows the
			// persisted language.
			mainMsg=String.format("<html><body><p>" + mainMsg + "</p></body></html>",getTermsUrl(activity,"policy"));
		} else {
			subTitle.setVisibility(View.GONE);
			mainMsg="Before using the application, it is necessary to have read and approved the privacy policy.<br>" +
					"Read the <a href=\"%s\">Terms of Use and Privacy Policy</a> for more information.";
			mainMsg=String.format("<html><body><p>" +mainMsg +"</p></body></html>",getTermsUrl(activity,"policy"));
		}

		desc.setText(trimTrailingNewlines(Html.fromHtml(mainMsg)));
		// LinkMovementMethod makes the link in the text tappable.
		desc.setMovementMethod(LinkMovementMethod.getInstance());
		mainTitle.setText(LocaleText.chooseByLanguage("سیاست\u200cهای حریم شخصی", "Privacy Policy"));
		btnNo.setText(LocaleText.chooseByLanguage("خروج", "Exit"));
        btnYes.setText(LocaleText.chooseByLanguage("تایید", "Confirm"));
        desc.setTypeface(tf);
        btnNo.setTypeface(tf);
        btnYes.setTypeface(tf);
        
        // Exit closes the dialog and finishes the activity, so the app does not continue without
        // consent.
        btnNo.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.cancel();
				activity.finish();
			}
		});
        
        // Confirm stores ShowPolicy 1 in SettingsStore and calls openChannelList, so the activity
        // must be a SplashScreenActivity.
        btnYes.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.cancel();
				settings.putInt("ShowPolicy",1);
				((SplashScreenActivity)activity).openChannelList();
			}
		});
        return dialog;
	}
	
	/**
	 * Fills the About dialog with localized labels, the store name from getStoreName and version
	 * 3.7. The dialog is cancelable and has no buttons of its own.
	 */
	public void showAboutDialog() {
		final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.about);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        WindowManager.LayoutParams lWindowParams = new WindowManager.LayoutParams();
        lWindowParams.copyFrom(dialog.getWindow().getAttributes());
        lWindowParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        lWindowParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        dialog.show();
        dialog.getWindow().setAttributes(lWindowParams);

        TextView appname, design, author, rights, contact, market, version;
        appname = (TextView) dialog.findViewById(R.id.tv_about1);
        design = (TextView) dialog.findViewById(R.id.tv_about3);
        author = (TextView) dialog.findViewById(R.id.tv_about4);
        rights = (TextView) dialog.findViewById(R.id.tv_about5);
        contact = (TextView) dialog.findViewById(R.id.tv_about6);
        market = (TextView) dialog.findViewById(R.id.tv_market);
        version = (TextView) dialog.findViewById(R.id.tv_ver);
        
        appname.setText(LocaleText.chooseByLanguage("رادیو تلویزیون همراه", context.getResources().getString(R.string.app_name)));
        design.setText(LocaleText.chooseByLanguage("طراحی و برنامه نویسی:", "design and programming:"));
        author.setText(LocaleText.chooseByLanguage("سامان کریمی","Saman"));
        rights.setText(LocaleText.chooseByLanguage("تمامی حقوق برای سازندگان برنامه محفوظ است.","All rights reserved for app developers."));
        contact.setText(LocaleText.chooseByLanguage("ایمیل تماس:","Contact Email:"));
        market.setText(MainHelper.getStoreName());
        version.setText(LocaleText.chooseByLanguage("نسخه 3.7", "Version 3.7"));
	}


	/**
	 * Acts only from O. Below O neither a channel is made nor startForeground called. context must
	 * be a running Service, because it is cast for startForeground at the end. The channel uses
	 * IMPORTANCE_NONE and is hidden on the lock screen.
	 */
	static public void startForegroundNotification(Context context, int notifyId, String channelId, String channelName) {
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
			//Notification Channel For Oreo
			NotificationManager notificationManager = (NotificationManager) context.getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
			// The channel is created with IMPORTANCE_NONE.
			NotificationChannel channel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_NONE);
			channel.setLightColor(Color.TRANSPARENT);
			channel.setLockscreenVisibility(Notification.VISIBILITY_SECRET);
			if (notificationManager != null) {
				notificationManager.createNotificationChannel(channel);
			}

			NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context,
					channelId);

			Intent label_intent = new Intent(Settings.ACTION_CHANNEL_NOTIFICATION_SETTINGS)
					.putExtra(Settings.EXTRA_APP_PACKAGE, context.getPackageName())
					.putExtra(Settings.EXTRA_CHANNEL_ID, channelId);

			// Tapping the text variant opens this channel's system settings, with request code 2.
			PendingIntent pendingIntent = PendingIntent.getActivity(context, 2, label_intent, PendingIntent.FLAG_UPDATE_CURRENT);

			notificationBuilder.setOngoing(true);
			notificationBuilder.setSmallIcon(R.drawable.transparent_notif);
			notificationBuilder.setPriority(Notification.PRIORITY_MIN);
			notificationBuilder.setVisibility(Notification.VISIBILITY_SECRET);
			notificationBuilder.setColor(ContextCompat.getColor(context, R.color.transparent));
			notificationBuilder.setSmallIcon(R.drawable.transparent_notif);
			notificationBuilder.setCategory("service");

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
				// From P, a stored flag is read through Codec with default "1" and parsed as an
				// int. 1 uses the custom RemoteViews layout, and any other integer shows a title,
				// a message and the settings PendingIntent. On O and O MR1 no content is set.
				boolean useCustomView = Integer.parseInt(Codec.decode(SettingsStore.getInstance(context).getString(Codec.encode("use_foreground_custom_notif"), Codec.encode("1")))) == 1;
				if (useCustomView) {
					RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.foreground_custom_notif);
					notificationBuilder.setContent(views);
				} else {
					String title = "App Service", message = "To hide me, click and disable \"Show Notification\"";
					// The Farsi text is chosen by isIranNetwork, not by LocaleText.
					if (MainHelper.isIranNetwork(context)) {
						title = "سرویس برنامه";
						message = "برای مخفی کردن این نوتیف کلیک کنید.";
					}
					notificationBuilder.setContentTitle(title);
					notificationBuilder.setContentText(message);
					notificationBuilder.setContentIntent(pendingIntent);
				}
			}

			// startForeground must be called on the Service itself with the built notification.
			Service service = (Service) context;
			service.startForeground(notifyId, notificationBuilder.build());
		}
	}

	/**
	 * Web link to this package's store page, used in the share texts.
	 */
	public static String getPlayStoreUrl(Context context) {
		return "http://play.google.com/store/apps/details?id=" + context.getPackageName();
	}

	/**
	 * Checks only WRITE_EXTERNAL_STORAGE; read access is not tested.
	 */
	public static boolean hasStoragePermission(Context context) {
		return ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
	}
}
