/*
 * Runs a donation-style in-app purchase screen against a market billing service that it binds by
 * intent action, plus a button that checks existing purchases. onCreate binds the service unless
 * mainHelper.checkAvailability(true) returns true, builds the sliding menu, labels five buy
 * buttons from encoded remote settings, and wires each button to request a buy intent with request
 * code 1001. The ServiceConnection fills mService and billingConnected. The buy taps and the check
 * button rebind and return early while the connection is not ready. Results come back through
 * onActivityResult or the delayed getPurchases query; both paths write an encoded flag to the
 * UserInfo preferences, update tv_status and send push tags, and onDestroy unbinds only when
 * bindService reported success.
 */
package com.bririlix.tv;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.IBinder;
import android.os.RemoteException;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.market.billing.service.MarketBillingService;
import com.onesignal.OneSignal;
import com.bririlix.tv.billing.util.IabHelper;
import com.bririlix.tv.billing.util.PurchaseReceiver;
import com.bririlix.tv.common.Codec;
import com.bririlix.tv.util.Logger;
import com.bririlix.tv.util.SettingsStore;
import com.pushpole.sdk.PushPole;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * State is shared across callbacks: mService and billingConnected are written only by
 * mServiceConn, while tv_status, prefs_editor and mainHelper are set in onCreate and used by every
 * click and result path.
 */
public class BuyActivity extends Activity {
    /**
     * True only when bindService accepted the bind request; onDestroy relies on it to decide
     * whether unbindService is needed. It says nothing about whether the connection has actually
     * come up.
     */
    private boolean bound = false;
    /**
     * Set by the connection callbacks together with mService. queryPurchases tests this flag,
     * while the buy buttons test mService for null.
     */
    private boolean billingConnected = false;
    private SharedPreferences.Editor prefs_editor;
    /**
     * Delivers the binder asynchronously after bindMarketService. Until onServiceConnected runs,
     * mService stays null and every billing action falls back to the retry message.
     */
    ServiceConnection mServiceConn = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Both the stub and the flag are cleared, so later taps start a rebind instead of
            // calling a dead binder.
            mService = null;
            billingConnected = false;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // Wraps the raw binder in the generated AIDL proxy; calls through it are blocking IPC
            // and can throw RemoteException.
            mService = MarketBillingService.Stub.asInterface(service);
            billingConnected = true;
        }
    };
    MarketBillingService mService;
    private Activity activity;
    //-----------------------------------------------------------------------------------
    private SlidingMenu slidingMenu;
    private MainHelper mainHelper;
    private SettingsStore remoteSettings;
    private SharedPreferences prefs;
    private TextView tv_status;
    private IabHelper mIabHelper;
    PurchaseReceiver purchaseReceiver;
    IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {};
    IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {};
    //-----------------------------------------------------------------------------------
    private void bindMarketService() {
        // Setting the package makes the service intent explicit, which bindService requires on
        // Android 5 and later.
        Intent intent = new Intent("com.ada.market.service.payment.BIND").setPackage("com.ada.market");
        // bindService returns whether the bind request was accepted, not whether the service is
        // connected yet. BIND_AUTO_CREATE starts the service if it is not running.
        bound = bindService(intent, mServiceConn, BIND_AUTO_CREATE);
    }

    /**
     * Gate for the buy buttons: when the stub is not available yet it returns false and starts a
     * fresh bind, so the user has to tap again once the connection arrives.
     */
    private boolean checkService() {
        if(mService == null) {
            mainHelper.showMessage("برریسی ناموفق! دوباره امتحان کنید...", Toast.LENGTH_LONG);
            bindMarketService();
            return false;
        }

        return true;
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context here, before onCreate inflates the layout, lets Calligraphy
        // apply its fonts to this activity's views.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    //-------------------------------------------------------------------------------
    void queryPurchases() {
        // On failure it shows the retry message and rebinds, leaving tv_status unchanged.
        if(!billingConnected) {
            mainHelper.showMessage("برریسی ناموفق! دوباره امتحان کنید...", Toast.LENGTH_LONG);
            bindMarketService();
            return;
        }

        tv_status.setVisibility(View.VISIBLE);
        tv_status.setText("در حال برریسی...");
        tv_status.setTextColor(Color.DKGRAY);

        // The timer fires onFinish once after about 100 ms on the thread that started it. The
        // status text set above is therefore applied before the blocking getPurchases call runs on
        // that same thread.
        new CountDownTimer(100, 100) {
            public void onTick(long millisUntilFinished) {
            }

            public void onFinish() {

                // -1 marks a failed query. It stays -1 when the response code is not 0 or the data
                // list is missing, and handleQueryResult then shows the red failure text.
                int pCount = -1;
                try {
                    // The arguments are API version 3, this package, item type inapp and a null
                    // continuation token, which asks for the first page of owned one-time items.
                    // No continuation token is read from the reply.
                    Bundle activeSubs = mService.getPurchases(3, getPackageName(), "inapp", null);
                    if (activeSubs.getInt("RESPONSE_CODE") == 0) {
                        // Only the size of this list is used; individual purchase records and
                        // signatures are not read here.
                        ArrayList<String> dataList = activeSubs.getStringArrayList("INAPP_PURCHASE_DATA_LIST");

                        if(dataList != null)
                            pCount = dataList.size();
                    }

                    Logger.debug("AAA", "purchaseDataSize=" + pCount);

                    handleQueryResult(pCount);
                } catch (RemoteException e) {
                    tv_status.setText("");
                    tv_status.setVisibility(View.GONE);
                    e.printStackTrace();
                }


            }
        }.start();
    }

    /**
     * Called only from onActivityResult, after a RESULT_OK reply passes the AntiHack test. It
     * stores the flag, shows a message chosen by SKU and tags the user.
     */
    void onPurchaseSuccess(String purchaseSku) {
        prefs_editor.putString(Codec.encode("BUY_AND_SUPPORT"), Codec.encode("Purchase done")); // for buy and support
        prefs_editor.commit();

        // Only the first package SKU gets the upgrade wording; the other four SKUs share the
        // thank-you text.
        if (purchaseSku.equals("tv_aid_and_remove_ads_1"))
            tv_status.setText("ارتقا برنامه با موفقیت انجام شد.");
        else
            tv_status.setText("پرداخت شما با موفقیت انجام شد.\nاز حمایت و همراهی شما متشکریم.");


        tv_status.setTextColor(Color.parseColor("#1A9D14"));
        tv_status.setVisibility(View.VISIBLE);


        sendPurchaseTags("1", purchaseSku);


    }

    /**
     * Builds the OneSignal tag object. For example, ("1", "tv_aid_and_remove_ads_3") gives {sku:
     * tv_aid_and_remove_ads_3, purchase: 1}, while the empty sku from the query path sends only
     * the purchase tag. Every call also turns PushPole notifications off for this context.
     */
    void sendPurchaseTags(String purchaseValue, String sku) {
        JSONObject onesignalTags = new JSONObject();
        try {
            // An empty sku means the caller does not know which item was bought, so the key is
            // left out rather than sent blank.
            if (sku.length() > 0)
                onesignalTags.put("sku", sku);

            onesignalTags.put("purchase", purchaseValue);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        OneSignal.sendTags(onesignalTags);

        PushPole.setNotificationOff(this);
    }

    /**
     * Maps the count from queryPurchases to stored state and text. A count of 3 gives the
     * repeat-supporter message and 1 gives the supporter message. 0 stores the encoded "Purchase
     * fail" value, and -1 only shows the red failure text without touching preferences.
     */
    void handleQueryResult(int count) {
        tv_status.setVisibility(View.VISIBLE);

        // The branches for count > 1 and count == 1 store the same encoded value and send the same
        // tags; only the message differs.
        if (count > 1) {
            prefs_editor.putString(Codec.encode("BUY_AND_SUPPORT"), Codec.encode("Purchase done")); // for buy and support
            prefs_editor.commit();

            tv_status.setText("شما بارها از برنامه حمایت کردید. از همراهی  شما متشکریم.");
            tv_status.setTextColor(Color.parseColor("#199414"));

            sendPurchaseTags("1", "");
        } else if (count == 1) {
            prefs_editor.putString(Codec.encode("BUY_AND_SUPPORT"), Codec.encode("Purchase done")); // for buy and support
            prefs_editor.commit();

            tv_status.setText("شما از حامیان برنامه هستید. از همراهی شما متشکریم.");
            tv_status.setTextColor(Color.parseColor("#199414"));

            sendPurchaseTags("1", "");
        } else if (count != -1){
            prefs_editor.putString(Codec.encode("BUY_AND_SUPPORT"), Codec.encode("Purchase fail")); // for buy and support
            prefs_editor.commit();

            tv_status.setText("خریدی صورت نگرفته.");
            tv_status.setTextColor(Color.DKGRAY);
        } else {
            tv_status.setText("برریسی ناموفق");
            tv_status.setTextColor(Color.RED);
        }
    }

    /**
     * Two request codes arrive here. 1001 comes from the buy buttons and is read directly from the
     * returned intent; 2001 is handed to mIabHelper. Any other code is ignored without calling
     * super.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.debug("AAA", "requestCode=" + requestCode + "     resultCode=" + resultCode);
        if (requestCode == 1001) {
            // When the purchase flow returns no intent, nothing is shown, not even the failure
            // toast.
            if (data == null)
                return;

            // The JSON purchase record is read before resultCode is checked, but it is used only
            // on RESULT_OK.
            String billingPayload = data.getStringExtra("INAPP_PURCHASE_DATA");

            if (resultCode == RESULT_OK) {
                if (billingPayload == null)
                    return;

                try {
                    JSONObject purchaseData = new JSONObject(billingPayload);
                    String purchaseSku = purchaseData.getString("productId");
                    String purchaseToken = purchaseData.getString("purchaseToken");

                    // Key and default are encoded before the lookup and the result is decoded, the
                    // same path used for the prices. With the default setting "1", a token of 22
                    // or more characters is rejected and nothing is recorded. Any other setting
                    // accepts every parsed purchase.
                    if (Codec.decode(remoteSettings.getString(Codec.encode("AntiHack"), Codec.encode("1"))).equals("1") && purchaseToken.length() >= 22) { // anti hack
                        mainHelper.showMessage("اطلاعات خرید صحیح نمی باشد!", 1);
                    } else {
                        onPurchaseSuccess(purchaseSku);
                    }

                } catch (JSONException e) {
                    // A payload that is not JSON, or one missing productId or purchaseToken, ends
                    // here.
                    mainHelper.showMessage("بروز خطا در پرداخت!", 1);
                    e.printStackTrace();
                }

            } else {
                // Every non-OK result, including the user cancelling, shows the same failure
                // toast.
                mainHelper.showMessage("پرداخت انجام نشد!", 1);
            }
        } else if (requestCode == 2001) {  // iabUtil purchase result

            // When mIabHelper is null, the result is dropped without reaching super.
            if (mIabHelper == null) return;

            // Pass on the activity result to the helper for handling
            if (!mIabHelper.handleActivityResult(requestCode, resultCode, data)) {
                // not handled, so handle it ourselves (here's where you'd
                // perform any handling of activity results not related to in-app
                // billing...
                super.onActivityResult(requestCode, resultCode, data);
            } else {
                Logger.debug("AAA", "onActivityResult handled by IABUtil.");
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open side menu and finishes the activity only when the menu is
        // already closed.
        if (slidingMenu.isMenuShowing())
            slidingMenu.toggle();
        else
            finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.buy_activity);

        MainHelper.setStatusBarColor(BuyActivity.this, R.color.statusbar_color_red);
        activity = this;
        // SettingsStore is obtained with the application context; prices and the AntiHack switch
        // are read from it.
        remoteSettings = SettingsStore.getInstance(getApplicationContext());     // instantiate it within the onCreate method
        // The UserInfo file holds the encoded BUY_AND_SUPPORT flag. A single editor is reused for
        // every commit in this class.
        prefs = getSharedPreferences("UserInfo", MODE_PRIVATE);
        prefs_editor = prefs.edit();

        Logger.debug("AAA", "onCreate Buy activty");


        mainHelper = new MainHelper(this, getApplicationContext());

        // When this returns true the service is not bound and both flags are reset. Each click
        // handler makes the same call and returns early, so no billing call is made in that state.
        if (mainHelper.checkAvailability(true)) {
            bound = false;
            billingConnected = false;
        } else
            bindMarketService();


        SideMenuController sideMenuController = new SideMenuController(activity, getApplicationContext());
        slidingMenu = sideMenuController.createSlidingMenu();

        // This screen's entry in the side menu is shown as selected by swapping its background.
        View rel_buy = slidingMenu.findViewById(R.id.rel_buy);
        rel_buy.setBackgroundResource(R.drawable.menu_backg_isselected);



        //----------------------------------------------------------------------------------------------------
        TextView tv_ads1 = (TextView) findViewById(R.id.tv_ads1);
        tv_ads1.setText("این برنامه به صورت رایگان ارائه شده. در صورت تمایل برای کمک به ادامه فعالیت آن، ما را حمایت کنید. با انتخاب بسته حمایتی تبلیغات هم برای همیشه حذف خواهد شد.\nبا تشکر از همراهی شما");

        tv_status = (TextView) findViewById(R.id.tv_status);
        // Hidden until a query or purchase result sets it; each result path makes it visible
        // again.
        tv_status.setVisibility(View.GONE);
        tv_status.setText("");

        // Each decoded price is shown as-is in its label, and the value "-1" hides the matching
        // button below. With no remote values, packages 1 and 2 are hidden and packages 3 to 5
        // show 3000, 5000 and 10000.
        String buyPrice1 = Codec.decode(remoteSettings.getString(Codec.encode("BuyPrice1"), Codec.encode("-1")));
        String buyPrice2 = Codec.decode(remoteSettings.getString(Codec.encode("BuyPrice2"), Codec.encode("-1")));
        String buyPrice3 = Codec.decode(remoteSettings.getString(Codec.encode("BuyPrice3"), Codec.encode("3000")));
        String buyPrice4 = Codec.decode(remoteSettings.getString(Codec.encode("BuyPrice4"), Codec.encode("5000")));
        String buyPrice5 = Codec.decode(remoteSettings.getString(Codec.encode("BuyPrice5"), Codec.encode("10000")));

        ((TextView)findViewById(R.id.tv_buy_price1)).setText("بسته حمایتی " + buyPrice1 + " تومانی");
        ((TextView)findViewById(R.id.tv_buy_price2)).setText("بسته حمایتی " + buyPrice2 + " تومانی");
        ((TextView)findViewById(R.id.tv_buy_price3)).setText("بسته حمایتی " + buyPrice3 + " تومانی");
        ((TextView)findViewById(R.id.tv_buy_price4)).setText("بسته حمایتی " + buyPrice4 + " تومانی");
        ((TextView)findViewById(R.id.tv_buy_price5)).setText("بسته حمایتی " + buyPrice5 + " تومانی");


        ImageView menuImage = (ImageView) findViewById(R.id.menuMain);

        menuImage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                slidingMenu.toggle();
            }

        });

        FrameLayout btn_buy1 = (FrameLayout) findViewById(R.id.btn_buy1);
        // The label above already holds "-1", but the whole button frame is removed, so it is
        // never seen or tapped.
        if(buyPrice1.equals("-1"))
            btn_buy1.setVisibility(View.GONE);

        btn_buy1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Logger.debug("AAA", "buy_1");

                // Same call as in onCreate; true means this tap makes no billing attempt.
                if(mainHelper.checkAvailability(true))
                    return;


                // The payload is the random number followed by the SKU, then encoded. For example,
                // 4821733 and tv_aid_and_remove_ads_1 give the plain text
                // 4821733tv_aid_and_remove_ads_1 before Codec.encode.
                int rndNum = mainHelper.randomInRange(1000001, 9999999);
                String payload = Codec.encode(rndNum + "tv_aid_and_remove_ads_1");

                try {
                    // A false result means a rebind has just been started and this tap ends.
                    if(!checkService())
                        return;

                    // The arguments are API version 3, this package, the SKU, item type inapp and
                    // the payload; the reply bundle carries the launch PendingIntent under
                    // BUY_INTENT.
                    Bundle buyIntentBundle = mService.getBuyIntent(3, getPackageName(), "tv_aid_and_remove_ads_1", "inapp", payload);
                    PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
                    try {
                        // Request code 1001 routes the reply to the JSON branch of
                        // onActivityResult. The empty fill-in Intent and the zero flags change
                        // nothing in the launched intent.
                        startIntentSenderForResult(pendingIntent.getIntentSender(), 1001, new Intent(), 0, 0, 0);
                    } catch (IntentSender.SendIntentException e) {
                        e.printStackTrace();
                    }
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }

        });


        FrameLayout btn_buy2 = (FrameLayout) findViewById(R.id.btn_buy2);
        if(buyPrice2.equals("-1"))
            btn_buy2.setVisibility(View.GONE);

        // Works like the first button, but uses SKU tv_aid_and_remove_ads_2 in both the payload
        // and the buy request. Buttons 3 to 5 below follow the same pattern with their own SKUs.
        btn_buy2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Logger.debug("AAA", "buy_coin2");

                if(mainHelper.checkAvailability(true))
                    return;

                int rndNum = mainHelper.randomInRange(1000001, 9999999);
                String payload = Codec.encode(rndNum + "tv_aid_and_remove_ads_2");
                try {
                    if(!checkService())
                        return;

                    Bundle buyIntentBundle = mService.getBuyIntent(3, getPackageName(), "tv_aid_and_remove_ads_2", "inapp", payload);
                    PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
                    try {
                        startIntentSenderForResult(pendingIntent.getIntentSender(), 1001, new Intent(), 0, 0, 0);
                    } catch (IntentSender.SendIntentException e) {
                        e.printStackTrace();
                    }
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }

        });

        FrameLayout btn_buy3 = (FrameLayout) findViewById(R.id.btn_buy3);
        if(buyPrice3.equals("-1"))
            btn_buy3.setVisibility(View.GONE);

        btn_buy3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Logger.debug("AAA", "buy_coin3");

                if(mainHelper.checkAvailability(true))
                    return;


                int rndNum = mainHelper.randomInRange(1000001, 9999999);
                String payload = Codec.encode(rndNum + "tv_aid_and_remove_ads_3");
                try {
                    if(!checkService())
                        return;

                    Bundle buyIntentBundle = mService.getBuyIntent(3, getPackageName(), "tv_aid_and_remove_ads_3", "inapp", payload);
                    PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
                    try {
                        startIntentSenderForResult(pendingIntent.getIntentSender(), 1001, new Intent(), 0, 0, 0);
                    } catch (IntentSender.SendIntentException e) {
                        e.printStackTrace();
                    }
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }

        });

        FrameLayout btn_buy4 = (FrameLayout) findViewById(R.id.btn_buy4);
        if(buyPrice4.equals("-1"))
            btn_buy4.setVisibility(View.GONE);

        btn_buy4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Logger.debug("AAA", "buy_coin4");

                if(mainHelper.checkAvailability(true))
                    return;


                int rndNum = mainHelper.randomInRange(1000001, 9999999);
                String payload = Codec.encode(rndNum + "tv_aid_and_remove_ads_4");
                try {
                    if(!checkService())
                        return;

                    Bundle buyIntentBundle = mService.getBuyIntent(3, getPackageName(), "tv_aid_and_remove_ads_4", "inapp", payload);
                    PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
                    try {
                        startIntentSenderForResult(pendingIntent.getIntentSender(), 1001, new Intent(), 0, 0, 0);
                    } catch (IntentSender.SendIntentException e) {
                        e.printStackTrace();
                    }
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }

        });

        FrameLayout btn_buy5 = (FrameLayout) findViewById(R.id.btn_buy5);
        if(buyPrice5.equals("-1"))
            btn_buy5.setVisibility(View.GONE);

        btn_buy5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Logger.debug("AAA", "buy_coin5");

                if(mainHelper.checkAvailability(true))
                    return;


                int rndNum = mainHelper.randomInRange(1000001, 9999999);
                String payload = Codec.encode(rndNum + "tv_aid_and_remove_ads_5");
                try {
                    if(!checkService())
                        return;

                    Bundle buyIntentBundle = mService.getBuyIntent(3, getPackageName(), "tv_aid_and_remove_ads_5", "inapp", payload);
                    PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
                    try {
                        startIntentSenderForResult(pendingIntent.getIntentSender(), 1001, new Intent(), 0, 0, 0);
                    } catch (IntentSender.SendIntentException e) {
                        // Only this button logs a message on SendIntentException; the others just
                        // print the stack trace.
                        Logger.debug("AAA", "Error launching purchase flow. Another async operation in progress.");
                        e.printStackTrace();
                    }
                } catch (RemoteException e) {
                    e.printStackTrace();
                }

            }

        });

        FrameLayout btn_check = (FrameLayout) findViewById(R.id.btn_buy_check);

        btn_check.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Logger.debug("AAA", "buy check");

                // The check button applies the same availability test, then calls queryPurchases,
                // which makes its own connection check.
                if(mainHelper.checkAvailability(true))
                    return;

                queryPurchases();
            }

        });

        // Logged once per creation as a timed Flurry event.
        FlurryAgent.logEvent("Buy Activity", true);

    }


    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (purchaseReceiver != null) {
            unregisterReceiver(purchaseReceiver);
        }


        if (mIabHelper != null) {
            mIabHelper.dispose();
            mIabHelper = null;
        }

        // Unbinds only when bindService succeeded; the catch lets teardown continue if
        // unbindService throws.
        if(mServiceConn != null && bound) {
            try {
                unbindService(mServiceConn);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }



    }


    // SlideMenu Overrides
    //-----------------------------------------------------------------------
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The hardware menu key opens or closes the side menu and is consumed, so the default
        // handling does not run.
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            slidingMenu.toggle();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // After toggling, the call still falls through to super, so the return value comes
                // from the framework.
                slidingMenu.toggle();
                break;
        }
        return super.onOptionsItemSelected(item);
    }


    @Override
    protected void onStart() {
        super.onStart();
        // The Flurry session is opened here and closed in onStop, so it covers only the time the
        // activity is started.
        FlurryAgent.onStartSession(this);

    }

    @Override
    protected void onStop() {
        super.onStop();
        FlurryAgent.onEndSession(this);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

}
