package cn.drabevex.android.taotoken;

import android.support.v4.util.ArrayMap;

import com.dalviria.easyandroid.EasyActivity;
import com.dalviria.easyandroid.http.EasyHttp;
import com.dalviria.easyandroid.http.EasyHttpPost;

public class TaoTokenHttpClient {
    /**
     * Asks the app's server for a Taobao token of the item and its url. Null arguments are sent as
     * the text "null".
     */
    public static EasyHttpPost createTaoToken(EasyActivity activity, String tbSpuId, String url) {
        ArrayMap<String, String> params = new ArrayMap<>();
        params.put("tbSpuId", "" + tbSpuId);
        params.put("url", "" + url);

        return EasyHttp.post(activity).url("/api/taoToken/create").params(params);
    }
}
