/*
 * Builds the shipment query POST and returns it without executing it; the caller decides how to
 * run it. The number and carrier are sent as form params, each prefixed with an empty string so
 * that null becomes "null", along with a fixed "debug" flag and a cache time of 100.
 */
package cn.drabevex.android.express;

import android.support.v4.util.ArrayMap;

import cn.drabevex.android.R;

import com.dalviria.easyandroid.EasyActivity;
import com.dalviria.easyandroid.http.EasyHttp;
import com.dalviria.easyandroid.http.EasyHttpPost;

public class ExpressHttpClient {
    public static EasyHttpPost expressQuery(EasyActivity activity, String expressNo, String expressCom) {
        ArrayMap<String, String> params = new ArrayMap<>();
        params.put("expressNo", "" + expressNo);
        params.put("expressCom", "" + expressCom);
        params.put("debug", "1");

        return EasyHttp.post(activity).url(activity.getString(R.string.api_express_query)).params(params).cacheTime(100);
    }
}
