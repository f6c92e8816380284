/*
 * Runs the transaction-info request off the main thread, taking sku then device id as arguments.
 */
package com.bririlix.tv;

import android.os.AsyncTask;

class TransInfoTask extends AsyncTask<String, Integer, String> {
    @Override
    protected String doInBackground(String... params) {
        String sku = params[0];
        String deviceId = params[1];
        return PaymentApi.fetchTransInfo(sku, deviceId);
    }
}
