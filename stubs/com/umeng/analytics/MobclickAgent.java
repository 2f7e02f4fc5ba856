package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

/**
 * Plain stand-in for the entry point of the Umeng analytics SDK, which can't be had here: it
 * only logs each event.
 */
public class MobclickAgent {

    public static void onEvent(Context context, String eventId, String label) {
        Log.i("MobclickAgent", "onEvent " + eventId + " " + label);
    }
}
