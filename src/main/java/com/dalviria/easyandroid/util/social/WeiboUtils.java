/*
 * Opens a Weibo user profile, preferring the Weibo app and falling back to a web URL. canOpenWeibo
 * only checks for a non-empty id and a launch intent for the Weibo package. openWeibo then starts
 * the app's profile activity directly, and otherwise hands a weibo.com link to EasyTypeAction.
 */
package com.dalviria.easyandroid.util.social;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.dalviria.easyandroid.EasyTypeAction;
import com.dalviria.easyandroid.util.PreferencesUtils;
import com.dalviria.easyandroid.util.res.ResourceUtils;
import com.dalviria.easyandroid.util.system.ActivityUtils;

public class WeiboUtils {

    public static String getWeiboName(Context context) {
        // Preference values take priority over the same-named string resources, which are read on
        // every call.
        return PreferencesUtils.get(context, "weibo_name", context.getString(ResourceUtils.getStringId(context, "weibo_name")));
    }
    public static String getWeiboId(Context context) {
        return PreferencesUtils.get(context, "weibo_id", context.getString(ResourceUtils.getStringId(context, "weibo_id")));
    }

    public static boolean canOpenWeibo(Context context, String weiboId) {
        return !TextUtils.isEmpty(weiboId)
                && ActivityUtils.hasIntentActivity(context, context.getPackageManager().getLaunchIntentForPackage("com.sina.weibo"));

    }

    public static boolean openWeibo(Activity context, String weiboId) {
        boolean success = false;
        if (canOpenWeibo(context, weiboId)) {
            Intent intent = new Intent();
            intent.setComponent(new ComponentName("com.sina.weibo", "com.sina.weibo.page.ProfileInfoActivity"));
            intent.putExtra("uid", weiboId);//待查看微博个人信息用户的uid
            context.startActivity(intent);//启动个人信息Activity
            success = true;
        } else if (!TextUtils.isEmpty(weiboId)) {
            EasyTypeAction.startAction(context, "", "url", "http://weibo.com/" + weiboId);
            success = true;
        }

        return success;
    }
}
