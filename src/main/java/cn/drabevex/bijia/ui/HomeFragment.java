/*
 * Builds the home screen: a title bar with scan, photo and search shortcuts, and a RecyclerView
 * whose adapter holds two header views followed by a paged list of goods. onViewCreated binds the
 * annotated fields, wires the click listeners and attaches mAdapter, so it must run before
 * onInitData, onRefresh or onLoad, which all write into mAdapter, mLoadingLayout and
 * mRefreshLayout. onRefresh fetches page 1 and replaces the list, while onLoad fetches the page
 * after mAdapter.getPage() and appends it. onActivityResult turns a scanned barcode into a name
 * search through BiJiaHttpClient.qrSearch, or a picked photo into an image search, and otherwise
 * hands the result to the superclass.
 */
package cn.drabevex.bijia.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import cn.drabevex.bijia.R;
import cn.drabevex.bijia.entity.BiJiaGoods;
import cn.drabevex.bijia.http.BiJiaHttpClient;

import com.bumptech.glide.Glide;
import com.google.gson.JsonObject;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.dalviria.easyandroid.EasyFragment;
import com.dalviria.easyandroid.EasyTypeAction;
import com.dalviria.easyandroid.bind.BindUtils;
import com.dalviria.easyandroid.bind.ViewFindUtils;
import com.dalviria.easyandroid.bind.annotation.Bind;
import com.dalviria.easyandroid.http.EasyHttp;
import com.dalviria.easyandroid.imageselector.ImageSelector;
import com.dalviria.easyandroid.util.NetworkUtils;
import com.dalviria.easyandroid.util.ToastUtils;
import com.dalviria.easyandroid.util.image.ImageQualityUtils;
import com.dalviria.easyandroid.util.umeng.AppAgentUtils;
import com.dalviria.easyandroid.view.loadinglayout.LoadingLayout;
import com.dalviria.easyandroid.view.swipetoloadlayout.RefreshLayout;
import com.dalviria.easyandroid.view.swipetoloadlayout.base.OnLoadListener;
import com.dalviria.easyandroid.view.titlebar.TitleBar;

import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.List;

public class HomeFragment extends EasyFragment implements SwipeRefreshLayout.OnRefreshListener, OnLoadListener {
    /**
     * Request code given to ImageSelector, matched in onActivityResult to recognise a returned
     * photo; barcode scans are recognised separately by IntentIntegrator.parseActivityResult.
     */
    public static final int REQUEST_CAMERA = 1001;
    @Bind(R.id.titlebar)
    private TitleBar mTitleBar;
    /**
     * Compact shortcut row that the scroll listener shows only after the list has scrolled past
     * the first header.
     */
    @Bind(R.id.home_head_item_title_layout)
    private View mTitleLayout;
    @Bind(R.id.home_head_item_title_search)
    private ImageView mTitleSearch;
    @Bind(R.id.home_head_item_title_camera)
    private ImageView mTitleCamera;
    @Bind(R.id.home_head_item_title_barcode)
    private ImageView mTitleBarCode;

    @Bind(R.id.loading_layout)
    private LoadingLayout mLoadingLayout;
    @Bind(R.id.refresh_layout)
    private RefreshLayout mRefreshLayout;
    @Bind(R.id.swipe_target)
    private RecyclerView mRecyclerView;
    /**
     * Created in onViewCreated; holds both headers and the goods, and its getPage value decides
     * which page onLoad asks for next.
     */
    private BiJiaSearchListAdapter mAdapter;

    /**
     * Attaches an empty arguments Bundle, so getArguments() returns a Bundle rather than null.
     */
    public static HomeFragment newInstance() {
        HomeFragment f = new HomeFragment();
        Bundle data = new Bundle();
        f.setArguments(data);
        return f;
    }


    @SuppressLint("InflateParams")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.home_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Must come before every use of the @Bind fields below.
        BindUtils.bind(this, view);

        mTitleBar.setTitle(R.string.app_name);
        mTitleBarCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppAgentUtils.onEvent(activity, "HOME_FRAGMENT", "HOME_TITLE_BARCODE");
                // forSupportFragment targets this fragment, so the scan result comes back to this
                // fragment's onActivityResult.
                IntentIntegrator integrator = IntentIntegrator.forSupportFragment(HomeFragment.this);
                integrator.setDesiredBarcodeFormats(IntentIntegrator.ONE_D_CODE_TYPES);//如果只需要处理几种指定格式的条码，初始化前可以指定格式，这里指定扫描一维码
                integrator.setBeepEnabled(false);
                integrator.initiateScan();
            }
        });
        mTitleCamera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppAgentUtils.onEvent(activity, "HOME_FRAGMENT", "HOME_TITLE_CAMERA");
                // Starting the selector from the fragment returns the picked image to this
                // fragment's onActivityResult with REQUEST_CAMERA.
                ImageSelector.create()
                        .showCamera(true)
                        .start(HomeFragment.this, REQUEST_CAMERA);
                getActivity().overridePendingTransition(R.anim.easy_activity_open_in, R.anim.easy_activity_open_out);
            }
        });
        mTitleSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppAgentUtils.onEvent(activity, "HOME_FRAGMENT", "HOME_TITLE_SEARCH");
                startActivity(new Intent(activity, BiJiaSearchActivity.class));
            }
        });

        mAdapter = new BiJiaSearchListAdapter(activity);
        // Inflated without a parent because the adapter, not a ViewGroup here, will host it as a
        // header.
        View head2 = LayoutInflater.from(activity).inflate(R.layout.home_head_item_2, null);
        ViewFindUtils.findView(head2, R.id.home_head_item_2_barcode).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppAgentUtils.onEvent(activity, "HOME_FRAGMENT", "HOME_BARCODE");
                IntentIntegrator integrator = IntentIntegrator.forSupportFragment(HomeFragment.this);
                integrator.setDesiredBarcodeFormats(IntentIntegrator.ONE_D_CODE_TYPES);//如果只需要处理几种指定格式的条码，初始化前可以指定格式，这里指定扫描一维码
                integrator.setBeepEnabled(false);
                integrator.initiateScan();
            }
        });
        ViewFindUtils.findView(head2, R.id.home_head_item_2_camera).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppAgentUtils.onEvent(activity, "HOME_FRAGMENT", "HOME_CAMERA");
                // Here the selector is started from the hosting activity rather than the fragment,
                // so the result is delivered to that activity's onActivityResult.
                ImageSelector.create()
                        .showCamera(true)
                        .start(activity, REQUEST_CAMERA);
            }
        });
        ViewFindUtils.findView(head2, R.id.home_head_item_2_search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppAgentUtils.onEvent(activity, "HOME_FRAGMENT", "HOME_SEARCH");
                startActivity(new Intent(activity, BiJiaSearchActivity.class));
            }
        });
        ViewFindUtils.findView(head2, R.id.home_head_item_2_help).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppAgentUtils.onEvent(activity, "HOME_FRAGMENT", "HOME_HELP");
                // The help page is opened through EasyTypeAction with the "url" type and the help
                // string as its title.
                EasyTypeAction.startAction(activity, getString(R.string.home_head_item_2_help), "url", "http://vendor.example/bijia/help");
            }
        });
        // head2 is added first, so it sits at adapter position 0, which the scroll listener's
        // position test depends on.
        mAdapter.addHeaderView(head2);

        // Second header: three tiles, each with a title, a description and an image, that open
        // BiJiaThreeListActivity.
        View head3 = LayoutInflater.from(activity).inflate(R.layout.home_head_item_3, null);

        ViewFindUtils.setText(head3, R.id.home_head_label_0_title, "超值爆款");
        ViewFindUtils.setText(head3, R.id.home_head_label_0_des, "月销一万件");
        // Loading with the application context keeps the image request from being tied to the
        // fragment's lifecycle; the default drawable shows while loading and on failure.
        Glide
                .with(activity.getApplicationContext())
                .load(ImageQualityUtils.getImageQualityUrl(activity, "https://img.alicdn.com/imgextra/i3/TB1aMJQHVXXXXa7XXXXXXXXXXXX_!!0-item_pic.jpg"))
                .placeholder(R.drawable.image_default)
                .error(R.drawable.image_default)
                .into((ImageView) ViewFindUtils.findView(head3, R.id.home_head_label_0_img));
        ViewFindUtils.findView(head3, R.id.home_head_label_0).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tile's title and a method number of 1, 2 or 3 are the only things passed, so
                // the opened list depends on those extras alone.
                startActivity(new Intent(activity, BiJiaThreeListActivity.class)
                        .putExtra("title", "超值爆款")
                        .putExtra("method", 1));
            }
        });
        ViewFindUtils.setText(head3, R.id.home_head_label_1_title, "人气好券");
        ViewFindUtils.setText(head3, R.id.home_head_label_1_des, "券好货更好");
        Glide
                .with(activity.getApplicationContext())
                .load(ImageQualityUtils.getImageQualityUrl(activity, "https://img.alicdn.com/imgextra/i3/2366438838/TB2VZM_X.gQMeJjy0FjXXaExFXa_!!2366438838.jpg"))
                .placeholder(R.drawable.image_default)
                .error(R.drawable.image_default)
                .into((ImageView) ViewFindUtils.findView(head3, R.id.home_head_label_1_img));
        ViewFindUtils.findView(head3, R.id.home_head_label_1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(activity, BiJiaThreeListActivity.class)
                        .putExtra("title", "人气好券")
                        .putExtra("method", 2));
            }
        });
        ViewFindUtils.setText(head3, R.id.home_head_label_2_title, "品牌汇聚");
        ViewFindUtils.setText(head3, R.id.home_head_label_2_des, "大牌超值买");
        Glide
                .with(activity.getApplicationContext())
                .load(ImageQualityUtils.getImageQualityUrl(activity, "https://img.alicdn.com/bao/uploaded/i2/TB1fD4QRpXXXXa5apXXXXXXXXXX_!!0-item_pic.jpg"))
                .placeholder(R.drawable.image_default)
                .error(R.drawable.image_default)
                .into((ImageView) ViewFindUtils.findView(head3, R.id.home_head_label_2_img));
        ViewFindUtils.findView(head3, R.id.home_head_label_2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(activity, BiJiaThreeListActivity.class)
                        .putExtra("title", "品牌汇聚")
                        .putExtra("method", 3));
            }
        });
        mAdapter.addHeaderView(head3);

        mRecyclerView.setLayoutManager(new LinearLayoutManager(activity));
        mRecyclerView.setAdapter(mAdapter);

        // This fragment serves both pull-to-refresh (onRefresh) and load-more (onLoad) for the
        // same RecyclerView.
        mRefreshLayout.setLoadEnabled(true);
        mRefreshLayout.setOnRefreshListener(this);
        mRefreshLayout.setOnLoadListener(mRecyclerView, this);

        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                if (layoutManager instanceof LinearLayoutManager) {
                    LinearLayoutManager linearLayoutManager = (LinearLayoutManager) layoutManager;
                    // Position 0 is head2, which already holds the shortcuts, so the compact row
                    // is hidden while it is the first visible item and shown once it has scrolled
                    // off.
                    int position = linearLayoutManager.findFirstVisibleItemPosition();
                    // The visibility checks make each animation run once per change: scrolling
                    // from position 0 to 1 fades the row in, and later callbacks at 2, 3 and so on
                    // change nothing.
                    if (position < 1 && mTitleLayout.getVisibility() == View.VISIBLE) {
                        mTitleLayout.setVisibility(View.GONE);
                        mTitleLayout.setAnimation(AnimationUtils.loadAnimation(activity, R.anim.easy_fade_out));
                    }
                    if (position >= 1 && mTitleLayout.getVisibility() != View.VISIBLE) {
                        mTitleLayout.setVisibility(View.VISIBLE);
                        mTitleLayout.setAnimation(AnimationUtils.loadAnimation(activity, R.anim.easy_fade_in));
                    }
                }
            }
        });
    }

    @Override
    public void onInitData() {
        // When offline no request is made, so the list stays empty until the user refreshes.
        if (NetworkUtils.isConnected(activity)) {
            onRefresh();
        }
    }

    @Override
    public void onRefresh() {
        // Always asks for page 1 with 44 items per page, which resets paging.
        EasyHttp.get(activity)
                .url("http://pub.alimama.com/items/channel/qqhd.json?channel=qqhd&startTkRate=30&startBiz30day=100&dpyhq=1&userType=1&perPageSize=44&shopTag=dpyhq&toPage=1")
                .cacheTime(100)
                .useBasicParams(false)
                .executeToJsonAsObservable()
                .subscribe(new Consumer<JsonObject>() {
                    @Override
                    public void accept(@NonNull JsonObject jsonObject) throws Exception {
                        // On success the loading view and refresh spinner stop, and setItems
                        // replaces any items already shown.
                        mLoadingLayout.hide();
                        mRefreshLayout.setRefreshing(false);
                        List<BiJiaGoods> list = BiJiaHttpClient.parseMamaSearch(jsonObject);
                        mAdapter.setItems(list);
                        mRefreshLayout.setListDirection(list);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(@NonNull Throwable throwable) throws Exception {
                        // On failure only the indicators stop; the items already shown are kept.
                        mLoadingLayout.hide();
                        mRefreshLayout.setRefreshing(false);
                    }
                });
    }

    @Override
    public void onLoad() {
        // Asks for the page after the adapter's current one: if getPage() returns 1, the request
        // uses toPage=2.
        EasyHttp.get(activity)
                .url("http://pub.alimama.com/items/channel/qqhd.json?channel=qqhd&startTkRate=30&&startBiz30day=100&dpyhq=1&userType=1&perPageSize=44&shopTag=dpyhq&toPage="
                        + (mAdapter.getPage() + 1))
                .cacheTime(100)
                .useBasicParams(false)
                .executeToJsonAsObservable()
                .subscribe(new Consumer<JsonObject>() {
                    @Override
                    public void accept(@NonNull JsonObject jsonObject) throws Exception {
                        mLoadingLayout.hide();
                        mRefreshLayout.setLoading(false);
                        List<BiJiaGoods> list = BiJiaHttpClient.parseMamaSearch(jsonObject);
                        // addItems appends this page after the items already loaded instead of
                        // replacing them.
                        mAdapter.addItems(list);
                        mRefreshLayout.setListDirection(list);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(@NonNull Throwable throwable) throws Exception {
                        // A failed load-more only stops the indicators, so the user can try again
                        // by scrolling.
                        mLoadingLayout.hide();
                        mRefreshLayout.setLoading(false);
                    }
                });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // parseActivityResult returns null for request codes that do not belong to the scanner, so
        // only scan results take the first branch.
        IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
        if (result != null) {
            // Null contents means the scan ended without a barcode.
            if (result.getContents() == null) {
                ToastUtils.show(activity, R.string.tips_barcode_cancel);
            } else {
                BiJiaHttpClient.qrSearch(activity, result.getContents())
                        .executeToJsonAsObservable()
                        .subscribe(new Consumer<JsonObject>() {
                            @Override
                            public void accept(@NonNull JsonObject jsonObject) throws Exception {
                                // The lookup counts as a hit only when the response exists and
                                // carries a non-empty "name"; that name becomes both the screen
                                // title and the search text.
                                if (jsonObject != null && jsonObject.has("name") && !TextUtils.isEmpty(jsonObject.get("name").getAsString())) {
                                    AppAgentUtils.onEvent(activity, "HOME_FRAGMENT", "HOME_BARCODE_SEARCH");
                                    startActivity(new Intent(activity, BiJiaSearchListActivity.class)
                                            .putExtra("title", jsonObject.get("name").getAsString())
                                            .putExtra("searchInfo", jsonObject.get("name").getAsString()));
                                } else {
                                    // A lookup without a usable name sends the user to the manual
                                    // search screen.
                                    ToastUtils.show(activity, R.string.tips_barcode_no_result);
                                    AppAgentUtils.onEvent(activity, "HOME_FRAGMENT", "HOME_BARCODE_SEARCH_NO_RESULT");
                                    startActivity(new Intent(activity, BiJiaSearchActivity.class));
                                }
                            }
                        }, new Consumer<Throwable>() {
                            // A failed barcode lookup falls back to the manual search screen too.
                            @Override
                            public void accept(@NonNull Throwable throwable) throws Exception {
                                ToastUtils.show(activity, R.string.tips_barcode_no_result);
                                startActivity(new Intent(activity, BiJiaSearchActivity.class));
                            }
                        });
            }
        } else if (requestCode == REQUEST_CAMERA && resultCode == Activity.RESULT_OK && data != null) {
            // Only the first selected image is used; the request needs a non-null list and a
            // non-empty first path.
            ArrayList<String> mSelectPath = ImageSelector.getSelectList(data);
            if (mSelectPath != null && !TextUtils.isEmpty(mSelectPath.get(0))) {
                startActivity(new Intent(activity, BiJiaSearchImageListActivity.class)
                        .putExtra("filePath", mSelectPath.get(0)));
            }
        } else {
            // Results that are neither a scan nor an accepted photo go to the default handling.
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

}
