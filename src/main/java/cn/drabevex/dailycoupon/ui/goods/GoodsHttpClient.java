package cn.drabevex.dailycoupon.ui.goods;

import com.dalviria.easyandroid.EasyActivity;
import com.dalviria.easyandroid.http.EasyHttp;
import com.dalviria.easyandroid.http.EasyHttpGet;

public class GoodsHttpClient {

    /**
     * Hot words and hot goods of the search screen, from the app server:
     * {"data":{"hotWords":"a;b;c","hotGoods":[goods...]}}.
     */
    public static EasyHttpGet hotWords(EasyActivity activity) {
        return EasyHttp.get(activity).url("/api/goods/hotWords");
    }
}
