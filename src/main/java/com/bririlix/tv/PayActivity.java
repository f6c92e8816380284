/*
 * Shows a payment web page for a pay code passed in by the caller, and always hands the pay code,
 * sku and device id back as an OK result when the user leaves. onCreate reads the extras, wires
 * the address bar views and calls loadPayPage, whose WebViewClient keeps currentUrl, the address
 * and protocol display and sslInfo current as pages start, finish and redirect. onBackPressed is
 * the single exit: the back key, links containing exit_page and the certificate error dialog all
 * route through it. It asks for confirmation only when currentUrl is on the domain it checks for.
 */
package com.bririlix.tv;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.net.http.SslCertificate;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

@SuppressWarnings("deprecation")
public class PayActivity extends android.support.v7.app.AppCompatActivity {
	WebView webView;
	

    TextView urlText,urlTitleText,protocolText;
    ProgressBar progressBar;
    View divider;

    /**
     * sslInfo and currentUrl start empty so the click handlers and onBackPressed can read them
     * before any page has finished; the WebViewClient callbacks overwrite both.
     */
    String sku,payCode,deviceId,sslInfo="",currentUrl="";

    /**
     * Always reports RESULT_OK with the three extras read in onCreate, whichever page the user
     * reached, so the caller learns nothing about the payment outcome here; each extra is null if
     * the launching intent lacked it.
     */
    void returnResult()
    {
        Intent returnIntent = new Intent();
        returnIntent.putExtra("result","is ok");
        returnIntent.putExtra("device_id",deviceId);
        returnIntent.putExtra("sku",sku);
        returnIntent.putExtra("pay_code",payCode);
        setResult(RESULT_OK,returnIntent);
        finish();
    }
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hamrahpay_pay_activity);

		Intent intent = getIntent();
        payCode = intent.getStringExtra("PayCode");
        deviceId = intent.getStringExtra("device_id");
        sku = intent.getStringExtra("sku");

        // payCode is concatenated as is, so a missing extra yields a path ending in the text null.
        String url = "https://hamrahpay.com/cart/app/pay_v2/" + payCode;

        urlText = (TextView)findViewById(R.id.txt_url);
        urlTitleText = (TextView)findViewById(R.id.txt_url_title);
        protocolText = (TextView)findViewById(R.id.txt_protocol);
        progressBar = (ProgressBar)findViewById(R.id.webview_progressBar);
        divider = findViewById(R.id.divider);


        protocolText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The message follows the label set by updateUrlDisplay: on https it shows the
                // certificate text saved in onPageFinished, otherwise a fixed warning about where
                // card details may be entered.
                Toast.makeText(PayActivity.this,protocolText.getText().toString().startsWith("https") ?
                        sslInfo : "اطلاعات بانکی خود را در این صفحه وارد نکنید. اطلاعات کارت خود را فقط در صفحه ی بانک با پسوند Shaparak.ir وارد نمایید. ",Toast.LENGTH_LONG).show();
            }
        });
        urlText.setOnClickListener(new View.OnClickListener() {
            @SuppressWarnings("deprecation")
            @Override
            public void onClick(View view) {
                // Any exception while building or showing the dialog is swallowed, so a tap on the
                // address never ends the activity.
                try {
                    // From Lollipop the Material alert theme is passed explicitly; older versions
                    // get the default dialog theme.
                    AlertDialog.Builder alertDialog = android.os.Build.VERSION.SDK_INT
                            >= android.os.Build.VERSION_CODES.LOLLIPOP ? new AlertDialog.Builder(PayActivity.this,android.R.style.Theme_Material_Dialog_Alert) : new AlertDialog.Builder(PayActivity.this);
                    alertDialog.setTitle("اطلاعات صفحه")
                            .setMessage("آدرس صفحه \n"+currentUrl+"\nاطلاعات SSL\n"+sslInfo)
                            .setPositiveButton("خب", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {}
                            })
                            .setIcon(R.drawable.more_vector)
                            .show();
                    }
                catch(Exception ex) {}
            }
        });







		webView = (WebView) findViewById(R.id.pay_webview);
		// The cache is cleared before loading, so the payment page is fetched from the network
		// rather than from an earlier visit.
		webView.clearCache(true);
		loadPayPage(url);


	}


    @Override
    public void onBackPressed() {
        // Leaving while on the checked domain needs a Yes in a dialog, and anywhere else the
        // result is returned at once. The No button shares the listener but matches no case, so it
        // only closes the dialog.
        if (currentUrl.contains("shaparak.ir")) {
            DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    switch (which) {
                        case DialogInterface.BUTTON_POSITIVE:
                           returnResult();
                            break;
                    }
                }
            };

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage("شما در صفحه ی پرداخت بانک میباشید، آیا مطمئن هستید که میخواهید در حین عملیات صفحه ی پرداخت را ترک نمایید ؟").setPositiveButton("بله", dialogClickListener)
                    .setNegativeButton("خیر", dialogClickListener).show();
        }
        else
        {
            returnResult();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    private void updateUrlDisplay(String url)
    {
        boolean isSsl =url.startsWith("https://");
        url = url.replace("https","");
        url = url.replace("http","");
        urlText.setText(url);

        if(isSsl)
        {
            protocolText.setText("https");
            protocolText.setTextColor(Color.parseColor("#4ada3b"));
            // The icon view is looked up on every call rather than kept in a field.
            ImageView imageView = (ImageView)findViewById(R.id.img_protocol);
            imageView.setImageResource(R.drawable.ic_https);
        }
        else
        {
            protocolText.setText("http");
            protocolText.setTextColor(Color.parseColor("#1AFFFFFF"));
            ImageView imageView = (ImageView)findViewById(R.id.img_protocol);
            imageView.setImageResource(R.drawable.ic_http);

        }

    }

    @SuppressLint("SetJavaScriptEnabled")
    private void loadPayPage(String url) {


        // Below 100 the progress bar replaces the divider; at 100 the divider comes back. For
        // example, progress 40 shows the bar at 40, and progress 100 hides it.
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int progress) {
                super.onProgressChanged(view,progress);
                if (progress < 100 ) {
                    divider.setVisibility(View.GONE);
                    progressBar.setVisibility(View.VISIBLE); //visible the progress bar
                    progressBar.setProgress(progress);


                } else {
                    progressBar.setVisibility(View.GONE); //if page load 100% or fully then hide the progress bar
                    divider.setVisibility(View.VISIBLE);
                }
            }
        });

        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
                // Display, title and currentUrl are refreshed from the final URL here, which also
                // covers loads that never pass through shouldOverrideUrlLoading.
                updateUrlDisplay(url);
                urlTitleText.setText(view.getTitle());
                currentUrl = url;

                super.onPageFinished(view, url);
                // Toggle visibility to force the WebView to redraw
                webView.setVisibility(View.GONE);
                webView.setVisibility(View.VISIBLE);

                try
                {
                    // Up to KitKat Watch a fixed text is stored instead of certificate details,
                    // and later versions store the certificate's string form. If getCertificate
                    // returns null, toString throws and the catch stores the same fixed text.
                    if(Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT_WATCH)
                        sslInfo = "صفحه ی مورد نظر دارای گواهینامه SSL معتبر و ایمن میباشد. ";
                        else {
                        SslCertificate certificate = view.getCertificate();
                        sslInfo = certificate.toString();
                    }

                }
                catch(Exception ex)
                {
                    sslInfo = "صفحه ی مورد نظر دارای گواهینامه SSL معتبر و ایمن میباشد. ";
                }

            }



            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Updates the address bar as soon as navigation starts, before a title is
                // available.
                updateUrlDisplay(url);
                super.onPageStarted(view, url, favicon);
            }

            // Only a failed host lookup is replaced by an inline error page from a fixed HTML
            // string; every other error keeps the WebView's default handling. This form serves
            // versions before M, and the WebResourceRequest form below serves M and later.
            @SuppressWarnings("deprecation")
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                if(errorCode == ERROR_HOST_LOOKUP) {
                    String summary = "<html><head><meta charset=\"utf-8\" /><style>body{font-family:tahoma;font-size:13px;directin:rtl;text-align:right}</style></head><body><div style=\"color: #a94442;background-color: #f2dede;border-color: #ebccd1;margin:5px; padding:8px\">متاسفانه اشکالی در ارتباط با بانک به وجود آمده است . لطفا دقایقی دیگر مجددا تلاش بفرمایید.</div></body></html>";
                    view.loadData(summary, "text/html", "utf-8");
                }
                else
                {
                    super.onReceivedError(view, errorCode, description, failingUrl);
                }

            }
            @TargetApi(Build.VERSION_CODES.M)
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                // Same host-lookup check as the form above. On M and later this callback also
                // fires for subresources, so a failed lookup for any request replaces the whole
                // page.
                if(error.getErrorCode() == ERROR_HOST_LOOKUP) {
                    String summary = "<html><head><meta charset=\"utf-8\" /><style>body{font-family:tahoma;font-size:13px;directin:rtl;text-align:right}</style></head><body><div style=\"color: #a94442;background-color: #f2dede;border-color: #ebccd1;margin:5px; padding:8px\">متاسفانه اشکالی در ارتباط با بانک به وجود آمده است . لطفا دقایقی دیگر مجددا تلاش بفرمایید.</div></body></html>";
                    view.loadData(summary, "text/html", "utf-8");
                }
                else
                {
                    super.onReceivedError(view, request, error);
                }

            }

            @Override
            public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {

                // The load is cancelled before the dialog is built, so a certificate error always
                // stops the page. The dialog only explains it, and its single button leaves
                // through onBackPressed, which may itself ask for confirmation.
                handler.cancel();

                ContextThemeWrapper dialogContext;
                // From Honeycomb the Holo light dialog theme is used; earlier versions fall back
                // to a plain light theme.
                if(Build.VERSION.SDK_INT>=android.os.Build.VERSION_CODES.HONEYCOMB) {
                    dialogContext = new ContextThemeWrapper(PayActivity.this, android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
                } else {
                    dialogContext = new ContextThemeWrapper(PayActivity.this, android.R.style.Theme_Light_NoTitleBar);
                }
                AlertDialog.Builder adb = new AlertDialog.Builder(dialogContext);
                adb.setIcon(R.drawable.ssl_icon);
                adb.setTitle("پرداخت امن بانکی");
                adb.setMessage("گواهی نامه دیجیتال (SSL) سیستم بانکی در موبایل شما فعال نبوده و یا شناخته نشده است.\n\nاگر برای بار اول موفق نشدید مجددا امتحان کنید.");

                adb.setNegativeButton("بازگشت", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        onBackPressed();

                    }
                });
                final AlertDialog ad = adb.create();
                ad.show();
            }
            // A URL containing exit_page leaves through onBackPressed. Any other URL is loaded by
            // this code and recorded as currentUrl, and true is returned in both cases. This form
            // runs on N and later, and the String form below handles the same cases on older
            // versions.
            @TargetApi(Build.VERSION_CODES.N)
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                Uri uri = request.getUrl();
                updateUrlDisplay(uri.toString());
                if (uri.toString().contains("exit_page")) {
                   onBackPressed();
                    return true;
                } else {
                    view.loadUrl(uri.toString());
                    // getTitle still returns the previous page's title here, since loadUrl has
                    // only started; onPageFinished sets the right one later.
                    urlTitleText.setText(view.getTitle());
                    currentUrl = uri.toString();

                }
                // loaded above, so the WebView must not load it a second time
                return true;
            }
            // Pre-N form. It updates the display after loadUrl rather than before, with the same
            // end result as the form above.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                if (url.contains("exit_page")) {
                   onBackPressed();
                    return true;
                } else {
                    view.loadUrl(url);
                    updateUrlDisplay(url);
                    urlTitleText.setText(view.getTitle());
                    currentUrl = url;

                }
                // loaded above, so the WebView must not load it a second time
                return true;
            }
        });

        // Settings are applied before the first loadUrl, so the initial page already runs with DOM
        // storage, JavaScript and a UTF-8 default encoding.
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDefaultTextEncodingName("utf-8");
        webView.loadUrl(url);
    }
}
