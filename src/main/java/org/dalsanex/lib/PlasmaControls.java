/*
 * Connects native code to the Plasma purchasing library through a singleton created on first use.
 * Native code calls the static entry points, which forward to instance methods on the shared
 * object, and the requests to Plasma are posted to the UI thread of the activity taken from
 * StellaNativeActivity. Plasma reports back through the PlasmaListener callbacks, and the item
 * list and purchase-finished results go on to static native methods, also on the UI thread, tagged
 * with the caller's transaction ID. setItemGroupID must run before any other entry point, because
 * it creates the Plasma object that every later call uses.
 */
package org.dalsanex.lib;

import android.app.AlertDialog;
import android.app.NativeActivity;
import android.util.Log;

import com.samsungapps.plasma.ItemInformation;
import com.samsungapps.plasma.Plasma;
import com.samsungapps.plasma.PlasmaListener;
import com.samsungapps.plasma.PurchaseTicket;
import com.samsungapps.plasma.PurchasedItemInformation;

import java.util.ArrayList;
import java.util.List;

public class PlasmaControls implements PlasmaListener 
{
	// logging
    private static final String _TAG = "PlasmaControls";
    
	// native activity from the Stella engine
	private NativeActivity _nativeActivity;

	// Plasma
	private Plasma _plasma;
	
	// multiply used strings
    private final String _LF = "\n";
    
    // singleton instance
    private static PlasmaControls _sharedPlasmaControls;
    
    /**
     * The instance is created on the first call with the activity StellaNativeActivity exposes at
     * that moment; later calls return the same object even if the activity has changed since.
     */
    private static PlasmaControls sharedPlasmaControls()
    {
        // singleton support
    	if(_sharedPlasmaControls == null)
    		_sharedPlasmaControls = new PlasmaControls( StellaNativeActivity.sharedNativeActivity() );
        return _sharedPlasmaControls;
    }
    
	// private constructor
	private PlasmaControls(NativeActivity nativeActivity)
	{
		// persist the native activity
		_nativeActivity = nativeActivity;
	}
	
	//************************************************************************
	//************************************************************************
	//	SETUP
	//************************************************************************
	//************************************************************************
	
	public static void setItemGroupID(String itemGroupID)
	{
		Log.v(_TAG, "setItemGroupID");
		sharedPlasmaControls()._setItemGroupID(itemGroupID);
	}
	
	/**
	 * Each call replaces the Plasma object and sets the developer flag back to 0, so
	 * setDeveloperMode only takes effect when called after this; the registered listener is the
	 * shared singleton, which is this object when reached through setItemGroupID.
	 */
	private void _setItemGroupID(String itemGroupID)
	{
		// Initialize Plasma
		_plasma = new Plasma(itemGroupID, _nativeActivity);
		_plasma.setPlasmaListener(_sharedPlasmaControls);
		_plasma.setDeveloperFlag(0);
	}
	
	public static void setDeveloperMode()
	{
		Log.v(_TAG, "setDeveloperFlag");
		sharedPlasmaControls()._setDeveloperMode();
	}
	
	private void _setDeveloperMode()
	{
		// _plasma is null here until _setItemGroupID has run, so this depends on that call coming
		// first.
		_plasma.setDeveloperFlag(1);
	}

	//************************************************************************
	//************************************************************************
	// ITEM LIST
	//************************************************************************
	//************************************************************************
	
	public static void requestItemInformationList(int transactionID)
	{
		Log.v(_TAG, "requestItemInformationList");
		sharedPlasmaControls()._requestItemInformationList(transactionID);
	}
	
	private void _requestItemInformationList(int transactionID)
	{
		// The value is copied into a final local so that the anonymous Runnable can capture it.
		final int transactionIDFINAL = transactionID;
		
		// The item list request is made on the UI thread, and the two fixed numeric arguments are
		// passed to Plasma as they are.
		_nativeActivity.runOnUiThread(new Runnable() 
		{
            public void run() 
            {
				// Request the item list
            	_plasma.requestItemInformationList(transactionIDFINAL, 1, 15);
            }
        });
	}
 
    /**
     * statusCode is always 0 when this is called, because only the success branch of
     * onItemInformationListReceived invokes it.
     */
    private native static void nativeHandleItemInformationListReceivedPLASMA(int transactionID, int statusCode, String productIdentifiers[], String productTitles[], String productDescriptions[], int numItems);
	
	/**
	 * Only status 0 is treated as success and forwarded; any other status is logged, and native
	 * code gets no callback for that transaction ID.
	 */
	public void onItemInformationListReceived(int transactionID, int statusCode, java.util.ArrayList<ItemInformation> itemInformationList) 
	{
		Log.v(_TAG, "onItemInformationListReceived");

		final int transactionIDFINAL = transactionID;

        final int statusCodeFINAL = statusCode;
		switch (statusCode)
		{
			case 0:
		        final int numItems = itemInformationList.size();
                
        		// Collect the product data
        		final List<String> productIdentifiersList = new ArrayList<String>();
        		final List<String> productTitlesList = new ArrayList<String>();
        		final List<String> productDesciptionsList = new ArrayList<String>();

                // Get the list of identifiers
                for (int ii = 0; ii < numItems; ii++)
                {
                	ItemInformation item = itemInformationList.get(ii);
					productIdentifiersList.add(item.getItemId());
					productTitlesList.add(item.getItemName());
					productDesciptionsList.add(item.getItemDescription());
                }

				// Each array is sized to exactly numItems, so toArray fills that array and returns
				// it; index i in all three belongs to the same item, in the order of the list.
				final String[] productIdentifiersFINAL = productIdentifiersList.toArray(new String[numItems]);
				final String[] productTitlesFINAL = productTitlesList.toArray(new String[numItems]);
				final String[] productDescriptionsFINAL = productDesciptionsList.toArray(new String[numItems]);
                
                // The native handler runs on the UI thread and receives a count equal to the
                // length of each array.
                _nativeActivity.runOnUiThread(new Runnable() 
				{
					public void run() 
					{
						nativeHandleItemInformationListReceivedPLASMA(transactionIDFINAL, statusCodeFINAL, productIdentifiersFINAL, productTitlesFINAL, productDescriptionsFINAL, numItems);
					}
				});
				break;
			
			default:
				Log.v(_TAG, "failed to retrieve item list");
				break;
		}
	}

	//************************************************************************
	//************************************************************************
	// PURCHASE
	//************************************************************************
	//************************************************************************
	
	public static void requestPurchaseItem(int transactionID, String itemID)
	{
		Log.v(_TAG, "requestPurchaseItem: "+itemID);
		sharedPlasmaControls()._requestPurchaseItem(transactionID, itemID);
	}
	
	private void _requestPurchaseItem(int transactionID, String itemID)
	{
		final int transactionIDFINAL = transactionID;
		final String itemIDFINAL = itemID;
		
		_nativeActivity.runOnUiThread(new Runnable()
		{
			public void run()
			{
				// A null item ID selects the overload that takes no item ID; otherwise the named
				// item is requested.
				if( itemIDFINAL == null)
					_plasma.requestPurchaseItem(transactionIDFINAL);
				else 
					_plasma.requestPurchaseItem(transactionIDFINAL, itemIDFINAL);
			}
		});
	}
    
	/**
	 * On status 0 this only logs the purchase ID; native code is not told about this step and
	 * learns the outcome from onPurchaseItemFinished.
	 */
	public void onPurchaseItemInitialized(int transactionID, int statusCode, PurchaseTicket purchaseTicket)
	{
		Log.v(_TAG, "onPurchaseItemInitialized");
		switch (statusCode)
		{
			case 0:
				final String purchaseIDFINAL = purchaseTicket.getPurchaseId();
				Log.v(_TAG, "purchaseID: " + purchaseIDFINAL);
				break;
			
			default:
				break;
		}
	}
	
    private native static void nativeHandlePurchaseItemFinishedPLASMA(int transactionID, int statusCode);
	
	public void onPurchaseItemFinished(int transactionID, int statusCode, PurchasedItemInformation purchasedItemInformation) 
	{
		Log.v(_TAG, "onPurchaseItemFinished: " + statusCode);
		
		final int statusCodeFINAL = statusCode;
		final int transactionIDFINAL = transactionID;
		
        // Neither branch changes anything that is forwarded, so the status code reaches native
        // code unchanged.
        switch(statusCode)
        {
            case 0:
            	purchasedItemInformation.getPaymentId();
                break;
			
            default:
            	// Failed purchase or canceled.
            	Log.v(_TAG, "failed to purchase the item");
				break;
        }
		
		// Unlike the item list, every outcome is forwarded, so native code sees a failure or a
		// cancellation as a non-zero statusCode for the transaction.
		_nativeActivity.runOnUiThread(new Runnable() 
		{
	        public void run() 
	        {
				nativeHandlePurchaseItemFinishedPLASMA(transactionIDFINAL, statusCodeFINAL);
	        }
	    });
	}
	
	public void onPurchasedItemInformationListReceived(int transactionId, int statusCode, ArrayList<PurchasedItemInformation> purchasedItemInformationList) 
	{
		switch (statusCode)
		{
			case 0:
				break;
			default:
				_nativeActivity.runOnUiThread(new Runnable() 
				{
		            public void run() 
		            {
		            }
		        });
				break;
		}
	}
	
	//************************************************************************
	//************************************************************************
	// HELPERS
	//************************************************************************
	//************************************************************************

	/**
	 * Shows a Dialog containing the error and the error code
	 * @param errorCode
	 * @param errorMessage
	 */
	private void showErrorDialog(int errorCode, String errorMessage) {
	    // For example, the message "Timeout" with code 3 is shown as "Timeout (3)".
	    String errorMessageWithCode = String.format("%s (%d)", errorMessage, errorCode);

	    AlertDialog.Builder alertDialogBuilder =
				new AlertDialog.Builder(_nativeActivity);
		alertDialogBuilder.setTitle("Error");

		// set dialog message
		alertDialogBuilder
			.setMessage(errorMessageWithCode);

		// show the alert
		alertDialogBuilder.show();
	}
}
