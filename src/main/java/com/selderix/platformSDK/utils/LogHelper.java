/*
 * Sends info and error messages to Android's log, under the caller's tag or, for the one-argument
 * error, under PlatformSDK.
 */
package com.selderix.platformSDK.utils;

import android.util.Log;

public class LogHelper {
    private static final String TAG = "PlatformSDK";

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void e(String msg) {
        Log.e(TAG, msg);
    }
}
