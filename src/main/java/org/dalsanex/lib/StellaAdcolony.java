/*
 * Gives native code static calls to configure the AdColony video ad library and to show a video
 * ad. configure stores the app and zone IDs in static fields and posts the library setup to the UI
 * thread. show reads the stored zone ID and posts the creation and display of the ad there too.
 * configure must therefore be called first, or the ad is built with a null zone.
 */
package org.dalsanex.lib;

import android.app.NativeActivity;
import android.util.Log;

import com.jirbo.adcolony.AdColony;
import com.jirbo.adcolony.AdColonyVideoAd;

public class StellaAdcolony
{
	// logging
    private static final String _TAG = "StellaAdcolony";
    
	// active native activity - from StellaNativeActivity instance
	private NativeActivity _nativeActivity;
	
	// singleton instance
    private static StellaAdcolony _sharedAdcolony;
    /**
     * These are static, so each new configure call overwrites both IDs for every later show.
     */
    private static String _appId;
    private static String _zoneId;
    
    private static StellaAdcolony sharedAdcolony()
    {
        // singleton support
    	if(_sharedAdcolony == null)
    		_sharedAdcolony = new StellaAdcolony( StellaNativeActivity.sharedNativeActivity() );
        return _sharedAdcolony;
    }
    
	// private constructor
	private StellaAdcolony(NativeActivity nativeActivity)
	{
		_nativeActivity = nativeActivity;
	}
    
	public static void configure(String appId, String zoneId)
	{
		Log.v(_TAG, "configure");
		_appId = appId;
		_zoneId = zoneId;
		sharedAdcolony()._configure();
	}
	
	private void _configure()
	{
		// The IDs are captured before posting, so the Runnable uses the values that were current
		// when _configure ran, not when it executes.
		final String appIdFINAL = _appId;
		final String zoneIdFINAL = _zoneId;
		_nativeActivity.runOnUiThread(new Runnable() 
		{
            public void run()  
            {
                AdColony.configure(_nativeActivity, "1.0", new String[] { appIdFINAL, zoneIdFINAL });
            }
        });
	}
	
	public static void show()
	{
		sharedAdcolony()._show();
	}
	
	private void _show()
	{
		Log.v(_TAG, "show");
		final String zoneIdFINAL = _zoneId;
		_nativeActivity.runOnUiThread(new Runnable() 
		{
            public void run()  
            {
				AdColonyVideoAd ad = new AdColonyVideoAd(zoneIdFINAL);
				ad.show(null);
            }
        });
	}
}
