package com.dalviria.easyandroid.util.umeng;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.dalviria.easyandroid.R;

/**
 * Sharing through the system share sheet.
 */
public class SocialUtils {
    private static final String TAG = "SocialUtils";

    /**
     * Shows the system share sheet for the text; null shares the app's own text.
     */
    public static void shareDisplayList(Activity activity, String shareText) {
        String text = shareText == null ? activity.getString(R.string.easy_share_text) : shareText;
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text);
        activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.easy_share_title)));
    }

    /**
     * The share channel put into invite urls: the app's package name.
     */
    public static String getShareApp(Context context) {
        return context.getPackageName();
    }

    public static void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // The share SDK that took these results is not rebuilt, so there is nothing to hand on.
        Log.d(TAG, "onActivityResult " + requestCode + " " + resultCode);
    }
}
