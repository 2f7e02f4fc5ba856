package com.dalviria.easyandroid;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

/**
 * Starts an action named by a type and a value: "url" opens the value in the in-app web screen,
 * APP launches the installed app whose package name is the value. Other types do nothing.
 */
public class EasyTypeAction {
    public static final String APP = "app";

    public static void startAction(Activity activity, String title, String type, String value) {
        if (TextUtils.equals(type, "url")) {
            Intent intent = new Intent(activity, EasyWebActivity.class);
            intent.putExtra("title", title);
            intent.putExtra("url", value);
            activity.startActivity(intent);
        } else if (TextUtils.equals(type, APP) && !TextUtils.isEmpty(value)) {
            // A package that is not installed has no launch intent, and nothing is started.
            Intent intent = activity.getPackageManager().getLaunchIntentForPackage(value);
            if (intent != null) {
                activity.startActivity(intent);
            }
        }
    }
}
