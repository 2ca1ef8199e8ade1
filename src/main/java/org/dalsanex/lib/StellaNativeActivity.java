package org.dalsanex.lib;

import android.app.AlertDialog;
import android.app.NativeActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.Display;
import android.view.WindowManager;

import java.util.Locale;

//**************************************************************************

public abstract class StellaNativeActivity extends NativeActivity
{
	
    //*************************************************************************
    
	private static final String _TAG = "StellaNativeActivity";
    
    //*************************************************************************
    
	private static StellaNativeActivity _sharedNativeActivity;
	/**
	 * This is null until onCreate runs. The static accessors below use it unchecked, so they must
	 * not be called earlier.
	 */
	static public StellaNativeActivity sharedNativeActivity() { return _sharedNativeActivity; }
    private AlertDialog.Builder _builder;
    private static String _packageName;
    
    //*************************************************************************
    
    // onCreate is called on the JVM UI thread
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        
        _packageName = this.getPackageName();
        
        // Set before the helper classes can ask for it; their lazily created singletons capture
        // this value.
        _sharedNativeActivity = this;
        
        // Do all our boot-strapping work here
		_builder = new AlertDialog.Builder(this);
        
        // show and hide an empty dialog once on the UI thread
        _dummyUserInterface();
    }
    
    //*************************************************************************
	
	// Native Methods
    private static native void nativeSetJVMUIThread();
	public static String packageName() { return _packageName; }
    
    // Initializers
    public void initJVMUIThread()
    {
		// The native side records the thread it is called on, so the call is posted to the UI
		// thread rather than made directly.
		runOnUiThread(new Runnable()
		{
			public void run()
			{
				// Register the main UI thread thus any handler that runs will be on JVM UI thread
				nativeSetJVMUIThread();
			}
		});
	}
	
	// This is a dummy user interface that shows and hides an empty AlertDialog on initialization
	private void _dummyUserInterface()
	{
		runOnUiThread(new Runnable()
		{
			public void run()
			{
                // The dialog is created before any title or message is set on _builder, so it is
                // empty. It is shown and dismissed at once, so its window does not outlive the
                // activity.
                AlertDialog uiKitAlert = _builder.create();
                uiKitAlert.show();
                // cancel the alert
                uiKitAlert.dismiss();
			}
		});
	}
    
    //*************************************************************************
    
	// get the rotation
    
	public static int getRotation() { return _sharedNativeActivity._getRotation(); }
	private int _getRotation()
    {
        WindowManager wm = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        // This is one of the Surface.ROTATION_* constants, 0 to 3.
        return display.getRotation();
	}
    
    //*************************************************************************
    
    // get device ID
    
	public static String getTMDeviceID() { return _sharedNativeActivity._getTMDeviceID(); }
	private String _getTMDeviceID()
    {
        TelephonyManager tm = (TelephonyManager)this.getSystemService(Context.TELEPHONY_SERVICE);
        
        // This needs the READ_PHONE_STATE permission and returns null on devices without a device
        // ID.
        return tm.getDeviceId();
    }
    
    
    //*************************************************************************
    
    // get device model
    
    public static String getDeviceModel() {
        
        return  Build.MANUFACTURER + "-" + Build.MODEL;
    }
    
    //*************************************************************************
    
    // returns the 2 letter ISO country code and ISO language Code
    public static String getLocale() {
        
        // Country comes first, e.g. "US-en" for Locale.US, the reverse of a usual language tag.
        return Locale.getDefault().getCountry() + "-" + Locale.getDefault().getLanguage();
    }
    
    //*************************************************************************
    
    // methods implemented in native code
    
    // handles the case that "OK" is pressed on a generic alertMessage
    private static native void nativeHandleAlertMessageOKPressed();
    
    //*************************************************************************
    
    // Display Methods
    public static void alertMessage(String message) { _sharedNativeActivity._alertMessage(message); }
    private void _alertMessage(String message)
    {
        final String messageFINAL = message;
        
		runOnUiThread(new Runnable()
        {
			public void run()
            {
                // A new builder, so that nothing set by _alertToQuit stays on this dialog.
                _builder = new AlertDialog.Builder(StellaNativeActivity.this);
                _builder.setTitle("Stella SDK");
				_builder.setMessage(messageFINAL);
                _builder.setCancelable(false);
				
				// Add the buttons
                _builder.setPositiveButton("OK", new DialogInterface.OnClickListener()
                {
					public void onClick(DialogInterface dialog, int id)
                    {
                        nativeHandleAlertMessageOKPressed();
					}
				});
                
				// Each show() creates and shows a new dialog from the builder's current settings.
				_builder.show();
			}
		});
	}
    
    //*************************************************************************
    
    // methods implemented in native code
    
    // handles the case that "OK" is pressed on a alertToQuit
    private static native void nativeHandleAlertQuitOKPressed();
    
    //*************************************************************************

    
    // Display Methods for alertToQuit
    public static void alertToQuit() { _sharedNativeActivity._alertToQuit(); }
    private void _alertToQuit()
    {
		runOnUiThread(new Runnable()
        {
			public void run()
            {
                // A new builder, so that the message of the last alertMessage call does not
                // appear on this dialog.
                _builder = new AlertDialog.Builder(StellaNativeActivity.this);
                _builder.setTitle("Press OK to quit");
                _builder.setCancelable(false);
				
				// Add the buttons
                _builder.setPositiveButton("OK", new DialogInterface.OnClickListener()
                {
					public void onClick(DialogInterface dialog, int id)
                    {
                        nativeHandleAlertQuitOKPressed();
					}
				});
                
                // Cancel only dismisses the dialog; native is not notified.
                _builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener()
                                            {
                    public void onClick(DialogInterface dialog, int id)
                    {
                    }
                });
                
				_builder.show();
			}
		});
	}
    
    //*************************************************************************
}

//**************************************************************************
