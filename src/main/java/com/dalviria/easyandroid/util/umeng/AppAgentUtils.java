package com.dalviria.easyandroid.util.umeng;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;

/**
 * Hands analytics events to the analytics SDK.
 */
public class AppAgentUtils {

    public static void onEvent(Context context, String eventId, String label) {
        MobclickAgent.onEvent(context, eventId, label);
    }
}
