/*
 * Talks to a payment service over HTTPS. requestPayCode asks for a pay code for a product sku and
 * device, verifyPayment checks a pay code, and fetchTransInfo fetches raw transaction info. All
 * three go through postRequest, which sends form-encoded parameters built by encodeParams and
 * returns the body as text, or an empty string on any failure. The two parsing methods read status
 * and error from a JSON reply and return the status, or null when the body cannot be parsed. Two
 * static fields are shared by all calls: the last pay code obtained and the last raw response,
 * each overwritten by later calls.
 */
package com.bririlix.tv;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import com.bririlix.tv.util.Logger;

public class PaymentApi {
    /**
     * Set by requestPayCode to the pay code on success and to null on an error reply; left
     * unchanged when the reply cannot be parsed. verifyPayment uses its own parameter and does not
     * change this field.
     */
    static String payCode;
    /**
     * Raw body of the most recent request from any of the three endpoint methods; empty text if
     * that request failed.
     */
    static String lastResponse;

    public static String requestPayCode(String sku, String deviceID) {
        String url = "https://hamrahpay.com/rest-api/pay-request";
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("sku", sku);
        params.put("device_id", deviceID);
        String jsonStr = postRequest(url, params);
        lastResponse = jsonStr;
        if (jsonStr != null) {
            try {
                JSONObject jsonObj = new JSONObject(jsonStr);
                // getString and getBoolean throw JSONException when a key is missing; that lands
                // in the catch below and the method returns null.
                String status = jsonObj.getString("status");
                boolean error = jsonObj.getBoolean("error");
                if (!error) {
                    payCode = jsonObj.getString("pay_code");
                } else {
                    payCode = null;
                    String msg = "";
                    if(status.equals("SELLER_BLOCKED")) {
                        msg = "Seller is blocked";
                    } else if (status.equals("TRY_AGAIN")) {
                        msg = "Try Again later";
                    } else if (status.equals("BAD_PARAMETERS")) {
                        msg = "Please check the parameters";
                    } else {
                        // Statuses with no known message are returned without logging.
                        return status;
                    }
                    Logger.error("JSON", msg);
                }
                return status;
            } catch (final JSONException e) {
                e.printStackTrace();
            }
        } else {
            Logger.error("JSON", "Couldn't get any data from the url");
        }
        return null;
    }

    private static String postRequest(String  urlText, HashMap<String, String> params) {
        BufferedReader reader = null;
        HttpURLConnection httpcon = null;
        try
        {
            // Defined URL  where to send data
            URL url = new URL(urlText);

            // Send POST data request
            httpcon = (HttpURLConnection) url.openConnection();
            httpcon.setRequestMethod("POST");
            httpcon.setDoOutput(true);
            // Both timeouts are 8000 ms, so a stalled connect or read ends in an exception caught
            // below.
            httpcon.setConnectTimeout(8000);
            httpcon.setReadTimeout(8000);
            OutputStreamWriter wr = new OutputStreamWriter(httpcon.getOutputStream());
            wr.write(encodeParams(params));
            wr.flush();

            // Get the server response
            reader = new BufferedReader(new InputStreamReader(httpcon.getInputStream()));
            StringBuilder buf = new StringBuilder();
            String line;

            // Read Server Response
            while((line = reader.readLine()) != null)
            {
                // Append server response in string
                buf.append(line).append("\n");
            }
            return buf.toString();
        }
        catch (Exception e)
        {
            // Any failure is logged here, including an HTTP error status that makes getInputStream
            // throw, and the method falls through to return an empty string.
            e.printStackTrace();
        }
        finally
        {
            // close buffer and connection at the end
            try
            {
                if (reader != null)
                    reader.close();
            }
            catch (Exception e1)
            {
                e1.printStackTrace();
            }

            // The connection is released on both the success and failure paths, after the reader
            // is closed.
            if (httpcon != null)
                httpcon.disconnect();
        }
        return "";
    }

    public static String verifyPayment(String payCode, final String sku, final String deviceID) {
        String url = "https://hamrahpay.com/rest-api/verify-payment";
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("pay_code", payCode);
        // Device details are added only when both sku and deviceID are non-null; otherwise the
        // body carries just pay_code.
        if (sku != null && deviceID != null) {
            params.put("sku", sku);
            params.put("verification_type", "device_verification");
            params.put("device_id", deviceID);
            params.put("device_model", Build.MODEL);
            params.put("device_manufacturer", Build.MANUFACTURER);
            params.put("sdk_version", Integer.toString(Build.VERSION.SDK_INT));
            params.put("android_version", Build.VERSION.RELEASE);
            params.put("library_version", "3");
            String library_name = "ANDROID_STUDIO_JAVA";
            params.put("library_name", library_name);
        }

        String jsonStr = postRequest(url, params);
        lastResponse = jsonStr;
        if (jsonStr != null) {
            try {
                Logger.debug("AAA", "PayCode:"+payCode+"   response:"+jsonStr);

                JSONObject jsonObj = new JSONObject(jsonStr);
                String status = jsonObj.getString("status");
                boolean error = jsonObj.getBoolean("error");
                // Unlike requestPayCode, a successful status is returned without touching the
                // stored pay code.
                if (error) {
                    String msg = "";
                    if (status.equals("INVALID_TRANSACTION")) {
                        msg = "Invalid Transaction";
                    } else if (status.equals("TRY_AGAIN")) {
                        msg = "Try Again later";
                    } else if (status.equals("BAD_PARAMETERS")) {
                        msg = "Please check the parameters";
                    } else {
                        return status;
                    }
                    Logger.error("JSON", msg);
                }
                return status;
            } catch (final JSONException e) {
                e.printStackTrace();
                return null;
            }
        } else {
            Logger.error("JSON", "Couldn't get any data from the url");
        }
        return null;
    }

    public static String getPayCode() {
        return payCode;
    }

    private static String encodeParams(HashMap<String, String> params) throws UnsupportedEncodingException {
        // Marks the first pair so that '&' goes only between pairs. Example: sku "a b" and
        // device_id "x" give sku=a+b&device_id=x, or the reverse order, since HashMap iteration
        // order is unspecified.
        int first = 0;
        StringBuilder stringBuilder = new StringBuilder();
        for (HashMap.Entry<String, String> entry : params.entrySet()) {
            if (first == 0) {
                first = 1;
            } else {
                stringBuilder.append("&");
            }
            stringBuilder.append(URLEncoder.encode(entry.getKey(), "UTF-8"));
            stringBuilder.append("=");
            // A null value makes URLEncoder.encode throw NullPointerException. postRequest catches
            // it, so a null parameter turns the whole request into an empty response.
            stringBuilder.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
        }
        return stringBuilder.toString();
    }

    public static boolean isNetworkAvailable(Context mContext) {
        ConnectivityManager cm = (ConnectivityManager) mContext
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager counts as no network; otherwise an active network must
        // exist and be connected.
        NetworkInfo netInfo = cm != null ? cm.getActiveNetworkInfo() : null;
        return netInfo != null && netInfo.isConnected();
    }

    public static String fetchTransInfo(final String sku, final String deviceID) {
        String url = "https://hamrahpay.com/rest-api/trans-info";
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("sku", sku);
        params.put("device_id", deviceID);

        String jsonStr = postRequest(url, params);
        lastResponse = jsonStr;
        if (jsonStr != null) {
            // The body is returned unparsed, so callers get the raw text, which is empty when the
            // request failed.
            return jsonStr;
        } else {
            Logger.error("JSON", "Couldn't get any data from the url");
        }
        return null;
    }

}
