/*
 * Gives native code static entry points to request product data and to start purchases through
 * PurchasingManager. The first call creates the singleton and registers an AmazonIAPObserver,
 * which later sends the results to native code. Each entry point returns the request ID the
 * library assigns, and native code matches it against the ID passed back in the observer's native
 * callbacks.
 */
package org.dalsanex.lib;

import android.app.NativeActivity;
import android.util.Log;

import com.amazon.inapp.purchasing.PurchasingManager;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public class StellaAmazonIAP
{
	//logging tag
    private static final String _TAG = "StellaAmazonIAP";
    
    private NativeActivity _nativeActivity; //native activity from StellaNativeActivity instance
	private static StellaAmazonIAP _sharedStellaAmazonIAP; //singleton instance
	private static AmazonIAPObserver _amazonIAPObserver;
    
	/**
	 * The observer is registered inside the null check, so it is registered exactly once, and
	 * nothing is registered until the first request is made.
	 */
	private static StellaAmazonIAP sharedStellaAmazonIAP()
    {
        // singleton support; the observer is registered together with the instance
    	if(_sharedStellaAmazonIAP == null)
        {
    		_sharedStellaAmazonIAP = new StellaAmazonIAP( StellaNativeActivity.sharedNativeActivity() );
            _amazonIAPObserver = new AmazonIAPObserver(StellaNativeActivity.sharedNativeActivity());
            PurchasingManager.registerObserver(_amazonIAPObserver);
        }
    	
        return _sharedStellaAmazonIAP;
    }
	
	private StellaAmazonIAP(NativeActivity nativeActivity)
	{
		_nativeActivity = nativeActivity; //persist native activity
    }
	
	//************************************************************************
	//************************************************************************
	//  PRODUCTS
	//************************************************************************
	//************************************************************************
	
    private String _initiateItemDataRequest(String[] skus) 
    {
    	Log.v(_TAG, "startAmazonProductsRequest @ TID: " + Thread.currentThread().getId());
    	
    	// Turning the array into a set drops duplicates: {"a", "a", "b"} requests two SKUs.
    	Set<String> skusSet = new HashSet<String>(Arrays.asList(skus)); 
    	
        return PurchasingManager.initiateItemDataRequest(skusSet);
    }
	
	private String _initiatePurchaseRequest(String sku)
	{
    	Log.v(_TAG, "startAmazonPaymentRequest: " + sku + " @ TID: " + Thread.currentThread().getId());
    	
        // This returns an ID at once; the result arrives later in
        // AmazonIAPObserver.onPurchaseResponse.
        return PurchasingManager.initiatePurchaseRequest(sku);
	}
	
	//************************************************************************
	//************************************************************************
	//  HELPER METHODS
	//************************************************************************
	//************************************************************************
	
	public static String initiateItemDataRequest(String[] skus)
	{
		return sharedStellaAmazonIAP()._initiateItemDataRequest(skus);
	}
	
	public static String initiatePurchaseRequest(String sku)
	{
		return sharedStellaAmazonIAP()._initiatePurchaseRequest(sku);
	}
}
