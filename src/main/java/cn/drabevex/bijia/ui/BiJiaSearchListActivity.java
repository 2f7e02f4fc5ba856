/*
 * Shows a paged keyword search for the text passed in the intent, with four sort tabs and a
 * drop-down filter panel behind a fifth tab. onRefresh fetches page 1 and replaces the list, and
 * onLoad fetches the adapter's page plus one and appends it; both choose between two search
 * endpoints by the stored coupon filter and pass the current sort key. Sort tab picks, filter
 * checkbox changes and error retries all go through onInitData, which checks the network and then
 * refreshes. Filter choices are kept in BiJiaUtils storage rather than in fields here, so
 * filterOpen reads them back into the checkboxes each time the panel opens.
 */
package cn.drabevex.bijia.ui;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.webkit.URLUtil;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import cn.drabevex.bijia.R;
import cn.drabevex.bijia.entity.BiJiaGoods;
import cn.drabevex.bijia.http.BiJiaHttpClient;
import cn.drabevex.bijia.util.BiJiaUtils;
import cn.drabevex.dailycoupon.ui.goods.GoodsSearchHistoryUtils;

import com.google.gson.JsonObject;
import com.dalviria.easyandroid.EasyActivity;
import com.dalviria.easyandroid.bind.BindUtils;
import com.dalviria.easyandroid.bind.annotation.Bind;
import com.dalviria.easyandroid.bind.annotation.event.OnClick;
import com.dalviria.easyandroid.util.NetworkUtils;
import com.dalviria.easyandroid.view.loadinglayout.LoadingLayout;
import com.dalviria.easyandroid.view.swipetoloadlayout.RefreshLayout;
import com.dalviria.easyandroid.view.swipetoloadlayout.base.OnLoadListener;
import com.dalviria.easyandroid.view.titlebar.TitleBar;

import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Consumer;

import java.util.List;

/**
 * Serves as its own listener for pull-down, load-more, tab and checkbox events, so each user
 * action routes to one of the methods below.
 */
public class BiJiaSearchListActivity extends EasyActivity implements SwipeRefreshLayout.OnRefreshListener, OnLoadListener, TabLayout.OnTabSelectedListener, CompoundButton.OnCheckedChangeListener {
    @Bind(R.id.titlebar)
    private TitleBar mTitleBar;
    @Bind(R.id.loading_layout)
    private LoadingLayout mLoadingLayout;
    @Bind(R.id.refresh_layout)
    private RefreshLayout mRefreshLayout;
    @Bind(R.id.swipe_target)
    private RecyclerView mRecyclerView;
    /**
     * Sort tab strip; each tab's content description holds the sort key sent with the search.
     */
    @Bind(R.id.bijia_search_list_sort_layout)
    private TabLayout mTabLayout;

    /**
     * Drop-down filter panel; its visibility is the only record of whether the filter is open, and
     * the tab, back and outside-click handlers all check it.
     */
    @Bind(R.id.bijia_search_list_filter_layout)
    private View mFilterLayout;
    @Bind(R.id.bijia_search_list_filter_check_baoyou)
    private CheckBox mFilterCheckBaoyou;
    @Bind(R.id.bijia_search_list_filter_check_tmall)
    private CheckBox mFilterCheckTmall;
    @Bind(R.id.bijia_search_list_filter_check_coupon)
    private CheckBox mFilterCheckCoupon;

    private BiJiaSearchListAdapter mAdapter;
    /**
     * Search text from the intent, fixed for the life of the activity and sent with every page.
     */
    private String searchInfo;
    /**
     * Sort key of the last picked sort tab; it is null until one is picked, and requests then send
     * default instead.
     */
    private String sort;
    /**
     * Tapping a failed search's error text starts the search over.
     */
    private final View.OnClickListener mRetryListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            onInitData();
        }
    };
    /**
     * Position of the current sort tab. It starts at 0, the default tab, and is never set to the
     * filter tab, so the filter tab can hand the selection back to it.
     */
    private int lastPosition;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String title = getIntent().getStringExtra("title");
        searchInfo = getIntent().getStringExtra("searchInfo");
        // An empty value or a plain http or https link ends the activity before it is recorded in
        // history or laid out.
        if(TextUtils.isEmpty(searchInfo) || URLUtil.isHttpUrl(searchInfo) || URLUtil.isHttpsUrl(searchInfo)) {
            finish();
            return;
        }
        // The search text is added to history before the layout is set, so it is recorded even if
        // no results load.
        GoodsSearchHistoryUtils.historyAdd(this, searchInfo);

        setContentView(R.layout.bijia_search_list_activity);
        BindUtils.bind(this);

        // Without a title the bar is hidden, and no back action is set.
        if(TextUtils.isEmpty(title)) {
            mTitleBar.hide();
        } else {
            mTitleBar.setTitle(title);
            mTitleBar.setLeftAction(new TitleBar.BackAction(this));
        }

        mAdapter = new BiJiaSearchListAdapter(this);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.setAdapter(mAdapter);
        // Both pull-down and load-more are on, with load-more watched on the RecyclerView.
        mRefreshLayout.setLoadEnabled(true);
        mRefreshLayout.setOnRefreshListener(this);
        mRefreshLayout.setOnLoadListener(mRecyclerView, this);

        // The content descriptions are the sort keys; picking the third tab, for instance, sets
        // sort to price-asc. The fifth tab, marked filter, has a custom view and is never left
        // selected.
        mTabLayout.addTab(mTabLayout.newTab().setContentDescription("default").setText(R.string.bijia_search_list_tab_0));
        mTabLayout.addTab(mTabLayout.newTab().setContentDescription("sale-desc").setText(R.string.bijia_search_list_tab_1));
        mTabLayout.addTab(mTabLayout.newTab().setContentDescription("price-asc").setText(R.string.bijia_search_list_tab_2));
        mTabLayout.addTab(mTabLayout.newTab().setContentDescription("price-desc").setText(R.string.bijia_search_list_tab_3));
        mTabLayout.addTab(mTabLayout.newTab().setContentDescription("filter").setCustomView(R.layout.bijia_search_list_filter_tab));
        // The listener is attached after the tabs are added, so the first tab's automatic
        // selection fires no search.
        mTabLayout.addOnTabSelectedListener(this);

        mFilterCheckBaoyou.setOnCheckedChangeListener(this);
        mFilterCheckTmall.setOnCheckedChangeListener(this);
        mFilterCheckCoupon.setOnCheckedChangeListener(this);
    }

    @Override
    public void onInitData() {
        super.onInitData();

        // With a connection, the loading view is shown and page 1 is fetched. Without one, tapping
        // the message retries the fetch directly and skips this network check.
        if(NetworkUtils.isConnected(this)) {
            mLoadingLayout.showLoadingText("");
            onRefresh();
        } else {
            mLoadingLayout.showText(getString(R.string.tips_no_network), new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mLoadingLayout.showLoadingText("");
                    onRefresh();
                }
            });
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, including the first one after onCreate.
        BiJiaUtils.parseClipboard(this);
    }

    @Override
    public void onRefresh() {
        // The stored coupon setting alone decides which endpoint and parser serve the list: 1 uses
        // the mama search, and any other value uses the taobao search. Both request page 1 with
        // the current sort, or default when none is picked.
        if(BiJiaUtils.getFilterCoupon(this) == 1) {
            BiJiaHttpClient.mamaSearch(this, searchInfo, TextUtils.isEmpty(sort) ? "default" : sort, 1).executeToJsonAsObservable()
                    .subscribe(new Consumer<JsonObject>() {
                                   @Override
                                   public void accept(@NonNull JsonObject jsonObject) throws Exception {
                                       mLoadingLayout.hide();
                                       mRefreshLayout.setRefreshing(false);
                                       // The new page replaces the list and is then passed to
                                       // setListDirection.
                                       List<BiJiaGoods> list = BiJiaHttpClient.parseMamaSearch(jsonObject);
                                       mAdapter.setItems(list);
                                       mRefreshLayout.setListDirection(list);
                                   }
                               }, new Consumer<Throwable>() {
                                   @Override
                                   public void accept(@NonNull Throwable throwable) throws Exception {
                                       mLoadingLayout.hide();
                                       mRefreshLayout.setRefreshing(false);
                                       // A failure hides the loading view and then shows its
                                       // message with mRetryListener, so a tap reruns onInitData
                                       // and rechecks the network.
                                       mLoadingLayout.showText(throwable.getMessage(), mRetryListener);
                                   }
                               }
                    );
        } else {
            BiJiaHttpClient.taobaoSearch(this, searchInfo, TextUtils.isEmpty(sort) ? "default" : sort, 1).executeToJsonAsObservable()
                    .subscribe(new Consumer<JsonObject>() {
                        @Override
                        public void accept(@NonNull JsonObject jsonObject) throws Exception {
                            mLoadingLayout.hide();
                            mRefreshLayout.setRefreshing(false);
                            List<BiJiaGoods> list = BiJiaHttpClient.parseTaobaoSearch(jsonObject);
                            mAdapter.setItems(list);
                            mRefreshLayout.setListDirection(list);
                        }
                    }, new Consumer<Throwable>() {
                                @Override
                                public void accept(@NonNull Throwable throwable) throws Exception {
                                    mLoadingLayout.hide();
                                    mRefreshLayout.setRefreshing(false);
                                    mLoadingLayout.showText(throwable.getMessage(), mRetryListener);
                                }
                            }
                    );
        }
    }

    @Override
    public void onLoad() {
        if(BiJiaUtils.getFilterCoupon(this) == 1) {
            // The next page number comes from the adapter: with page 2 already held, this asks for
            // page 3 and appends the result.
            BiJiaHttpClient.mamaSearch(this, searchInfo, TextUtils.isEmpty(sort) ? "default" : sort, mAdapter.getPage() + 1).executeToJsonAsObservable()
                    .subscribe(new Consumer<JsonObject>() {
                                   @Override
                                   public void accept(@NonNull JsonObject jsonObject) throws Exception {
                                       mLoadingLayout.hide();
                                       mRefreshLayout.setLoading(false);
                                       List<BiJiaGoods> list = BiJiaHttpClient.parseMamaSearch(jsonObject);
                                       mAdapter.addItems(list);
                                       mRefreshLayout.setListDirection(list);
                                   }
                               }, new Consumer<Throwable>() {
                                   @Override
                                   public void accept(@NonNull Throwable throwable) throws Exception {
                                       // A failed load-more only stops the footer spinner; the
                                       // list stays, no error text is shown, and the user can pull
                                       // up again.
                                       mLoadingLayout.hide();
                                       mRefreshLayout.setLoading(false);
                                   }
                               }
                    );
        } else {
            BiJiaHttpClient.taobaoSearch(this, searchInfo, TextUtils.isEmpty(sort) ? "default" : sort, mAdapter.getPage() + 1).executeToJsonAsObservable()
                    .subscribe(new Consumer<JsonObject>() {
                                   @Override
                                   public void accept(@NonNull JsonObject jsonObject) throws Exception {
                                       mLoadingLayout.hide();
                                       mRefreshLayout.setLoading(false);
                                       List<BiJiaGoods> list = BiJiaHttpClient.parseTaobaoSearch(jsonObject);
                                       mAdapter.addItems(list);
                                       mRefreshLayout.setListDirection(list);
                                   }
                               }, new Consumer<Throwable>() {
                                   @Override
                                   public void accept(@NonNull Throwable throwable) throws Exception {
                                       mLoadingLayout.hide();
                                       mRefreshLayout.setLoading(false);
                                   }
                               }
                    );
        }
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        // Picking the last tab, the filter tab, selects the previous sort tab again and toggles
        // the panel. That nested select() reaches this method with a position equal to
        // lastPosition, so neither branch runs and no search starts. For example, from tab 2,
        // tapping the filter tab reselects tab 2 and opens the panel.
        if (tab.getPosition() == mTabLayout.getTabCount() - 1 && mTabLayout.getTabAt(lastPosition) != null) {
            mTabLayout.getTabAt(lastPosition).select();
            if (mFilterLayout.getVisibility() == View.VISIBLE) {
                filterClose();
            } else {
                filterOpen();
            }
        } else if (tab.getPosition() != lastPosition) {
            sort = tab.getContentDescription().toString();
            lastPosition = tab.getPosition();
            if (mFilterLayout.getVisibility() == View.VISIBLE) {
                filterClose();
            }
            onInitData();
        }
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {

    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {
        // Tapping the current sort tab while the panel is open just closes the panel.
        if (mFilterLayout.getVisibility() == View.VISIBLE) {
            filterClose();
        }
    }

    @Override
    public void onBackPressed() {
        // Back closes an open filter panel before it would leave the activity.
        if (mFilterLayout.getVisibility() == View.VISIBLE) {
            filterClose();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Closing only changes visibility and attaches the slide-out animation; the stored filter
     * values stay as the checkboxes last wrote them.
     */
    public void filterClose() {
        mFilterLayout.setVisibility(View.GONE);
        mFilterLayout.setAnimation(AnimationUtils.loadAnimation(this, R.anim.easy_push_out_to_top));
    }

    public void filterOpen() {
        // The checkboxes are synced from storage before the panel is shown. Any change this causes
        // reaches onCheckedChanged, which finds the stored value already equal and does not
        // search.
        mFilterCheckBaoyou.setChecked(BiJiaUtils.getFilterBaoyou(this) == 1);
        mFilterCheckTmall.setChecked(BiJiaUtils.getFilterTmall(this) == 1);
        mFilterCheckCoupon.setChecked(BiJiaUtils.getFilterCoupon(this) == 1);
        mFilterLayout.setVisibility(View.VISIBLE);
        mFilterLayout.setAnimation(AnimationUtils.loadAnimation(this, R.anim.easy_push_in_from_top));
    }

    @OnClick(R.id.bijia_search_list_filter_outside_layout)
    public void onFilterOutsideClick(View view) {
        filterClose();
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        if (compoundButton.getId() == R.id.bijia_search_list_filter_check_baoyou) {
            if(BiJiaUtils.getFilterBaoyou(this) != (isChecked ? 1 : 0)) {
                BiJiaUtils.setFilterBaoyou(this, isChecked ? 1 : 0);
                onInitData();
            }
        } else if(compoundButton.getId() == R.id.bijia_search_list_filter_check_tmall) {
            if(BiJiaUtils.getFilterTmall(this) != (isChecked ? 1 : 0)) {
                BiJiaUtils.setFilterTmall(this, isChecked ? 1 : 0);
                onInitData();
            }
        } else if(compoundButton.getId() == R.id.bijia_search_list_filter_check_coupon) {
            if(BiJiaUtils.getFilterCoupon(this) != (isChecked ? 1 : 0)) {
                BiJiaUtils.setFilterCoupon(this, isChecked ? 1 : 0);
                onInitData();
            }
        }
    }

}
