/*
 * Reports true only when the stored store_vercode equals the installed versionCode, and the stored
 * store_channel is either empty or contains the UMENG_CHANNEL meta-data value. With the default
 * "0", the check fails unless versionCode is 0.
 */
package com.dalviria.easyandroid.util;

import android.content.Context;
import android.text.TextUtils;

import com.dalviria.easyandroid.util.system.PackageManagerUtils;

/**
 * @Description: 应用商店审核
 */
public class StoreVerifyUtils {

    /**
     * 是否是商店审核
     */
    public static boolean isStoreVerify(Context context){
        String channel = PackageManagerUtils.getMetaDataValue(context, "UMENG_CHANNEL");
        String verifyChannel = PreferencesUtils.get(context, "store_channel", "");
        String verifyVerCode = PreferencesUtils.get(context, "store_vercode", "0");
        int versionCode = PackageManagerUtils.getPackageInfo(context).versionCode;
        // contains is a substring test, so a stored value such as "c1,c2" matches channel c1.
        return TextUtils.equals(verifyVerCode, "" + versionCode)
                && (TextUtils.isEmpty(verifyChannel) || verifyChannel.contains(channel));
    }

}
