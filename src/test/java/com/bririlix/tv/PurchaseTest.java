/*
 * Robolectric tests of the paid upgrade. The side-menu entry opens BuyActivityHamrahPay, whose
 * worker thread calls PaymentApi against StubServer answers read from files under API. PayActivity
 * shows the gateway page in a WebView, and BuyActivity binds a market billing service. Purchase
 * state sits in "UserInfo" under a Codec-encoded key and value, and purchaseState reads it back. A
 * test changes an answer by overwriting its file; the original bytes are written back after each
 * test, so answers do not carry over. Results arrive from background threads, so the tests sleep
 * in short steps and idle the main looper until the UI shows them.
 */
package com.bririlix.tv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Binder;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.telephony.TelephonyManager;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.TextView;

import com.bririlix.tv.common.Codec;
import com.bririlix.tv.common.DeviceIdHelper;
import com.bririlix.tv.util.LocaleText;
import com.bririlix.tv.util.SettingsStore;
import com.karumi.dexter.DexterActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import stubserver.StubServer;

public class PurchaseTest extends AppTest {

    /**
     * The directory comes from the stubs.dir system property, defaulting to "stubs"; each REST
     * endpoint's answer is a file named after it inside this folder.
     */
    private static final File API = new File(System.getProperty("stubs.dir", "stubs"), "server/files/hamrahpay.com/rest-api");
    /**
     * Each overwritten answer file, mapped to the content it had before this test touched it.
     */
    private final Map<File, byte[]> shipped = new HashMap<>();
    private Application app;

    @Before
    public void device() {
        app = RuntimeEnvironment.getApplication();
        LocaleText.setLanguage(app, "fa");
        // A fixed ANDROID_ID and telephony device id let the device-id checks compare exact
        // values. Before READ_PHONE_STATE is granted, DeviceIdHelper is expected to return
        // "a1b2c3d4"; afterwards, "350000000000001".
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4");
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("350000000000001");
    }

    /** This test's own answer from the HamrahPay stand-in, until the test ends. */
    private void answer(String api, String json) throws Exception {
        File file = new File(API, api);
        // putIfAbsent keeps the first bytes seen, so answering the same endpoint twice in one test
        // still restores the original afterwards.
        shipped.putIfAbsent(file, Files.readAllBytes(file.toPath()));
        Files.write(file.toPath(), json.getBytes());
    }

    @After
    public void unpaidAgain() throws Exception {
        // As an @After method this runs even when the test fails, so a failed test does not leave
        // its answers for the next one.
        for (Map.Entry<File, byte[]> e : shipped.entrySet()) Files.write(e.getKey().toPath(), e.getValue());
    }

    private String purchaseState() {
        // Key and default are both encoded. With nothing stored, the encoded "0" is decoded, so an
        // unpaid state reads "0".
        return Codec.decode(app.getSharedPreferences("UserInfo", 0).getString(Codec.encode("BUY_AND_SUPPORT"), Codec.encode("0")));
    }

    /** Opens HamrahPay's screen from the side menu, as a Persian user does. */
    private BuyActivityHamrahPay openHamrahPay() {
        Activity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        View buy = settings.findViewById(R.id.rel_buy);
        // The buy entry must be visible with the language set to "fa" by device().
        assertEquals(View.VISIBLE, buy.getVisibility());
        buy.performClick();
        Intent intent = shadowOf(settings).getNextStartedActivity();
        assertEquals(BuyActivityHamrahPay.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(BuyActivityHamrahPay.class, intent).setup().get();
    }

    /** Runs the main looper until the screen's worker thread has posted its status. */
    private TextView awaitStatus(Activity activity) throws Exception {
        TextView status = activity.findViewById(R.id.tv_status);
        // Polls up to 400 times at 50 ms, about 20 seconds. It returns the view even if it never
        // became visible, and the caller's text check then fails.
        for (int i = 0; i < 400 && status.getVisibility() != View.VISIBLE; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        return status;
    }

    @Test
    public void hamrahPayBuyOpensGatewayAndShowsUnpaidResult() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        BuyActivityHamrahPay buy = openHamrahPay();
        assertEquals(View.GONE, buy.findViewById(R.id.btn_buy1).getVisibility());
        assertEquals("بسته حمایتی 3000 تومانی", ((TextView) buy.findViewById(R.id.tv_buy_price3)).getText().toString());

        buy.findViewById(R.id.btn_buy3).performClick();
        Intent pay = null;
        // Same polling as awaitStatus, but waiting for the gateway to start. After a timeout, pay
        // is still null and the next line throws.
        for (int i = 0; i < 400 && pay == null; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
            pay = shadowOf(buy).getNextStartedActivity();
        }
        // The pay code comes from the default pay-request answer; device_id is the ANDROID_ID set
        // in device().
        assertEquals("stubpaycode1", pay.getStringExtra("PayCode"));
        assertEquals("a1b2c3d4", pay.getStringExtra("device_id"));

        PayActivity gateway = Robolectric.buildActivity(PayActivity.class, pay).setup().get();
        WebView page = gateway.findViewById(R.id.pay_webview);
        assertEquals("https://hamrahpay.com/cart/app/pay_v2/stubpaycode1", shadowOf(page).getLastLoadedUrl());
        // A link in the page is loaded by the page's own code, so the WebView is told not to load it again.
        String link = "https://hamrahpay.com/cart/app/bank/stubpaycode1";
        // A dynamic proxy whose every method returns the link Uri, which is what getUrl must give.
        // Methods with other return types are not expected to be called.
        WebResourceRequest tap = (WebResourceRequest) Proxy.newProxyInstance(WebResourceRequest.class.getClassLoader(),
                new Class<?>[]{WebResourceRequest.class}, (proxy, method, args) -> Uri.parse(link));
        // Both overloads return true, and the link is still the last loaded URL, so the client
        // loads it itself rather than letting the WebView do so.
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, tap));
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, link));
        assertEquals(link, shadowOf(page).getLastLoadedUrl());
        // The exit page finishes the gateway activity, leaving its result code and intent set.
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "https://hamrahpay.com/exit_page");
        assertTrue(gateway.isFinishing());

        // Hands the gateway's result back to the buy screen, as the system would deliver it to
        // onActivityResult.
        shadowOf(buy).receiveResult(pay, shadowOf(gateway).getResultCode(), shadowOf(gateway).getResultIntent());
        ShadowLooper.idleMainLooper();
        TextView status = buy.findViewById(R.id.tv_status);
        assertEquals("تراکنش معتبر نبوده و یا توسط کاربر لغو شده است.", status.getText().toString());
        // The unpaid result is shown in red and leaves the stored state at "0".
        assertEquals(Color.RED, status.getCurrentTextColor());
        assertEquals("0", purchaseState());
    }

    @Test
    public void hamrahPayNeedsNetworkAndPhonePermission() throws Exception {
        BuyActivityHamrahPay buy = openHamrahPay();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm.getActiveNetworkInfo();
        // With no active network, the click only shows a toast and opens no dialog.
        shadowOf(cm).setActiveNetworkInfo(null);
        buy.findViewById(R.id.btn_buy3).performClick();
        assertEquals("موبایل شما به اینترنت متصل نمی باشد.", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());

        // The network is restored, but READ_PHONE_STATE was never granted in this test, so the
        // device id is still the ANDROID_ID.
        shadowOf(cm).setActiveNetworkInfo(network);
        assertEquals("a1b2c3d4", DeviceIdHelper.getDeviceId(app));
        buy.findViewById(R.id.btn_buy3).performClick();
        // Without the permission, the click asks first; the positive button hands over to Dexter,
        // which starts its own activity to request the permission.
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        Intent dexter = shadowOf(app).getNextStartedActivity();
        Activity prompt = Robolectric.buildActivity(DexterActivity.class, dexter).setup().get();
        assertEquals(Manifest.permission.READ_PHONE_STATE, shadowOf(prompt).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // Result 0 is PackageManager.PERMISSION_GRANTED, and the permission is also granted on the
        // shadow, so the device id now comes from telephony.
        prompt.onRequestPermissionsResult(shadowOf(prompt).getLastRequestedPermission().requestCode,
                new String[]{Manifest.permission.READ_PHONE_STATE}, new int[]{0});
        ShadowLooper.idleMainLooper();
        assertEquals("350000000000001", DeviceIdHelper.getDeviceId(app));
    }

    @Test
    public void hamrahPayRestoreFindsNothingAndHelpShows() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        BuyActivityHamrahPay buy = openHamrahPay();
        // With the default answers, restore finds no valid transaction and leaves the state at
        // "0".
        buy.findViewById(R.id.btn_buy_check).performClick();
        TextView status = awaitStatus(buy);
        assertEquals("تراکنش معتبری شناسایی نشد.", status.getText().toString());
        assertEquals("0", purchaseState());

        buy.findViewById(R.id.btn_help).performClick();
        android.app.Dialog help = ShadowDialog.getLatestDialog();
        // Checks that the help dialog text contains the restore phrase, then that its OK button
        // closes the dialog.
        assertTrue(((TextView) help.findViewById(R.id.desc)).getText().toString().contains("بازیابی پرداخت"));
        help.findViewById(R.id.btn_ok).performClick();
        assertFalse(help.isShowing());
    }

    @Test
    public void appStartReadsBackPurchaseState() throws Exception {
        assertFalse(App.getInstance().purchased);
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // Answers with pay code "paid1" and a successful verification, so btn_buy4 completes a
        // purchase through the worker thread.
        answer("pay-request", "{\"status\":\"BEFORE_PAID\",\"error\":false,\"pay_code\":\"paid1\"}");
        answer("verify-payment", "{\"status\":\"SUCCESSFUL_PAYMENT\",\"error\":false}");
        BuyActivityHamrahPay buy = openHamrahPay();
        buy.findViewById(R.id.btn_buy4).performClick();
        assertEquals("پرداخت با موفقیت تایید شد.", awaitStatus(buy).getText().toString());
        assertEquals("Purchase done", purchaseState());
        // Rerunning the application's onCreate must read the stored "Purchase done" back into
        // App.purchased.
        app.onCreate();
        assertTrue(App.getInstance().purchased);
    }

    @Test
    public void paymentApiStatusesAndUnreachableServer() throws Exception {
        // The default answer gives status READY_TO_PAY and pay code "stubpaycode1".
        assertEquals("READY_TO_PAY", PaymentApi.requestPayCode("sku", "id"));
        assertEquals("stubpaycode1", PaymentApi.getPayCode());
        answer("pay-request", "not json");
        // An answer that does not parse returns null and leaves the previous pay code in place.
        assertNull(PaymentApi.requestPayCode("sku", "id"));
        assertEquals("stubpaycode1", PaymentApi.getPayCode());
        answer("pay-request", "{\"status\":\"SELLER_BLOCKED\",\"error\":true}");
        // An error status is still returned, but the pay code is cleared.
        assertEquals("SELLER_BLOCKED", PaymentApi.requestPayCode("sku", "id"));
        assertNull(PaymentApi.getPayCode());
        assertEquals("INVALID_TRANSACTION", PaymentApi.verifyPayment("code", "sku", "id"));

        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // Built without an intent, so it does not go through the side menu.
        BuyActivityHamrahPay buy = Robolectric.buildActivity(BuyActivityHamrahPay.class).setup().get();
        // With the server stopped, verifyPayment returns null, fetchTransInfo returns an empty
        // string and the screen shows its generic error. The finally block restarts the server so
        // later tests have it.
        StubServer.stop();
        try {
            assertNull(PaymentApi.verifyPayment("code", "sku", "id"));
            assertEquals("", PaymentApi.fetchTransInfo("sku", "id"));
            buy.findViewById(R.id.btn_buy4).performClick();
            assertEquals("خطای نامشخص!", awaitStatus(buy).getText().toString());
        } finally {
            StubServer.start();
        }
    }

    @Test
    public void marketBillingFindsNoPurchaseAndCannotSell() throws Exception {
        // Binding to the market's billing component succeeds with an empty Binder. The restore
        // check then reports no purchase and stores "Purchase fail".
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName("com.ada.market", "BillingService"), new Binder());
        BuyActivity buy = Robolectric.buildActivity(BuyActivity.class, new Intent(app, BuyActivity.class)).setup().get();
        ShadowLooper.idleMainLooper();
        buy.findViewById(R.id.btn_buy_check).performClick();
        // Idles the looper while advancing the clock by 200 ms, so delayed tasks posted by the
        // check also run.
        ShadowLooper.idleMainLooper(200, java.util.concurrent.TimeUnit.MILLISECONDS);
        TextView status = buy.findViewById(R.id.tv_status);
        assertEquals("خریدی صورت نگرفته.", status.getText().toString());
        assertEquals("Purchase fail", purchaseState());

        buy.findViewById(R.id.btn_buy3).performClick();
        // With billing in this state, btn_buy3 starts nothing and the status text stays unchanged.
        assertNull(shadowOf(buy).getNextStartedActivity());
        assertEquals("خریدی صورت نگرفته.", status.getText().toString());
    }

    @Test
    public void marketPurchaseIsCheckedAgainstStoredAntiHack() throws Exception {
        BuyActivity buy = Robolectric.buildActivity(BuyActivity.class, new Intent(app, BuyActivity.class)).setup().get();
        Intent paid = new Intent().putExtra("INAPP_PURCHASE_DATA",
                "{\"productId\":\"tv_aid_and_remove_ads_1\",\"purchaseToken\":\"token-of-twenty-two-chars\"}");
        // Delivered as a successful result for request code 1001, as the market would return after
        // a sale.
        buy.onActivityResult(1001, Activity.RESULT_OK, paid);
        // With no stored AntiHack value, the purchase data is rejected with a toast and the state
        // stays "0".
        assertEquals("اطلاعات خرید صحیح نمی باشد!", ShadowToast.getTextOfLatestToast());
        assertEquals("0", purchaseState());

        // After the encoded AntiHack value is stored, the same purchase data is accepted and the
        // state becomes "Purchase done".
        SettingsStore.getInstance(app).putString(Codec.encode("AntiHack"), Codec.encode("0"));
        buy.onActivityResult(1001, Activity.RESULT_OK, paid);
        assertEquals("ارتقا برنامه با موفقیت انجام شد.", ((TextView) buy.findViewById(R.id.tv_status)).getText().toString());
        assertEquals("Purchase done", purchaseState());
    }
}
