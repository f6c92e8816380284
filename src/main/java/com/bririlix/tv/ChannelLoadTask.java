package com.bririlix.tv;

import android.os.AsyncTask;

/**
 * execute needs at least three strings, passed in order to PaymentApi.verifyPayment on a background
 * thread.
 */
class ChannelLoadTask extends AsyncTask<String, Integer, String>
{
    @Override
    protected String doInBackground(String... data)
    {
        return PaymentApi.verifyPayment(data[0], data[1], data[2]);
    }
}
