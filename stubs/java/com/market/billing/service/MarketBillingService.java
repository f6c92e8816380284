// Stand-in for the market's billing service interface: it answers unpaid (no purchases; buying fails as when the service cannot sell).
package com.market.billing.service;

import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import java.util.ArrayList;

public interface MarketBillingService extends IInterface {
    Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) throws RemoteException;

    Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) throws RemoteException;

    class Stub {
        /** A binder carrying a MarketBillingService under this interface's name hands that one out; any other gets the unpaid service. */
        public static MarketBillingService asInterface(final IBinder binder) {
            // A null binder still gives the unpaid service here, whereas an AIDL-generated
            // asInterface returns null.
            IInterface local = binder == null ? null : binder.queryLocalInterface(MarketBillingService.class.getName());
            if (local instanceof MarketBillingService) return (MarketBillingService) local;
            return new MarketBillingService() {
                public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
                    Bundle b = new Bundle();
                    b.putInt("RESPONSE_CODE", 0);
                    b.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<String>());
                    return b;
                }

                public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) throws RemoteException {
                    throw new RemoteException("billing unavailable");
                }

                public IBinder asBinder() { return binder; }
            };
        }
    }
}
