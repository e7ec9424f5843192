/*
 * Each test registers a CountingStore as the billing service before startBilling. startBilling
 * ends billing left by any GameHost, starts InAppBilling on a bare Activity and idles the main
 * looper so that the service connects. The counters and await then follow work that crosses from
 * billing's worker thread back to the main looper. The @After method shuts the shared billing down
 * after each test.
 */
package com.hg.viking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Looper;
import android.util.Base64;

import com.android.vending.billing.UnpaidBillingService;
import com.android.vending.billing.UnpaidBillingServiceBinding;
import com.hg.android.Configuration;
import com.hg.android.billingv3.Security;
import com.hg.android.dlc.Consts;
import com.hg.android.dlc.PurchaseDatabase;

import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Billing as Main starts it (the shipped settings turn "inapp.purchase" on), against the unpaid
 * stand-in of the Play Store's billing service. InAppBilling keeps its state in statics, so each
 * test uses its own item.
 */
@RunWith(RobolectricTestRunner.class)
public class InAppBillingStandInTest {

    /** The stand-in, counting the calls that end the flows under test. */
    static class CountingStore extends UnpaidBillingService {
        /**
         * Atomic counters, because the store is called from billing's worker thread while the test
         * reads them on its own.
         */
        final AtomicInteger buyRequests = new AtomicInteger();
        final AtomicInteger purchaseQueries = new AtomicInteger();

        @Override
        public Bundle getBuyIntent(int v, String pkg, String sku, String type, String payload) {
            buyRequests.incrementAndGet();
            return super.getBuyIntent(v, pkg, sku, type, payload);
        }

        @Override
        public synchronized Bundle getPurchases(int v, String pkg, String type, String token) {
            purchaseQueries.incrementAndGet();
            return super.getPurchases(v, pkg, type, token);
        }
    }

    @After
    public void stopBilling() {
        InAppBilling.sharedInstance().onDestroy(); // closes the database, unbinds, ends the worker
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        // A 10 s wall-clock limit, because the worker runs in real time rather than on the looper.
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // Each poll idles the main looper, so results the worker posts there are delivered.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    private static Activity startBilling() {
        // Ends billing still held by a Main from an earlier GameHost, so the shared instance is
        // set up fresh for this activity.
        GameHost.endBillingOfLastGame();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Configuration is loaded for this activity before billing starts.
        Configuration.init(activity);
        InAppBilling.sharedInstance().init(activity);
        // Only "unlock_all_levels" is registered here; the items the tests check come from the
        // store or the database.
        InAppBilling.sharedInstance().registerItem("unlock_all_levels", false);
        shadowOf(Looper.getMainLooper()).idle(); // the service connects
        return activity;
    }

    @Test
    public void ownedPurchaseWithoutAValidSignatureIsNotRestored() throws Exception {
        String data = "{\"productId\":\"remove_ads\",\"purchaseToken\":\"t1\",\"developerPayload\":\"\"}";
        String signature = Base64.encodeToString("not a signature of the store".getBytes(StandardCharsets.UTF_8), Base64.DEFAULT);
        // The signature is Base64 of plain text, and verifyPurchase rejects it before the store is
        // involved.
        assertFalse(Security.verifyPurchase("YOUR_GOOGLE_PLAY_LICENSE_KEY", data, signature));

        CountingStore store = UnpaidBillingServiceBinding.register(new CountingStore());
        store.addOwnedPurchase("remove_ads", data, signature);
        startBilling();
        // One getPurchases call shows that the restore has started.
        await(() -> store.purchaseQueries.get() == 1);
        // the restore has run once a later request reaches the store (one worker, in order)
        InAppBilling.sharedInstance().requestPurchase("remove_ads", "", null);
        await(() -> !PurchaseJobsTest.pending("remove_ads"));
        assertEquals(1, store.buyRequests.get());
        // One buy request reached the store, yet the owned purchase with the bad signature was not
        // restored.
        assertFalse(InAppBilling.isItemPurchased("remove_ads"));
    }

    @Test
    public void purchaseStoredInTheDatabaseIsOwnedAfterStart() throws Exception {
        UnpaidBillingServiceBinding.register(new CountingStore());
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PurchaseDatabase db = new PurchaseDatabase(activity);
        db.updatePurchase("", "level_pack", Consts.PurchaseState.PURCHASED, 0L, "a");
        // The same item stored twice leaves a single row, as the count below checks.
        db.updatePurchase("", "level_pack", Consts.PurchaseState.PURCHASED, 0L, "b"); // stored again: one row
        Cursor items = db.queryAllPurchasedItems();
        assertEquals(1, items.getCount());
        items.close();
        db.close();

        startBilling();
        // onStart is called by hand; the wait ends once the purchase stored in the database reads
        // as owned.
        InAppBilling.sharedInstance().onStart();
        await(() -> InAppBilling.isItemPurchased("level_pack"));
    }
}
