/*
 * Opens WeChat after copying the configured WeChat name to the clipboard. The name comes from the
 * "wechat_name" preference, falling back to the string resource of that name.
 */
package com.dalviria.easyandroid.util.social;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.dalviria.easyandroid.EasyTypeAction;
import com.dalviria.easyandroid.util.PreferencesUtils;
import com.dalviria.easyandroid.util.res.ResourceUtils;
import com.dalviria.easyandroid.util.system.ActivityUtils;
import com.dalviria.easyandroid.util.system.ClipboardUtils;

public class WeixinUtils {

    public static String getWeixinName(Context context) {
        return PreferencesUtils.get(context, "wechat_name", context.getString(ResourceUtils.getStringId(context, "wechat_name")));
    }

    public static boolean canOpenWeixin(Context context, String weixinName) {
        return !TextUtils.isEmpty(weixinName) && ActivityUtils.hasIntentActivity(context, context.getPackageManager().getLaunchIntentForPackage("com.tencent.mm"));
    }

    public static boolean openWeixin(Activity context, String weixinName) {
        boolean success = false;
        if (canOpenWeixin(context, weixinName)) {
            // The argument only gates canOpenWeixin. The clipboard receives getWeixinName's value,
            // which can differ from weixinName.
            ClipboardUtils.copyToClipboard(context, getWeixinName(context));
            // WeChat is launched through EasyTypeAction's APP action with the package name. When
            // the check fails, nothing is copied or started and false is returned.
            EasyTypeAction.startAction(context,"微信",EasyTypeAction.APP,"com.tencent.mm");
            success = true;
        }
        return success;
    }
}
