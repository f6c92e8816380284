/*
 * Runs a step-by-step guided tour as a full-screen translucent dialog laid over the host activity.
 * showHelpPopup builds the dialog and sets the starting page. initHelpLayout wires the dialog's
 * buttons. selectShowHelp turns the current page number into a target view, measures that view and
 * passes text plus a circle centre and radius to showHelp, which draws a darkened bitmap with a
 * ringed clear hole through createBitmap. The page number in nextHelp is the shared state: the
 * next button advances it, delayed measurements check it before drawing, and pages 19 and 28 hand
 * control to other activities through intents.
 */
package com.bririlix.tv;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.lang.reflect.Method;

public class HelpUtil {

	/**
	 * Static, so every instance shares these three references and each new HelpUtil overwrites
	 * them for all instances.
	 */
	static Activity activity;
	static Context context;
	static ViewGroup listView;
	/**
	 * Created anew by each showHelpPopup call; every other method assumes it has already been
	 * built.
	 */
	Dialog dialogHelp;
	/**
	 * Current page number; selectShowHelp switches on it and showHelp prints it in the page
	 * counter.
	 */
	int nextHelp;
	/**
	 * Full-screen image that holds the overlay bitmap; assigned in initHelpLayout, so showHelp
	 * must not run before that.
	 */
	ImageView holeHelp;
	static Toast toast;

	SharedPreferences settings;

	SharedPreferences.Editor editor;

	public HelpUtil(Activity act, Context ctx, ViewGroup list) {
		activity = act;
		context = ctx;
		listView = list;
		// Private preferences file named "UserInfo"; the editor is opened once here at
		// construction.
		settings = activity.getSharedPreferences("UserInfo",
				Context.MODE_PRIVATE);
		editor = settings.edit();
	}

	/**
	 * item is the first page to show, for example 1 for a full tour or 20 when the tour resumes
	 * inside ChannelActivity.
	 */
	public void showHelpPopup(int item) {
		// Locks portrait so the coordinates measured for each page stay valid while the overlay is
		// up; the dismiss listener below releases the lock.
		activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		nextHelp = item;
		dialogHelp = new Dialog(activity, android.R.style.Theme_Translucent);
		dialogHelp.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialogHelp.setContentView(R.layout.popup_help);
		// Not cancelable by back or an outside touch, so the dialog closes only through the close
		// button or the pages that switch activity.
		dialogHelp.setCancelable(false);
		dialogHelp.setCanceledOnTouchOutside(false);
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams();

		lp.copyFrom(dialogHelp.getWindow().getAttributes());
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.MATCH_PARENT;
		dialogHelp.show();
		// The window size is applied after show(), stretching the translucent dialog over the
		// whole screen.
		dialogHelp.getWindow().setAttributes(lp);

		dialogHelp.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
			}
		});

		// Buttons must be wired and holeHelp found before the first page is drawn, because
		// showHelp writes into holeHelp.
		initHelpLayout();
		selectShowHelp();

	}

	/**
	 * Each case measures a target, usually its centre from getGlobalVisibleRect minus the status
	 * bar height, because the overlay bitmap begins below the status bar. Worked example for page
	 * 2: bounds left 900, top 60, width and height 120, status bar 72 gives x 960, y 120 - 72 = 48
	 * and radius 120 * 0.75 = 90. Pages with x 1, y 1 and radius 0 show text over a fully darkened
	 * screen. No case matches past 28, so the overlay keeps the previous page.
	 */
	void selectShowHelp() {
		Rect bounds = new Rect();
		Rect bounds2 = new Rect();

		switch (nextHelp) {

		case 1:
			showHelp(
					"به راهنمای برنامه خوش آمدید\nبا لمس دکمه، ادامه صفحات را  مشاهده کنید",
					8, 6, 0);
			break;

		case 2:
			ImageView menuMain = (ImageView) activity
					.findViewById(R.id.menuMain);
			menuMain.getGlobalVisibleRect(bounds);
			int x1 = bounds.left + bounds.width() / 2;
			int y1 = bounds.top + bounds.height() / 2;
			y1 = y1 - status_bar_height();
			int radius1 = (int) (bounds.width() * 0.75);
			showHelp(
					"دسترسی به منوی اصلی برنامه\nهمچنین با لمس صفحه به راست منو باز می شود",
					x1, y1, radius1);

			break;

		case 3:
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					ChannelListActivity.menu.showMenu();
				}
			});

			// The first draw has no hole because the menu is still opening and its views have no
			// final position yet.
			showHelp("مشاهده منو اصلی برنامه\n", 1, 1, 0);

			// After 500 ms the open menu is measured; the page check skips the draw if the user
			// has already pressed next, so a stale page cannot overwrite a newer one.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					if (nextHelp != 3) return;

					LinearLayout rel_Start = (LinearLayout) activity
							.findViewById(R.id.rel_Start);
					rel_Start.getGlobalVisibleRect(bounds);

					LinearLayout rel_help = (LinearLayout) activity
							.findViewById(R.id.rel_help);
					rel_help.getGlobalVisibleRect(bounds2);

					int x = bounds.left + bounds.width() / 2;
					// The vertical centre spans from the top of rel_Start to the bottom of
					// rel_help, so the circle sits in the middle of the whole item block instead
					// of on one row.
					int y = bounds.top
							+ ((bounds2.bottom - bounds.top) / 2);
					y = y - status_bar_height();
					int radius = (int) (bounds.width() * 0.55);
					Log.d(TAG, "bounds2.bottom===" + bounds2.bottom
							+ "    left=" + bounds.left + "    width="
							+ bounds.width() + "    right=" + bounds.right);
					showHelp("مشاهده منو اصلی برنامه\n", x, y, radius);

				}
			}, 500);

			break;

		case 4:
			// Pages 4 to 7 use getLeft and getTop, which are relative to each view's parent, and
			// no status bar height is subtracted; the x centre comes from the text view and the y
			// centre from its row.
			TextView tv_start = (TextView) activity.findViewById(R.id.tv_start);
			LinearLayout rel_Start = (LinearLayout) activity
					.findViewById(R.id.rel_Start);

			int x2 = tv_start.getLeft()
					+ (tv_start.getRight() - tv_start.getLeft()) / 2;
			int y2 = rel_Start.getTop()
					+ (rel_Start.getBottom() - rel_Start.getTop()) / 2;

			int radius2 = tv_start.getRight() - tv_start.getLeft();
			radius2 = (int) (radius2 * 0.7);
			showHelp("دسترسی به صفحه اصلی و لیست شبکه ها", x2, y2, radius2);

			break;

		case 5:
			TextView tv_fav = (TextView) activity.findViewById(R.id.tv_fav);
			LinearLayout rel_Fav = (LinearLayout) activity
					.findViewById(R.id.rel_Fav);

			int x3 = tv_fav.getLeft()
					+ (tv_fav.getRight() - tv_fav.getLeft()) / 2;
			int y3 = rel_Fav.getTop()
					+ (rel_Fav.getBottom() - rel_Fav.getTop()) / 2;

			int radius3 = tv_fav.getRight() - tv_fav.getLeft();
			radius3 = (int) (radius3 * 0.7);
			showHelp("دسترسی به صفحه کانال های مورد علاقه", x3, y3, radius3);

			break;

		case 6:
			TextView tv_Settings = (TextView) activity.findViewById(R.id.tv_Settings);
			LinearLayout rel_Settings = (LinearLayout) activity
					.findViewById(R.id.rel_Settings);

			int x4 = tv_Settings.getLeft()
					+ (tv_Settings.getRight() - tv_Settings.getLeft()) / 2;
			int y4 = rel_Settings.getTop()
					+ (rel_Settings.getBottom() - rel_Settings.getTop()) / 2;

			int radius4 = tv_Settings.getRight() - tv_Settings.getLeft();
			radius4 = (int) (radius4 * 0.75);
			showHelp("دسترسی به صفحه تنطیمات برنامه", x4, y4, radius4);

			break;

		case 7:
			TextView tv_help = (TextView) activity.findViewById(R.id.tv_help);
			LinearLayout rel_help = (LinearLayout) activity
					.findViewById(R.id.rel_help);

			int x5 = tv_help.getLeft()
					+ (tv_help.getRight() - tv_help.getLeft()) / 2;
			int y5 = rel_help.getTop()
					+ (rel_help.getBottom() - rel_help.getTop()) / 2;

			int radius5 = tv_help.getRight() - tv_help.getLeft();
			radius5 = (int) (radius5 * 0.7);
			showHelp("اجرای مجدد راهنما در هر زمانی که نیاز دارید", x5, y5,
					radius5);

			break;

		case 8:
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// Unlike page 3, this step calls toggle on the same menu and then measures
					// menuLeft after the same 500 ms wait.
					ChannelListActivity.menu.toggle();
				}
			});
			showHelp("مشاهده منو اصلی برنامه\n", 1, 1, 0);

			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					if (nextHelp != 8) return;
					ImageView menuLeft = (ImageView) activity
							.findViewById(R.id.menuLeft);
					menuLeft.getGlobalVisibleRect(bounds);

					int x = bounds.left + bounds.width() / 2;
					int y = bounds.top + bounds.height() / 2;
					y = y - status_bar_height();
					int radius = (int) (bounds.width() * 0.75);

					showHelp(
							"دسترسی به گروه بندی کانال ها\nهمچنین با لمس صفحه به چپ منو باز می شود",
							x, y, radius);

				}
			}, 500);

			break;
		case 9:

			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					ChannelListActivity.menuGroup.showMenu();
				}
			});

			// The group menu opens with no hole drawn, so this page is text only.
			showHelp("مشاهده  گروه بندی کانال ها", 1, 1, 0);
			break;

		case 10:
			FrameLayout clearSearchInput = (FrameLayout) activity
					.findViewById(R.id.clearSearchInput);
			clearSearchInput.getGlobalVisibleRect(bounds);
			int x7 = bounds.left + bounds.width() / 2;
			int y7 = bounds.top + bounds.height() / 2;
			y7 = y7 - status_bar_height();
			int radius7 = (int) (bounds.width() * 0.8);

			showHelp("جستجو در لیست کانال های فعلی", x7, y7, radius7);
			break;

		case 11:
			TextView tv_select_quality = (TextView) activity
					.findViewById(R.id.tv_select_quality);
			LinearLayout rel_select_quality = (LinearLayout) activity
					.findViewById(R.id.rel_select_quality);

			// Mixed sources: x and radius come from the text view, and y comes from the vertical
			// centre of its containing row.
			tv_select_quality.getGlobalVisibleRect(bounds);
			rel_select_quality.getGlobalVisibleRect(bounds2);

			int radius8 = bounds.width();
			radius8 = (int) (radius8 * 0.80);

			int x8 = bounds.left + bounds.width() / 2;
			int y8 = bounds2.top + bounds2.height() / 2;

			y8 = y8 - status_bar_height();

			showHelp(
					"نمایش لیست شبکه های دارای کیفیت مورد نظر. اگر سرعت اینترنت پایینی دارید، کیفیت های پایین را انتخاب کنید تا شبکه هایی که به سرعت اینترنت کم نیاز دارند نمایش داده شود.",
					x8, y8, radius8);

			break;

		case 12:
			TextView tv_Tv0 = (TextView) activity.findViewById(R.id.tv_Tv0);
			LinearLayout rel_Tv0 = (LinearLayout) activity
					.findViewById(R.id.rel_Tv0);

			tv_Tv0.getGlobalVisibleRect(bounds);
			rel_Tv0.getGlobalVisibleRect(bounds2);

			int radius9 = bounds.width();
			radius9 = (int) (radius9 * 0.75);

			int x9 = bounds.left + bounds.width() / 2;
			int y9 = bounds2.top + bounds2.height() / 2;

			y9 = y9 - status_bar_height();

			showHelp("مشاهده همه کانال های رایویی ویا تلویزیونی", x9, y9, radius9);

			break;

		case 13:

			LinearLayout LL_TV = (LinearLayout) activity.findViewById(R.id.LL_TV);

			LL_TV.getGlobalVisibleRect(bounds);

			int x10 = bounds.left + bounds.width() / 2;
			int y10 = bounds.top + bounds.height() / 2;

			y10 = y10 - status_bar_height();
			int radius10 = (int) (bounds.width() * 0.55);

			showHelp(
					"برای دسترسی سریعتر به  لیست کانال ها از گروه ها کمک بگیرید",
					x10, y10, radius10);

			break;

		case 14:

			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					ChannelListActivity.menuGroup.toggle();
				}
			});
			showHelp("مشاهده منو اصلی برنامه\n", 1, 1, 0);

			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					if (nextHelp != 14) return;
					LinearLayout buttonRadio = (LinearLayout) activity
							.findViewById(R.id.buttonRadio);
					buttonRadio.getGlobalVisibleRect(bounds);

					int x = bounds.left + bounds.width() / 2;
					int y = bounds.top + bounds.height() / 2;
					y = y - status_bar_height();
					int radius = (int) (bounds.width() * 0.55);

					showHelp("نمایش کانال های رادیویی", x, y, radius);
				}
			}, 500);
			break;

		case 15:
			LinearLayout buttonTV = (LinearLayout) activity
					.findViewById(R.id.buttonTV);

			buttonTV.getGlobalVisibleRect(bounds);

			int x11 = bounds.left + bounds.width() / 2;
			int y11 = bounds.top + bounds.height() / 2;
			y11 = y11 - status_bar_height();

			int radius11 = (int) (bounds.width() * 0.55);

			showHelp("نمایش شبکه های تلویزیونی", x11, y11, radius11);

			break;

		case 16:
			// child views are indexed from the first visible row; with no row the bounds stay
			// empty and the page shows its text without a hole
			View itemView = listView.getChildAt(0);
			ImageView fav = itemView == null ? null : (ImageView) itemView.findViewById(R.id.fav);

			if (fav != null) fav.getGlobalVisibleRect(bounds);

			int x12 = bounds.left + bounds.width() / 2;
			int y12 = bounds.top + bounds.height() / 2;
			y12 = y12 - status_bar_height();

			int radius12 = (int) (bounds.width() * 0.6);

			showHelp("افزون شبکه به علاقه مندیها و یا حذف آن از لیست", x12, y12,
					radius12);

			break;

		case 17:
			// Same first-child lookup as page 16; with no child or no name view, bounds stay empty
			// and no hole appears.
			View itemView2 = listView.getChildAt(0);
			TextView name = itemView2 == null ? null : (TextView) itemView2.findViewById(R.id.name);

			if (name != null) name.getGlobalVisibleRect(bounds);

			// Dividing the width by 1.3 moves the centre to about 77 percent across the name; for
			// a width of 390, x is left + 300.
			int x13 = (int) (bounds.left + bounds.width() / 1.3);
			int y13 = bounds.top + bounds.height() / 2;
			y13 = y13 - status_bar_height();

			int radius13 = (int) (bounds.width() * 0.55);

			showHelp(
					"با لمس نام شبکه، کیفیت های مختلف پخش را ببینید.",
					x13, y13, radius13);

			break;

		case 18:
			View itemView3 = listView.getChildAt(0);
			ImageView playChannel = itemView3 == null ? null : (ImageView) itemView3
					.findViewById(R.id.playChannel);

			if (playChannel != null) playChannel.getGlobalVisibleRect(bounds);

			int x14 = bounds.left + bounds.width() / 2;
			int y14 = bounds.top + bounds.height() / 2;
			y14 = y14 - status_bar_height();

			int radius14 = (int) (bounds.width() * 0.85);

			showHelp(
					"دسترسی به اطلاعات کانال مثل فرکانس ها و تاریخچه شبکه و کیفیت های پخش آن.\nدر صفحه بعد ببینید.",
					x14, y14, radius14);

			break;

		case 19:

			// Continues the tour inside ChannelActivity for channel "101" and sends the page to
			// resume at, 20, in the "Help" extra.
			Intent i = new Intent(activity,
					ChannelActivity.class);
			i.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
			i.putExtra("channel_id", "101");
			i.putExtra("mode_id", 1);
			i.putExtra("Help", nextHelp + 1);
			// Dismissing fires the dismiss listener, which restores user-controlled orientation
			// before the next activity starts.
			dialogHelp.dismiss();

			activity.startActivity(i);

			break;

		case 20:
			showHelp("مشاهده منو اصلی برنامه\n", 1, 1, 0);

			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					if (nextHelp != 20) return;
					FrameLayout frameAbout = (FrameLayout) activity
							.findViewById(R.id.frameAbout);
					frameAbout.getGlobalVisibleRect(bounds);

					int x = bounds.left + bounds.width() / 2;
					int y = bounds.top + bounds.height() / 2;
					y = y - status_bar_height();
					int radius = (int) (bounds.width() * 0.6);

					showHelp(
							"مشاهده اطلاعاتی در ارتباط با رسانه\nتاریخچه تاسیس، اطلاعات ارتباط با شبکه و غیره",
							x, y, radius);

				}
			}, 500);

			break;

		case 21:
			FrameLayout frameFreq = (FrameLayout) activity
					.findViewById(R.id.frameFreq);
			frameFreq.getGlobalVisibleRect(bounds);

			int x15 = bounds.left + bounds.width() / 2;
			int y15 = bounds.top + bounds.height() / 2;
			y15 = y15 - status_bar_height();
			int radius15 = (int) (bounds.width() * 0.6);

			showHelp(
					"مشاهده اطلاعات بروز فرکانس های تلویزیونی و ماهواره ای",
					x15, y15, radius15);

			break;

		case 22:
			FrameLayout framePlay = (FrameLayout) activity
					.findViewById(R.id.framePlay);
			framePlay.getGlobalVisibleRect(bounds);

			int x16 = bounds.left + bounds.width() / 2;
			int y16 = bounds.top + bounds.height() / 2;
			y16 = y16 - status_bar_height();
			int radius16 = (int) (bounds.width() * 0.6);

			showHelp(
					"نمایش لیست کیفیت های قابل پخش روی موبایل\nمتانسب با سرعت اینترنت خود کیفیت مناسب را انتخاب کنید",
					x16, y16, radius16);

			break;

		case 23:

			showHelp(
					"قبل از اجرای کانال نوع پلیر پخش را به شکل داخلی برنامه یا خارجی مشخص کنید.",
					1, 1, 0);

			break;

		case 24:

			FrameLayout FrameExternal = (FrameLayout) activity
					.findViewById(R.id.FrameExternal);
			FrameExternal.getGlobalVisibleRect(bounds);

			int x17 = bounds.left + bounds.width() / 2;
			int y17 = bounds.top + bounds.height() / 2;
			y17 = y17 - status_bar_height();
			int radius17 = (int) (bounds.width() * 0.55);

			showHelp(
					"پخش خارجی: توسط برنامه های پخش فیلم که بر روی موبایل نصب است، اجرا می شود",
					x17, y17, radius17);

			break;

		case 25:

			FrameLayout Frameinternal = (FrameLayout) activity
					.findViewById(R.id.Frameinternal);
			Frameinternal.getGlobalVisibleRect(bounds);

			int x18 = bounds.left + bounds.width() / 2;
			int y18 = bounds.top + bounds.height() / 2;
			y18 = y18 - status_bar_height();
			int radius18 = (int) (bounds.width() * 0.55);

			showHelp(
					"پخش داخلی: توسط پلیر داخلی برنامه مسقیما اجرا می شود\nو نیازی به نصب برنامه پلیر خارجی نمی باشد.",
					x18, y18, radius18);

			break;

		case 26:

			// Four spaces count as non-empty text, so the text view stays visible with blank
			// content.
			showHelp("    ", 1, 1, 0);

			RelativeLayout HelpRoot = (RelativeLayout) dialogHelp
					.findViewById(R.id.HelpRoot);
			HelpRoot.setBackgroundColor(Color.BLACK);

			// Replaces the hole bitmap that showHelp just set with a fixed image on a black
			// background.
			holeHelp.setImageResource(R.drawable.player_help);

			break;

		case 27:

			showHelp(
					"پایان راهنما\nمتشکریم که با ما همراه بودید\nاز برنامه لذت ببرید.",
					1, 1, 0);

			break;
		case 28:

			Intent j = new Intent(activity,
					ChannelListActivity.class);
			// CLEAR_TOP brings back an existing ChannelListActivity and finishes the activities
			// above it, ending the tour.
			j.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			j.putExtra("mode_id", 1);
			dialogHelp.dismiss();

			activity.startActivity(j);

			break;

		}
	}

	void initHelpLayout() {
		// Applies the font from Util.face to the text, close and next labels.
		Typeface face = Util.face(context, "");
		TextView tv_text1 = (TextView) dialogHelp.findViewById(R.id.tv_text1);
		tv_text1.setTypeface(face);

		TextView tv_close = (TextView) dialogHelp.findViewById(R.id.tv_close);
		tv_close.setTypeface(face);

		TextView tv_next = (TextView) dialogHelp.findViewById(R.id.tv_next);
		tv_next.setTypeface(face);

		holeHelp = (ImageView) dialogHelp.findViewById(R.id.holeHelp);
		// Tapping the overlay toggles the text panel, letting the user see what lies beneath it.
		holeHelp.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				LinearLayout LLHelp = ((LinearLayout) dialogHelp
						.findViewById(R.id.LLHelp));
				if (LLHelp.isShown()) {
					LLHelp.setVisibility(View.GONE);
				} else {
					LLHelp.setVisibility(View.VISIBLE);
				}

			}
		});

		LinearLayout close = ((LinearLayout) dialogHelp
				.findViewById(R.id.close));
		close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				dialogHelp.dismiss();
			}
		});

		LinearLayout next = ((LinearLayout) dialogHelp.findViewById(R.id.next));
		next.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Advances one page and redraws in the same dialog; going past the last case
				// leaves the display unchanged.
				nextHelp++;
				selectShowHelp();
			}
		});
	}

	/**
	 * The counter always shows a fixed total of 27. A null text hides the text view, while an
	 * empty string leaves the previous text and visibility in place.
	 */
	void showHelp(String text, float x, float y, float radius) {

		TextView tv_page = ((TextView) dialogHelp.findViewById(R.id.tv_page));
		tv_page.setText(nextHelp + " / 27");

		TextView tv_text1 = ((TextView) dialogHelp.findViewById(R.id.tv_text1));

		if (text != null) {
			if (text.length() > 0) {
				tv_text1.setVisibility(View.VISIBLE);
				tv_text1.setText(text);
			}
		} else {
			tv_text1.setVisibility(View.GONE);
		}
		holeHelp.setImageBitmap(createBitmap(x, y, radius));

	}

	/**
	 * Draws a bitmap the size of the full physical screen minus the status bar. A translucent
	 * black layer (alpha 0xCC) covers it, then a green disc of the given radius is drawn, and a
	 * disc 3 px smaller is cleared. The result is a fully transparent hole with a 3 px green ring.
	 * With radius 0, as on text-only pages, no hole is visible.
	 */
	Bitmap createBitmap(float x, float y, float radius) {

		WindowManager w = activity.getWindowManager();
		Display d = w.getDefaultDisplay();

		DisplayMetrics metrics = new DisplayMetrics();
		d.getMetrics(metrics);

		// Starts from getMetrics, which can leave out system decoration areas; the reflective
		// calls below replace this size with the raw one when they succeed and keep it when they
		// throw.
		int width = metrics.widthPixels;
		int height = metrics.heightPixels;

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH && Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {// for
																		// lower
																		// api
																		// versions.
			try {

				Method mGetRawW = Display.class.getMethod("getRawWidth");
				Method mGetRawH = Display.class.getMethod("getRawHeight");

				width = (Integer) mGetRawW.invoke(d);
				height = (Integer) mGetRawH.invoke(d);
			} catch (Exception ignored) {
			}
		}
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {// for api version 17 or higher.
			try {
				Point realSize = new Point();
				Display.class.getMethod("getRealSize", Point.class).invoke(d,
						realSize);
				width = realSize.x;
				height = realSize.y;
			} catch (Exception ignored) {
			}

		}

		// Matches the bitmap to the area below the status bar, the same origin the callers use
		// when they subtract status_bar_height from y.
		height -= status_bar_height();
		Log.d(TAG, "ADS width=" + width + "  height=" + height);
		Bitmap output = Bitmap.createBitmap(width, height,
				Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint();
		Rect rect = new Rect(0, 0, width, height);
		paint.setAntiAlias(true);
		paint.setColor(0xCC000000);
		canvas.drawRect(rect, paint);

		paint.setColor(0xCC009933);
		canvas.drawCircle(x, y, radius, paint);

		// CLEAR mode zeroes every pixel the circle covers whatever the paint colour, which cuts
		// the hole through both the dark layer and the green disc.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
		paint.setColor(0x924242);
		canvas.drawCircle(x, y, radius - 3, paint);

		return output;
	}

	/**
	 * Looks up the platform dimension by name and returns its size in pixels, or 0 when the
	 * resource is missing or the lookup throws.
	 */
	int status_bar_height() {
		int status_bar_height = 0;
		try {
			final int resourceId = activity.getResources().getIdentifier(
					"status_bar_height", "dimen", "android");
			if (resourceId > 0) {
				status_bar_height = activity.getResources()
						.getDimensionPixelSize(resourceId);
			}
		} catch (Exception ignored) {
		}
		return status_bar_height;
	}

/**
 * Log tag shared by the debug lines in selectShowHelp and createBitmap.
 */
private String TAG="AAA";

}
