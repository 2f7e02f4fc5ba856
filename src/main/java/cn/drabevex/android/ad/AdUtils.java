/*
 * Ads may be shown only when the stored "show_ad" preference equals "1" and the store-verify check
 * returns false.
 */
package cn.drabevex.android.ad;

import android.content.Context;
import android.text.TextUtils;

import com.dalviria.easyandroid.util.PreferencesUtils;
import com.dalviria.easyandroid.util.StoreVerifyUtils;

public class AdUtils {
    public static boolean isShowAD(Context activity) {
        return TextUtils.equals(PreferencesUtils.get(activity, "show_ad", "0"), "1") && !StoreVerifyUtils.isStoreVerify(activity);
    }
}
