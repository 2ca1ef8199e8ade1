/*
 * Sends Google Play in-app billing version 2 requests and routes their answers. Each public call
 * wraps a BillingRequest subclass. The request is sent at once when the service is bound;
 * otherwise it is queued until onServiceConnected drains the queue in order. A sent request that
 * gets a request id waits in _sentRequests for the RESPONSE_CODE broadcast carrying that id. An
 * IN_APP_NOTIFY broadcast starts a GetPurchaseInformation request. PURCHASE_STATE_CHANGED data is
 * checked by Security and handed to ResponseHandler, and its notify ids are then acknowledged with
 * ConfirmNotifications. setContext must run before any request, because binding and every request
 * Bundle read _context.
 */
package org.dalsanex.lib;

import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.android.vending.billing.IMarketBillingService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;

//**************************************************************************

// Speaks Google Play's in-app billing API version 2: binds to Google Play's billing service, sends
// each request as a Bundle, and handles the broadcasts that Google Play sends back.
public class BillingService extends Service implements ServiceConnection
{
	private static final String _TAG = "BillingService";
    
    /**
     * This stays null until setContext, so a request made earlier throws NullPointerException in
     * runRequest or makeRequestBundle.
     */
    private Context _context;
    /**
     * This is null until onServiceConnected. It is cleared again on disconnect, on unbind, and
     * when a call throws RemoteException, and the next runRequest then binds again.
     */
    private IMarketBillingService _service;
    
    // requests waiting for the connection, and sent requests by request id
    private final LinkedList<BillingRequest> _pendingRequests = new LinkedList<BillingRequest>();
    private final HashMap<Long, BillingRequest> _sentRequests = new HashMap<Long, BillingRequest>();
    
    // nonces of restoreTransactions requests: the states that carry them are restored ones
    private final HashSet<Long> _restoreNonces = new HashSet<Long>();
    
    /**
     * Registered in setContext on the application context; all three billing actions arrive here
     * and go to handleCommand.
     */
    private final BroadcastReceiver _receiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            handleCommand(intent);
        }
    };
    
    //*************************************************************************
    
    abstract class BillingRequest
    {
        // Sends the request, binding to the billing service first if needed. Returns false when
        // the service cannot be bound or the request not sent.
        boolean runRequest()
        {
            if (_service != null)
            {
                return runIfConnected();
            }
            if (!_context.bindService(new Intent(Consts.MARKET_BILLING_SERVICE_ACTION).setPackage(Consts.MARKET_PACKAGE), BillingService.this, Context.BIND_AUTO_CREATE))
            {
                Log.e(_TAG, "cannot bind to the billing service");
                return false;
            }
            // A true result from bindService only means binding has started, so the request waits
            // here and true is returned before anything has actually been sent.
            _pendingRequests.add(this);
            return true;
        }
        
        /**
         * Sends through run and keeps the request by id only when an answer is to come;
         * CheckBillingSupported returns -1 and is never stored. It returns true for both cases. A
         * RemoteException drops _service, so the next request rebinds instead of using the dead
         * binder.
         */
        boolean runIfConnected()
        {
            try
            {
                long requestId = run();
                if (requestId >= 0)
                {
                    _sentRequests.put(requestId, this);
                }
                return true;
            }
            catch (RemoteException e)
            {
                Log.w(_TAG, "billing service crashed", e);
                _service = null;
                return false;
            }
        }
        
        // Sends the request; returns its request id, or -1 when no answer is to come.
        abstract long run() throws RemoteException;
        
        // handles the RESPONSE_CODE broadcast that answers the request
        void responseCodeReceived(Consts.ResponseCode responseCode) {}
        
        /**
         * Every request carries these three keys: the method name, API version 2 and the caller's
         * own package name.
         */
        Bundle makeRequestBundle(String method)
        {
            Bundle request = new Bundle();
            request.putString(Consts.BILLING_REQUEST_METHOD, method);
            request.putInt(Consts.BILLING_REQUEST_API_VERSION, 2);
            request.putString(Consts.BILLING_REQUEST_PACKAGE_NAME, _context.getPackageName());
            return request;
        }
        
        long send(Bundle request) throws RemoteException
        {
            // A response without REQUEST_ID yields -1, so that request is not kept and its later
            // RESPONSE_CODE is ignored.
            return _service.sendBillingRequest(request).getLong(Consts.BILLING_RESPONSE_REQUEST_ID, -1);
        }
    }
    
    class CheckBillingSupported extends BillingRequest
    {
        long run() throws RemoteException
        {
            // The answer is read straight from the synchronous response. Only the code with
            // ordinal 0, RESULT_OK, counts as supported, and the type passed on is always null.
            Bundle response = _service.sendBillingRequest(makeRequestBundle("CHECK_BILLING_SUPPORTED"));
            ResponseHandler.checkBillingSupportedResponse(response.getInt(Consts.BILLING_RESPONSE_RESPONSE_CODE) == Consts.ResponseCode.RESULT_OK.ordinal(), null);
            return -1;
        }
    }
    
    /**
     * The fields are public and final because the observer gets this object back in
     * onRequestPurchaseResponse and can read which product it was for.
     */
    public class RequestPurchase extends BillingRequest
    {
        public final String mProductId;
        public final String mItemType;
        public final String mDeveloperPayload;
        
        RequestPurchase(String productId, String itemType, String developerPayload)
        {
            mProductId = productId;
            mItemType = itemType;
            mDeveloperPayload = developerPayload;
        }
        
        long run() throws RemoteException
        {
            Bundle request = makeRequestBundle("REQUEST_PURCHASE");
            request.putString(Consts.BILLING_REQUEST_ITEM_ID, mProductId);
            request.putString(Consts.BILLING_REQUEST_ITEM_TYPE, mItemType);
            // The payload key is left out entirely when no payload is given.
            if (mDeveloperPayload != null)
            {
                request.putString(Consts.BILLING_REQUEST_DEVELOPER_PAYLOAD, mDeveloperPayload);
            }
            Bundle response = _service.sendBillingRequest(request);
            PendingIntent pendingIntent = response.getParcelable(Consts.BILLING_RESPONSE_PURCHASE_INTENT);
            if (pendingIntent == null)
            {
                // refused at once: the answer is the response code
                responseCodeReceived(Consts.ResponseCode.valueOf(response.getInt(Consts.BILLING_RESPONSE_RESPONSE_CODE)));
                return -1;
            }
            // The buy page is started before the request id is returned. The RESPONSE_CODE
            // broadcast with that id later finds this object in _sentRequests and calls
            // responseCodeReceived.
            ResponseHandler.buyPageIntentResponse(pendingIntent);
            return response.getLong(Consts.BILLING_RESPONSE_REQUEST_ID, -1);
        }
        
        @Override
        void responseCodeReceived(Consts.ResponseCode responseCode)
        {
            ResponseHandler.responseCodeReceived(this, responseCode);
        }
    }
    
    /**
     * Asks for the purchase data behind one or more notify ids. It overrides no answer handler, so
     * its RESPONSE_CODE broadcast only removes it from _sentRequests.
     */
    class GetPurchaseInformation extends BillingRequest
    {
        private final String[] _notifyIds;
        
        GetPurchaseInformation(String[] notifyIds) { _notifyIds = notifyIds; }
        
        long run() throws RemoteException
        {
            Bundle request = makeRequestBundle("GET_PURCHASE_INFORMATION");
            // generateNonce also records the nonce in Security, so the PURCHASE_STATE_CHANGED data
            // that answers this request passes the nonce check once.
            request.putLong(Consts.BILLING_REQUEST_NONCE, Security.generateNonce());
            request.putStringArray(Consts.BILLING_REQUEST_NOTIFY_IDS, _notifyIds);
            return send(request);
        }
    }
    
    /**
     * Acknowledges notify ids whose purchase data has been handed on; like GetPurchaseInformation,
     * its RESPONSE_CODE is only consumed.
     */
    class ConfirmNotifications extends BillingRequest
    {
        private final String[] _notifyIds;
        
        ConfirmNotifications(String[] notifyIds) { _notifyIds = notifyIds; }
        
        long run() throws RemoteException
        {
            Bundle request = makeRequestBundle("CONFIRM_NOTIFICATIONS");
            request.putStringArray(Consts.BILLING_REQUEST_NOTIFY_IDS, _notifyIds);
            return send(request);
        }
    }
    
    public class RestoreTransactions extends BillingRequest
    {
        long run() throws RemoteException
        {
            long nonce = Security.generateNonce();
            // The nonce is recorded before sending, so states that arrive carrying it are reported
            // to the observer as restored rather than as new purchases.
            _restoreNonces.add(nonce);
            Bundle request = makeRequestBundle("RESTORE_TRANSACTIONS");
            request.putLong(Consts.BILLING_REQUEST_NONCE, nonce);
            return send(request);
        }
        
        @Override
        void responseCodeReceived(Consts.ResponseCode responseCode)
        {
            ResponseHandler.responseCodeReceived(this, responseCode);
        }
    }
    
    //*************************************************************************
    
    // Google Play's broadcasts reach this service through the receiver registered here.
    public void setContext(Context context)
    {
        _context = context;
        
        IntentFilter filter = new IntentFilter(Consts.ACTION_RESPONSE_CODE);
        filter.addAction(Consts.ACTION_NOTIFY);
        filter.addAction(Consts.ACTION_PURCHASE_STATE_CHANGED);
        // The broadcasts come from another app, which is why the receiver is registered as
        // exported; the application context keeps it registered beyond the activity.
        context.getApplicationContext().registerReceiver(_receiver, filter, Context.RECEIVER_EXPORTED);
    }
    
    /**
     * Returns null, so nothing can bind to this service; Google Play is reached through the
     * ServiceConnection side instead.
     */
    @Override
    public IBinder onBind(Intent intent)
    {
        return null;
    }
    
    private void handleCommand(Intent intent)
    {
        String action = intent.getAction();
        if (Consts.ACTION_RESPONSE_CODE.equals(action))
        {
            // A missing request id reads as -1, which matches no entry and is ignored. Because the
            // entry is removed, a repeated broadcast with the same id is ignored too.
            BillingRequest request = _sentRequests.remove(intent.getLongExtra(Consts.INAPP_REQUEST_ID, -1));
            if (request != null)
            {
                // A missing response code reads as -1, which valueOf maps to RESULT_ERROR.
                request.responseCodeReceived(Consts.ResponseCode.valueOf(intent.getIntExtra(Consts.INAPP_RESPONSE_CODE, -1)));
            }
        }
        else if (Consts.ACTION_NOTIFY.equals(action))
        {
            // Each notify broadcast carries one id, and each one gets its own request.
            new GetPurchaseInformation(new String[] { intent.getStringExtra(Consts.NOTIFICATION_ID) }).runRequest();
        }
        else if (Consts.ACTION_PURCHASE_STATE_CHANGED.equals(action))
        {
            purchaseStateChanged(intent.getStringExtra(Consts.INAPP_SIGNED_DATA), intent.getStringExtra(Consts.INAPP_SIGNATURE));
        }
    }
    
    // Hands each verified order on, then confirms the notifications that brought them.
    private void purchaseStateChanged(String signedData, String signature)
    {
        ArrayList<Security.VerifiedPurchase> purchases = Security.verifyPurchase(signedData, signature);
        if (purchases == null)
        {
            // Data with a bad signature or an unknown nonce is dropped whole: nothing is reported
            // and nothing is confirmed.
            return;
        }
        
        ArrayList<String> notifyIds = new ArrayList<String>();
        for (Security.VerifiedPurchase purchase : purchases)
        {
            // Orders without a notificationId are still reported to the observer, but they add
            // nothing to the confirmation.
            if (purchase.notificationId != null)
            {
                notifyIds.add(purchase.notificationId);
            }
            // Whether an order counts as restored depends only on whether its nonce came from a
            // RestoreTransactions request.
            ResponseHandler.purchaseResponse(purchase, _restoreNonces.contains(purchase.nonce));
        }
        // For example, two orders sharing one notify id produce one ConfirmNotifications request
        // with a one-element array; no order with an id means no request.
        if (!notifyIds.isEmpty())
        {
            new ConfirmNotifications(notifyIds.toArray(new String[0])).runRequest();
        }
    }
    
    //*************************************************************************
    
    public boolean checkBillingSupported()
    {
        return new CheckBillingSupported().runRequest();
    }
    
    public boolean requestPurchase(String productId, String itemType, String developerPayload)
    {
        return new RequestPurchase(productId, itemType, developerPayload).runRequest();
    }
    
    public boolean restoreTransactions()
    {
        return new RestoreTransactions().runRequest();
    }
    
    @Override
    public void onServiceConnected(ComponentName name, IBinder service)
    {
        _service = IMarketBillingService.Stub.asInterface(service);
        // Queued requests run in the order they were made, and each is removed before it runs.
        while (!_pendingRequests.isEmpty())
        {
            _pendingRequests.remove().runIfConnected();
        }
    }
    
    @Override
    public void onServiceDisconnected(ComponentName name)
    {
        _service = null;
    }
    
    public void unbind()
    {
        // unbindService throws IllegalArgumentException when this connection is not bound, so
        // catching it lets unbind be called before any binding or twice.
        try
        {
            _context.unbindService(this);
        }
        catch (IllegalArgumentException e)
        {
            Log.w(_TAG, "not bound", e);
        }
        _service = null;
    }
}

//**************************************************************************
