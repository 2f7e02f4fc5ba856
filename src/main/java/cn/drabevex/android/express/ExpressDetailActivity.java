/*
 * Shows the tracking history of one shipment. The intent supplies the tracking number, the carrier
 * name and an optional carrier code. A header shows the carrier and number, and each list row
 * shows one transport entry. onRefresh sends the query, and onEventMainThread either fills the
 * adapter and the header state or shows the server message with tap-to-retry. Request errors show
 * the exception message in the same way. If the carrier name or the number is missing, no request
 * is made and an empty-state text is shown instead.
 */
package cn.drabevex.android.express;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import cn.drabevex.android.R;

import com.dalviria.easyandroid.EasyActivity;
import com.dalviria.easyandroid.bind.ViewFindUtils;
import com.dalviria.easyandroid.eventbus.ui.EasyObjectEvent;
import com.dalviria.easyandroid.util.DateTimeUtil;
import com.dalviria.easyandroid.util.PreferencesUtils;
import com.dalviria.easyandroid.util.res.ResourceUtils;
import com.dalviria.easyandroid.view.loadinglayout.LoadingLayout;
import com.dalviria.easyandroid.view.recyclerview.baseadapter.ViewHolder;
import com.dalviria.easyandroid.view.recyclerview.baseadapter.wrapper.CommonHeaderFooterAdapter;
import com.dalviria.easyandroid.view.swipetoloadlayout.RefreshLayout;
import com.dalviria.easyandroid.view.titlebar.TitleBar;

import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Consumer;

import org.joda.time.DateTime;

public class ExpressDetailActivity extends EasyActivity implements SwipeRefreshLayout.OnRefreshListener {

    public LoadingLayout mLoadingLayout;
    public RefreshLayout mRefreshLayout;
    public RecyclerView mRecyclerView;
    public TitleBar mTitleBar;
    public ExpressDetailAdapter mAdapter;
    public View headView;

    public String expressNo;
    public String expressCom;
    /**
     * When present, this takes precedence over expressCom as the carrier parameter sent to the
     * server.
     */
    public String companyCode;

    public TextView mExpressNoTextView;
    public TextView mExpressStateTextView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The extras are read before the views are set up because initHeadView, called below, uses
        // expressCom and expressNo to fill the header.
        this.expressNo = getIntent().getStringExtra("expressNo");
        this.expressCom = getIntent().getStringExtra("expressCom");
        this.companyCode = getIntent().getStringExtra("companyCode");
        setContentView(R.layout.common_list_recyclerview_activity);

        this.mLoadingLayout = (LoadingLayout) ViewFindUtils.findView(this, R.id.loading_layout);
        this.mRefreshLayout = (RefreshLayout) ViewFindUtils.findView(this, R.id.refresh_layout);
        this.mTitleBar = (TitleBar) ViewFindUtils.findView(this, R.id.titlebar);
        this.mRecyclerView = (RecyclerView) ViewFindUtils.findView(this, R.id.swipe_target);

        mTitleBar.setTitle(R.string.express_detail_title);
        mTitleBar.setLeftAction(new TitleBar.BackAction(this));

        this.mAdapter = new ExpressDetailAdapter(this);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.setAdapter(mAdapter);

        // The header is inflated against the RecyclerView without being attached (false). The
        // adapter then adds it, and initHeadView can look up its text views only after inflation.
        headView = LayoutInflater.from(this).inflate(R.layout.express_detail_head_layout, mRecyclerView, false);
        mAdapter.addHeaderView(headView);
        initHeadView(headView);

        mRefreshLayout.setOnRefreshListener(this);
        // Both the carrier name and the number are needed for the header and the query;
        // companyCode alone is optional.
        if (TextUtils.isEmpty(expressCom) || TextUtils.isEmpty(expressNo)) {
            // 提示错误
            mLoadingLayout.showText(getString(R.string.express_detail_empty));
        } else {
            onRefresh();
        }
    }

    public void initHeadView(View view) {
        mExpressNoTextView = (TextView) ViewFindUtils.findView(view, R.id.express_detail_express_no);
        mExpressStateTextView = (TextView) ViewFindUtils.findView(view, R.id.express_detail_express_state);

        mExpressNoTextView.setText(this.expressCom + " " + this.expressNo);
    }

    public void updateHeadView(String state) {
        mExpressStateTextView.setText("" + state);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // This stops the pull-to-refresh indicator whenever the activity leaves the foreground.
        mRefreshLayout.setRefreshing(false);
    }

    @Override
    public void onRefresh() {
        // An empty companyCode falls back to the carrier name. For example, with companyCode null
        // and expressCom "X", the query sends expressCom=X.
        ExpressHttpClient.expressQuery(this, expressNo, TextUtils.isEmpty(this.companyCode) ? expressCom : this.companyCode)
                .executeToEasyObjectAsObservable(Express.class)
                .subscribe(new Consumer<EasyObjectEvent<Express>>() {
                    @Override
                    public void accept(@NonNull EasyObjectEvent<Express> event) throws Exception {
                        onEventMainThread(event);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(@NonNull Throwable throwable) throws Exception {
                        // The error path ends the loading and refresh states before showing the
                        // message. Tapping the text calls onRefresh again.
                        mLoadingLayout.hide();
                        mRefreshLayout.setRefreshing(false);
                        mLoadingLayout.showText(throwable.getMessage(), new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                onRefresh();
                            }
                        });
                    }
                });
    }

    /**
     * Code 0 with non-null data counts as success. Any other case, including code 0 with null
     * data, clears the list and shows event.message with tap-to-retry.
     */
    public void onEventMainThread(EasyObjectEvent<Express> event) {
        mLoadingLayout.hide();
        mRefreshLayout.setRefreshing(false);

        if (event.code == 0 && event.data != null) {
            mAdapter.setExpress(event.data);
            // The state text is looked up by the key "express_status_" plus the status. A stored
            // preference with that key wins, then a string resource of the same name, then an
            // empty string. A status of 3 gives the key express_status_3.
            String stringKey = "express_status_" + event.data.getStatus();
            int stateResId = ResourceUtils.getStringId(this, stringKey);
            String state = PreferencesUtils.get(this, stringKey, stateResId > 0 ? getString(stateResId) : "");
            updateHeadView(state);
            if (headView != null) {
                headView.setVisibility(View.VISIBLE);
            }
        } else {
            mAdapter.setExpress(null);
            mLoadingLayout.showText("" + event.message, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onRefresh();
                }
            });
        }
    }

    /**
     * Rows are the transports of the held Express, which getExpress returns as the result
     * currently shown.
     */
    public class ExpressDetailAdapter extends CommonHeaderFooterAdapter<Transport> {
        private Express express;

        public ExpressDetailAdapter(EasyActivity activity) {
            super(activity, R.layout.express_detail_item);
        }

        public Express getExpress() {
            return express;
        }

        /**
         * A null express clears both the held value and the rows, so a failed response leaves the
         * list empty.
         */
        public void setExpress(Express express) {
            if (express != null) {
                this.express = express;
                this.setItems(this.express.getTransports());
            } else {
                this.express = null;
                this.setItems(null);
            }
        }

        @Override
        public void convert(ViewHolder holder, Transport item, int position) {
            if (item != null) {
                // The date and time views are set only when the entry has a time that parses, and
                // cleared otherwise, so a recycled row shows no earlier entry's time.
                DateTime date = TextUtils.isEmpty(item.getTime()) ? null : DateTimeUtil.parseDateTime(item.getTime());
                if (date != null) {
                    holder.setText(R.id.express_detail_item_result_date, date.toString("yyyy.MM.dd"));
                    holder.setText(R.id.express_detail_item_result_time, date.toString("HH:mm"));
                } else {
                    holder.setText(R.id.express_detail_item_result_date, "");
                    holder.setText(R.id.express_detail_item_result_time, "");
                }

                // Content is parsed as HTML, so markup in the server text renders as formatting. A
                // null content shows as the text "null".
                holder.setText(R.id.express_detail_item_result_content, Html.fromHtml("" + item.getContent()));

                // A row is styled as the current step when its time string equals the first item's
                // time. That always includes the first entry and any entry sharing its time, and
                // two null times also count as equal. Every other row gets the secondary color and
                // the default icon.
                if (TextUtils.equals(item.getTime(), getItem(0).getTime())) {
                    holder.setTextColor(R.id.express_detail_item_result_date, ContextCompat.getColor(activity, R.color.easy_item_text));
                    holder.setTextColor(R.id.express_detail_item_result_time, ContextCompat.getColor(activity, R.color.easy_item_text));
                    holder.setTextColor(R.id.express_detail_item_result_content, ContextCompat.getColor(activity, R.color.easy_item_text));
                    holder.setImageResource(R.id.express_detail_item_image, R.drawable.express_detail_current);
                } else {
                    holder.setTextColor(R.id.express_detail_item_result_date, ContextCompat.getColor(activity, R.color.easy_item_second_text));
                    holder.setTextColor(R.id.express_detail_item_result_time, ContextCompat.getColor(activity, R.color.easy_item_second_text));
                    holder.setTextColor(R.id.express_detail_item_result_content, ContextCompat.getColor(activity, R.color.easy_item_second_text));
                    holder.setImageResource(R.id.express_detail_item_image, R.drawable.express_detail_default);
                }
            }
        }
    }
}
