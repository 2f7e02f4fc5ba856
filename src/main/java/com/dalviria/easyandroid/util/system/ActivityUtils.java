package com.dalviria.easyandroid.util.system;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

public class ActivityUtils {

    /**
     * Whether an installed activity can handle the intent; false for a null intent.
     */
    public static boolean hasIntentActivity(Context context, Intent intent) {
        return intent != null && !context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).isEmpty();
    }
}
