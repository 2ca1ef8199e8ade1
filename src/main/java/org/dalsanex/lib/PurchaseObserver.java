/*
 * Base class that the app extends to learn billing outcomes. ResponseHandler calls its abstract
 * methods with BillingService's results. It also calls startBuyPageActivity, which opens Google
 * Play's buy page from the activity given to the constructor.
 */
package org.dalsanex.lib;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentSender;
import android.util.Log;

//**************************************************************************

// Receives the results of BillingService's requests through ResponseHandler, and starts Google
// Play's buy page from its activity.
public abstract class PurchaseObserver
{
	private static final String _TAG = "PurchaseObserver";
    
    private final Activity _activity;
    
    public PurchaseObserver(Activity activity)
    {
        _activity = activity;
    }
    
    /**
     * In the shown code, type is always null, as CheckBillingSupported passes it.
     */
    public abstract void onBillingSupported(boolean supported, String type);
    
    // the state of a new purchase
    public abstract void onPurchaseStateChange(Consts.PurchaseState purchaseState, String itemId, String orderId, long purchaseTime, String developerPayload);
    
    // the state of a purchase that answers restoreTransactions
    public abstract void onRestorePurchaseStateChange(Consts.PurchaseState purchaseState, String itemId, String orderId, long purchaseTime, String developerPayload);
    
    public abstract void onRequestPurchaseResponse(BillingService.RequestPurchase request, Consts.ResponseCode responseCode);
    
    public abstract void onRestoreTransactionsResponse(BillingService.RestoreTransactions request, Consts.ResponseCode responseCode);
    
    /**
     * Called through ResponseHandler.buyPageIntentResponse. It launches the PendingIntent's sender
     * with an empty fill-in Intent and no flags. A failure is only logged, so the observer hears
     * nothing from this step.
     */
    void startBuyPageActivity(PendingIntent pendingIntent)
    {
        try
        {
            _activity.startIntentSender(pendingIntent.getIntentSender(), new Intent(), 0, 0, 0);
        }
        catch (IntentSender.SendIntentException e)
        {
            Log.e(_TAG, "cannot start the buy page", e);
        }
    }
}

//**************************************************************************
