/*
 * Shows one list of goods fetched from a single endpoint, where the integer "method" extra sets
 * the query parameter and also the JSON field names that parseJsonObject reads. onCreate binds the
 * views and wires the adapter and pull-to-refresh, then onInitData checks the network and starts
 * the first onRefresh. Each successful reply is parsed and handed to the adapter through setItems.
 * Load-more is switched off. The loading layout is the shared status view: it shows a spinner
 * before the first request or a retry, hides on any result, and shows error or no-network text
 * with tap-to-retry.
 */
package cn.drabevex.bijia.ui;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import cn.drabevex.bijia.R;
import cn.drabevex.bijia.entity.BiJiaGoods;
import cn.drabevex.bijia.util.BiJiaUtils;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.dalviria.easyandroid.EasyActivity;
import com.dalviria.easyandroid.bind.BindUtils;
import com.dalviria.easyandroid.bind.annotation.Bind;
import com.dalviria.easyandroid.http.EasyHttp;
import com.dalviria.easyandroid.util.NetworkUtils;
import com.dalviria.easyandroid.view.loadinglayout.LoadingLayout;
import com.dalviria.easyandroid.view.swipetoloadlayout.RefreshLayout;
import com.dalviria.easyandroid.view.titlebar.TitleBar;

import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.List;

public class BiJiaThreeListActivity extends EasyActivity implements SwipeRefreshLayout.OnRefreshListener{

    @Bind(R.id.titlebar)
    private TitleBar mTitleBar;

    @Bind(R.id.loading_layout)
    private LoadingLayout mLoadingLayout;

    @Bind(R.id.refresh_layout)
    private RefreshLayout mRefreshLayout;

    @Bind(R.id.swipe_target)
    private RecyclerView mRecyclerView;

    private BiJiaThreeListAdapter mAdapter;

    /**
     * Chooses how the reply is read. 1, which is also the default when the extra is missing, reads
     * snake_case keys; 2 and 3 read capitalised keys; any other value yields an empty list.
     */
    private int method;

    /**
     * Optional. When it is missing or empty the title bar is hidden.
     */
    private String title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Extras are read before the layout is set. BindUtils.bind has to follow setContentView so
        // the @Bind fields can be resolved from the inflated layout, and every later use of those
        // fields depends on that order.
        title = getIntent().getStringExtra("title");
        method = getIntent().getIntExtra("method",1);
        setContentView(R.layout.common_list_recyclerview_activity);
        BindUtils.bind(this);

        if (TextUtils.isEmpty(title)){
            mTitleBar.hide();
        }else {
            mTitleBar.setTitle(title);
            mTitleBar.setLeftAction(new TitleBar.BackAction(this));
        }

        // BiJiaThreeListAdapter is used so that each row's shipping line shows the coupon value
        // instead.
        mAdapter = new BiJiaThreeListAdapter(this);

        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.setAdapter(mAdapter);

        // Only pull-to-refresh is active. onRefresh is also called directly from onInitData and
        // its retry, so a pull and the first load share one request path.
        mRefreshLayout.setLoadEnabled(false);
        mRefreshLayout.setOnRefreshListener(this);
    }

    @Override
    public void onInitData() {
        super.onInitData();
        // With no connection no request is made. The retry tap shows the spinner and calls
        // onRefresh directly, without checking the network again.
        if (NetworkUtils.isConnected(this)){
            // Shows the spinner with empty text until the first reply or error hides it.
            mLoadingLayout.showLoadingText("");
            onRefresh();
        }else{
            mLoadingLayout.showText(getString(R.string.tips_no_network), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mLoadingLayout.showLoadingText("");
                    onRefresh();
                }
            });
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, including when the user returns from BiJiaDetailActivity, not only
        // when the activity first starts.
        BiJiaUtils.parseClipboard(this);
    }

    @Override
    public void onRefresh() {

        // The method value goes into the query string and is also passed to parseJsonObject to
        // read the reply; cacheTime gets 24*60*60 = 86400.
        EasyHttp.get(this).url("/api/bijiaOther/three?method="+method).cacheTime(24*60*60).executeToJsonAsObservable()
                .subscribe(new Consumer<JsonObject>() {
                    @Override
                    public void accept(@NonNull JsonObject jsonObject) throws Exception {

                        // Both the success and the error path stop the loading view and the
                        // refresh spinner. On error, the adapter keeps the items it already had
                        // and the error is shown with tap-to-retry.
                        mLoadingLayout.hide();
                        mRefreshLayout.setRefreshing(false);
                        // The parsed list can be empty, for example for a non-zero code or an
                        // unknown method, and it is still passed to setItems.
                        List<BiJiaGoods> list = parseJsonObject(method,jsonObject);
                        mAdapter.setItems(list);
                        mRefreshLayout.setListDirection(list);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(@NonNull Throwable throwable) throws Exception {
                        mLoadingLayout.hide();
                        mRefreshLayout.setRefreshing(false);
                        // The retry tap goes through onInitData rather than onRefresh, so the
                        // network is checked before the request is sent again.
                        mLoadingLayout.showText(throwable.getMessage(), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                onInitData();
                            }
                        });
                    }
                });
    }

    /**
     * Returns an empty list unless the reply has "code" and "message", code is 0 and "data" is a
     * JSON array. Each array element is read as an object. The three branches test different
     * method values, so at most one of them fills the list, and a key that is absent leaves its
     * field unset by this method.
     */
    public List<BiJiaGoods> parseJsonObject(int method,JsonObject json){
        List<BiJiaGoods> list = new ArrayList<>();
        if (json != null && json.has("code") && json.has("message")) {
            // The code must be numeric because it is read with getAsInt; only 0 lets any branch
            // parse "data".
            int code = json.get("code").getAsInt();
            if (code == 0 && json.has("data") && json.get("data").isJsonArray() && method == 1) {
                JsonArray array = json.get("data").getAsJsonArray();
                for (int i = 0; array != null && i < array.size(); i++) {
                    JsonObject jsonObject = array.get(i).getAsJsonObject();
                    BiJiaGoods item = new BiJiaGoods();


                    // An image value containing "http" anywhere is kept as is; otherwise "https:"
                    // is put in front, so a protocol-relative value starting with // gains a
                    // scheme. With no goods_pic the list stays empty and the adapter shows its
                    // default image.
                    List<String> img = new ArrayList<>();
                    if (jsonObject.has("goods_pic")) {
                        if (jsonObject.get("goods_pic").getAsString().contains("http")){
                            img.add(jsonObject.get("goods_pic").getAsString());
                        }else{
                            img.add("https:"+jsonObject.get("goods_pic").getAsString());
                        }
                    }
                    item.setImg(img);
                    // Every parsed item gets state 1 here and shipping -1.0 further down, whatever
                    // the reply contains.
                    item.setState(1);
                    if (jsonObject.has("coupon_id")) {
                        item.setCouponActivityId(jsonObject.get("coupon_id").getAsString());
                    }
                    if (jsonObject.has("coupon_price")) {
                        // The coupon price is read as a double; the three-list adapter later shows
                        // it in each row's shipping line.
                        item.setCouponValue(jsonObject.get("coupon_price").getAsDouble());
                    }
                    if (jsonObject.has("goods_title")) {
                        item.setGoodsName(jsonObject.get("goods_title").getAsString());
                    }
                    if (jsonObject.has("goods_price")) {
                        item.setSalePrice(jsonObject.get("goods_price").getAsDouble());
                    }
                    if (jsonObject.has("goods_introduce")) {
                        // goods_introduce is stored as the nick, which the adapter shows as the
                        // row's seller text.
                        item.setNick(jsonObject.get("goods_introduce").getAsString());
                    }
                    if (jsonObject.has("seller_id")) {
                        item.setTbShopId(jsonObject.get("seller_id").getAsString());
                    }
                    // goods_id feeds three fields: the goods id, the SPU id and the item page URL
                    // built below.
                    if (jsonObject.has("goods_id")) {
                        item.setGoodsId(jsonObject.get("goods_id").getAsString());
                    }
                    if (jsonObject.has("goods_id")) {
                        item.setTbSpuId(jsonObject.get("goods_id").getAsString());
                    }
                    // sameItemPid is kept only when it is non-empty and contains a hyphen;
                    // otherwise the unique pid is left unset.
                    if (jsonObject.has("sameItemPid") && !TextUtils.isEmpty(jsonObject.get("sameItemPid").getAsString()) && jsonObject.get("sameItemPid").getAsString().contains("-")) {
                        item.setUniqPid(jsonObject.get("sameItemPid").getAsString());
                    }
                    if (jsonObject.has("goods_id")) {
                        item.setTbUrl("https://item.taobao.com/item.htm?id="+jsonObject.get("goods_id").getAsString());
                    }
                    if (jsonObject.has("goods_sales")) {
                        // The sales count is read as an int. A value of zero or less hides the
                        // sales line in the row.
                        item.setTbSaleQty(jsonObject.get("goods_sales").getAsInt());
                    }

                    // In this activity the adapter overwrites the shipping text with the coupon
                    // line, so the text that getShippingDesc builds from this value is replaced on
                    // screen.
                    item.setShipping(-1.0d);

                    // The flag is set only when is_tmall equals 1. Otherwise it stays unset and
                    // the row gets the non-"1" label and colour.
                    if (jsonObject.has("is_tmall") && jsonObject.get("is_tmall").getAsInt() == 1) {
                        item.setTbIsTmall("1");
                    }
                    list.add(item);
                }
            }
            // Reads capitalised keys with the same rules as method 1. Pic is the image, Quan_id
            // and Quan_price are the coupon, Title is the name, Org_Price is the sale price,
            // Introduce is the seller text, and SellerID, GoodsID, Sales_num and IsTmall fill the
            // remaining fields.
            if (code==0 && json.has("data") && json.get("data").isJsonArray() && method == 2){
                JsonArray array = json.get("data").getAsJsonArray();
                for (int i = 0; array != null && i < array.size(); i++) {
                    JsonObject jsonObject = array.get(i).getAsJsonObject();
                    BiJiaGoods item = new BiJiaGoods();

                    List<String> img = new ArrayList<>();
                    if (jsonObject.has("Pic")) {
                        if (jsonObject.get("Pic").getAsString().contains("http")){
                            img.add(jsonObject.get("Pic").getAsString());
                        }else{
                            img.add("https:"+jsonObject.get("Pic").getAsString());
                        }
                    }
                    item.setImg(img);
                    item.setState(1);
                    if (jsonObject.has("Quan_id")) {
                        item.setCouponActivityId(jsonObject.get("Quan_id").getAsString());
                    }
                    if (jsonObject.has("Quan_price")) {
                        item.setCouponValue(jsonObject.get("Quan_price").getAsDouble());
                    }
                    if (jsonObject.has("Title")) {
                        item.setGoodsName(jsonObject.get("Title").getAsString());
                    }
                    if (jsonObject.has("Org_Price")) {
                        // Org_Price is the value shown after ￥ in the row.
                        item.setSalePrice(jsonObject.get("Org_Price").getAsDouble());
                    }
                    if (jsonObject.has("Introduce")) {
                        item.setNick(jsonObject.get("Introduce").getAsString());
                    }
                    if (jsonObject.has("SellerID")) {
                        item.setTbShopId(jsonObject.get("SellerID").getAsString());
                    }
                    if (jsonObject.has("GoodsID")) {
                        item.setGoodsId(jsonObject.get("GoodsID").getAsString());
                    }
                    if (jsonObject.has("GoodsID")) {
                        item.setTbSpuId(jsonObject.get("GoodsID").getAsString());
                    }
                    if (jsonObject.has("sameItemPid") && !TextUtils.isEmpty(jsonObject.get("sameItemPid").getAsString()) && jsonObject.get("sameItemPid").getAsString().contains("-")) {
                        item.setUniqPid(jsonObject.get("sameItemPid").getAsString());
                    }
                    if (jsonObject.has("GoodsID")) {
                        // GoodsID builds the item page URL here just as goods_id does for method
                        // 1.
                        item.setTbUrl("https://item.taobao.com/item.htm?id="+jsonObject.get("GoodsID").getAsString());
                    }
                    if (jsonObject.has("Sales_num")) {
                        item.setTbSaleQty(jsonObject.get("Sales_num").getAsInt());
                    }

                    item.setShipping(-1.0d);

                    if (jsonObject.has("IsTmall") && jsonObject.get("IsTmall").getAsInt() == 1) {
                        item.setTbIsTmall("1");
                    }
                    list.add(item);

                }
            }
            // Same mapping as method 2. Only the method value sent in the request differs.
            if (code==0 && json.has("data") && json.get("data").isJsonArray() && method == 3){
                JsonArray array = json.get("data").getAsJsonArray();
                for (int i = 0; array != null && i < array.size(); i++) {
                    JsonObject jsonObject = array.get(i).getAsJsonObject();
                    BiJiaGoods item = new BiJiaGoods();

                    List<String> img = new ArrayList<>();
                    if (jsonObject.has("Pic")) {
                        if (jsonObject.get("Pic").getAsString().contains("http")){
                            img.add(jsonObject.get("Pic").getAsString());
                        }else{
                            img.add("https:"+jsonObject.get("Pic").getAsString());
                        }
                    }
                    item.setImg(img);
                    item.setState(1);
                    if (jsonObject.has("Quan_id")) {
                        item.setCouponActivityId(jsonObject.get("Quan_id").getAsString());
                    }
                    if (jsonObject.has("Quan_price")) {
                        item.setCouponValue(jsonObject.get("Quan_price").getAsDouble());
                    }
                    if (jsonObject.has("Title")) {
                        item.setGoodsName(jsonObject.get("Title").getAsString());
                    }
                    if (jsonObject.has("Org_Price")) {
                        item.setSalePrice(jsonObject.get("Org_Price").getAsDouble());
                    }
                    if (jsonObject.has("Introduce")) {
                        item.setNick(jsonObject.get("Introduce").getAsString());
                    }
                    if (jsonObject.has("SellerID")) {
                        item.setTbShopId(jsonObject.get("SellerID").getAsString());
                    }
                    if (jsonObject.has("GoodsID")) {
                        item.setGoodsId(jsonObject.get("GoodsID").getAsString());
                    }
                    if (jsonObject.has("GoodsID")) {
                        item.setTbSpuId(jsonObject.get("GoodsID").getAsString());
                    }
                    if (jsonObject.has("sameItemPid") && !TextUtils.isEmpty(jsonObject.get("sameItemPid").getAsString()) && jsonObject.get("sameItemPid").getAsString().contains("-")) {
                        item.setUniqPid(jsonObject.get("sameItemPid").getAsString());
                    }
                    if (jsonObject.has("GoodsID")) {
                        item.setTbUrl("https://item.taobao.com/item.htm?id="+jsonObject.get("GoodsID").getAsString());
                    }
                    if (jsonObject.has("Sales_num")) {
                        item.setTbSaleQty(jsonObject.get("Sales_num").getAsInt());
                    }

                    item.setShipping(-1.0d);

                    if (jsonObject.has("IsTmall") && jsonObject.get("IsTmall").getAsInt() == 1) {
                        item.setTbIsTmall("1");
                    }
                    list.add(item);

                }
            }
        }
        // A new list is built on each call, so the adapter never shares it with an earlier reply.
        return list;
    }

}
