/*
 * Reads and writes WebView cookies for one fixed host key through the platform CookieManager.
 * Reads split the cookie string into a name-to-value map. Writes set one name=value cookie per map
 * entry and then flush with CookieSyncManager. Each of these methods first calls
 * CookieSyncManager.createInstance with the given context. Failures are logged rather than thrown,
 * so callers get an empty map or empty string, or the write does not happen.
 */
package com.dalviria.easyandroid.util;

import android.content.Context;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.dalviria.easyandroid.http.EasyHttp;

import java.util.Iterator;
import java.util.Map;

/**
 * @description web cookie保存
 */

public class CookieUtils {

    public static final String HOST_KEY = "cookiehost.example";

    /**
     * 读取cooki
     */
    public static String getWebCookie(Context context, String key){
        String value = "";
        ArrayMap<String, String> keyValues = getWebCookie(context);
        if (keyValues != null) {
            // An absent key gives null here, and the check below turns null into an empty string,
            // so this method never returns null.
            value = keyValues.get(key);
        }
        if (TextUtils.isEmpty(value)) {
            value = "";
        }
        return value;
    }

    /**
     * 读取cooki
     */
    public static ArrayMap<String, String> getWebCookie(Context context){
        ArrayMap<String, String> keyValues = new ArrayMap<>();
        try {
            CookieSyncManager.createInstance(context);
            CookieManager cookieManager = CookieManager.getInstance();
            String cookieStr = cookieManager.getCookie(HOST_KEY);
            if (!TextUtils.isEmpty(cookieStr)) {
                // Pairs are split on ';' and then on '='. For example, "a=1; b=2" yields a→1 and
                // b→2 after trimming.
                String[] arr = cookieStr.split(";");
                for (int i = 0; arr.length > 0 && i < arr.length; i++) {
                    String[] infos = arr[i].split("=");
                    // A pair without '=' is dropped. A value that itself contains '=' keeps only
                    // the part before its second '='; for "t=x=y" the stored value is x.
                    if (infos.length > 1) {
                        keyValues.put(infos[0].trim(), infos[1].trim());
                    }
                }
            }
        } catch (Exception e) {
            LogUtils.e(e, e.getMessage());
        }
        return keyValues;
    }

    /**
     * 保持cooki
     */
    public static void setWebCookie(Context context, String key, String value){
        ArrayMap<String, String> keyValues = new ArrayMap<>();
        keyValues.put(key, value);
        CookieUtils.setWebCookie(context, keyValues);
    }

    /**
     * 保持cooki
     */
    public static void setWebCookie(Context context, ArrayMap<String, String> keyValues){
        try {
            CookieSyncManager.createInstance(context);
            CookieManager cookieManager = CookieManager.getInstance();
            if (keyValues != null && keyValues.size() > 0) {
                Iterator<Map.Entry<String, String>> iterator = keyValues.entrySet().iterator();
                while (iterator.hasNext()) {
                    Map.Entry<String, String> entry = iterator.next();
                    // Each entry becomes a separate setCookie call with one cookie string. A value
                    // containing ';' would be split apart when getWebCookie reads it back.
                    cookieManager.setCookie(HOST_KEY, entry.getKey() + "=" + entry.getValue());
                }
            }
            // sync runs even when the map is null or empty.
            CookieSyncManager.getInstance().sync();
        } catch (Exception e) {
            LogUtils.e(e, e.getMessage());
        }
    }

    /**
     * 保持cooki
     */
    public static void setDefaultWebCookies(Context context){
        // Writes each entry of EasyHttp.getBasicPostParams as its own cookie under HOST_KEY.
        setWebCookie(context, EasyHttp.getBasicPostParams(context));
    }

    /**
     * 清除cooki
     */
    public static void removeAllCookie(Context context){
        try {
            CookieSyncManager.createInstance(context);
            CookieManager cookieManager = CookieManager.getInstance();
            // Removes every cookie the CookieManager holds, not only those under HOST_KEY.
            cookieManager.removeAllCookie();
            CookieSyncManager.getInstance().sync();
        } catch (Exception e) {
            LogUtils.e(e, e.getMessage());
        }
    }
}
