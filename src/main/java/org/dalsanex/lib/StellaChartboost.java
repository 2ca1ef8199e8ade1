/*
 * Lets native code start a Chartboost session and show interstitial ads through a singleton
 * created on first use. startSession fetches the library's shared ChartBoost object and sets the
 * app ID, signature and delegate on the calling thread, then posts install to the UI thread.
 * showInterstitial posts the display to the UI thread as well, so it depends on startSession
 * having set _chartboost first. The delegate only logs events and answers true to every question
 * it is asked, so nothing here ever stops a request or a display.
 */
package org.dalsanex.lib;

import android.app.NativeActivity;
import android.util.Log;
import android.view.View;

import com.chartboost.sdk.ChartBoost;
import com.chartboost.sdk.ChartBoostDelegate;

public class StellaChartboost
{
	// logging
    private static final String _TAG = "StellaChartboost";
    
	// native activity from the Stella engine
	private NativeActivity _nativeActivity;
	
	// singleton instance
    private static StellaChartboost _sharedChartboost;
    
    /**
     * This stays null until startSession runs; both posted Runnables read it when they execute,
     * not when they are posted.
     */
    private ChartBoost _chartboost;
    
    private static StellaChartboost sharedChartboost()
    {
        // singleton support
    	if(_sharedChartboost == null)
    		_sharedChartboost = new StellaChartboost( StellaNativeActivity.sharedNativeActivity() );
        return _sharedChartboost;
    }
    
	// private constructor
	private StellaChartboost(NativeActivity nativeActivity)
	{
		// persist the native activity
		_nativeActivity = nativeActivity;
	}
	
	public static void startSession(String appId, String appSignature)
	{
		Log.v(_TAG, "startSession");
		sharedChartboost()._startSession(appId, appSignature);
	}
	
	/**
	 * All configuration is done before install is posted, so install always finds the app ID,
	 * signature and delegate already set.
	 */
	private void _startSession(String appId, String appSignature)
	{
		// Instantiate the ChartBoost sharedChartBoost instance (singleton)
		_chartboost = ChartBoost.getSharedChartBoost(_nativeActivity);
		
		_chartboost.setAppId(appId);
		_chartboost.setAppSignature(appSignature);
		// chartBoostDelegate is an instance field initialized while the object is constructed, so
		// it is already non-null when this line runs.
		_chartboost.setDelegate(chartBoostDelegate);
		_nativeActivity.runOnUiThread(new Runnable() 
		{
            public void run() 
            {
            	_chartboost.install();
			}
		});
	}

	public static void showInterstitial()
	{
		sharedChartboost()._showInterstitial();
	}
	
	private void _showInterstitial()
	{
		// This logs the ID of the calling thread; the interstitial itself is shown on the UI
		// thread.
		Log.v(_TAG, "showOffers @ TID: " + Thread.currentThread().getId());
		_nativeActivity.runOnUiThread(new Runnable() 
		{
            public void run() 
            {
        		_chartboost.showInterstitial();
            }
        });
	}
	
	/**
	 * The delegate holds no state; every callback either logs a fixed message or returns a
	 * constant.
	 */
	private ChartBoostDelegate chartBoostDelegate = new ChartBoostDelegate()
	{
        /**
         * Called before requesting an interstitial and determines
         * if a call to loadInterstitial should happen.
         */
		@Override
		public boolean shouldRequestInterstitial() 
		{
			Log.i(_TAG, "SHOULD REQUEST INSTERSTITIAL?");
			// This always returns true, so every interstitial load the library asks about goes
			// ahead.
			return true;
		}
		
        /**
         * Called before displaying an interstitial and determines if a call
         * to showInterstitial should happen.
         */
		@Override
		public boolean shouldDisplayInterstitial(View interstitialView) 
		{
			Log.i(_TAG, "SHOULD DISPLAY INTERSTITIAL?");
			return true;
		}

        /**
         * Called when an interstitial has failed to come back from the server
         */
		@Override
		public void didFailToLoadInterstitial() 
		{
			Log.i(_TAG, "INTERSTITIAL REQUEST FAILED");
		}
		
        /**
         * Called when the interstitial has been dismissed
         */
		@Override
		public void didDismissInterstitial(View interstitialView) 
		{
			Log.i(_TAG, "INTERSTITIAL DISMISSED");
		}
		
        /**
         * Called when the interstitial has been closed
         */
		@Override
		public void didCloseInterstitial(View interstitialView) 
		{
			Log.i(_TAG, "INSTERSTITIAL CLOSED");
		}

		@Override
		public void didClickInterstitial(View interstitialView) 
		{
			Log.i(_TAG, "DID CLICK INTERSTITIAL");
		}
		
        /**
         * Indicates whether a loading view for MoreApps should be shown after a user clicks on the
         * button.  Override this method and return false if you do not want the loading view to be
         * displayed.
         * @return true (display loading view), false (no loading view)
         */
        public boolean shouldDisplayLoadingViewForMoreApps()
        {
        	return true;
        }
        
        /**
         * Called before requesting More Apps and determines
         * if a call to loadMoreApps should happen
         * @return true (make a request), false (no request)
         */
        public boolean shouldRequestMoreApps()
        {
        	return true;
        }
        
        /**
         * Called before displaying More Apps and determines
         * if a call to showMoreApps should happen
         * @return true (show the screen), false (don't show it)
         */
		@Override
		public boolean shouldDisplayMoreApps(View interstitialView) 
		{
			Log.i(_TAG, "SHOULD DISPLAY MORE APPS?");
			// This returns true without looking at the view it is given.
			return true;
		}

        /**
         * Called when MoreApps has failed to come back from the server
         */
		@Override
		public void didFailToLoadMoreApps() 
		{
			Log.i(_TAG, "MORE APPS REQUEST FAILED");
		}

        /**
         * Called when the More Apps page has been dismissed
         */
		@Override
		public void didDismissMoreApps(View moreAppsView) 
		{
			Log.i(_TAG, "MORE APPS DISMISSED");
		}
		
	    /**
	     * Called when the More Apps page has been closed, and the user
	     * is returning to the application
	     */
		@Override
		public void didCloseMoreApps(View interstitialView) 
		{
			Log.i(_TAG, "MORE APPS CLOSED");
		}
		
	    /**
	     * Called if the More Apps interstitial has been clicked
	     */
		@Override
		public void didClickMoreApps(View moreAppsView) 
		{
			Log.i(_TAG, "MORE APPS CLICKED");
		}
	};
}
