/*
 * Shows a screen of donation packages whose prices come from encoded settings, and starts or
 * checks a purchase for the chosen package. A button click goes to startPurchase, which checks
 * connectivity and phone-state permission, shows a blocking progress dialog, then runs the work on
 * a new thread. That work is either resolvePayment, which asks the server about two device ids and
 * may launch PayActivity, or the fetchReserveId loop, which looks for an earlier transaction.
 * Results reach the main thread only through postStatus and dismissProgress, which post to
 * mainHandler; updateStatus then records a success in the "UserInfo" preferences and tags the push
 * services. PayActivity's result returns in onActivityResult and is confirmed by verifyPurchase.
 */
package com.bririlix.tv;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.onesignal.OneSignal;
import com.bririlix.tv.common.Codec;
import com.bririlix.tv.common.DeviceIdHelper;
import com.bririlix.tv.util.Logger;
import com.bririlix.tv.util.SettingsStore;
import com.pushpole.sdk.PushPole;

import java.util.concurrent.ExecutionException;

import org.json.JSONException;
import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class BuyActivityHamrahPay extends android.support.v7.app.AppCompatActivity {

	private Activity activity;
	private SlidingMenu slidingMenu;
	private SettingsStore appSettings;
	/**
	 * Editor for the "UserInfo" preferences; it is written only in updateStatus when a purchase is
	 * confirmed.
	 */
	private SharedPreferences.Editor prefsEditor;
	private SharedPreferences prefs;
	private MainHelper activityHelper;

	/**
	 * Starts hidden and empty; updateStatus makes it visible and sets its text and color for each
	 * result.
	 */
	private TextView statusText;


	@Override
	protected void attachBaseContext(Context newBase) {
		// Wrapping the base context lets the Calligraphy library apply its fonts to views inflated
		// by this activity.
		super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.buy_activity_hamrahpay);
		MainHelper.setStatusBarColor(this, R.color.statusbar_color_red);

		activity = this;
		appSettings = SettingsStore.getInstance(getApplicationContext());
		prefs = getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
		prefsEditor = prefs.edit();

		Logger.debug("AAA", "onCreate Buy activty");

		// prepare side menu
		SideMenuController sideMenuHelper = new SideMenuController(this, getApplicationContext());
		// The side menu is built first so that its buy entry can be highlighted as the current
		// page.
		slidingMenu = sideMenuHelper.createSlidingMenu();
		View buyView = slidingMenu.findViewById(R.id.rel_buy);
		buyView.setBackgroundResource(R.drawable.menu_backg_isselected);


		TextView pageTitle = (TextView) findViewById(R.id.pageTitle);
		ImageView menuButton = (ImageView) findViewById(R.id.menuMain);
		menuButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				slidingMenu.toggle();
			}
		});

		activityHelper = new MainHelper(this, getApplicationContext());

		TextView adsText1 = (TextView) findViewById(R.id.tv_ads1);
		adsText1.setText("این برنامه به صورت رایگان ارائه شده. در صورت تمایل برای کمک به ادامه فعالیت آن، ما را حمایت کنید. با انتخاب بسته حمایتی تبلیغات هم برای همیشه حذف خواهد شد.\nبا تشکر از همراهی شما");

		statusText = (TextView) findViewById(R.id.tv_status);
		statusText.setVisibility(View.GONE);
		statusText.setText("");

		// Both the setting keys and their defaults pass through Codec.encode, and the stored
		// values are decoded below; packages 1 and 2 default to "-1", which hides their buttons
		// unless the settings hold a price.
		String buyPrice1Encoded = appSettings.getString(Codec.encode("BuyPrice1"), Codec.encode("-1"));
		String buyPrice2Encoded = appSettings.getString(Codec.encode("BuyPrice2"), Codec.encode("-1"));
		String buyPrice3Encoded = appSettings.getString(Codec.encode("BuyPrice3"), Codec.encode("3000"));
		String buyPrice4Encoded = appSettings.getString(Codec.encode("BuyPrice4"), Codec.encode("5000"));
		String buyPrice5Encoded = appSettings.getString(Codec.encode("BuyPrice5"), Codec.encode("10000"));

		String buyPrice1 = Codec.decode(buyPrice1Encoded);
		String buyPrice2 = Codec.decode(buyPrice2Encoded);
		String buyPrice3 = Codec.decode(buyPrice3Encoded);
		String buyPrice4 = Codec.decode(buyPrice4Encoded);
		String buyPrice5 = Codec.decode(buyPrice5Encoded);

		((TextView) findViewById(R.id.tv_buy_price1)).setText("بسته حمایتی " + buyPrice1 + " تومانی");
		((TextView) findViewById(R.id.tv_buy_price2)).setText("بسته حمایتی " + buyPrice2 + " تومانی");
		((TextView) findViewById(R.id.tv_buy_price3)).setText("بسته حمایتی " + buyPrice3 + " تومانی");
		((TextView) findViewById(R.id.tv_buy_price4)).setText("بسته حمایتی " + buyPrice4 + " تومانی");
		((TextView) findViewById(R.id.tv_buy_price5)).setText("بسته حمایتی " + buyPrice5 + " تومانی");


		ImageView helpButton = (ImageView) findViewById(R.id.btn_help);
		helpButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				activityHelper.showBuyHelpDialog();
			}
		});


		FrameLayout buyCheck = (FrameLayout) findViewById(R.id.btn_buy_check);
		buyCheck.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Logger.debug("AAA", "buy 1");
				// Passing true as the third argument makes startPurchase ignore sku and checkOnly
				// and search for an earlier transaction instead.
				startPurchase(null, false, true);
			}
		});


		FrameLayout buyBtn1 = (FrameLayout) findViewById(R.id.btn_buy1);
		// A decoded price of exactly "-1" hides the button, though its click listener is still
		// attached below.
		if (buyPrice1.equals("-1")) {
			buyBtn1.setVisibility(View.GONE);
		}
		buyBtn1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Logger.debug("AAA", "buy 1");
				// Each package button passes its own fixed sku string through startPayment, which
				// always requests a real payment rather than a status check.
				startPayment("hp_552e6e1c91a15743430986");
			}
		});


		FrameLayout buyBtn2 = (FrameLayout) findViewById(R.id.btn_buy2);
		if (buyPrice2.equals("-1")) {
			buyBtn2.setVisibility(View.GONE);
		}
		buyBtn2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Logger.debug("AAA", "buy 2");
				startPayment("hp_552e6e4eda728022245553");
			}
		});


		FrameLayout buyBtn3 = (FrameLayout) findViewById(R.id.btn_buy3);
		if (buyPrice3.equals("-1")) {
			buyBtn3.setVisibility(View.GONE);
		}
		buyBtn3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Logger.debug("AAA", "buy 3");
				startPayment("hp_552e6e6670a82793067099");

			}
		});


		FrameLayout buyBtn4 = (FrameLayout) findViewById(R.id.btn_buy4);
		if (buyPrice4.equals("-1")) {
			buyBtn4.setVisibility(View.GONE);
		}
		buyBtn4.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Logger.debug("AAA", "buy 4");
				startPayment("hp_552e6e8299a2b971393799");

			}
		});


		FrameLayout buyBtn5 = (FrameLayout) findViewById(R.id.btn_buy5);
		if (buyPrice5.equals("-1")) {
			buyBtn5.setVisibility(View.GONE);
		}
		buyBtn5.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Logger.debug("AAA", "buy 5");
				startPayment("hp_552e6ea84227e525091425");

			}
		});


		// The true argument marks this Flurry event as timed.
		FlurryAgent.logEvent("HamrahPay Buy Activity", true);

	}

	private void startPayment(String sku) {
		startPurchase(sku, false, false);
	}


	@Override
	public void onBackPressed() {
		// Back first closes an open side menu; only a press while the menu is closed finishes the
		// activity.
		if (slidingMenu.isMenuShowing()) {
			slidingMenu.toggle();
		} else {
			finish();
		}
	}


	/**
	 * Shared between showProgress on the main thread and the runnable in dismissProgress, which
	 * nulls it so the next purchase builds a new dialog; while it is non-null, showProgress does
	 * nothing.
	 */
	ProgressDialog progressDialog = null;


	/**
	 * Runs on the main thread, and both early checks return before any dialog appears, so nothing
	 * needs dismissing there. The worker thread is needed because resolvePayment and
	 * fetchReserveId wait on AsyncTasks with get(). In reserve mode, each entry of Config.hostKeys
	 * is passed as the sku to fetchReserveId, and the loop stops at the first reply longer than
	 * three characters.
	 */
	void startPurchase(final String sku, final boolean checkOnly, final boolean fetchReserveId) {
		if (!PaymentApi.isNetworkAvailable(getApplicationContext())) {
			Toast.makeText(getApplicationContext(),
					"موبایل شما به اینترنت متصل نمی باشد.",
					Toast.LENGTH_LONG).show();
			return;
		}

		if (!MainHelper.hasPhoneStatePermission(this)) {
			// The purchase is not resumed once permission is granted; the user has to tap again.
			showPermissionDialog();
			return;
		}

		showProgress();

		new Thread(new Runnable() {
			@Override
			public void run() {
				if (fetchReserveId) {
					String reserveId = null;
					for (String key : Config.hostKeys) {
						reserveId = fetchReserveId(key);
						if (reserveId != null && reserveId.length() > 3) {
							// Status code 1 is what updateStatus treats as a completed purchase to
							// store.
							postStatus(1, "پرداخت با موفقیت تایید شد.", reserveId);
							break;
						}
					}
					if (reserveId == null || reserveId.length() < 3) {
						showError(-1, "تراکنش معتبری شناسایی نشد.");
					}
				} else {
					int ret = resolvePayment(sku, checkOnly);
					if (ret < 0) {
						return;
					}
				}
				// resolvePayment only returns 0, 2 or 3, so in both branches the dialog is
				// dismissed after the work, posted after any status update.
				dismissProgress();
			}
		}).start();

	}


	void showProgress() {
		if (progressDialog == null) {
			// Above KitKat the default dialog theme is used; on KitKat and older a custom style is
			// passed.
			if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT)
				progressDialog = new ProgressDialog(this);
			else
				progressDialog = new ProgressDialog(this, R.style.AppCompatAlertDialogStyleNoWindow);
			progressDialog.setMessage("لطفا چند لحظه صبر کنید...");
			progressDialog.setCanceledOnTouchOutside(false);
			// Not cancelable, so the dialog stays up while the worker thread runs.
			progressDialog.setCancelable(false);
			progressDialog.show();
		}
	}


	// checks the payment status on the server for both device ids and either verifies
	// an earlier payment or opens the payment screen.
	// returns 0 on error, 2 when verified or nothing was bought, 3 when the payment screen was started

	int resolvePayment(String sku, boolean checkOnly) {
		try {
			String deviceId = DeviceIdHelper.getDeviceId(getApplicationContext());
			// The second id is only queried when the first one reports READY_TO_PAY.
			String deviceId2 = DeviceIdHelper.getSecondaryDeviceId(getApplicationContext());

			// get() makes the calling thread wait for BackgroundStringTask's reply.
			String result = new BackgroundStringTask()
					.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, sku, deviceId)
					.get();
			if (result == null) {
				showError(-1, "خطای نامشخص!");
				return 0;
			}
			// Any reply from the first id other than BEFORE_PAID or READY_TO_PAY is shown as the
			// error text itself.
			if (result.equals("BEFORE_PAID")) {
				// payment already done:
			} else if (result.equals("READY_TO_PAY")) {
				// using second device id, check again:
				deviceId = deviceId2;
				result = new BackgroundStringTask()
						.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, sku, deviceId)
						.get();
				if (result == null) {
					showError(-1, "خطای نامشخص!");
					return 0;
				}
				if (result.equals("BEFORE_PAID")) {
					// payment already done because of the second device:
				} else if (result.equals("READY_TO_PAY")) {
					// neither device id has paid yet:
					if (checkOnly) {
						showError(0, "خریدی صورت نگرفته.");
						return 2;
					}

					// The pay code from PaymentApi goes to PayActivity, and request code 1001 is
					// the value onActivityResult matches.
					String payCode = PaymentApi.getPayCode();
					Intent payIntent = new Intent(getApplicationContext(), PayActivity.class);
					payIntent.putExtra("PayCode", payCode);
					payIntent.putExtra("device_id", deviceId);
					payIntent.putExtra("sku", sku);

					int requestCode = 1001;

					startActivityForResult(payIntent, requestCode);

					// The outcome is then handled in onActivityResult; the worker thread still
					// dismisses the progress dialog.
					return 3;
				}
			} else {
				showError(-1, result);
				return 0;
			}

			// Reached when either id returned BEFORE_PAID, or when the second query returned some
			// other text, which the else branch shows as the error message.
			if (result.equals("BEFORE_PAID")) {
				Logger.debug("AAA", "deviceId is SUCCESSFUL_PAYMENT:" + deviceId);
				// ChannelLoadTask receives the pay code, sku and device id in that order, the same
				// order verifyPurchase uses.
				result = new ChannelLoadTask()
						.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, PaymentApi.getPayCode(), sku, deviceId)
						.get();
				if (result == null) {
					showError(-1, "خطای نامشخص!");
					return 0;
				}

				// resolve result
				int resCode = -1;
				// Reply strings are first mapped to numeric codes; any unlisted reply keeps -1 and
				// gets the default message.
				switch (result) {
					case "SUCCESSFUL_PAYMENT":
						resCode = 0;
						break;
					case "TRY_AGAIN":
						resCode = 1;
						break;
					case "BAD_PARAMETERS":
						resCode = 2;
						break;
					case "INVALID_TRANSACTION":
						resCode = 3;
						break;
				}


				// show result
				String status = "";
				switch (resCode) {
					case 0: // ok
						// Only SUCCESSFUL_PAYMENT posts code 1, which marks the purchase as done
						// in updateStatus.
						postStatus(1, "پرداخت با موفقیت تایید شد.", PaymentApi.getPayCode());
						return 2;
					case 1:
						status = "خطایی در بررسی تراکنش به وجود امده است . لطفا مجدد تلاش بفرمایید.";
						break;
					case 2:
						status = "کد پرداخت صحیح نمی باشد!";
						break;
					case 3:
						status = "تراکنش معتبر نبوده و یا توسط کاربر لغو شده است.";
						break;
					default:
						status = "خطای نامشخص!";
						break;
				}

				showError(-1, status);
			} else {
				showError(-1, result);
			}
		} catch (InterruptedException e) {
			// An interrupted or failed task is only logged, and the method returns 0 without
			// posting any status.
			e.printStackTrace();
		} catch (ExecutionException e) {
			e.printStackTrace();
		}
		return 0;
	}


	/**
	 * The dialog only asks for the phone-state permission through MainHelper; the outcome of that
	 * request is not handled here.
	 */
	private void showPermissionDialog() {
		android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this, R.style.Theme_AppCompat_Light_Dialog);

		builder.setTitle("نیاز به دسترسی");
		builder.setMessage("برای پرداخت به اجازه شما نیاز است. با کمک این دسترسی برای شما پرداخت و بازیابی خریدها ممکن میشود.");
		builder.setPositiveButton("باشه", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
				MainHelper.requestPhonePermission(BuyActivityHamrahPay.this);
			}
		});
		builder.show();
	}

	/**
	 * No pay code is passed; in updateStatus, resCode -1 shows red text and 0 shows grey text.
	 */
	private void showError(int resCode, String errorMessage) {
		postStatus(resCode, errorMessage, null);
	}


	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Logger.debug("AAA", "onActivityResult  " + requestCode + "   resultCode=" + resultCode);
		// A resultCode of 0 equals Activity.RESULT_CANCELED, so a cancelled payment returns
		// without any status update.
		if (resultCode == 0) {
			return;
		}

		if (requestCode == 1001 && resultCode == Activity.RESULT_OK && data != null) {
			String sku = data.getStringExtra("sku");
			String deviceId = data.getStringExtra("device_id");
			String payCode = data.getStringExtra("pay_code");
			// verifyPurchase runs here on the main thread and waits on ChannelLoadTask with get().
			verifyPurchase(sku, deviceId, payCode);
		}
	}


	/**
	 * Maps the server's verification reply to a status in the same way as resolvePayment, but with
	 * its own success message and no return value; interruption or task failure is only logged.
	 */
	private void verifyPurchase(String sku, String deviceId, String payCode) {
		try {

			String result = new ChannelLoadTask()
					.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, PaymentApi.getPayCode(), sku, deviceId).get();
			if (result == null) {
				showError(-1, "خطای نامشخص!");
				return;
			}

			String status = "";
			if (result.equals("SUCCESSFUL_PAYMENT")) {
				postStatus(1, "پرداخت با موفقیت انجام شد ،", PaymentApi.getPayCode());
			} else if (result.equals("TRY_AGAIN")) {
				status = "خطایی در ثبت تراکنش به وجود امده است . لطفا مجدد تلاش بفرمایید.";
				showError(-1, status);
			} else if (result.equals("BAD_PARAMETERS")) {
				status = "کد پرداخت صحیح نمی باشد!";
				showError(-1, status);
			} else if (result.equals("INVALID_TRANSACTION")) {
				status = "تراکنش معتبر نبوده و یا توسط کاربر لغو شده است.";
				showError(-1, status);

			} else {
				showError(-1, "خطای نامشخص!");
			}
			return;
		} catch (InterruptedException e) {
			e.printStackTrace();
		} catch (ExecutionException e) {
			e.printStackTrace();
		}
	}


	String fetchReserveId(String sku) {
		Logger.debug("AAA", "check_before_paid sku:" + sku);
		try {

			String deviceId = DeviceIdHelper.getDeviceId(getApplicationContext());
			// TransInfoTask replies with JSON text; a reserve_id longer than three characters is
			// returned at once.
			String result = new TransInfoTask()
					.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, sku, deviceId)
					.get();

			Logger.debug("AAA", "Result 1:" + result);
			// A reply that is not valid JSON is logged, and the lookup continues with the
			// secondary device id.
			try {
				JSONObject jso = new JSONObject(result);

				String status = null;
				String reserveId = null;
				if (jso.has("status")) {
					status = jso.getString("status");
				}
				if (jso.has("reserve_id")) {
					reserveId = jso.getString("reserve_id");
					if (reserveId != null && reserveId.length() > 3) {
						return reserveId;
					}
				}

				if (status != null) {
					if (result.equals("BEFORE_PAID")
							|| result.equals("SUCCESSFUL_PAYMENT")) {
						return reserveId;
					}
				}


			} catch (JSONException e) {
				e.printStackTrace();
			}

			// The same lookup repeats with the secondary device id when the first gave no usable
			// reserve_id.
			deviceId = DeviceIdHelper.getSecondaryDeviceId(getApplicationContext());
			result = new TransInfoTask()
					.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, sku, deviceId)
					.get();

			Logger.debug("AAA", "Result 2:" + result);
			try {
				JSONObject jso = new JSONObject(result);

				String status = null;
				String reserveId = null;
				if (jso.has("status")) {
					status = jso.getString("status");
				}
				if (jso.has("reserve_id")) {
					reserveId = jso.getString("reserve_id");
					if (reserveId != null && reserveId.length() > 3) {
						return reserveId;
					}
				}


				if (status != null) {
					if (result.equals("BEFORE_PAID")
							|| result.equals("SUCCESSFUL_PAYMENT")) {
						return reserveId;
					}
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}

		} catch (InterruptedException e) {
			e.printStackTrace();
		} catch (ExecutionException e) {
			e.printStackTrace();
		}

		// null tells the caller that neither id produced a reserve id for this key.
		return null;
	}


	/**
	 * Bound to the main looper so that postStatus and dismissProgress can change views from the
	 * worker thread.
	 */
	Handler mainHandler = new Handler(Looper.getMainLooper());


	/**
	 * Always posts instead of calling updateStatus directly, so it works from any thread; because
	 * mainHandler runs posts in order, a status posted before dismissProgress is shown before the
	 * dialog closes.
	 */
	void postStatus(final int resCode, final String status, final String payCode) {
		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				updateStatus(resCode, status, payCode);
			}
		};
		mainHandler.post(runnable);
	}


	void updateStatus(int resCode, String status, String payCode) {
		// A null status becomes an empty string so that the length checks below choose the default
		// message.
		if (status == null) {
			status = "";
		}


		statusText.setVisibility(View.VISIBLE);
		// Any code of 1 or more counts as success; for example, postStatus(1, msg, code) stores
		// the flag, shows msg in green and sends the tags.
		if (resCode >= 1) { // OK


			// Both key and value pass through Codec.encode; commit writes synchronously before the
			// tags are sent.
			prefsEditor.putString(Codec.encode("BUY_AND_SUPPORT"), Codec.encode("Purchase done"));
			prefsEditor.commit();

			if (status.length() > 0) {
				statusText.setText(status);
			} else {
				statusText.setText("نسخه طلایی فعال است.");
			}
			statusText.setTextColor(Color.parseColor("#199414")); // green

			JSONObject tags = new JSONObject();
			try {
				tags.put("pay_code", payCode);
				// The sku tag is always the fixed string "hamrahpay", not the package that was
				// bought.
				tags.put("sku", "hamrahpay");
				tags.put("purchase", "1");
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			OneSignal.sendTags(tags);

			// PushPole notifications are switched off after a successful purchase.
			PushPole.setNotificationOff(this);

		} else if (resCode == -1) { // خطا
			if (status.length() > 0) {
				statusText.setText(status);
			} else {
				statusText.setText("بررسی ناموفق");
			}
			statusText.setTextColor(Color.RED);

		} else {
			if (status.length() > 0) {
				statusText.setText(status);
			} else {
				statusText.setText("خریدی صورت نگرفته.");
			}
			statusText.setTextColor(Color.DKGRAY);
		}
	}


	void dismissProgress() {
		Runnable task = new Runnable() {
			@Override
			public void run() {
				// The check is inside the runnable because it runs later on the main thread;
				// nulling the field lets showProgress build a fresh dialog.
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
					progressDialog = null;
				}
			}
		};
		mainHandler.post(task);
	}

	@Override
	public void onResume() {
		super.onResume();
	}


	@Override
	public void onPause() {
		super.onPause();

	}


	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// The Flurry session opens in onStart and closes in onStop, so each visible period is one
		// session.
		FlurryAgent.onStartSession(this);

	}

	@Override
	protected void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);

	}


	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
			// The hardware menu key toggles the side menu and consumes the event.
			case KeyEvent.KEYCODE_MENU:
				slidingMenu.toggle();
				return true;
		}

		return super.onKeyDown(keyCode, event);
	}


	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The home item toggles the menu but is still passed on to the superclass.
		if (item.getItemId() == android.R.id.home) {
			slidingMenu.toggle();
		}

		return super.onOptionsItemSelected(item);
	}


}
