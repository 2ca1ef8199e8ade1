// Stand-in for the Tapjoy SDK's logging switch.
package com.tapjoy;

import android.util.Log;

public class TapjoyLog
{
    public static boolean loggingEnabled;

    public static void enableLogging(boolean enable) { loggingEnabled = enable; }

    static void i(String tag, String message)
    {
        if (loggingEnabled) Log.i(tag, message);
    }
}
