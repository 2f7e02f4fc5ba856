/*
 * Builds the GET requests for the price-comparison screens and turns their JSON replies into
 * BiJiaGoods lists. mamaSearch and taobaoSearch build search urls from the keyword, sort, page and
 * the Tmall and free-shipping filters stored by BiJiaUtils. sameStyleSearch asks for offers that
 * share a goods' uniqPid, and qrSearch goes to the app server. parseMamaSearch and
 * parseTaobaoSearch walk their reply's nesting and map each entry field by field, leaving a field
 * unset when its key is missing or is not a plain value. The encode, isValue and fullUrl helpers
 * serve all of them.
 */
package cn.drabevex.bijia.http;

import android.text.TextUtils;

import cn.drabevex.bijia.entity.BiJiaGoods;
import cn.drabevex.bijia.util.BiJiaUtils;

import com.dalviria.easyandroid.EasyActivity;
import com.dalviria.easyandroid.http.EasyHttp;
import com.dalviria.easyandroid.http.EasyHttpGet;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Requests and parsers for the affiliate search, the Taobao search and the barcode lookup.
 */
public class BiJiaHttpClient {
    /**
     * Used as perPageSize for the affiliate search and as the offset step in taobaoSearch, so both
     * searches page in steps of 44.
     */
    public static final int PAGE_SIZE = 44;

    /**
     * Affiliate keyword search: goods with coupons. page starts at 1. The stored Tmall and
     * free-shipping filters are added.
     */
    public static EasyHttpGet mamaSearch(EasyActivity activity, String q, String sort, int page) {
        // The keyword is encoded but sort is appended as given, so sort must already be a valid
        // query value.
        StringBuilder url = new StringBuilder("http://pub.alimama.com/items/search.json?q=").append(encode(q))
                .append("&sort=").append(sort)
                .append("&toPage=").append(page)
                .append("&perPageSize=").append(PAGE_SIZE);
        // The filters are read on each call, so a changed setting applies to the next request.
        if (BiJiaUtils.getFilterTmall(activity) == 1) {
            url.append("&userType=1");
        }
        if (BiJiaUtils.getFilterBaoyou(activity) == 1) {
            url.append("&freeShipment=1");
        }
        // Basic parameters are turned off for these outside hosts, unlike qrSearch, which keeps
        // the defaults for the app server.
        return EasyHttp.get(activity).url(url.toString()).useBasicParams(false);
    }

    /**
     * Taobao keyword search. page starts at 1 and becomes the offset s of pages of 44.
     */
    public static EasyHttpGet taobaoSearch(EasyActivity activity, String q, String sort, int page) {
        // The offset is worked out from the page: page 1 gives s=0 and page 3 gives s=88.
        StringBuilder url = new StringBuilder("https://s.taobao.com/search?ajax=true&q=").append(encode(q))
                .append("&sort=").append(sort)
                .append("&s=").append((page - 1) * PAGE_SIZE);
        if (BiJiaUtils.getFilterTmall(activity) == 1) {
            url.append("&tab=mall");
        }
        if (BiJiaUtils.getFilterBaoyou(activity) == 1) {
            url.append("&baoyou=1");
        }
        return EasyHttp.get(activity).url(url.toString()).useBasicParams(false);
    }

    /**
     * Goods of other shops sharing the same-style pid of the goods; the reply has the shape of a
     * Taobao search (parseTaobaoSearch).
     */
    public static EasyHttpGet sameStyleSearch(EasyActivity activity, BiJiaGoods goods) {
        // Both ids go through encode, so a null id becomes an empty value.
        return EasyHttp.get(activity)
                .url("https://s.taobao.com/search?ajax=true&app=i2i&type=samestyle&uniqpid=" + encode(goods.getUniqPid())
                        + "&nid=" + encode(goods.getGoodsId()))
                .useBasicParams(false);
    }

    /**
     * Asks the app server for the product name of a barcode: {"name":"..."}, no name when unknown.
     */
    public static EasyHttpGet qrSearch(EasyActivity activity, String barcode) {
        // A relative url, so the request goes to the app server with the default parameters.
        return EasyHttp.get(activity).url("/api/bijia/qrSearch?barcode=" + encode(barcode));
    }

    /**
     * Reads data.pageList of an affiliate reply. Empty, never null, when a level is missing.
     */
    public static List<BiJiaGoods> parseMamaSearch(JsonObject json) {
        List<BiJiaGoods> list = new ArrayList<>();
        // Every level is type-checked before it is read, so a reply of an unexpected shape yields
        // an empty list rather than an exception.
        if (json != null && json.has("data") && json.get("data").isJsonObject()) {
            JsonObject data = json.get("data").getAsJsonObject();
            if (data.has("pageList") && data.get("pageList").isJsonArray()) {
                JsonArray array = data.get("pageList").getAsJsonArray();
                for (int i = 0; i < array.size(); i++) {
                    // Entries that are not objects are skipped without stopping the loop.
                    if (!array.get(i).isJsonObject()) {
                        continue;
                    }
                    JsonObject jsonObject = array.get(i).getAsJsonObject();
                    BiJiaGoods item = new BiJiaGoods();

                    List<String> img = new ArrayList<>();
                    // An empty picture url adds nothing, leaving img an empty list rather than
                    // null.
                    if (isValue(jsonObject, "pictUrl") && !TextUtils.isEmpty(jsonObject.get("pictUrl").getAsString())) {
                        img.add(fullUrl(jsonObject.get("pictUrl").getAsString()));
                    }
                    item.setImg(img);
                    item.setState(1);
                    if (isValue(jsonObject, "auctionId")) {
                        item.setGoodsId(jsonObject.get("auctionId").getAsString());
                        // The auction id fills both the goods id and the tbSpuId.
                        item.setTbSpuId(jsonObject.get("auctionId").getAsString());
                    }
                    if (isValue(jsonObject, "title")) {
                        item.setGoodsName(jsonObject.get("title").getAsString());
                    }
                    if (isValue(jsonObject, "zkPrice")) {
                        // Text that is not a number makes getAsDouble throw, and the whole parse
                        // ends with that exception.
                        item.setSalePrice(jsonObject.get("zkPrice").getAsDouble());
                    }
                    if (isValue(jsonObject, "biz30day")) {
                        item.setTbSaleQty(jsonObject.get("biz30day").getAsInt());
                    }
                    if (isValue(jsonObject, "nick")) {
                        item.setNick(jsonObject.get("nick").getAsString());
                    }
                    if (isValue(jsonObject, "sellerId")) {
                        item.setTbShopId(jsonObject.get("sellerId").getAsString());
                    }
                    // Only userType 1 marks Tmall; any other value leaves the flag unset.
                    if (isValue(jsonObject, "userType") && jsonObject.get("userType").getAsInt() == 1) {
                        item.setTbIsTmall("1");
                    }
                    if (isValue(jsonObject, "couponActivityId")) {
                        item.setCouponActivityId(jsonObject.get("couponActivityId").getAsString());
                    }
                    if (isValue(jsonObject, "couponAmount")) {
                        item.setCouponValue(jsonObject.get("couponAmount").getAsDouble());
                    }
                    // Like BiJiaThreeListActivity, only a pid with "-" is a same-style pid.
                    if (isValue(jsonObject, "sameItemPid") && jsonObject.get("sameItemPid").getAsString().contains("-")) {
                        item.setUniqPid(jsonObject.get("sameItemPid").getAsString());
                    }
                    if (isValue(jsonObject, "auctionUrl")) {
                        item.setTbUrl(fullUrl(jsonObject.get("auctionUrl").getAsString()));
                    }
                    // The affiliate feed gives no shipping fee; -1 leaves the shipping line empty.
                    item.setShipping(-1.0d);
                    list.add(item);
                }
            }
        }
        return list;
    }

    /**
     * Reads mods.itemlist.data.auctions of a Taobao search reply. Empty, never null, when a level
     * is missing.
     */
    public static List<BiJiaGoods> parseTaobaoSearch(JsonObject json) {
        List<BiJiaGoods> list = new ArrayList<>();
        // Four levels are checked in turn, mods, itemlist, data and auctions, the same way
        // parseMamaSearch checks its two.
        if (json != null && json.has("mods") && json.get("mods").isJsonObject()) {
            JsonObject mods = json.get("mods").getAsJsonObject();
            if (mods.has("itemlist") && mods.get("itemlist").isJsonObject()) {
                JsonObject itemlist = mods.get("itemlist").getAsJsonObject();
                if (itemlist.has("data") && itemlist.get("data").isJsonObject()) {
                    JsonObject data = itemlist.get("data").getAsJsonObject();
                    if (data.has("auctions") && data.get("auctions").isJsonArray()) {
                        JsonArray array = data.get("auctions").getAsJsonArray();
                        for (int i = 0; i < array.size(); i++) {
                            if (array.get(i).isJsonObject()) {
                                BiJiaGoods item = parseTaobaoSearchItem(array.get(i).getAsJsonObject());
                                // parseTaobaoSearchItem returns null only for null input, which
                                // the isJsonObject check already excludes.
                                if (item != null) {
                                    list.add(item);
                                }
                            }
                        }
                    }
                }
            }
        }
        return list;
    }

    /**
     * One auction of a Taobao search or image search reply, or null for null. view_sales such as
     * "123人付款" or "1.2万人付款" gives the count; the same-style pid is the uniqpid parameter of
     * i2iTags.samestyle.url.
     */
    public static BiJiaGoods parseTaobaoSearchItem(JsonObject json) {
        if (json == null) {
            return null;
        }
        BiJiaGoods item = new BiJiaGoods();
        List<String> img = new ArrayList<>();
        if (isValue(json, "pic_url") && !TextUtils.isEmpty(json.get("pic_url").getAsString())) {
            img.add(fullUrl(json.get("pic_url").getAsString()));
        }
        item.setImg(img);
        item.setState(1);
        if (isValue(json, "nid")) {
            item.setGoodsId(json.get("nid").getAsString());
            item.setTbSpuId(json.get("nid").getAsString());
        }
        if (isValue(json, "raw_title")) {
            item.setGoodsName(json.get("raw_title").getAsString());
        }
        if (isValue(json, "view_price")) {
            item.setSalePrice(json.get("view_price").getAsDouble());
        }
        // Without view_fee the shipping is unknown: -1 leaves the line empty rather than "free".
        item.setShipping(isValue(json, "view_fee") ? json.get("view_fee").getAsDouble() : -1.0d);
        if (isValue(json, "nick")) {
            item.setNick(json.get("nick").getAsString());
        }
        if (isValue(json, "user_id")) {
            item.setTbShopId(json.get("user_id").getAsString());
        }
        if (isValue(json, "view_sales")) {
            // The first number, with an optional decimal part and an optional following 万, is
            // captured; "1.2万人付款" gives 1.2 with 万, and "123人付款" gives 123 with an empty third
            // group.
            Matcher matcher = Pattern.compile("(\\d+(\\.\\d+)?)(万?)").matcher(json.get("view_sales").getAsString());
            if (matcher.find()) {
                double sales = Double.parseDouble(matcher.group(1));
                // With 万 the value is multiplied by 10000 and cast down, so 1.2 becomes 12000 and
                // 1.25 becomes 12500; without it, 123 stays 123.
                item.setTbSaleQty((int) (matcher.group(3).isEmpty() ? sales : sales * 10000));
            }
        }
        if (isValue(json, "detail_url")) {
            item.setTbUrl(fullUrl(json.get("detail_url").getAsString()));
        }
        if (json.has("shopcard") && json.get("shopcard").isJsonObject()) {
            JsonObject shopcard = json.get("shopcard").getAsJsonObject();
            // getAsBoolean also reads the text "true" as true, so either form marks the goods as
            // Tmall.
            if (isValue(shopcard, "isTmall") && shopcard.get("isTmall").getAsBoolean()) {
                item.setTbIsTmall("1");
            }
        }
        if (json.has("i2iTags") && json.get("i2iTags").isJsonObject()) {
            JsonObject i2iTags = json.get("i2iTags").getAsJsonObject();
            if (i2iTags.has("samestyle") && i2iTags.get("samestyle").isJsonObject()) {
                JsonObject samestyle = i2iTags.get("samestyle").getAsJsonObject();
                if (isValue(samestyle, "url")) {
                    // The pid runs up to the next & or #, so "?uniqpid=12-34&x=1" gives 12-34,
                    // taken without decoding; sameStyleSearch encodes it again.
                    Matcher matcher = Pattern.compile("[?&]uniqpid=([^&#]+)").matcher(samestyle.get("url").getAsString());
                    if (matcher.find()) {
                        item.setUniqPid(matcher.group(1));
                    }
                }
            }
        }
        return item;
    }

    /**
     * True when the key holds a plain value (not null, not an object or array).
     */
    private static boolean isValue(JsonObject json, String key) {
        // Guards every getAs call: a JSON null, an object or an array fails this check, so the
        // field stays unset.
        return json.has(key) && json.get(key).isJsonPrimitive();
    }

    /**
     * Scheme-less urls ("//img.alicdn.com/...") get "https:", as in BiJiaThreeListActivity.
     */
    private static String fullUrl(String url) {
        return TextUtils.isEmpty(url) || url.contains("http") ? url : "https:" + url;
    }

    private static String encode(String value) {
        // A null value is encoded as an empty string.
        try {
            // %20 rather than "+" for a space, which every server decodes the same way.
            return URLEncoder.encode(value == null ? "" : value, "UTF-8").replace("+", "%20");
        } catch (UnsupportedEncodingException e) {
            // UTF-8 support is required of every Java platform, so this fallback is not expected
            // to run.
            return value;
        }
    }
}
