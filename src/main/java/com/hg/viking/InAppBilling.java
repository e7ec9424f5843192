/*
 * Wraps a Google Play billing backend for one module, keeps the set of item ids the user owns, and
 * runs a caller's callback when that item's purchase completes or is restored. init must run
 * first: without the in-app purchase feature it only reports billing as unsupported, otherwise it
 * builds the backend, purchase database, handler and observer and asks whether billing is
 * supported. On a positive answer the observer requests a restore of transactions. Completed and
 * restored transactions add the item to the owned set, run and drop its pending callback, and
 * record it in the database. onStart reloads owned items from the database on a worker thread.
 * Flags, owned set and callbacks are static, while backend, database and activity belong to the
 * instance.
 */
package com.hg.viking;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Handler;
import android.widget.Toast;

import com.hg.android.Configuration;
import com.hg.android.dlc.Consts;
import com.hg.android.dlc.PurchaseDatabase;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class InAppBilling {
    public static final String TAG = "InAppBilling";
    public static final boolean DEBUG = false;
    public static final String MODULE_NAME = "iab";
        
    public static final String FEATURE_INAPP_PURCHASE = "inapp.purchase";
    
    /**
     * Created on the first call to sharedInstance and reused after that.
     */
    private static InAppBilling instance;
    
    /**
     * Stays false until the observer receives the backend's answer.
     */
    private static boolean isBillingSupported = false;
    /**
     * Set by init from the configuration; the lifecycle methods check it so they do nothing when
     * no backend was built.
     */
    private static boolean isBillingAvailable = false;
    
    private static Handler handler;
    /**
     * Filled by completed and restored transactions and by the database load; isItemPurchased
     * reads it.
     */
    private static Set<String> ownedItems = new HashSet<String>();
    /**
     * One pending callback per item id; it is removed on failure, completion or restore, which
     * allows a new request for that item.
     */
    private static Map<String, Runnable> onSuccessHandler = new HashMap<String, Runnable>();
    
    private Activity activity;
    private PurchaseDatabase purchaseDatabase;
    private BackendObserver mObserver;
    private BillingBackendGooglePlay mBackend;
    
    private InAppBilling()
    {
    }

    public static InAppBilling sharedInstance()
    {
        if (instance == null)
            instance = new InAppBilling();
        return instance;
    }
    
    private static boolean isBillingAvailable()
    {
        return isBillingAvailable;
    }
    
    public static boolean isBillingSupported()
    {
        return isBillingSupported;
    }
    
    public static boolean isItemPurchased(String itemId)
    {
        return (ownedItems.contains(itemId));
    }
    
    public void requestPurchase(String itemId, String developerPayload, Runnable successHandler)
    {
        // ignore the request while a purchase of the same item is pending
        if (!onSuccessHandler.containsKey(itemId))
        {
            // Stored before the backend call so the observer can look it up by item id when the
            // transaction ends.
            onSuccessHandler.put(itemId, successHandler);
            mBackend.requestPurchase(MODULE_NAME, itemId, developerPayload);
        }
    }
    
    public void registerItem(String itemId, boolean consumable)
    {
        // Items registered before init, or when billing is unavailable, are dropped.
        if (mBackend != null)
            mBackend.addItemId(MODULE_NAME, itemId, consumable);
    }
    
    public void init(Activity activity)
    {
        // A null feature entry means billing is unavailable, and no backend or database is
        // created.
        isBillingAvailable = (Configuration.getFeature(FEATURE_INAPP_PURCHASE) != null);
        if (!isBillingAvailable)
        {
            // The observer exists here only to report unsupported; with false it sets the flag and
            // skips restoreDatabase, which needs a backend.
            if (mObserver == null)
                mObserver = new BackendObserver();
            mObserver.onInAppPurchaseSupported(MODULE_NAME, false);
        }
        else
        {
            this.activity = activity;
            
            mBackend = new BillingBackendGooglePlay();
            mBackend.init(activity, MODULE_NAME, null, null);
    
            purchaseDatabase = new PurchaseDatabase(activity);
            
            // The handler binds to the calling thread's looper; initializeOwnedItems posts its
            // merge to that thread.
            handler = new Handler();
            mObserver = new BackendObserver();
            
            // onStop unregisters and onStart registers again, so transaction callbacks stop while
            // the activity is stopped.
            mBackend.registerObserver(mObserver);
            // The answer arrives through onInAppPurchaseSupported.
            mBackend.isBillingSupported(MODULE_NAME);
        }
    }
    
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        if (mBackend != null)
        {
            mBackend.onActivityResult(requestCode, resultCode, data);
        }
    }
    
    public void onStart()
    {
        if (isBillingAvailable())
        {
            mBackend.registerObserver(mObserver);
            initializeOwnedItems();
        }
    }
    
    public void onStop()
    {
        if (isBillingAvailable())
        {
            mBackend.unregisterObserver(mObserver);
        }
    }
    
    public void onDestroy()
    {
        if (isBillingAvailable)
        {
            purchaseDatabase.close();
            mBackend.dispose(MODULE_NAME);
        }
    }
    
    private void restoreDatabase() 
    {
        mBackend.requestRestoreTransactions(MODULE_NAME);
    }
    
    private void initializeOwnedItems() 
    {
        new Thread() 
        {
            public void run() 
            {
                // Runs on the worker thread; a null cursor leaves the owned set as it was.
                Cursor cursor = purchaseDatabase.queryAllPurchasedItems();
                if (cursor == null)
                    return;

                // Shadows the static set and is filled on the worker, then merged.
                final Set<String> ownedItems = new HashSet<String>();
                try 
                {
                    // Product ids are read from the "_id" column; a missing column throws, and the
                    // finally block still closes the cursor.
                    int productIdCol = cursor.getColumnIndexOrThrow("_id");
                    while (cursor.moveToNext()) 
                    {
                        String productId = cursor.getString(productIdCol);
                        ownedItems.add(productId);
                    }
                } 
                finally 
                {
                    cursor.close();
                }

                handler.post(new Runnable() 
                {
                    public void run() 
                    {
                        // addAll merges, so items added by transactions before the load finished
                        // are kept.
                        InAppBilling.ownedItems.addAll(ownedItems);
                    }
                });
            }
        }.start();
    }

    private class BackendObserver implements BillingBackendGooglePlay.BillingObserver {

        @Override
        public void onInAppPurchaseSupported(String moduleIdentifier, boolean supported) 
        {
            isBillingSupported = supported;
            
            // The backend replays owned transactions, which come back as onRestoreTransaction
            // calls.
            if (supported)
                restoreDatabase();
        }

        @Override
        public void onReceivedItemInformationFinished(String moduleIdentifier)
        {
        }

        @Override
        public void onReceivedItemInformation(String moduleIdentifier, String itemIdentifier, String itemName, String itemPrice) 
        {
        }

        @Override
        public void onFailedTransaction(String moduleIdentifier, String itemIdentifier, int errorCode) 
        {
            onSuccessHandler.remove(itemIdentifier);
        }

        @Override
        public void onCompleteTransaction(String moduleIdentifier, String itemIdentifier, String developerPayload) 
        {
            ownedItems.add(itemIdentifier);
            
            // A thanks toast is shown only for new purchases, not for restores.
            Toast.makeText(activity, activity.getResources().getString(R.string.T_INAPP_THANKS), Toast.LENGTH_LONG).show();

            Runnable r = onSuccessHandler.get(itemIdentifier);
            if (r != null)
                r.run();
            
            // Recorded with an empty order id and zero time; the callback is removed afterwards so
            // a later request is accepted.
            purchaseDatabase.updatePurchase("", itemIdentifier, Consts.PurchaseState.PURCHASED, 0L , developerPayload);
            onSuccessHandler.remove(itemIdentifier);
        }

        @Override
        public void onRestoreTransaction(String moduleIdentifier, String itemIdentifier, String developerPayload)
        {
            // Same bookkeeping as a completed purchase, but without a toast; a callback runs only
            // if a request for this item is pending.
            ownedItems.add(itemIdentifier);
            
            Runnable r = onSuccessHandler.get(itemIdentifier);
            if (r != null)
                r.run();
            
            purchaseDatabase.updatePurchase("", itemIdentifier, Consts.PurchaseState.PURCHASED, 0L , developerPayload);
            onSuccessHandler.remove(itemIdentifier);
        }
    }
}
