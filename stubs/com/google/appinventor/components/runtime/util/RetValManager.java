// Stand-in for the App Inventor component runtime's RetValManager, the channel that reports to the live
// development tool: there is no tool here, so the error is logged.
package com.google.appinventor.components.runtime.util;

import android.util.Log;

public class RetValManager {
    public static void sendError(String error) {
        Log.e("RetValManager", "sendError: " + error);
    }
}
