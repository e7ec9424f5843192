// Stand-in for the Play Store's billing service (the binder that the intent
// "com.android.vending.billing.InAppBillingService.BIND" reaches). It answers unpaid: billing is
// supported, nothing is owned, the store sells nothing (a buy request is refused). Only a test's
// own call (addOwnedPurchase) makes it report a purchase.
package com.android.vending.billing;

import android.os.Bundle;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class UnpaidBillingService extends IInAppBillingService.Stub {

    private static final int RESULT_OK = 0;
    private static final int RESULT_ITEM_UNAVAILABLE = 4;
    private static final int RESULT_ITEM_NOT_OWNED = 8;

    private final ArrayList<String> ownedSkus = new ArrayList<String>();
    private final ArrayList<String> purchaseData = new ArrayList<String>();
    private final ArrayList<String> signatures = new ArrayList<String>();

    /** For tests only: the store reports this purchase as owned from now on. */
    public synchronized void addOwnedPurchase(String sku, String data, String signature) {
        ownedSkus.add(sku);
        purchaseData.add(data);
        signatures.add(signature);
    }

    @Override
    public int isBillingSupported(int apiVersion, String packageName, String type) {
        return RESULT_OK;
    }

    @Override
    public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
        Bundle b = new Bundle();
        b.putInt("RESPONSE_CODE", RESULT_OK);
        // The list is empty for any skus asked, whereas the Play Store lists the details of each
        // sku it knows.
        b.putStringArrayList("DETAILS_LIST", new ArrayList<String>());
        return b;
    }

    @Override
    public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
        Bundle b = new Bundle();
        // Every sku is refused; the Play Store instead returns a BUY_INTENT for an item on sale.
        b.putInt("RESPONSE_CODE", RESULT_ITEM_UNAVAILABLE);
        return b;
    }

    /** All owned purchases on one page (no continuation token). */
    @Override
    public synchronized Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
        Bundle b = new Bundle();
        b.putInt("RESPONSE_CODE", RESULT_OK);
        b.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", new ArrayList<String>(ownedSkus));
        b.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<String>(purchaseData));
        b.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", new ArrayList<String>(signatures));
        return b;
    }

    /** Takes back the owned purchase whose data carries this token. */
    @Override
    public synchronized int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
        for (int i = 0; i < purchaseData.size(); i++) {
            try {
                if (new JSONObject(purchaseData.get(i)).optString("purchaseToken").equals(purchaseToken)) {
                    ownedSkus.remove(i);
                    purchaseData.remove(i);
                    signatures.remove(i);
                    return RESULT_OK;
                }
            } catch (JSONException e) {
                // not a purchase of this store
            }
        }
        return RESULT_ITEM_NOT_OWNED;
    }
}
