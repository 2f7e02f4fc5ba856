/*
 * Goods with extra nick, uniqPid and shipping fields. Shipping starts at 0, which getShippingDesc
 * reports as free.
 */
package cn.drabevex.bijia.entity;

import android.content.Context;

import cn.drabevex.bijia.R;
import cn.drabevex.dailycoupon.ui.goods.Goods;

public class BiJiaGoods extends Goods {

    private String nick;
    private double shipping = 0;
    private String uniqPid;

    public String getNick() {
        return nick;
    }

    public void setNick(String nick) {
        this.nick = nick;
    }

    public double getShipping() {
        return shipping;
    }

    public void setShipping(double shipping) {
        this.shipping = shipping;
    }

    public String getUniqPid() {
        return uniqPid;
    }

    public void setUniqPid(String uniqPid) {
        this.uniqPid = uniqPid;
    }

    public String getShippingDesc(Context context) {
        // A positive fee gives the fee label followed by the amount, so 5.0 gives the label then
        // "5.0". Exactly 0 gives the free-shipping label, and a negative value gives an empty
        // string.
        return getShipping()>0?(context.getString(R.string.goods_detail_shipping_fee)+getShipping()):getShipping()==0?context.getString(R.string.goods_detail_shipping_free):"";
    }
}
