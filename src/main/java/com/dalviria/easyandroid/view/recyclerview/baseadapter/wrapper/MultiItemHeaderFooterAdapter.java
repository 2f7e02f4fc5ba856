package com.dalviria.easyandroid.view.recyclerview.baseadapter.wrapper;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.dalviria.easyandroid.EasyActivity;
import com.dalviria.easyandroid.http.EasyHttp;
import com.dalviria.easyandroid.view.recyclerview.baseadapter.ViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * A RecyclerView adapter of a data list with header views before the items and footer views
 * after them. Positions given to subclasses and to getItem are data indexes: headers are not
 * counted.
 */
public abstract class MultiItemHeaderFooterAdapter<T> extends RecyclerView.Adapter<ViewHolder> {

    /**
     * Items have view type ITEM_TYPE, header n HEADER_TYPE + n, footer n FOOTER_TYPE + n.
     */
    private static final int ITEM_TYPE   = 0;
    private static final int HEADER_TYPE = 100000;
    private static final int FOOTER_TYPE = 200000;

    protected EasyActivity activity;
    private final List<T>    mList        = new ArrayList<T>();
    private final List<View> mHeaderViews = new ArrayList<View>();
    private final List<View> mFooterViews = new ArrayList<View>();

    public MultiItemHeaderFooterAdapter(EasyActivity activity) {
        this.activity = activity;
    }

    /**
     * Makes the holder of an item row.
     */
    protected abstract ViewHolder onCreateItemViewHolder(ViewGroup parent);

    /**
     * Binds the item at data index position.
     */
    protected abstract void onBindItemViewHolder(ViewHolder holder, T item, int position);

    public void addHeaderView(View view) {
        mHeaderViews.add(view);
        notifyDataSetChanged();
    }

    public void addFooterView(View view) {
        mFooterViews.add(view);
        notifyDataSetChanged();
    }

    /**
     * Replaces the items; null clears them.
     */
    public void setItems(List<T> list) {
        mList.clear();
        if (list != null) {
            mList.addAll(list);
        }
        notifyDataSetChanged();
    }

    public void addItems(List<T> list) {
        if (list != null) {
            mList.addAll(list);
        }
        notifyDataSetChanged();
    }

    public void clear() {
        mList.clear();
        notifyDataSetChanged();
    }

    public List<T> getList() {
        return mList;
    }

    public T getItem(int position) {
        return mList.get(position);
    }

    /**
     * Pages of EasyHttp.getPageSize held, a partly filled page counted: 0 when empty.
     */
    public int getPage() {
        int pageSize = EasyHttp.getPageSize(activity);
        return mList.size() % pageSize == 0 ? mList.size() / pageSize : mList.size() / pageSize + 1;
    }

    @Override
    public int getItemCount() {
        return mHeaderViews.size() + mList.size() + mFooterViews.size();
    }

    @Override
    public int getItemViewType(int position) {
        if (position < mHeaderViews.size()) {
            return HEADER_TYPE + position;
        }
        int index = position - mHeaderViews.size();
        if (index >= mList.size()) {
            return FOOTER_TYPE + index - mList.size();
        }
        return ITEM_TYPE;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType >= FOOTER_TYPE) {
            return new ViewHolder(fullWidth(mFooterViews.get(viewType - FOOTER_TYPE)));
        }
        if (viewType >= HEADER_TYPE) {
            return new ViewHolder(fullWidth(mHeaderViews.get(viewType - HEADER_TYPE)));
        }
        return onCreateItemViewHolder(parent);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        int index = position - mHeaderViews.size();
        if (index >= 0 && index < mList.size()) {
            onBindItemViewHolder(holder, mList.get(index), index);
        }
    }

    /**
     * Header and footer views are often inflated without a parent; they take the list's full
     * width and keep their own height.
     */
    private static View fullWidth(View view) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        int height = params != null ? params.height : ViewGroup.LayoutParams.WRAP_CONTENT;
        view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
        return view;
    }
}
