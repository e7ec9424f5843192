package com.hg.viking;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;
import com.hg.android.billingv3.Purchase;
import com.hg.android.billingv3.Security;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Google Play in-app billing (API version 3) backend.
 */
public class BillingBackendGooglePlay {

    /**
     * Backend key name of the Google Play developer key.
     */
    public static final String BACKEND_KEY_DEVELOPER_KEY = "googleplay.developer.key";

    /**
     * The request code used for the purchase flow and expected in onActivityResult(...).
     */
    static final int REQUEST_CODE = 2178954;

    /**
     * The code for an unknown error.
     */
    static final int ERROR_UNKNOWN = 1;

    /**
     * The code for a transaction canceled by the user.
     */
    static final int ERROR_USER_CANCELED = 2;

    /**
     * Service response codes that the calls below check. Any other code leads to the failure or
     * "not supported" path of each call.
     */
    private static final int BILLING_RESPONSE_RESULT_OK = 0;
    private static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
    private static final int BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED = 7;

    private static final boolean enableLogs = false;
    private static final String TAG = "HGbv3";

    /**
     * Null until the service connects, and null again after a disconnect. The worker thread runs
     * queued work only while this is non-null.
     */
    IInAppBillingService mService;
    ServiceConnection mServiceConn;
    private Activity mActivity;
    /**
     * Shops keyed by module identifier. Calling init again with the same identifier replaces that
     * shop's item list.
     */
    private HashMap<String, BillingData> backendData_ = new HashMap<String, BillingData>();
    private BillingWorkerThread workerThread;
    /**
     * Keyed by request code. Every purchase uses REQUEST_CODE, so at most one purchase is tracked
     * at a time, and a newer purchase replaces the older entry.
     */
    @SuppressLint("UseSparseArrays") 
    private HashMap<Integer, PendingRequest> pendingPurchases = new HashMap<Integer, PendingRequest>();
    
    /**
     * Initializes the billing backend for the given shop and binds to the billing service
     * if that hasn't happened yet.
     * 
     * @param act A valid activity on which the billing module can be executed
     * @param moduleIdentifier A unique identifier for this shop — you can use this if you have
     *              more than one shop.
     * @param consumableItemIds A list of all item identifiers that are consumable (i.e. can be purchased multiple times)
     * @param nonConsumableItemIds A list of all item identifiers that are non-consumable (i.e. can only be purchased once)
     * @see #dispose(String)
     */
    public void init(
    		Activity act,
    		String moduleIdentifier,
    		List<String> consumableItemIds,
    		List<String> nonConsumableItemIds)
    {
    	
    	// Each init call replaces the activity used for the package name, the service binding and
    	// the purchase flow.
    	mActivity = act;
    	
        // create a billing data for the backend
        BillingData data = new BillingData();
        int count;
        
        if (consumableItemIds != null)
        {
	        count = consumableItemIds.size();
	        for (int i = 0; i < count; i++)
	        {
	            String itemIdentifier = consumableItemIds.get(i);
	            ItemData itemData = new ItemData(itemIdentifier, true);
	            data.itemData_.add(itemData);
	        }
        }
        
        if (nonConsumableItemIds != null)
        {
	        count = nonConsumableItemIds.size();
	        for (int i = 0; i < count; i++)
	        {
	            String itemIdentifier = nonConsumableItemIds.get(i);
	            ItemData itemData = new ItemData(itemIdentifier, false);
	            data.itemData_.add(itemData);
	        }
        }

        // This key is handed to Security.verifyPurchase for every purchase result and restored
        // purchase of this shop. Every shop receives the same value here.
        data.developerKey = "YOUR_GOOGLE_PLAY_LICENSE_KEY";

        backendData_.put(moduleIdentifier, data);

        // The binding and the worker thread are set up only on the first init, and again on the
        // first init after the last shop was disposed. Later shops share the same connection and
        // thread.
        if (mServiceConn == null)
        {
            mServiceConn = new ServiceConnection() {
               @Override
               public void onServiceDisconnected(ComponentName name) {
                   mService = null;
               }

               @Override
               public void onServiceConnected(ComponentName name, 
                  IBinder service) {
                   // Wakes the worker so that runnables queued before the connection existed run
                   // now.
                   mService = IInAppBillingService.Stub.asInterface(service);
                   
                   // The lock must be the same monitor the worker waits on. Calling notify without
                   // holding it throws IllegalMonitorStateException.
                   synchronized (workerThread)
                   {
                       workerThread.notify();
                   }
               }
            };
            
            // The thread is created before bindService, so workerThread is already set when
            // onServiceConnected fires.
            workerThread = new BillingWorkerThread();
            workerThread.start();

            // bind to the service
            Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
            // The intent is restricted to the Play Store package, because bindService rejects
            // implicit service intents on newer Android releases.
            serviceIntent.setPackage("com.android.vending");
            getActivity().bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE);
        }
    }
    
    /**
     * Adds a new item identifier. This can be used to add an item identifier that hasn't been added 
     * via {@link #init}.
     * 
     * @param moduleIdentifier The identifier of the shop to add the item identifier to.
     * @param itemIdentifier The item identifier to add.
     * @param isConsumable The consumable-property for this item.
     */
    public void addItemId(String moduleIdentifier,
    		String itemIdentifier, boolean isConsumable)
    {
    	// An unknown shop identifier is ignored without any report.
    	BillingData data = backendData_.get(moduleIdentifier);
    	if (data != null)
    	{
            ItemData itemData = new ItemData(itemIdentifier, isConsumable);
            data.itemData_.add(itemData);
    	}
    }

    /**
     * Disposes a shop that was initialized with {@link #init}. When the last shop is disposed, 
     * the billing service is unbound, the worker thread is stopped and all observers are removed.
     * If a shop has been disposed, you need to call {@link #init} again if you want to use it again.
     * @see #init
     */
	public void dispose(String moduleIdentifier)
	{
		backendData_.remove(moduleIdentifier);
		
        // The service is unbound and the worker is stopped only when the last shop is removed.
        // Queued runnables that have not started never run.
        if (backendData_.size() == 0)
        {
        	if (mServiceConn != null)
        	{
            	getActivity().unbindService(mServiceConn);
            	mServiceConn = null;
            	workerThread.dispose();
            	workerThread = null;
        	}
        }
        
        if (backendData_.size() == 0)
        {
        	// Observers are dropped as well, so later callbacks from a runnable that is still
        	// running reach nobody.
        	mObservers.clear();
        }
	}
	
    /**
     * Retrieves asynchronously whether the device supports in-app purchases or not. 
     * The result is returned via {@link BillingObserver#onInAppPurchaseSupported}. 
     * 
     * @param moduleIdentifier The identifier of the shop to send the request to
     */
    public void isBillingSupported(String moduleIdentifier)
    {
    	// Runs on the worker thread once the service is connected. It reports exactly once: true
    	// only for an OK code, false for any other code or a RemoteException.
    	Runnable r = new Runnable() {
			
			@Override
			public void run() {
		        String packageName = getActivity().getPackageName();
		        try 
		        {
		            // 3 is the billing API version and "inapp" is the item type. Every service
		            // call in this class passes the same two values.
		            int response = mService.isBillingSupported(3, packageName, "inapp");
		            if (response == BILLING_RESPONSE_RESULT_OK)
		            {
		            	fireOnInAppPurchaseSupported(moduleIdentifier, true);
		            	return;
		            }
		        } 
		        catch (RemoteException e) {}
		        
            	fireOnInAppPurchaseSupported(moduleIdentifier, false);
			}
		};
		workerThread.scheduleRunnable(r);
    }
    
    /**
     * Requests asynchronously the information of all items of the given shop. Each item received from 
     * the store is reported via {@link BillingObserver#onReceivedItemInformation}, followed by a call to 
     * {@link BillingObserver#onReceivedItemInformationFinished}. If the shop hasn't been initialized 
     * via {@link #init}, nothing is reported.
     * 
     * @param moduleIdentifier The identifier of the shop to query
     */
	public void requestItemInformation(final String moduleIdentifier)
	{
		Runnable r = new Runnable() {
			
			@Override
			public void run() 
			{
		    	// The shop is looked up when the runnable runs, not when it is scheduled. If the
		    	// shop was disposed in between, no callback fires, not even the finished callback.
		    	BillingData backendData = backendData_.get(moduleIdentifier);
		    	if (backendData != null)
		    	{
			    	ArrayList<String> skuList = new ArrayList<String>();
			    	int count = backendData.itemData_.size();
			    	for (int i = 0; i < count; i++)
			    	{
			            skuList.add(backendData.itemData_.get(i).itemIdentifier);
			    	}
			    	Bundle querySkus = new Bundle();
			    	// All item ids of the shop go out in one request, duplicates included.
			    	querySkus.putStringArrayList("ITEM_ID_LIST", skuList);

			    	String packageName = getActivity().getPackageName();
			    	try
			    	{
			    		Bundle skuDetails = mService.getSkuDetails(3, packageName, "inapp", querySkus);

			    		int response = getResponseCodeFromBundle(skuDetails);
			    		if (response == BILLING_RESPONSE_RESULT_OK) 
			    		{
			    			ArrayList<String> responseList = skuDetails.getStringArrayList("DETAILS_LIST");

			    			// A JSONException on one entry skips that entry and all entries after
			    			// it. The finished callback still fires.
			    			for (String thisResponse : responseList)
			    			{
			    				JSONObject object = new JSONObject(thisResponse);
			                    String itemIdentifier = object.getString("productId");
			                    String itemPrice = object.getString("price");

			                    String itemName = object.getString("title");
			                    
			                    fireOnReceivedItemInformation(moduleIdentifier, 
			                    		itemIdentifier, itemName, itemPrice);
			    			}
			    		}
			    	} 
			    	catch (RemoteException e) {} 
			    	catch (JSONException e) {}
			    	
			    	// The finished callback fires after errors and non-OK responses too. A known
			    	// shop therefore always gets exactly one finished callback per request.
			    	fireOnReceivedItemInformationFinished(moduleIdentifier);
		    	}
			}
		};
		workerThread.scheduleRunnable(r);
    }

    /**
     * Purchases the item with the specified item identifier. If the purchase flow could not be started, 
     * {@link BillingObserver#onFailedTransaction} is called; if the item is already owned, 
     * {@link BillingObserver#onRestoreTransaction} is called before that. The result of the purchase flow 
     * itself is delivered via {@link #onActivityResult}.
     * 
     * @param moduleIdentifier The identifier of the shop to send the request to.
     * @param itemIdentifier The identifier of the item to purchase.
     * @param developerPayload A string that is passed to the store with the purchase.
     */
    public void requestPurchase(final String moduleIdentifier, 
    		final String itemIdentifier, final String developerPayload)
    {
    	Runnable r = new Runnable() {
			
			@Override
			public void run() {
		    	String packageName = getActivity().getPackageName();
		    	try {
		    		Bundle buyIntentBundle = mService.getBuyIntent(3, packageName, itemIdentifier,
		    				"inapp", developerPayload);
		    		int response = getResponseCodeFromBundle(buyIntentBundle);
		    		if (response == BILLING_RESPONSE_RESULT_OK) 
		    		{
		    			PendingIntent pendingIntent = (PendingIntent) buyIntentBundle.getParcelable("BUY_INTENT");

		    			// The entry is stored before the flow is launched, so that
		    			// onActivityResult can find it.
		    			PendingRequest request = new PendingRequest(moduleIdentifier, itemIdentifier);
		    			pendingPurchases.put(REQUEST_CODE, request);

		    			// The flow is started from the worker thread. Its outcome arrives through
		    			// the activity's onActivityResult, which must forward it to this class.
		    			getActivity().startIntentSenderForResult(pendingIntent.getIntentSender(),
		    					REQUEST_CODE, new Intent(), 0, 0, 0);
		    			return;
		    		}
		    		
		    		// For an item already owned, a restore with a null payload is reported first.
		    		// Control then still falls through to a failed transaction with ERROR_UNKNOWN.
		    		if (response == BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED)
		    		{
		    			fireOnRestoreTransaction(moduleIdentifier, itemIdentifier, null);
		    		}
		    	} 
		    	catch (RemoteException e) {}
		    	catch (IntentSender.SendIntentException e) {}
		    	
		    	// reaching this point means the purchase flow could not be started
		    	fireOnFailedTransaction(moduleIdentifier, itemIdentifier, ERROR_UNKNOWN);
			}
		};
		workerThread.scheduleRunnable(r);
    }
    
    /**
     * This function must be called from {@link android.app.Activity#onActivityResult} on behalf of the activity 
     * where you want to maintain in-app purchasing or otherwise the purchases do not work.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Other request codes are ignored, so the activity can forward all of its results here.
        if (requestCode == REQUEST_CODE)
        {
            // The entry is removed here, so a repeated result with the same code is logged instead
            // of being reported twice.
            final PendingRequest request = pendingPurchases.remove(Integer.valueOf(requestCode));
            if (request == null)
            {
                Log.e(TAG, "BillingBackendGooglePlay: Cannot find a pending request for code " + requestCode);
            }
            else
            {
                final String itemIdentifier = request.itemIdentifier;
                final String moduleIdentifier = request.moduleIdentifier;

                if (data == null)
                {
                    fireOnFailedTransaction(moduleIdentifier, itemIdentifier, ERROR_UNKNOWN);
                }
                else
                {
                    // A missing RESPONSE_CODE defaults to 0, which is OK, so the outcome then
                    // depends on resultCode alone.
                    int responseCode = data.getIntExtra("RESPONSE_CODE", 0);
                    String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
                    String dataSignature = data.getStringExtra("INAPP_DATA_SIGNATURE");

                    if ((resultCode == Activity.RESULT_OK) && (responseCode == BILLING_RESPONSE_RESULT_OK))
                    {
                        if ((purchaseData == null) || (dataSignature == null))
                        {
                            fireOnFailedTransaction(moduleIdentifier, itemIdentifier, ERROR_UNKNOWN);
                        }
                        else
                        {
                            try
                            {
                                Purchase purchaseInformation = new Purchase(purchaseData, dataSignature);
                                // The signed purchase data must name the item that was requested.
                                if (!purchaseInformation.getSku().equals(itemIdentifier))
                                {
                                    fireOnFailedTransaction(moduleIdentifier, itemIdentifier, ERROR_UNKNOWN);
                                }
                                else
                                {
                                    // The shop is checked again because it may have been disposed
                                    // while the purchase flow was open.
                                    BillingData backendData = backendData_.get(moduleIdentifier);
                                    if (backendData == null)
                                    {
                                        fireOnFailedTransaction(moduleIdentifier, itemIdentifier, ERROR_UNKNOWN);
                                    }
                                    else if (!Security.verifyPurchase(backendData.developerKey, purchaseData, dataSignature))
                                    {
                                        fireOnFailedTransaction(moduleIdentifier, itemIdentifier, ERROR_UNKNOWN);
                                    }
                                    else
                                    {
                                    	// Completion is reported before the consume. The consume
                                    	// runs synchronously on the thread that called
                                    	// onActivityResult, not on the worker thread.
                                    	fireOnCompleteTransaction(moduleIdentifier, 
        	                        			itemIdentifier, purchaseInformation.getDeveloperPayload());
                                    	if (backendData.getIsConsumeableItem(itemIdentifier))
                                    	{
    	                                    requestConsumePurchase(purchaseInformation.getToken());
                                    	}
                                    }
                                }
                            }
                            catch (JSONException e)
                            {
                                fireOnFailedTransaction(moduleIdentifier, itemIdentifier, ERROR_UNKNOWN);
                            }
                        }
                    }
                    else
                    {
                        // An OK result with a non-OK response code counts as unknown. Only
                        // RESULT_CANCELED maps to ERROR_USER_CANCELED.
                        if (resultCode == Activity.RESULT_OK)
                        {
                            fireOnFailedTransaction(moduleIdentifier, itemIdentifier, ERROR_UNKNOWN);
                        }
                        else if (resultCode == Activity.RESULT_CANCELED)
                        {
                            fireOnFailedTransaction(moduleIdentifier, itemIdentifier, ERROR_USER_CANCELED);
                        }
                        else
                        {
                            fireOnFailedTransaction(moduleIdentifier, itemIdentifier, ERROR_UNKNOWN);
                        }
                    }
                }
            }
        }
    }

    /**
     * Restores asynchronously all owned purchases with a valid signature for the specified shop
     * (this module identifier must have been entered via {@link #init}).
     * Each restored item is reported via {@link BillingObserver#onRestoreTransaction}; consumable items 
     * are consumed afterwards.
     * 
     * @param moduleIdentifier The identifier of the shop to restore purchases for.
     */
    public void requestRestoreTransactions(final String moduleIdentifier)
    {
    	Runnable r = new Runnable() {
			
			@Override
			public void run() {
		    	// A null continuation token requests the first page.
		    	restoreTransactionRecursive(moduleIdentifier, null);
			}
		};
		workerThread.scheduleRunnable(r);
    }
    
	/**
	 * Reports the owned purchases page by page, with one recursion per page. It stops when there
	 * is no token, the response is not OK, a list is missing, or a RemoteException occurs.
	 */
	private void restoreTransactionRecursive(String moduleIdentifier, String continuationToken)
	{
    	try 
    	{
    		String packageName = getActivity().getPackageName();
    		Bundle ownedItems = mService.getPurchases(3, packageName, "inapp", continuationToken);

    		int response = getResponseCodeFromBundle(ownedItems);

    		if (response == BILLING_RESPONSE_RESULT_OK) 
    		{
    			ArrayList<String> ownedSkus = ownedItems.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
    			ArrayList<String> purchaseDataList = ownedItems.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
    			ArrayList<String> signatureList = ownedItems.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
    			String nextContinuationToken = ownedItems.getString("INAPP_CONTINUATION_TOKEN");

    			if ((signatureList != null) && (ownedSkus != null) && (purchaseDataList != null))
    			{
    				// The three lists are read in parallel: index i refers to the same purchase in
    				// each list.
    				for (int i = 0; i < purchaseDataList.size(); ++i)
    				{
    					String purchaseData = purchaseDataList.get(i);
    					String signature = signatureList.get(i);
    					String sku = ownedSkus.get(i);

    					// The shop is looked up for every entry. Disposing it during a restore
    					// ends the restore, and no further pages are fetched.
    					BillingData backendData = backendData_.get(moduleIdentifier);
    					if (backendData == null)
    					{
    						return;
    					}
    					else if (Security.verifyPurchase(backendData.developerKey, purchaseData, signature))
    					{
    						// A purchase whose signature fails verification is skipped without any
    						// callback.
    						try
    						{
    							// A JSON parse failure skips only this purchase.
    							Purchase purchaseInformation = new Purchase(purchaseData, signature);
                                fireOnRestoreTransaction(moduleIdentifier, sku, purchaseInformation.getDeveloperPayload());
                                if (backendData.getIsConsumeableItem(sku))
                                {
                                    // consumable items are consumed right after they have been restored
                                    requestConsumePurchase(purchaseInformation.getToken());
                                }
    						} 
    						catch (JSONException e) {}
    					}
    				}
    				
                    // The next page is fetched only after the current page has been fully
                    // reported.
                    if (nextContinuationToken != null)
                    {
                        restoreTransactionRecursive(moduleIdentifier, nextContinuationToken);
                    }
    			}
    		}
    	}
    	catch (RemoteException e) { }
	}
    
    private class PendingRequest
    {
        public final String moduleIdentifier;
        public final String itemIdentifier;

        public PendingRequest(String moduleID, String itemID)
        {
            moduleIdentifier = moduleID;
            itemIdentifier = itemID;
        }
    }

    private class ItemData
    {
        final String itemIdentifier;
        final boolean isConsumeable;
        
        public ItemData(String itemIdentifier, boolean isConsumeable)
        {
        	this.itemIdentifier = itemIdentifier;
        	this.isConsumeable = isConsumeable;
        }
    }
    
    private class BillingData
    {
        public String developerKey;
        public ArrayList<ItemData> itemData_ = new ArrayList<ItemData>();
        
        /**
         * The first matching entry wins. An unregistered item returns false, so it is never
         * consumed.
         */
        public boolean getIsConsumeableItem(String itemIdentifier)
        {
        	int count = itemData_.size();
        	for (int i = 0; i < count; i++)
        	{
        		if (itemData_.get(i).itemIdentifier.equals(itemIdentifier))
        		{
        			return itemData_.get(i).isConsumeable;
        		}
        	}
        	return false;
        }
    }
	
	private Activity getActivity()
	{
		return mActivity;
	}
	
	/**
	 * A synchronous remote call on the caller's thread. A RemoteException is ignored, so a failed
	 * consume leaves the purchase owned.
	 */
	private void requestConsumePurchase(String token)
	{
		String packageName = getActivity().getPackageName();
		try {
	        mService.consumePurchase(3, packageName, token);
	    }
		catch (RemoteException e) { }
	}
	
	/**
	 * The service may store the code as an Integer or a Long; a Long is narrowed to int. A missing
	 * code gives -1, which matches no constant. Any other type gives 0, which equals
	 * BILLING_RESPONSE_RESULT_OK.
	 */
	private int getResponseCodeFromBundle(Bundle b)
	{
		Object responseCode =  b.get("RESPONSE_CODE");
		if (responseCode == null) 
		{
		    return -1;
		}
		
		if ((responseCode instanceof Integer))
		{
		    return ((Integer)responseCode).intValue();
		}
		
		if ((responseCode instanceof Long))
		{
		    return (int)((Long)responseCode).longValue();
		}
		
		return 0;
	}

	/**
	 * The observer of the {@link com.hg.viking.BillingBackendGooglePlay} will receive all in-app purchasing results. 
	 * It's the only way to respond to all in-app purchasing calls. 
	 */
	public interface BillingObserver {

		/** Invoked if a purchase has been completed successfully. 
		 * @param moduleIdentifier The identifier of the module that triggered this call.
		 * @param itemIdentifier The identifier of the item that was purchased.
		 * @param developerPayload The developer payload of the purchase.*/
		public void onCompleteTransaction(String moduleIdentifier,
        		String itemIdentifier, String developerPayload);

		/** Invoked if a purchase has failed. 
		 * @param moduleIdentifier The identifier of the module that triggered this call.
		 * @param itemId The identifier of the item for which the purchase failed.
		 * @param errorCode An error code (either one of {@link BillingBackendGooglePlay#ERROR_UNKNOWN} or 
		 *        {@link BillingBackendGooglePlay#ERROR_USER_CANCELED})
		 */
		public void onFailedTransaction(String moduleIdentifier,
        		String itemId, int errorCode);

		/** Invoked if a purchase has been restored.
		 * @param moduleIdentifier The identifier of the module that triggered this call.
		 * @param itemID The identifier of the item that was restored.
		 * @param payload The developer payload of the purchase, or null if it is not known.*/
		public void onRestoreTransaction(String moduleIdentifier,
                String itemID, String payload);
		
		/** Invoked once as a result of a {@link BillingBackendGooglePlay#isBillingSupported} call.
		 * @param moduleIdentifier The identifier of the module that triggered this call.
		 * @param supportsInAppPurchases The value if the device supports in-app purchases.*/
		public void onInAppPurchaseSupported(String moduleIdentifier,
        		boolean supportsInAppPurchases);
		
		/** Invoked once as a result of a {@link BillingBackendGooglePlay#requestItemInformation} call, after all
		 *  received items have been reported via {@link #onReceivedItemInformation}.
		 * @param moduleIdentifier The identifier of the module that triggered this call.*/
		public void onReceivedItemInformationFinished(
        		String moduleIdentifier);
		
		/** Invoked when receiving information about a certain item specified via {@link BillingBackendGooglePlay#init}.
		 * @param moduleIdentifier The identifier of the module that triggered this call.
		 * @param itemId Item identifier
		 * @param itemName The title of the item as provided by the store.
		 * @param itemPrice The price of the item as provided by the store. */
		public void onReceivedItemInformation(String moduleIdentifier,
        		String itemId, String itemName, String itemPrice);
	}
	
    private List<BillingObserver> mObservers = new CopyOnWriteArrayList<BillingObserver>();
    
    /**
     * Registers the observer to this backend.
     * @param observer The observer to register.
     * @see #unregisterObserver(BillingObserver)
     */
    public void registerObserver(BillingObserver observer)
    {
        // Duplicate registrations are ignored, so each observer is notified once per event.
        if (!mObservers.contains(observer))
        {
            mObservers.add(observer);
        }
    }  
    
    /**
     * Unregisters the observer from this backend. When in-app purchase related events occur after this point,
     * the observer will not be notified.
     * @param observer The observer to unregister
     * @see #registerObserver(BillingObserver)
     */
    public void unregisterObserver(BillingObserver observer)
    {
    	mObservers.remove(observer);
    }
    
    protected void fireOnInAppPurchaseSupported(String moduleIdentifier,
    		boolean supportsInAppPurchases)
    {
    	// Callbacks run on whichever thread fires them: the worker thread for queued requests, and
    	// the caller's thread for onActivityResult.
    	for (BillingObserver observer : mObservers)
    	{
    		observer.onInAppPurchaseSupported(moduleIdentifier, 
    				supportsInAppPurchases);
    	}
    }
    
    protected void fireOnReceivedItemInformationFinished(String moduleIdentifier)
    {
    	for (BillingObserver observer : mObservers)
    	{
    		observer.onReceivedItemInformationFinished(moduleIdentifier);
    	}
    }
    
    protected void fireOnReceivedItemInformation(String moduleIdentifier,
    		String itemIdentifier, String itemName, String itemPrice)
    {
    	for (BillingObserver observer : mObservers)
    	{
    		observer.onReceivedItemInformation(moduleIdentifier,
    				itemIdentifier, itemName, itemPrice);
    	}
    }
    
    protected void fireOnFailedTransaction(String moduleIdentifier,
    		String itemId, int errorCode)
    {
	   	 for (BillingObserver observer : mObservers)
	   	 {
	   		 observer.onFailedTransaction(moduleIdentifier, itemId, errorCode);
	   	 }
    }
    
	private void fireOnCompleteTransaction(String moduleIdentifier, String itemIdentifier, String developerPayload)
	{
		 for (BillingObserver observer : mObservers)
		 {
			 observer.onCompleteTransaction(moduleIdentifier, itemIdentifier, developerPayload);
		 }
	}
	
	private void fireOnRestoreTransaction(String moduleIdentifier, String sku, String developerPayload)
    {
    	for (BillingObserver observer : mObservers)
    	{
    		observer.onRestoreTransaction(moduleIdentifier, sku, developerPayload);
    	}
    }
	
    /**
     * Worker thread that runs all queued in-app purchasing calls off the UI thread.
     * 
     * This thread waits for the {@link BillingBackendGooglePlay#mService} to be != null
     * and then executes the queued runnables one after another.
     */
    private class BillingWorkerThread extends Thread
    {

    	/**
    	 * A concurrent queue, so scheduleRunnable can add work from other threads without holding
    	 * the lock.
    	 */
    	private Queue<Runnable> workerQueue = new ConcurrentLinkedQueue<Runnable>();
    	/**
    	 * Cleared by dispose. The flag is checked after each wake-up and after each runnable.
    	 */
    	private boolean isActive = true;
    	
    	public BillingWorkerThread()
    	{
    		super("BillingWorkerThread");
    	}
    	
    	@Override
    	public void run() {
    		
    		while (isActive)
    		{
    			// wait until the service is != null and there is something to do
    			// Waits on this thread object's monitor, which scheduleRunnable, dispose and
    			// onServiceConnected all notify. The conditions are checked while holding it, so a
    			// notify between the check and wait() is not lost.
    			synchronized(this)
    			{
    			while (mService == null || workerQueue.size() == 0)
    			{
	    				try {
							// An interrupt is ignored, and the loop re-checks its conditions.
							wait();
						} catch (InterruptedException e) {}
	    			
		    		// we're done
		    		if (!isActive)
		    		{
		    			return;
		    		}
    			}
    			}
	    			
    			// Runnables run one at a time in scheduling order, so a slow remote call delays
    			// every later request.
    			Runnable runner = workerQueue.poll();
    			if (runner != null)
    			{
    				runner.run();
    			}
    		}
    	}

		public void scheduleRunnable(Runnable runner) 
		{
			// The runnable is added before notify, so the woken worker sees the new entry.
			workerQueue.add(runner);
			
			// trigger loop
			synchronized(this)
			{
				notify();
			}
		}

		public void dispose() 
		{
			// stop loop
			this.isActive = false;
			
			// trigger loop
			synchronized(this)
			{
				notify();
			}
		}
    }    
}
