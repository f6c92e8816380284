/*
 * Calls PaymentApi.requestPayCode off the UI thread with the first two params and returns its
 * string result.
 */
package com.bririlix.tv;

import android.os.AsyncTask;

class BackgroundStringTask extends AsyncTask<String, Integer, String> {
    @Override
    protected String doInBackground(String... params) {
        return PaymentApi.requestPayCode(params[0], params[1]);
    }
}
