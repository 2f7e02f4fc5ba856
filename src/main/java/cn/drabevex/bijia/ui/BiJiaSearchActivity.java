/*
 * Search screen whose list shows a header of hot words, search history and a hot-goods label above
 * a list of goods. onInitData and each pull-to-refresh call onRefresh, which loads hot words and
 * hot goods and then redraws the history. onResume redraws the history from storage and parses the
 * clipboard. A query from the search key or button, or a tap on a hot-word or history chip, opens
 * BiJiaSearchListActivity with that text as both title and search info.
 */
package cn.drabevex.bijia.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.URLUtil;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.drabevex.bijia.R;
import cn.drabevex.bijia.util.BiJiaUtils;
import cn.drabevex.dailycoupon.ui.goods.Goods;
import cn.drabevex.dailycoupon.ui.goods.GoodsHttpClient;
import cn.drabevex.dailycoupon.ui.goods.GoodsListAdapter;
import cn.drabevex.dailycoupon.ui.goods.GoodsSearchHistoryUtils;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.dalviria.easyandroid.EasyActivity;
import com.dalviria.easyandroid.bind.BindUtils;
import com.dalviria.easyandroid.bind.ViewFindUtils;
import com.dalviria.easyandroid.bind.annotation.Bind;
import com.dalviria.easyandroid.util.umeng.AppAgentUtils;
import com.dalviria.easyandroid.view.flowlayout.FlowLayout;
import com.dalviria.easyandroid.view.swipetoloadlayout.RefreshLayout;
import com.dalviria.easyandroid.view.titlebar.TitleBar;

import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * InflateParams is suppressed because the header and each chip are inflated with a null parent.
 */
@SuppressLint("InflateParams")
public class BiJiaSearchActivity extends EasyActivity implements SwipeRefreshLayout.OnRefreshListener,View.OnClickListener {

    /**
     * Fields marked Bind are filled by BindUtils.bind in onCreate, so they are null before that
     * call.
     */
    @Bind(R.id.titlebar)
    private TitleBar mTitleBar;
    @Bind(R.id.refresh_layout)
    private RefreshLayout mRefreshLayout;
    @Bind(R.id.swipe_target)
    private RecyclerView mRecyclerView;

    private GoodsListAdapter mAdapter;
    private EditText searchInput;
    private FlowLayout hotWordsFlowLayout;
    private FlowLayout historyFlowLayout;
    private LinearLayout historyLayout;
    private TextView hotGoodsTextView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.common_list_recyclerview_activity);
        BindUtils.bind(this);

        // The title bar's own children are replaced by the search input layout. Inflating with the
        // title bar as parent but without attaching lets its layout params apply before addView.
        mTitleBar.removeAllViews();
        View searchView = LayoutInflater.from(this).inflate(R.layout.goods_search_input_layout, mTitleBar, false);
        mTitleBar.addView(searchView);
        ViewFindUtils.findView(searchView, R.id.goods_search_back).setOnClickListener(this);
        ViewFindUtils.findView(searchView, R.id.goods_search_btn).setOnClickListener(this);

        // The input is looked up from the activity rather than from searchView; this works because
        // searchView is already attached to the title bar.
        searchInput = (EditText) ViewFindUtils.findView(this, R.id.goods_search_input);
        searchInput.setCursorVisible(true);
        // The field is prefilled from the "searchInfo" extra, or left empty, and setSelection
        // below puts the cursor after that text.
        searchInput.setText(TextUtils.isEmpty(getIntent().getStringExtra("searchInfo")) ? "" : getIntent().getStringExtra("searchInfo"));
        searchInput.setHint(R.string.bijia_search_hint);
        searchInput.setHintTextColor(Color.parseColor("#dddddd"));
        searchInput.setSelection(searchInput.getText().length());
        searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the IME search action is consumed; other actions return false and keep
                // their default handling.
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    onSearchBtnClick(v);
                    handled = true;
                }
                return handled;
            }
        });

        mAdapter = new GoodsListAdapter(this);

        View hotWordsView = LayoutInflater.from(this).inflate(R.layout.goods_search_head_layout, null);
        // Clearing empties the stored history and its chips, but historyLayout stays visible until
        // onResume hides it.
        ViewFindUtils.findView(hotWordsView, R.id.goods_search_head_history_delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GoodsSearchHistoryUtils.historyClear(BiJiaSearchActivity.this);
                historyFlowLayout.removeAllViews();
            }
        });
        hotWordsFlowLayout = (FlowLayout) ViewFindUtils.findView(hotWordsView, R.id.goods_search_head_hotwords_flowlayout);
        historyFlowLayout = (FlowLayout) ViewFindUtils.findView(hotWordsView, R.id.goods_search_head_history_flowlayout);
        historyLayout = (LinearLayout) ViewFindUtils.findView(hotWordsView, R.id.goods_search_head_history_layout);
        hotGoodsTextView = (TextView) ViewFindUtils.findView(hotWordsView, R.id.goods_search_head_hotgoods);

        // The header sits above the goods rows, so setItems replaces only the goods and leaves the
        // header in place.
        mAdapter.addHeaderView(hotWordsView);

        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.setAdapter(mAdapter);
        mRefreshLayout.setOnRefreshListener(this);
    }

    /**
     * The first load takes the same path as a pull-to-refresh.
     */
    @Override
    public void onInitData() {
        super.onInitData();

        onRefresh();
    }

    /**
     * Reads a response shaped like {"data": {"hotWords": "a;b", "hotGoods": [...]}}. The history
     * is redrawn and the spinner stopped after every successful response, whatever it holds.
     */
    @Override
    public void onRefresh() {
        GoodsHttpClient.hotWords(this)
                .executeToJsonAsObservable()
                .subscribe(new Consumer<JsonObject>() {
                    @Override
                    public void accept(@NonNull JsonObject jsonObject) throws Exception {
                        // A response with no object under "data" skips both hot words and hot
                        // goods, but still reaches the history redraw below.
                        if (jsonObject != null && jsonObject.has("data") && jsonObject.get("data").isJsonObject()) {
                            if (jsonObject.get("data").getAsJsonObject().has("hotWords")) {
                                String hotWord = jsonObject.get("data").getAsJsonObject().get("hotWords").getAsString();
                                // An empty hotWords string leaves the current chips as they are.
                                // Otherwise "phone;shoes" splits into two chips, "phone" and
                                // "shoes".
                                if (!TextUtils.isEmpty(hotWord)) {
                                    updateHotWordsFlowLayout(Arrays.asList(hotWord.split(";")));
                                }
                            }
                            if (jsonObject.get("data").getAsJsonObject().has("hotGoods")) {
                                try {
                                    // TypeToken.getParameterized builds the List<Goods> type at
                                    // runtime, because generic types are erased and a plain
                                    // List.class would not tell Gson the element type.
                                    List<Goods> items = new Gson().fromJson(jsonObject.get("data").getAsJsonObject().get("hotGoods"), TypeToken.getParameterized(List.class, Goods.class).getType());
                                    hotGoodsTextView.setVisibility(View.VISIBLE);
                                    mAdapter.setItems(items);
                                } catch (Exception e) {
                                    // If parsing fails, the goods list is emptied, and this pass
                                    // does not show the hot-goods label.
                                    mAdapter.setItems(new ArrayList<Goods>());
                                }
                            }
                        }
                        updateHistoryFlowLayout(GoodsSearchHistoryUtils.historyList(BiJiaSearchActivity.this));
                        mRefreshLayout.setRefreshing(false);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(@NonNull Throwable throwable) throws Exception {
                        mRefreshLayout.setRefreshing(false);
                    }
                });
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (historyLayout != null) {
            List<String> history = GoodsSearchHistoryUtils.historyList(this);
            // The history block is shown only when storage holds at least one entry, and this is
            // the only place its visibility is set.
            historyLayout.setVisibility(history != null && history.size() > 0 ? View.VISIBLE : View.GONE);
            updateHistoryFlowLayout(history);
        }

        //粘贴板解析
        BiJiaUtils.parseClipboard(this);
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Stops the spinner when the screen pauses, whether or not a request is still pending.
        mRefreshLayout.setRefreshing(false);
    }

    /**
     * Rebuilds the history chips from scratch, and a null or empty list leaves the row empty. Each
     * chip logs an event labelled HISTORY_ITEM, then opens the result screen with its text.
     */
    public void updateHistoryFlowLayout(List<String> items) {
        historyFlowLayout.removeAllViews();
        if (items != null && items.size() > 0) {
            for (int i = 0; i < items.size(); i++) {
                final String item = items.get(i);
                View child = LayoutInflater.from(this).inflate(R.layout.goods_search_hotwords_item_layout, null);
                ((TextView) ViewFindUtils.findView(child, R.id.goods_search_hotwords_item_text)).setText(item);
                child.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AppAgentUtils.onEvent(BiJiaSearchActivity.this, "GOODS_SEARCH_HISTORY_ITEM_CLICK", "HISTORY_ITEM");

                        // Concatenating with "" makes both extras plain strings, even if the
                        // stored item is null.
                        startActivity(new Intent(BiJiaSearchActivity.this, BiJiaSearchListActivity.class).putExtra("title", "" + item).putExtra("searchInfo", "" + item));
                    }
                });
                historyFlowLayout.addView(child);
            }
        }
    }

    /**
     * Mirrors updateHistoryFlowLayout for hot words. It logs the same event name with the
     * HOT_WORDS_ITEM label, so the two kinds of tap differ only by that label.
     */
    public void updateHotWordsFlowLayout(List<String> items) {
        hotWordsFlowLayout.removeAllViews();
        if (items != null && items.size() > 0) {
            for (int i = 0; i < items.size(); i++) {
                final String item = items.get(i);
                View child = LayoutInflater.from(this).inflate(R.layout.goods_search_hotwords_item_layout, null);
                ((TextView) ViewFindUtils.findView(child, R.id.goods_search_hotwords_item_text)).setText(item);
                child.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        AppAgentUtils.onEvent(BiJiaSearchActivity.this, "GOODS_SEARCH_HISTORY_ITEM_CLICK", "HOT_WORDS_ITEM");

                        startActivity(new Intent(BiJiaSearchActivity.this, BiJiaSearchListActivity.class).putExtra("title", "" + item).putExtra("searchInfo", "" + item));
                    }
                });
                hotWordsFlowLayout.addView(child);
            }
        }
    }

    /**
     * Empty text does nothing, and so does text that is an http or https URL. Any other text is
     * passed on untrimmed, so " shoes " keeps its spaces, and this method writes nothing to the
     * history.
     */
    public void onSearchBtnClick(View view) {
        String key = searchInput.getText().toString();
        if (TextUtils.isEmpty(key)) {
            return;
        }

        if (URLUtil.isHttpUrl(key) || URLUtil.isHttpsUrl(key)) {
            return;
        }

        startActivity(new Intent(this, BiJiaSearchListActivity.class).putExtra("title", "" + key).putExtra("searchInfo", "" + key));
    }

    /**
     * Each id is checked separately, and a view matches at most one of them.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.goods_search_btn) {
            onSearchBtnClick(v);
        }

        if (v.getId() == R.id.goods_search_back) {
            onBackPressed();
        }
    }
}
