/*
 * Keeps one static PurchaseObserver and forwards every billing result to it. register must be
 * called before any request, because each forwarding method calls the observer directly and would
 * throw NullPointerException without one.
 */
package org.dalsanex.lib;

import android.app.PendingIntent;

//**************************************************************************

// Hands BillingService's results on to the registered PurchaseObserver.
public class ResponseHandler
{
    private static PurchaseObserver _purchaseObserver;
    
    /**
     * A later call replaces the earlier observer; only this setter is synchronized.
     */
    public static synchronized void register(PurchaseObserver observer)
    {
        _purchaseObserver = observer;
    }
    
    static void checkBillingSupportedResponse(boolean supported, String type)
    {
        _purchaseObserver.onBillingSupported(supported, type);
    }
    
    static void buyPageIntentResponse(PendingIntent pendingIntent)
    {
        _purchaseObserver.startBuyPageActivity(pendingIntent);
    }
    
    /**
     * The restored flag, which comes from BillingService's nonce check, picks which of the
     * observer's two state callbacks receives the order.
     */
    static void purchaseResponse(Security.VerifiedPurchase purchase, boolean restored)
    {
        if (restored)
        {
            _purchaseObserver.onRestorePurchaseStateChange(purchase.purchaseState, purchase.productId, purchase.orderId, purchase.purchaseTime, purchase.developerPayload);
        }
        else
        {
            _purchaseObserver.onPurchaseStateChange(purchase.purchaseState, purchase.productId, purchase.orderId, purchase.purchaseTime, purchase.developerPayload);
        }
    }
    
    /**
     * The overload is chosen by the static type of the request: RequestPurchase and
     * RestoreTransactions answers go to different observer methods.
     */
    static void responseCodeReceived(BillingService.RequestPurchase request, Consts.ResponseCode responseCode)
    {
        _purchaseObserver.onRequestPurchaseResponse(request, responseCode);
    }
    
    static void responseCodeReceived(BillingService.RestoreTransactions request, Consts.ResponseCode responseCode)
    {
        _purchaseObserver.onRestoreTransactionsResponse(request, responseCode);
    }
}

//**************************************************************************
