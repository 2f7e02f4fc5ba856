/*
 * Shows one goods item from the "goods" extra, with same-style offers from other shops listed
 * under it. onCreate fills a header view from the goods and adds it to the top of the list
 * adapter. onInitData and pull-to-refresh run the same-style search only when the goods has a
 * uniqPid. They parse the reply as a Taobao search, replace the list and set the header label to
 * say whether anything was found. The buy button hands the goods to AlibcTradeUtils.
 */
package cn.drabevex.bijia.ui;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.drabevex.android.alibctrade.AlibcTradeUtils;
import cn.drabevex.bijia.R;
import cn.drabevex.bijia.entity.BiJiaGoods;
import cn.drabevex.bijia.http.BiJiaHttpClient;

import com.bumptech.glide.Glide;
import com.dalviria.easyandroid.EasyActivity;
import com.dalviria.easyandroid.bind.BindUtils;
import com.dalviria.easyandroid.bind.ViewFindUtils;
import com.dalviria.easyandroid.bind.annotation.Bind;
import com.dalviria.easyandroid.bind.annotation.event.OnClick;
import com.dalviria.easyandroid.util.NetworkUtils;
import com.dalviria.easyandroid.util.ToastUtils;
import com.dalviria.easyandroid.util.image.ImageQualityUtils;
import com.dalviria.easyandroid.view.swipetoloadlayout.RefreshLayout;
import com.dalviria.easyandroid.view.titlebar.TitleBar;
import com.google.gson.JsonObject;

import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Consumer;

import java.util.List;

/**
 * Goods detail: picture, name, price, shipping and shop in the list header, the same-style offers
 * of other shops below it to compare prices, and a buy button.
 */
@SuppressLint("InflateParams")
public class BiJiaDetailActivity extends EasyActivity implements SwipeRefreshLayout.OnRefreshListener {
    @Bind(R.id.titlebar)
    private TitleBar mTitleBar;
    @Bind(R.id.refresh_layout)
    private RefreshLayout mRefreshLayout;
    @Bind(R.id.swipe_target)
    private RecyclerView mRecyclerView;

    /**
     * Holds the same-style offers below the header, which is added once in onCreate.
     */
    private BiJiaSearchListAdapter mAdapter;
    /**
     * Kept from the header so the refresh callback can change its text.
     */
    private TextView mSameStyleLabel;
    /**
     * Set in onCreate before anything else uses it; later methods read it without a null check.
     */
    private BiJiaGoods goods;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without the goods there is nothing to show; onInitData does not run after finish().
        if (!(getIntent().getSerializableExtra("goods") instanceof BiJiaGoods)) {
            finish();
            return;
        }
        // The instanceof test above ensures this cast succeeds.
        goods = (BiJiaGoods) getIntent().getSerializableExtra("goods");

        setContentView(R.layout.bijia_detail_activity);
        BindUtils.bind(this);

        mTitleBar.setTitle(R.string.goods_detail_title);
        mTitleBar.setLeftAction(new TitleBar.BackAction(this));

        // Inflated without a parent because the adapter places it as a header, hence the
        // InflateParams suppression on the class.
        View head = LayoutInflater.from(this).inflate(R.layout.bijia_detail_head_layout, null);
        if (goods.getImg() != null && goods.getImg().size() > 0) {
            // Only the first picture is loaded; with none, the image view keeps whatever the
            // layout sets.
            Glide.with(getApplicationContext())
                    .load(ImageQualityUtils.getImageQualityUrl(this, goods.getImg().get(0)))
                    .placeholder(R.drawable.image_default)
                    .error(R.drawable.image_default)
                    .into((ImageView) ViewFindUtils.findView(head, R.id.bijia_detail_head_img));
        }
        // The name is rendered as HTML, so tags in it show as formatting instead of as text.
        ViewFindUtils.setText(head, R.id.bijia_detail_head_name, goods.getGoodsName() == null ? "" : Html.fromHtml(goods.getGoodsName()));
        // The price is printed in its double form, so 59 shows as "￥59.0".
        ViewFindUtils.setText(head, R.id.bijia_detail_head_price, "￥" + goods.getSalePrice());
        ViewFindUtils.setText(head, R.id.bijia_detail_head_shipping, goods.getShippingDesc(this));
        ViewFindUtils.setText(head, R.id.bijia_detail_head_nick, goods.getNick() == null ? "" : goods.getNick());
        mSameStyleLabel = (TextView) ViewFindUtils.findView(head, R.id.bijia_detail_head_same_style);
        // Without a same-style pid there is nothing to compare.
        mSameStyleLabel.setVisibility(TextUtils.isEmpty(goods.getUniqPid()) ? View.GONE : View.VISIBLE);

        mAdapter = new BiJiaSearchListAdapter(this);
        mAdapter.addHeaderView(head);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.setAdapter(mAdapter);

        // The same-style reply is a single list, so there is no next page.
        mRefreshLayout.setLoadEnabled(false);
        mRefreshLayout.setOnRefreshListener(this);
    }

    @Override
    public void onInitData() {
        super.onInitData();

        // With no same-style pid no request is made, and the list holds only the header.
        if (!TextUtils.isEmpty(goods.getUniqPid())) {
            if (NetworkUtils.isConnected(this)) {
                onRefresh();
            } else {
                // Offline, the header still shows and a toast explains; pulling to refresh tries
                // again.
                ToastUtils.show(this, R.string.tips_no_network);
            }
        }
    }

    @Override
    public void onRefresh() {
        // The pull gesture can still start without a pid, so the spinner is stopped here.
        if (TextUtils.isEmpty(goods.getUniqPid())) {
            mRefreshLayout.setRefreshing(false);
            return;
        }
        BiJiaHttpClient.sameStyleSearch(this, goods)
                .executeToJsonAsObservable()
                .subscribe(new Consumer<JsonObject>() {
                    @Override
                    public void accept(@NonNull JsonObject jsonObject) throws Exception {
                        mRefreshLayout.setRefreshing(false);
                        // parseTaobaoSearch never returns null, so list.size() below needs no
                        // check.
                        List<BiJiaGoods> list = BiJiaHttpClient.parseTaobaoSearch(jsonObject);
                        mAdapter.setItems(list);
                        // An empty reply keeps the label visible but switches it to the empty
                        // text.
                        mSameStyleLabel.setText(list.size() > 0 ? R.string.goods_detail_same_style : R.string.goods_detail_same_style_empty);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(@NonNull Throwable throwable) throws Exception {
                        // An error only stops the spinner; the list and the label keep what they
                        // had.
                        mRefreshLayout.setRefreshing(false);
                    }
                });
    }

    @OnClick(R.id.bijia_detail_buy)
    public void onBuyClick(View view) {
        // Opening the purchase page is left to AlibcTradeUtils, which receives the whole goods.
        AlibcTradeUtils.openUrl(this, goods);
    }
}
