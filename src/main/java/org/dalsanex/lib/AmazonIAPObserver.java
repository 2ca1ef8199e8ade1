/*
 * Receives the asynchronous results of the in-app purchasing library and passes them on to native
 * code. Item data responses are turned into parallel string arrays with their counts, and purchase
 * responses into a 0/1 status. One static native call then carries each response across, together
 * with its request ID. StellaAmazonIAP creates this observer and registers it with
 * PurchasingManager, and hands the same request IDs back to its caller, so native code can match
 * each response to the request that produced it.
 */
package org.dalsanex.lib;

import android.util.Log;

import com.amazon.inapp.purchasing.BasePurchasingObserver;
import com.amazon.inapp.purchasing.GetUserIdResponse;
import com.amazon.inapp.purchasing.Item;
import com.amazon.inapp.purchasing.ItemDataResponse;
import com.amazon.inapp.purchasing.PurchaseResponse;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AmazonIAPObserver extends BasePurchasingObserver
{
    private static final String TAG = "AmazonIAPObserver";
    private final StellaNativeActivity _nativeActivity;
    
    /**
     * The counts travel next to the arrays because a request that did not succeed sends a count of
     * 0 and a null array, so native code must check the count before it reads the array.
     */
    private static native void nativeHandleItemDataResponse(String requestId, int numUnavail, 
                                                            String[] unavailSKUs, int numProducts, 
                                                            String[] productKeys, String[] productTitles, 
                                                            String[] productDescriptions);
    /**
     * purchaseStatus is 1 when the purchase went through or the item was already owned, and 0 for
     * every other outcome.
     */
    private static native void nativeHandlePurchaseResponse(String requestId, int purchaseStatus);
    
    public AmazonIAPObserver(StellaNativeActivity nativeActivity) 
    {
		super(nativeActivity);
		_nativeActivity = nativeActivity;
    }
    
    //************************************************************************
    //************************************************************************
    //************************************************************************
    //  BasePurchasingObservers
    //************************************************************************
    //************************************************************************
    //************************************************************************
    
    @Override
    public void onSdkAvailable(boolean isSandboxMode) 
    {
    	Log.v(TAG, "onSdkAvailable - isSandboxMode: " + isSandboxMode);
    }
    
    @Override
    public void onGetUserIdResponse(GetUserIdResponse getUserIdResponse) 
    {
    	Log.v(TAG, "onGetUserIdResponse - response: " + getUserIdResponse);
    	Log.v(TAG, "RequestId:" + getUserIdResponse.getRequestId());
    	Log.v(TAG, "IdRequestStatus:" + getUserIdResponse.getUserIdRequestStatus());
    }
    
    @Override
    public void onItemDataResponse(ItemDataResponse itemDataResponse) 
    {
    	Log.v(TAG, "onItemDataResponse: " + itemDataResponse);
    	
    	// These defaults stand for the failed case: with FAILED or an unknown status, native code
    	// gets zero counts and null arrays.
    	int numUnavailableProducts = 0;
    	String productUnavailable[] = null;
    	int numProducts = 0;
    	String productKeysF[] = null;
    	String productTitlesF[] = null;
    	String productDescriptionsF[] = null;
            
    	switch (itemDataResponse.getItemDataRequestStatus()) 
    	{
	    	// The unavailable SKUs are collected first, and control then falls into SUCCESSFUL, so
	    	// a partial success reports both lists; for example, three requested SKUs with one
	    	// unknown give numUnavailable 1 and numProducts 2.
	    	case SUCCESSFUL_WITH_UNAVAILABLE_SKUS:
	    		numUnavailableProducts = itemDataResponse.getUnavailableSkus().size();
	    		productUnavailable = itemDataResponse.getUnavailableSkus().toArray(new String[0]);
	    		// fall through: the available items are still reported
	        case SUCCESSFUL:
	        	{
	        		final List<String> productKeysList = new ArrayList<String>();
	        		final List<String> productTitlesList = new ArrayList<String>();
	        		final List<String> productDesciptionsList = new ArrayList<String>();

	        		final Map<String, Item> items = itemDataResponse.getItemData();
					// All three lists are filled in the same loop, so index i of keys, titles and
					// descriptions always refers to the same item; the order is the map's key
					// iteration order, not the order of the request.
					for (String key : items.keySet()) 
					{
						final Item item = items.get(key);
						
						productKeysList.add(key);
						productTitlesList.add(item.getTitle());
						productDesciptionsList.add(item.getDescription());
						
			    		Log.v(TAG, "onItemDataResponse" + item.getSku());
					}
					
					numProducts = productKeysList.size();
					productKeysF = productKeysList.toArray(new String[0]);
					productTitlesF = productTitlesList.toArray(new String[0]);
					productDescriptionsF = productDesciptionsList.toArray(new String[0]);
	        	}
	        	break;
	 
	        case FAILED:
	        	Log.v(TAG, "itemDataRequest failed");
	        	break;

	        default:
	        	break;
    	}
    	
    	final String requestID = itemDataResponse.getRequestId();
    	
    	// This is reached for every status, FAILED included, so every request ID gets exactly one
    	// native callback.
    	nativeHandleItemDataResponse(requestID, numUnavailableProducts, 
    					             productUnavailable, numProducts, 
    					             productKeysF, productTitlesF, 
    					             productDescriptionsF);
    }
    
    @Override
    public void onPurchaseResponse(PurchaseResponse purchaseResponse) 
    {
    	Log.v(TAG, "onPurchaseResponse: " + purchaseResponse);
    	
    	int purchaseStatus = 0;
    	switch (purchaseResponse.getPurchaseRequestStatus()) 
    	{
	    	// An item that is already owned counts as success, so native code sees it the same way
	    	// as a fresh purchase.
	    	case SUCCESSFUL:
	    	case ALREADY_ENTITLED:
	    		purchaseStatus = 1;
	    		break;
	    		
	    	default:
	    		break;
    	}
    	
    	final String requestID = purchaseResponse.getRequestId();
    	
    	nativeHandlePurchaseResponse(requestID, purchaseStatus);
    }
}
