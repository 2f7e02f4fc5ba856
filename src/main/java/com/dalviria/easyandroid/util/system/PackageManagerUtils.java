/*
 * Reads this app's own package data: one manifest meta-data value as text, and the PackageInfo.
 */
package com.dalviria.easyandroid.util.system;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.dalviria.easyandroid.util.LogUtils;

public class PackageManagerUtils {

    /**
     * The application meta-data value of the key as text, or "" when it is missing.
     */
    public static String getMetaDataValue(Context context, String key) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (info.metaData != null && info.metaData.get(key) != null) {
                // String.valueOf turns non-string meta-data into text, so an integer value 5 comes
                // back as "5".
                return String.valueOf(info.metaData.get(key));
            }
        } catch (PackageManager.NameNotFoundException e) {
            // A failed lookup is logged and treated like a missing key.
            LogUtils.e(e, e.getMessage());
        }
        return "";
    }

    public static PackageInfo getPackageInfo(Context context) {
        try {
            // Flags 0 asks for the basic package fields only, with no activity or permission
            // lists.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            // The app's own package is always installed.
            throw new IllegalStateException(e);
        }
    }
}
