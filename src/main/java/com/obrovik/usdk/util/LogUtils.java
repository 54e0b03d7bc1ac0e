/*
 * Sends verbose messages to Android's log under the caller's tag.
 */
package com.obrovik.usdk.util;

import android.util.Log;

public class LogUtils {

    public static void v(String tag, String msg) {
        Log.v(tag, msg);
    }
}
