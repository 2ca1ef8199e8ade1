/*
 * Connects native code to the Tapjoy SDK for virtual currency points. Static methods create one
 * shared instance on first use, around the activity from StellaNativeActivity.
 * requestTapjoyConnect must succeed before the point methods are called, because it is the only
 * place that sets _tapjoyConnect. Point queries, spends and awards pass this object to the SDK as
 * the notifier, so the SDK's success and failure replies land in the overriding methods here. Each
 * of those posts a Runnable to the activity's UI thread that calls the matching native handler.
 * Only showOffers runs its SDK call on the UI thread as well.
 */
package org.dalsanex.lib;

import android.app.NativeActivity;
import android.util.Log;

import com.tapjoy.TapjoyAwardPointsNotifier;
import com.tapjoy.TapjoyConnect;
import com.tapjoy.TapjoyLog;
import com.tapjoy.TapjoyNotifier;
import com.tapjoy.TapjoySpendPointsNotifier;

//**************************************************************************

public class StellaTapjoyConnect implements TapjoyNotifier, TapjoySpendPointsNotifier, TapjoyAwardPointsNotifier
{
    //**************************************************************************
    
    private static final String _TAG = "StellaTapjoyConnect";
    
    //*************************************************************************
    
    private NativeActivity _nativeActivity;
    /**
     * Null until _requestTapjoyConnect gets a non-null instance from the SDK; the point methods
     * dereference it directly.
     */
    private TapjoyConnect _tapjoyConnect;
    private static StellaTapjoyConnect _sharedTapjoyConnect; // singleton
    
    //*************************************************************************
        
    // methods implemented in native code
    
    // native handle for the getUpdatePoints callback (for success)
    private static native void nativeHandleGetUpdatedPoints(String currencyName, int pointTotal);
    
    // native handle for the getUpdatePoints callback (for failure)
    private static native void nativeHandleGetUpdatedPointsFailed(String error);
    
    // native handle for the getSpendPointsResponse callback (for success)
    private static native void nativeHandleGetSpendPointsResponse(String currencyName, int pointTotal);
    
    // native handle for the getSpendPointsResponse callback (for failure)
    private static native void nativeHandleGetSpendPointsResponseFailed(String error);
    
    // native handle for the getAwardPointsResponse callback (for success)
    private static native void nativeHandleGetAwardPointsResponse(String currencyName, int pointTotal);
    
    // native handle for the getAwardPointsResponse callback (for failure)
    private static native void nativeHandleGetAwardPointsResponseFailed(String error);

    //**************************************************************************
    
    // instance
    
    private static StellaTapjoyConnect sharedTapjoyConnect()
    {
        if (_sharedTapjoyConnect == null)
        {
            // Takes the activity that StellaNativeActivity.onCreate stored, so it must not be
            // reached before that activity exists.
            _sharedTapjoyConnect = new StellaTapjoyConnect(StellaNativeActivity.sharedNativeActivity());
        }
        
        return _sharedTapjoyConnect;
    }
    
    //**************************************************************************
    
    private StellaTapjoyConnect(NativeActivity nativeActivity)
    {
        _nativeActivity = nativeActivity;
    }
    
    //**************************************************************************
    
    // Enables Tapjoy logging.
    
    public static void enableLogging()
    {
        // Does not create the shared instance, so logging can be switched on before the activity
        // is stored.
        TapjoyLog.enableLogging(true);
    }

    //**************************************************************************
    
    // Request Tapjoy connect parameters (returns 0 on success)
    
    public static int requestTapjoyConnect(String appID, String secretKey)
    {
        Log.v(_TAG, "requestTapjoyConnect");
        
		return sharedTapjoyConnect()._requestTapjoyConnect(appID, secretKey);
	}
    
	private int _requestTapjoyConnect(String appID, String secretKey)
    {
        // Create connect
        TapjoyConnect.requestTapjoyConnect(_nativeActivity, appID, secretKey);
     
        // Create instance of connect
        _tapjoyConnect = TapjoyConnect.getTapjoyConnectInstance();
        
        // A -1 result means _tapjoyConnect is still null, and the point methods and showOffers
        // must not be called.
        if( _tapjoyConnect == null)
        {
            return -1;
        }
        
        return 0;
	}

    //**************************************************************************
    
	public static void getTapPoints()
    {
		sharedTapjoyConnect()._getTapPoints();
	}
    
    private void _getTapPoints()
    {
        // Passing this as the notifier routes the reply to getUpdatePoints or
        // getUpdatePointsFailed below.
        _tapjoyConnect.getTapPoints(this);
    }
    
    /**
     * Called by the SDK. The arguments are copied into finals so that the anonymous Runnable can
     * carry them to native on the UI thread.
     */
    @Override
    public void getUpdatePoints(String currencyName, int pointTotal)
    {
        final String currencyNameFINAL = currencyName;
        final int pointTotalFINAL = pointTotal;
        
        _nativeActivity.runOnUiThread(new Runnable()
        {
            public void run()
            {
                // pass on to native
                nativeHandleGetUpdatedPoints(currencyNameFINAL, pointTotalFINAL);
            }
        });
    }
    
    /**
     * On failure native receives only the SDK's error text.
     */
    @Override
    public void getUpdatePointsFailed(String error)
    {
        final String errorFINAL = error;
        
        _nativeActivity.runOnUiThread(new Runnable()
        {
            public void run()
            {
                // pass on to native
                nativeHandleGetUpdatedPointsFailed(errorFINAL);
            }
        });
    }

    //**************************************************************************
    
    public static void spendTapPoints(int pointTotal)
    {
		sharedTapjoyConnect()._spendTapPoints(pointTotal);
	}
    
    private void _spendTapPoints(int pointTotal)
    {
        // pointTotal goes to the SDK as given, and the reply comes back to getSpendPointsResponse
        // or getSpendPointsResponseFailed.
        _tapjoyConnect.spendTapPoints(pointTotal,this);
    }
    
    /**
     * The total forwarded is the one the SDK passes to this callback, not the amount given to
     * spendTapPoints.
     */
    @Override
    public void getSpendPointsResponse(String currencyName, int pointTotal)
    {
        final String currencyNameFINAL = new String(currencyName); // need to record a copy
        final int pointTotalFINAL = pointTotal;
        
        _nativeActivity.runOnUiThread(new Runnable()
        {
            public void run()
            {
                // pass on to native
                nativeHandleGetSpendPointsResponse(currencyNameFINAL, pointTotalFINAL);
            }
        });
    }
    
    @Override
    public void getSpendPointsResponseFailed(String error)
    {
        final String errorFINAL = error;
        
        _nativeActivity.runOnUiThread(new Runnable()
        {
            public void run()
            {
                // pass on to native
                nativeHandleGetSpendPointsResponseFailed(errorFINAL);
            }
        });
    }

    //**************************************************************************
    
    public static void awardTapPoints(int pointTotal)
    {
		sharedTapjoyConnect()._awardTapPoints(pointTotal);
	}
    
    private void _awardTapPoints(int pointTotal)
    {
        // The reply for an award comes back to getAwardPointsResponse or
        // getAwardPointsResponseFailed, each forwarded to its own native handler.
        _tapjoyConnect.awardTapPoints(pointTotal,this);
    }
    
    /**
     * Same forwarding as getSpendPointsResponse, but to the award handler.
     */
    @Override
    public void getAwardPointsResponse(String currencyName, int pointTotal)
    {
        final String currencyNameFINAL = new String(currencyName); // need to record a copy
        final int pointTotalFINAL = pointTotal;
  
        _nativeActivity.runOnUiThread(new Runnable()
        {
            public void run()
            {
                // pass on to native
                nativeHandleGetAwardPointsResponse(currencyNameFINAL, pointTotalFINAL);
            }
        });
    }
    
    @Override
    public void getAwardPointsResponseFailed(String error)
    {
        final String errorFINAL = error;
        
        _nativeActivity.runOnUiThread(new Runnable()
        {
            public void run()
            {
                // pass on to native
                nativeHandleGetAwardPointsResponseFailed(errorFINAL);
            }
        });
    }
    
    //**************************************************************************
    
	public static void showOffers()
    {
		sharedTapjoyConnect()._showOffers();
	}
    
    private void _showOffers()
    {
        // The point calls run on the caller's thread, but the offers screen is opened from the UI
        // thread. _tapjoyConnect is read only when the Runnable runs.
        _nativeActivity.runOnUiThread(new Runnable()
        {
            public void run()
            {
                _tapjoyConnect.showOffers();
            }
        });
    }

    //**************************************************************************
}
