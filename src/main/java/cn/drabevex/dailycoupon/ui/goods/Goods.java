/*
 * Holds one goods item for the list and URL helpers. Fields missing from a reply keep their
 * defaults: null for the strings and the list, 0 for the numbers. Serializable lets a whole item
 * travel as an intent extra. The image list Gson creates is an ArrayList, which is serializable
 * too.
 */
package cn.drabevex.dailycoupon.ui.goods;

import java.io.Serializable;
import java.util.List;

/**
 * A Taobao goods item. Gson fills it from the app server's replies by field name, and screens pass
 * it on as the "goods" extra.
 */
public class Goods implements Serializable {

    /**
     * Picture urls. The list adapter shows only the first one and treats null or empty as no
     * picture.
     */
    private List<String> img;
    private int state;
    /**
     * When this is non-empty, GoodsUtils builds a coupon page url from it instead of using tbUrl.
     */
    private String couponActivityId;
    private double couponValue;
    private String goodsName;
    /**
     * The list prints this after the yuan sign by string concatenation, so 12.5 shows as ￥12.5 and
     * 12 as ￥12.0.
     */
    private double salePrice;
    private String tbShopId;
    /**
     * Used as the itemId parameter of the coupon url.
     */
    private String goodsId;
    private String tbSpuId;
    /**
     * Link used when the goods has no coupon activity id.
     */
    private String tbUrl;
    /**
     * Sales count. The list hides its sales line when this is zero or less.
     */
    private int tbSaleQty;
    /**
     * "1" for a Tmall shop; anything else is Taobao.
     */
    private String tbIsTmall;

    public List<String> getImg() {
        return img;
    }

    public void setImg(List<String> img) {
        this.img = img;
    }

    public void setState(int state) {
        this.state = state;
    }

    public String getCouponActivityId() {
        return couponActivityId;
    }

    public void setCouponActivityId(String couponActivityId) {
        this.couponActivityId = couponActivityId;
    }

    public double getCouponValue() {
        return couponValue;
    }

    public void setCouponValue(double couponValue) {
        this.couponValue = couponValue;
    }

    public String getGoodsName() {
        return goodsName;
    }

    public void setGoodsName(String goodsName) {
        this.goodsName = goodsName;
    }

    public double getSalePrice() {
        return salePrice;
    }

    public void setSalePrice(double salePrice) {
        this.salePrice = salePrice;
    }

    public void setTbShopId(String tbShopId) {
        this.tbShopId = tbShopId;
    }

    public String getGoodsId() {
        return goodsId;
    }

    public void setGoodsId(String goodsId) {
        this.goodsId = goodsId;
    }

    public String getTbSpuId() {
        return tbSpuId;
    }

    public void setTbSpuId(String tbSpuId) {
        this.tbSpuId = tbSpuId;
    }

    public String getTbUrl() {
        return tbUrl;
    }

    public void setTbUrl(String tbUrl) {
        this.tbUrl = tbUrl;
    }

    public int getTbSaleQty() {
        return tbSaleQty;
    }

    public void setTbSaleQty(int tbSaleQty) {
        this.tbSaleQty = tbSaleQty;
    }

    public String getTbIsTmall() {
        return tbIsTmall;
    }

    public void setTbIsTmall(String tbIsTmall) {
        this.tbIsTmall = tbIsTmall;
    }
}
