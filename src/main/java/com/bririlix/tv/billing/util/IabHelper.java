/*
 * An inert helper: its two listener interfaces declare nothing, and handleActivityResult always
 * returns false, so callers handle every activity result themselves. dispose has nothing to
 * release.
 */
package com.bririlix.tv.billing.util;

import android.content.Intent;

/**
 * The market billing helper BuyActivity keeps a place for. BuyActivity runs the purchase itself
 * through MarketBillingService.getBuyIntent, so no purchase is ever pending here.
 */
public class IabHelper {

    public interface OnIabPurchaseFinishedListener {
    }

    public interface QueryInventoryFinishedListener {
    }

    /**
     * True only for the result of a purchase this helper started, and it starts none.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public void dispose() {
    }
}
