/*
 * Accepts broadcasts and does nothing with them, so registering or unregistering it has no effect
 * beyond the registration itself.
 */
package com.bririlix.tv.billing.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * The market's purchase broadcasts, which BuyActivity would unregister on leaving; BuyActivity
 * reads purchases from MarketBillingService instead, so they carry nothing it needs.
 */
public class PurchaseReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
