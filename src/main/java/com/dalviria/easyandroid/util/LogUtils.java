/*
 * Sends error logs under one tag; "" + message turns a null message into the text null.
 */
package com.dalviria.easyandroid.util;

import android.util.Log;

public class LogUtils {

    private static final String TAG = "EasyAndroid";

    public static void e(Throwable throwable, String message) {
        Log.e(TAG, "" + message, throwable);
    }

    public static void e(String message) {
        Log.e(TAG, "" + message);
    }
}
