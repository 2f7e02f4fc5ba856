/*
 * Opens a QQ one-to-one chat or a QQ group chat through the mqqwpa URI scheme, with the target
 * numbers read from preferences and falling back to string resources of the same name. Each open
 * method first runs its can-open check and only then starts the chat URI as an ACTION_VIEW intent.
 * The check needs Android 5.0 or later, a non-empty number, a launch intent for the QQ package and
 * an activity that can handle the chat URI.
 */
package com.dalviria.easyandroid.util.social;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.dalviria.easyandroid.util.PreferencesUtils;
import com.dalviria.easyandroid.util.res.ResourceUtils;
import com.dalviria.easyandroid.util.system.ActivityUtils;

public class QQUtils {

    public static String getQQNumber(Context context) {
        // The resource string is looked up before the preference is read, so it is evaluated on
        // every call even when a stored value exists.
        return PreferencesUtils.get(context, "qq_number", context.getString(ResourceUtils.getStringId(context, "qq_number")));
    }

    public static String getQQGroupNumber(Context context) {
        return PreferencesUtils.get(context, "qq_group_number", context.getString(ResourceUtils.getStringId(context, "qq_group_number")));
    }

    public static boolean canOpenQQ(Context context, String qqNumber) {
        // The two URI checks differ only in chat_type, which is wpa here and group in
        // canOpenQQGroup.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP ? false
                : (!TextUtils.isEmpty(qqNumber) &&
                ActivityUtils.hasIntentActivity(context, context.getPackageManager().getLaunchIntentForPackage("com.tencent.mobileqq"))
                        && ActivityUtils.hasIntentActivity(context, new Intent(Intent.ACTION_VIEW, Uri.parse("mqqwpa://im/chat?chat_type=wpa&uin=" + qqNumber))));

    }

    public static boolean canOpenQQGroup(Context context, String qqGroupNumber) {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP ? false
                : (!TextUtils.isEmpty(qqGroupNumber)
                && ActivityUtils.hasIntentActivity(context, context.getPackageManager().getLaunchIntentForPackage("com.tencent.mobileqq"))
                && ActivityUtils.hasIntentActivity(context, new Intent(Intent.ACTION_VIEW, Uri.parse("mqqwpa://im/chat?chat_type=group&uin=" + qqGroupNumber))));

    }

    public static boolean openQQ(Activity context, String qqNumber) {
        boolean success = false;
        if (canOpenQQ(context, qqNumber)) {
            // This URI must stay identical to the one tested in canOpenQQ, because that check is
            // what shows an activity can handle it. When the check fails, nothing is started and
            // false is returned.
            Uri schemeUrl = Uri.parse("mqqwpa://im/chat?chat_type=wpa&uin=" + qqNumber);
            context.startActivity(new Intent(Intent.ACTION_VIEW, schemeUrl));
            success = true;
        }
        return success;
    }

    public static boolean openQQGroup(Activity context, String qqGroupNumber) {
        boolean success = false;
        if (canOpenQQGroup(context, qqGroupNumber)) {
            // This URI must match the one built in canOpenQQGroup for the same reason.
            Uri schemeUrl = Uri.parse("mqqwpa://im/chat?chat_type=group&uin=" + qqGroupNumber);
            context.startActivity(new Intent(Intent.ACTION_VIEW, schemeUrl));
            success = true;
        }
        return success;
    }
}
