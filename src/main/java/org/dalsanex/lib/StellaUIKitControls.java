/*
 * Shows a dialog for native code with a title, a message and up to three buttons, and tells native
 * which button was pressed by its index. The static showAlertDialog creates one shared instance on
 * first use, around the activity from StellaNativeActivity, and posts the work to that activity's
 * UI thread. There a fresh builder is filled and shown. Button 0 is the positive button, 1 the
 * negative and 2 the neutral; titles after the third are ignored. The dialog is not cancelable, so
 * it closes only through a button.
 */
package org.dalsanex.lib;

import android.app.AlertDialog;
import android.app.NativeActivity;
import android.content.DialogInterface;

public class StellaUIKitControls {
    
    private static final String _TAG = "StellaUIKitControls";
    
    static StellaUIKitControls _sharedUIKitControls;	// a shared UIKit controls
	
    private NativeActivity _nativeActivity;
    
    // A new builder is made for each dialog, so that it shows just the buttons it is given.
    private AlertDialog.Builder _builder;
	
    // native handle for checking showAlertDialog button pressed
    private static native void nativeHandleBtnPressed(int btnIndex);
    
    private static StellaUIKitControls sharedUIKitControls() {
        
        // Takes the activity stored by StellaNativeActivity.onCreate, so it must not be reached
        // before that activity exists.
        if (_sharedUIKitControls == null) {
            
            // create if needed
            _sharedUIKitControls = new StellaUIKitControls(StellaNativeActivity.sharedNativeActivity());
        }
        
        return _sharedUIKitControls;
    }
    
    private StellaUIKitControls(NativeActivity nativeActivity) {
        _nativeActivity = nativeActivity;

		// Build the alert for later use
		_builder = new AlertDialog.Builder(_nativeActivity);
    }
    
    private void _showAlertDialog(String title, String message, String[] buttonTitles) {
        
        final String titleFINAL = title;
        final String messageFINAL = message;
        // The length is read on the calling thread, so buttonTitles must be non-null. An empty
        // array gives a dialog with no buttons, which, being not cancelable, has no way to close.
        final int buttonCount = buttonTitles.length;
        final String[] buttonTitlesFINAL = buttonTitles;
        
        _nativeActivity.runOnUiThread(new Runnable() {
            
            public void run() {
                
                _builder = new AlertDialog.Builder(_nativeActivity);
                _builder.setTitle(titleFINAL);
                _builder.setMessage(messageFINAL);
                _builder.setCancelable(false);
                
				// Example: with {"Yes", "No"} the dialog shows Yes as the positive button and No
				// as the negative one, and pressing No calls nativeHandleBtnPressed(1).
				if (buttonCount > 0) {
                    
					_builder.setPositiveButton(buttonTitlesFINAL[0], new DialogInterface.OnClickListener() {
                        
                        public void onClick(DialogInterface dialog, int id)
                        {
                            // tell native callback that button 0 is pressed
                            nativeHandleBtnPressed(0);
                        }
                    });
                }
                if (buttonCount > 1) {
                    
					_builder.setNegativeButton(buttonTitlesFINAL[1], new DialogInterface.OnClickListener() {
                        
                        public void onClick(DialogInterface dialog, int id)
                        {
                            // tell native callback that button 1 is pressed
                            nativeHandleBtnPressed(1);
                        }
                    });
                }
                if (buttonCount > 2) {
                    
					_builder.setNeutralButton(buttonTitlesFINAL[2], new DialogInterface.OnClickListener() {
                        
                        public void onClick(DialogInterface dialog, int id)
                        {
                            // tell native callback that button 2 is pressed
                            nativeHandleBtnPressed(2);
                        }
                    });
                }
                
				_builder.show();
			}
		});
	}
    
    /**
     * Can be called from any thread, because the dialog itself is built inside the Runnable on the
     * UI thread.
     */
    public static void showAlertDialog(String title, String message, String[] buttonTitles)
    {

		sharedUIKitControls()._showAlertDialog(title, message, buttonTitles);
	}
}
