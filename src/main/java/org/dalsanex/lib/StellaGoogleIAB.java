/*
 * Bridges native code to an in-app billing service. Static entry points called from native create
 * one shared instance on first use. That instance owns a BillingService bound to the activity and
 * a purchase observer registered with ResponseHandler. Requests go out through BillingService:
 * check support, purchase, restore and unbind. Results come back through the observer's callbacks,
 * which log them and then post a Runnable to the activity's UI thread that calls the matching
 * native handler. The shared instance takes its activity from
 * StellaNativeActivity.sharedNativeActivity(), so no entry point except setPublicKey may run
 * before that activity's onCreate has stored itself.
 */
package org.dalsanex.lib;

import android.app.AlertDialog;
import android.app.NativeActivity;
import android.util.Log;

//**************************************************************************

public class StellaGoogleIAB
{
    //**************************************************************************

	private static final String _TAG = "StellaGoogleIAB";
    
    //*************************************************************************

	private static StellaGoogleIAB		_sharedGoogleIAB;						// shared Google IAB instance
	/**
	 * Serves as the billing context and as the thread that every native callback in this file is
	 * posted to.
	 */
	private NativeActivity              _nativeActivity;						// local application activity
	private BillingService              _BillingService;						// local Google IAB billing service
    private GoogleIABPurchaseObserver   _GoogleIABPurchaseObserver;             // local purchase observer
    
    //*************************************************************************
    
    // methods implemented in native code
    
    // handles the check billing response from Google IAB
	private static native void nativeHandleCheckBillingSupportedGoogleIAB(boolean supported);
    
    // handles the purchase state change (purchase success, cancel, refund)
    private static native void nativeHandleOnPurchaseStateChangeGoogleIAB(String purchaseState, String itemID, String orderID, String developerPayload);
    
    /**
     * Takes the same four strings as the purchase-state handler, but is fed only from
     * onRestorePurchaseStateChange, so native can tell restored items from new purchases.
     */
    private static native void nativeHandleOnRestorePurchaseStateChangeGoogleIAB(String purchaseState, String itemID, String orderID, String developerPayload);

    /**
     * Receives only the developer payload of a purchase request whose response code was not
     * RESULT_OK, so native must match the failure to its request by that payload.
     */
    private static native void nativeHandleOnPurchaseFailedGoogleIAB(String developerPayload);

    // handles the restore responses
    private static native void nativeHandleOnRestoreTransactionsResponseGoogleIAB(int responseCode);
    
    //*************************************************************************
    
    private static StellaGoogleIAB sharedGoogleIAB()
    {
        if (_sharedGoogleIAB == null) 
        {
            // Built on first use from the activity stored by StellaNativeActivity.onCreate; before
            // that the stored activity is null and would be handed to BillingService and every
            // runOnUiThread call.
            _sharedGoogleIAB = new StellaGoogleIAB(StellaNativeActivity.sharedNativeActivity());
        }
        
        return _sharedGoogleIAB;
    }
    
    //*************************************************************************
    
	private class GoogleIABPurchaseObserver extends PurchaseObserver
    {	
        
        public GoogleIABPurchaseObserver()
        {
            // The observer gets the same activity that its callbacks later post to.
            super(_nativeActivity);        
        }
        
		@Override
		public void onBillingSupported(boolean supported, String type)
        {
			Log.i(_TAG, "billing supported: " + supported);
            
            // A null type is treated like "inapp". Only a true result for those types reaches
            // native, so false stops at the log and "subs" results go nowhere.
            if (type == null || type.equals("inapp"))
            {
                if (supported)
                {
                    // Every native handler in this file runs on the activity's UI thread, which
                    // StellaNativeActivity.initJVMUIThread registers with native.
                    _nativeActivity.runOnUiThread(new Runnable() 
                    {
                        public void run()
                        {
                            // tell user that billing is available
                            nativeHandleCheckBillingSupportedGoogleIAB(true);
                        }
                    });
                }
            }
            else if (type.equals("subs"))
            {
            }
		}
        
		@Override
		public void onPurchaseStateChange(Consts.PurchaseState purchaseState, String itemId, String orderId, long purchaseTime, String developerPayload)
        {
			Log.i(_TAG, "onPurchaseStateChange() itemId: " + itemId +
                  " purchaseState: " + purchaseState);
            
            // Copied into final locals because the anonymous Runnable can only capture final
            // variables. purchaseTime is dropped, and the state crosses to native as its
            // toString() text.
            final String purchaseStateFINAL = purchaseState.toString();
            final String itemIDFINAL = itemId;
            final String orderIDFINAL = orderId;
            final String developerPayloadFINAL = developerPayload;
            
            _nativeActivity.runOnUiThread(new Runnable()
            {                                                   
                public void run()
                {
                    nativeHandleOnPurchaseStateChangeGoogleIAB(purchaseStateFINAL, itemIDFINAL, orderIDFINAL, developerPayloadFINAL);
                }
            });
		}
        
		@Override
		public void onRestorePurchaseStateChange(Consts.PurchaseState purchaseState, String itemId, String orderId, long purchaseTime, String developerPayload)
        {
			Log.i(_TAG, "onRestorePurchaseStateChange() itemId: " + itemId +
                  " purchaseState: " + purchaseState);
            
            // Same conversion as onPurchaseStateChange, with purchaseTime again not passed on.
            final String purchaseStateFINAL = purchaseState.toString();
            final String itemIDFINAL = itemId;
            final String orderIDFINAL = orderId;
            final String developerPayloadFINAL = developerPayload;
            
            _nativeActivity.runOnUiThread(new Runnable()
            {                                                   
                public void run()
                {
                    nativeHandleOnRestorePurchaseStateChangeGoogleIAB(purchaseStateFINAL, itemIDFINAL, orderIDFINAL, developerPayloadFINAL);
                }
            });
		}
		
		@Override
		public void onRequestPurchaseResponse(BillingService.RequestPurchase request,
                                              Consts.ResponseCode responseCode)
        {
			Log.d(_TAG, request.mProductId + ": " + responseCode);
			// Three outcomes are logged separately: sent, canceled by the user, or any other code.
			if (responseCode == Consts.ResponseCode.RESULT_OK)
            {
				Log.i(_TAG, "purchase was successfully sent to server");
			}
            else if (responseCode == Consts.ResponseCode.RESULT_USER_CANCELED)
            {
				Log.i(_TAG, "user canceled purchase");
			}
            else
            {
				Log.i(_TAG, "purchase failed");
			}
            
            final String developerPayloadFINAL = request.mDeveloperPayload;
            
            // A user cancel and any other non-OK code both reach native the same way, as a failure
            // identified only by the request's developer payload; RESULT_OK sends nothing from
            // here.
            if (responseCode != Consts.ResponseCode.RESULT_OK)
            {
                 _nativeActivity.runOnUiThread(new Runnable()
                 {                                                   
                    public void run()
                    {
                        nativeHandleOnPurchaseFailedGoogleIAB(developerPayloadFINAL);
                    }
                });
            }
		}
		
		@Override
		public void onRestoreTransactionsResponse(BillingService.RestoreTransactions request, Consts.ResponseCode responseCode)
        {
			// Both outcomes are logged, and the response code goes on to native.
			if (responseCode == Consts.ResponseCode.RESULT_OK)
            {
				Log.d(_TAG, "completed RestoreTransactions request");
			}
            else
            {
				Log.d(_TAG, "RestoreTransactions error: " + responseCode);
			}
            
            // The enum's ordinal is sent, so native must number response codes in the same order
            // that Consts.ResponseCode declares them; reordering that enum changes what native
            // receives.
            final int responseCodeFINAL = responseCode.ordinal();
            
            _nativeActivity.runOnUiThread(new Runnable()
            {
                public void run()
                {
                    nativeHandleOnRestoreTransactionsResponseGoogleIAB(responseCodeFINAL);
                }
            });
		}
    }
    
    //*************************************************************************
    
    private StellaGoogleIAB(NativeActivity nativeActivity)
    {
        _nativeActivity = nativeActivity;
        
        _BillingService = new BillingService();
        // The service gets the activity as its context before any request can be sent through it.
        _BillingService.setContext(_nativeActivity);
        
        // Built only after _nativeActivity is set, because the observer's constructor passes that
        // field to PurchaseObserver.
        _GoogleIABPurchaseObserver = new GoogleIABPurchaseObserver();
        
        ResponseHandler.register(_GoogleIABPurchaseObserver);
    }
    
    //*************************************************************************
    
    public static void setPublicKey(String publicKey)
    {
        Log.v(_TAG, "setPublicKey");
        
        // Does not touch the shared instance, so the key can be set before the activity or the
        // billing service exists.
        Security.setPublicKey(publicKey);
    }
    
    //*************************************************************************
    
    public static void checkBillingSupported()
    {
        Log.v(_TAG, "checkBillingSupported");

        // Whichever of these static calls comes first creates the shared instance and registers
        // its observer.
        sharedGoogleIAB()._checkBillingSupported();
	}
	
    private void _checkBillingSupported()
    {
		_BillingService.checkBillingSupported();
	}
    
    //*************************************************************************
    
    public static void requestPurchase(String productId, String developerPayload)
    {
		// Every purchase requested from native uses the "inapp" item type.
		sharedGoogleIAB()._requestPurchase(productId, "inapp", developerPayload);
	}
    
	private void _requestPurchase(String productId, String itemType, String developerPayload)
    {
		// A false return is shown to the user as a dialog rather than sent to native, so native
		// gets no failure callback in this case.
		if (!_BillingService.requestPurchase(productId, itemType, developerPayload))
        {
			_nativeActivity.runOnUiThread(new Runnable()
            {
                public void run()
                {
                    // The dialog is built here inside the Runnable because showAlertDialog creates
                    // UI and must run on the UI thread.
                    showAlertDialog("This app cannot connect to Market.");
                }
            });
		}
	}
    
    //*************************************************************************
    
    public static void unbind()
    {
        Log.v(_TAG, "unbind");
        
        // Like the other entries, this creates the shared instance if it does not exist yet.
        sharedGoogleIAB()._unbind();
	}
    
    private void _unbind()
    {
		_BillingService.unbind();
	}
    
    //*************************************************************************
    
    public static void restoreTransactions()
    {
        Log.v(_TAG, "restoreTransactions");
        
        sharedGoogleIAB()._restoreTransactions();
	}
    
    private void _restoreTransactions()
    {
		_BillingService.restoreTransactions();
	}
    
    //*************************************************************************
    
    private void showAlertDialog(String message)
    {
		// A fresh builder on each call; the dialog has a title and message but no buttons.
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(_nativeActivity);
		
		// set dialog title
		alertDialogBuilder.setTitle("Alert");
        
 		alertDialogBuilder.setMessage(message);
        
		alertDialogBuilder.show();
	}
    
    //*************************************************************************
}

//**************************************************************************
