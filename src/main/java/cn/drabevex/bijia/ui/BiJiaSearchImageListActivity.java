/*
 * Runs an image search for the photo whose path arrives in the intent. onInitData compresses the
 * photo, uploads it and keeps the returned name in imgName. onRefresh then queries image search
 * with that name plus an optional category. Each search response fills the shared list adapter
 * and, through parseTabSelectItem, reveals the category tabs and moves the selection to the
 * category the server flags as selected. Tab picks set selectCat and search again with the same
 * imgName, while a new camera shot from the title bar replaces filePath, clears selectCat, hides
 * the tabs and starts over from the upload.
 */
package cn.drabevex.bijia.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import cn.drabevex.bijia.R;
import cn.drabevex.bijia.entity.BiJiaGoods;
import cn.drabevex.bijia.http.BiJiaHttpClient;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.dalviria.easyandroid.EasyActivity;
import com.dalviria.easyandroid.bind.BindUtils;
import com.dalviria.easyandroid.bind.annotation.Bind;
import com.dalviria.easyandroid.compressor.Compressor;
import com.dalviria.easyandroid.http.EasyHttp;
import com.dalviria.easyandroid.imageselector.ImageSelector;
import com.dalviria.easyandroid.util.NetworkUtils;
import com.dalviria.easyandroid.util.umeng.AppAgentUtils;
import com.dalviria.easyandroid.view.loadinglayout.LoadingLayout;
import com.dalviria.easyandroid.view.swipetoloadlayout.RefreshLayout;
import com.dalviria.easyandroid.view.titlebar.TitleBar;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Consumer;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Acts as its own pull-to-refresh and tab listener, so a swipe down, a tab pick and a finished
 * upload all end in onRefresh.
 */
public class BiJiaSearchImageListActivity extends EasyActivity implements SwipeRefreshLayout.OnRefreshListener, TabLayout.OnTabSelectedListener {
    /**
     * These views are filled by BindUtils.bind in onCreate, so they stay null if onCreate finishes
     * early.
     */
    @Bind(R.id.titlebar)
    private TitleBar mTitleBar;
    @Bind(R.id.loading_layout)
    private LoadingLayout mLoadingLayout;
    @Bind(R.id.refresh_layout)
    private RefreshLayout mRefreshLayout;
    @Bind(R.id.swipe_target)
    private RecyclerView mRecyclerView;
    @Bind(R.id.bijia_search_image_list_tab_layout)
    private TabLayout mTabLayout;

    /**
     * Holds the current result list; each successful search replaces its items rather than
     * appending, since load-more is turned off.
     */
    private BiJiaSearchListAdapter mAdapter;

    /**
     * Request code handed to the image selector and matched in onActivityResult to tell its result
     * apart; other results go to the superclass.
     */
    public static final int REQUEST_CAMERA = 1002;
    /**
     * Path of the image to search, first from the intent extra and later from the camera result;
     * onInitData reads it on every upload, including retries.
     */
    private String filePath;
    /**
     * Identifier returned by the upload; it stays null until the first upload succeeds, which
     * keeps onRefresh from querying.
     */
    private String imgName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A missing path or a file that no longer exists ends the activity before any layout is
        // set, so nothing is uploaded.
        filePath = getIntent().getStringExtra("filePath");
        if(TextUtils.isEmpty(filePath) || !new File(filePath).exists()) {
            finish();
            return;
        }

        // Binding follows setContentView so the annotated ids are found in this layout.
        setContentView(R.layout.bijia_search_image_list_activity);
        BindUtils.bind(this);

        mTitleBar.setTitle(R.string.home_head_item_2_camera);
        mTitleBar.setLeftAction(new TitleBar.BackAction(this));
        // The camera action logs an event and opens the image selector with the camera shown; its
        // result comes back through onActivityResult under REQUEST_CAMERA.
        mTitleBar.setRightAction(new TitleBar.AbstractAction(R.drawable.ic_home_camera) {
            @Override
            public void performAction(View view) {
                AppAgentUtils.onEvent(BiJiaSearchImageListActivity.this, "HOME_FRAGMENT", "HOME_TITLE_CAMERA");
                ImageSelector.create().showCamera(true).start(BiJiaSearchImageListActivity.this, REQUEST_CAMERA);
            }
        });

        mAdapter = new BiJiaSearchListAdapter(this);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.setAdapter(mAdapter);
        // Only pull-to-refresh is used; the image search is fetched as a single page.
        mRefreshLayout.setLoadEnabled(false);
        mRefreshLayout.setOnRefreshListener(this);

        // Tabs are added in a fixed order, and their positions serve as category indices. A user
        // pick sends its position as cat, and parseTabSelectItem selects tab i for the i-th
        // category of a response, so this order has to line up with the response's category list.
        mTabLayout.addTab(mTabLayout.newTab().setText("上衣"));
        mTabLayout.addTab(mTabLayout.newTab().setText("裙装"));
        mTabLayout.addTab(mTabLayout.newTab().setText("下装"));
        mTabLayout.addTab(mTabLayout.newTab().setText("箱包"));
        mTabLayout.addTab(mTabLayout.newTab().setText("鞋"));
        mTabLayout.addTab(mTabLayout.newTab().setText("配饰"));
        mTabLayout.addTab(mTabLayout.newTab().setText("零食"));
        mTabLayout.addTab(mTabLayout.newTab().setText("美妆"));
        mTabLayout.addTab(mTabLayout.newTab().setText("瓶饮"));
        mTabLayout.addTab(mTabLayout.newTab().setText("家具"));
        mTabLayout.addTab(mTabLayout.newTab().setText("玩具"));
        mTabLayout.addTab(mTabLayout.newTab().setText("内衣"));
        mTabLayout.addTab(mTabLayout.newTab().setText("数码"));
        mTabLayout.addTab(mTabLayout.newTab().setText("其他"));
        // The listener is attached after the tabs exist, so adding them fires no search.
        mTabLayout.addOnTabSelectedListener(this);
        // The tabs keep their space but stay hidden until the first search response arrives.
        mTabLayout.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onInitData() {
        super.onInitData();

        // Connectivity is checked only here; without it, the user sees a message whose tap runs
        // this method again.
        if(NetworkUtils.isConnected(this)) {
            mLoadingLayout.showLoadingText("");

            // The photo is recompressed at quality 70 on every call, retries included, before the
            // multipart upload under the imgfile field.
            File file = Compressor.with(this).quality(70).compressToFile(new File(filePath));
            EasyHttp.post(this).url("https://s.taobao.com/image")
                .useBasicParams(false)
                .file("imgfile", file)
                .executeToJsonAsObservable()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<JsonObject>() {
                    @Override
                    public void accept(@NonNull JsonObject jsonObject) throws Exception {
                        // Only a response with a non-null name moves on to the search; the name is
                        // kept so later refreshes and tab changes reuse it without uploading
                        // again.
                        if(jsonObject != null && jsonObject.has("name") && !jsonObject.get("name").isJsonNull()) {
                            imgName = jsonObject.get("name").getAsString();
                            onRefresh();
                        }
                    }
                }, new Consumer<Throwable>() {
                            @Override
                            public void accept(@NonNull Throwable throwable) throws Exception {
                                // An upload failure replaces the loading view with the error
                                // message; tapping it repeats the whole compress-and-upload step.
                                mLoadingLayout.showText(throwable.getMessage(), new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        onInitData();
                                    }
                                });
                            }
                        }
                );
        } else {
            mLoadingLayout.showText(getString(R.string.tips_no_network), new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onInitData();
                }
            });
        }
    }

    @Override
    public void onRefresh() {
        // Nothing happens until an upload has set imgName, so a swipe or tab pick before then
        // leaves the screen as it is.
        if(!TextUtils.isEmpty(imgName)) {
            // The query is built from selectCat and imgName: with selectCat 3 the URL gets &cat=3
            // before &tfsid=, and with -1 no cat parameter is sent at all.
            EasyHttp.get(this).url("https://s.taobao.com/search?ajax=true&app=imgsearch" + (selectCat > -1 ? "&cat=" + selectCat : "") + "&tfsid=" + imgName)
                .useBasicParams(false)
                .executeToJsonAsObservable()
                .subscribe(new Consumer<JsonObject>() {
                    @Override
                    public void accept(@NonNull JsonObject jsonObject) throws Exception {
                        // Both the loading view and the refresh spinner are cleared, since this
                        // runs after an upload, after a tab pick and on pull-down alike.
                        mLoadingLayout.hide();
                        mRefreshLayout.setRefreshing(false);
                        parseTabSelectItem(jsonObject);
                        // Replaces the list with this response's items; a response without the
                        // expected structure yields an empty list.
                        mAdapter.setItems(parseTaobaoImageSearch(jsonObject));
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(@NonNull Throwable throwable) throws Exception {
                        // A failed search only clears the spinners and leaves the current list in
                        // place, with no message.
                        mLoadingLayout.hide();
                        mRefreshLayout.setRefreshing(false);
                    }
                });
        }
    }

    /**
     * Category index for the next search, where -1 sends none. It is set from the tab position on
     * a user pick and from the server's value in parseTabSelectItem.
     */
    private int selectCat = -1;
    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        // A search runs only when the tab's position differs from selectCat. For example, with
        // selectCat 2, selecting tab 2 does nothing, while tab 5 sets selectCat to 5, clears the
        // list, shows loading and searches.
        if (tab.getPosition() != selectCat) {
            selectCat = tab.getPosition();
            mLoadingLayout.showLoadingText("");
            mAdapter.clear();
            onRefresh();
        }
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {

    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {

    }

    /**
     * Shows the tabs and walks mods.banner.data.cats; for each entry flagged selected, it stores
     * that entry's value in selectCat and selects the tab at the same index. If any level is
     * missing, the tabs become visible but the selection stays unchanged.
     */
    public void parseTabSelectItem(JsonObject jsonObject) {
        mTabLayout.setVisibility(View.VISIBLE);
        if(jsonObject != null && jsonObject.has("mods") && jsonObject.get("mods").isJsonObject()) {
            JsonObject mods = jsonObject.get("mods").getAsJsonObject();
            if(mods != null && mods.has("banner") && mods.get("banner").isJsonObject()) {
                JsonObject banner = mods.get("banner").getAsJsonObject();
                if(banner != null && banner.has("data") && banner.get("data").isJsonObject()) {
                    JsonObject data = banner.get("data").getAsJsonObject();
                    if(data != null && data.has("cats") && data.get("cats").isJsonArray()) {
                        JsonArray cats = data.get("cats").getAsJsonArray();
                        for (int i = 0; i < cats.size(); i++) {
                            JsonObject catsItem = cats.get(i).getAsJsonObject();
                            if(catsItem != null && catsItem.has("selected") && catsItem.get("selected").getAsBoolean()) {
                                // selectCat is set before select() because select() calls
                                // onTabSelected, which searches again only when this tab's
                                // position differs from selectCat.
                                selectCat = catsItem.get("value").getAsInt();
                                mTabLayout.getTabAt(i).select();
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Reads only the first collection's auctions array under mods.itemlist.data and turns each
     * entry into a goods item through BiJiaHttpClient.parseTaobaoSearchItem. Entries it returns
     * null for are skipped, and a missing level yields an empty list rather than null.
     */
    public List<BiJiaGoods> parseTaobaoImageSearch(JsonObject jsonObject) {
        List<BiJiaGoods> list = new ArrayList<>();
        if(jsonObject != null && jsonObject.has("mods") && jsonObject.get("mods").isJsonObject()) {
            JsonObject mods = jsonObject.get("mods").getAsJsonObject();
            if(mods != null && mods.has("itemlist") && mods.get("itemlist").isJsonObject()) {
                JsonObject itemlist = mods.get("itemlist").getAsJsonObject();
                if(itemlist != null && itemlist.has("data") && itemlist.get("data").isJsonObject()) {
                    JsonObject data = itemlist.get("data").getAsJsonObject();
                    if(data != null && data.has("collections") && data.get("collections").isJsonArray()) {
                        JsonArray collections = data.get("collections").getAsJsonArray();
                        if(collections != null && collections.size() > 0 && collections.get(0).getAsJsonObject().has("auctions")
                                && collections.get(0).getAsJsonObject().get("auctions").isJsonArray()) {
                            JsonArray array = collections.get(0).getAsJsonObject().get("auctions").getAsJsonArray();
                            for (int i = 0; i < array.size(); i++) {
                                JsonObject json = array.get(i).getAsJsonObject();
                                BiJiaGoods item = BiJiaHttpClient.parseTaobaoSearchItem(json);
                                if(item != null) {
                                    item.setUniqPid("");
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

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only an OK result for REQUEST_CAMERA that carries data is handled here; anything else is
        // passed to the superclass.
        if(requestCode == REQUEST_CAMERA && resultCode == RESULT_OK && data != null) {
            ArrayList<String> mSelectPath = ImageSelector.getSelectList(data);
            // Only the first selected path is used. The new photo resets selectCat to -1 and hides
            // the tabs, so the next search carries no category until a response selects one; then
            // onInitData uploads the new file.
            if(mSelectPath != null && !TextUtils.isEmpty(mSelectPath.get(0))) {
                filePath = mSelectPath.get(0);
                selectCat = -1;
                mTabLayout.setVisibility(View.INVISIBLE);
                onInitData();
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
}
