package cn.drabevex.dailycoupon.ui.goods;

import android.text.TextUtils;

import cn.drabevex.android.alibctrade.AlibcTradeUtils;

import com.dalviria.easyandroid.EasyActivity;

public class GoodsUtils {

    /**
     * The Taobao coupon page for goods with a coupon activity id, with the app's affiliate pid.
     * Goods without a coupon give their own tbUrl.
     */
    public static String getCouponUlandUrl(EasyActivity activity, Goods goods) {
        if (!TextUtils.isEmpty(goods.getCouponActivityId())) {
            return "https://uland.taobao.com/coupon/edetail?activityId=" + goods.getCouponActivityId()
                    + "&itemId=" + goods.getGoodsId() + "&pid=" + AlibcTradeUtils.getAlibcPid(activity);
        }
        return goods.getTbUrl();
    }
}
