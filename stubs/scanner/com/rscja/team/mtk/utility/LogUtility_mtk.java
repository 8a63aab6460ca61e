/*
 * Stand-in for the handheld scanner SDK (a device, not to be had here): its logging, on Android's
 * log.
 */
package com.rscja.team.mtk.utility;

import android.util.Log;

public class LogUtility_mtk {

    public static boolean isDebug() {
        return Log.isLoggable("rscja", Log.DEBUG);
    }

    public static void myLogInfo(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void myLogDebug(String tag, String msg) {
        Log.d(tag, msg);
    }
}
