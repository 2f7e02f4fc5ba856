/*
 * Shows a paged, pull-to-refresh list of one circle's posts fetched from the app's server.
 * onCreate reads the extras and wires the RefreshLayout to this activity, and onInitData starts
 * the first load. onRefresh fetches page 1 and replaces the adapter's items, while onLoad fetches
 * the page after the adapter's current one and appends it. LoadingLayout covers the list during
 * the first load and shows the empty, error and no-network texts, and its retry tap runs onRefresh
 * again.
 */
package cn.drabevex.android.circle;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import cn.drabevex.android.R;

import com.dalviria.easyandroid.EasyActivity;
import com.dalviria.easyandroid.bind.BindUtils;
import com.dalviria.easyandroid.bind.annotation.Bind;
import com.dalviria.easyandroid.eventbus.ui.EasyListEvent;
import com.dalviria.easyandroid.http.EasyHttp;
import com.dalviria.easyandroid.http.EasyHttpGet;
import com.dalviria.easyandroid.util.DateTimeUtil;
import com.dalviria.easyandroid.util.NetworkUtils;
import com.dalviria.easyandroid.util.ToastUtils;
import com.dalviria.easyandroid.view.loadinglayout.LoadingLayout;
import com.dalviria.easyandroid.view.recyclerview.baseadapter.ViewHolder;
import com.dalviria.easyandroid.view.recyclerview.baseadapter.wrapper.CommonHeaderFooterAdapter;
import com.dalviria.easyandroid.view.swipetoloadlayout.RefreshLayout;
import com.dalviria.easyandroid.view.swipetoloadlayout.base.OnLoadListener;
import com.dalviria.easyandroid.view.titlebar.TitleBar;

import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Consumer;

/**
 * The posts of one circle, paged from the app's server. It needs the "circleId" extra; "title"
 * names the circle in the title bar.
 */
public class CirclePostListActivity extends EasyActivity implements SwipeRefreshLayout.OnRefreshListener, OnLoadListener {

    @Bind(R.id.titlebar)
    private TitleBar mTitleBar;
    @Bind(R.id.loading_layout)
    private LoadingLayout mLoadingLayout;
    @Bind(R.id.refresh_layout)
    private RefreshLayout mRefreshLayout;
    @Bind(R.id.swipe_target)
    private RecyclerView mRecyclerView;

    /**
     * Owns the loaded posts; its getPage is the page onLoad continues from.
     */
    private CirclePostListAdapter mAdapter;
    private String title;
    /**
     * Read once in onCreate and possibly null, which postList sends as the text "null".
     */
    private String circleId;
    /**
     * Tapping the no-network or error text shows loading and asks for page 1 again.
     */
    private final View.OnClickListener mRetryListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The loading state covers the error text until a callback of the new request hides it
            // again.
            mLoadingLayout.showLoadingText("");
            onRefresh();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        title = getIntent().getStringExtra("title");
        circleId = getIntent().getStringExtra("circleId");
        setContentView(R.layout.common_list_recyclerview_activity);
        // Binding runs after setContentView so the @Bind ids are looked up in the layout that was
        // just set; every field use below depends on it.
        BindUtils.bind(this);

        // A missing or empty title falls back to the generic post-list title.
        mTitleBar.setTitle(TextUtils.isEmpty(title) ? getString(R.string.circle_post_list_title) : title);
        mTitleBar.setLeftAction(new TitleBar.BackAction(this));

        mAdapter = new CirclePostListAdapter(this);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.setAdapter(mAdapter);
        mRefreshLayout.setLoadEnabled(true);
        mRefreshLayout.setOnRefreshListener(this);
        // onLoad is driven through the RefreshLayout from this RecyclerView.
        mRefreshLayout.setOnLoadListener(mRecyclerView, this);
    }

    @Override
    public void onInitData() {
        super.onInitData();
        // Offline, no request is made; the retry text lets the user start it once connected.
        if (NetworkUtils.isConnected(this)) {
            mLoadingLayout.showLoadingText("");
            onRefresh();
        } else {
            mLoadingLayout.showText(getString(R.string.tips_no_network), mRetryListener);
        }
    }

    /**
     * One page of the circle's posts, pages counted from 1.
     */
    private EasyHttpGet postList(int page) {
        // circleId is encoded so reserved characters stay inside one query value; page is a plain
        // int.
        return EasyHttp.get(this).url("/api/circle/posts?circleId=" + Uri.encode("" + circleId) + "&page=" + page);
    }

    @Override
    public void onRefresh() {
        // Refresh always asks for page 1 and replaces the list.
        postList(1).executeToEasyListAsObservable(CirclePost.class)
                .subscribe(new Consumer<EasyListEvent<CirclePost>>() {
                    @Override
                    public void accept(@NonNull EasyListEvent<CirclePost> event) throws Exception {
                        // Both indicators are cleared first, whatever the result, so no spinner is
                        // left running.
                        mLoadingLayout.hide();
                        mRefreshLayout.setRefreshing(false);
                        if (event.code == 0) {
                            // setItems runs before the emptiness check, so an empty page 1
                            // replaces the old posts and the empty text then covers the list.
                            mAdapter.setItems(event.list);
                            mRefreshLayout.setListDirection(event.list);
                            if (event.list == null || event.list.isEmpty()) {
                                mLoadingLayout.showText(getString(R.string.circle_post_list_empty));
                            }
                        } else {
                            // A server error puts the message over the list, and tapping it
                            // retries page 1.
                            mLoadingLayout.showText("" + event.message, mRetryListener);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(@NonNull Throwable throwable) throws Exception {
                        mLoadingLayout.hide();
                        mRefreshLayout.setRefreshing(false);
                        mLoadingLayout.showText("" + throwable.getMessage(), mRetryListener);
                    }
                });
    }

    @Override
    public void onLoad() {
        // The next page is the adapter's page plus one, and its posts are appended.
        postList(mAdapter.getPage() + 1).executeToEasyListAsObservable(CirclePost.class)
                .subscribe(new Consumer<EasyListEvent<CirclePost>>() {
                    @Override
                    public void accept(@NonNull EasyListEvent<CirclePost> event) throws Exception {
                        // Only the loading footer is reset; a failure is toasted and no posts are
                        // added.
                        mRefreshLayout.setLoading(false);
                        if (event.code == 0) {
                            mAdapter.addItems(event.list);
                            mRefreshLayout.setListDirection(event.list);
                        } else {
                            ToastUtils.show(CirclePostListActivity.this, "" + event.message);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(@NonNull Throwable throwable) throws Exception {
                        mRefreshLayout.setLoading(false);
                        ToastUtils.show(CirclePostListActivity.this, "" + throwable.getMessage());
                    }
                });
    }

    /**
     * Binds each post to circle_post_list_item; header and footer handling comes from the base
     * adapter.
     */
    public static class CirclePostListAdapter extends CommonHeaderFooterAdapter<CirclePost> {

        public CirclePostListAdapter(EasyActivity activity) {
            super(activity, R.layout.circle_post_list_item);
        }

        @Override
        public void convert(ViewHolder holder, CirclePost item, int position) {
            if (item != null) {
                // The empty-string prefix shows a missing title or content as "null".
                holder.setText(R.id.circle_post_list_item_title, "" + item.getTitle());
                holder.setText(R.id.circle_post_list_item_content, "" + item.getContent());
                // A post time that does not parse is left out, leaving only the author.
                String time = "";
                // parseDateTime is checked first so formatRelativeTime only receives text in the
                // expected pattern; a value such as "abc" is skipped.
                if (!TextUtils.isEmpty(item.getCreateTime()) && DateTimeUtil.parseDateTime(item.getCreateTime()) != null) {
                    time = "  " + DateTimeUtil.formatRelativeTime(item.getCreateTime());
                }
                // Two spaces separate the author from the relative time; with no valid time only
                // the nickname is shown.
                holder.setText(R.id.circle_post_list_item_info, "" + item.getNickName() + time);
            }
        }
    }
}
