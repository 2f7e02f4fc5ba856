package com.dalviria.easyandroid.view.recyclerview.baseadapter.wrapper;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.dalviria.easyandroid.EasyActivity;
import com.dalviria.easyandroid.view.recyclerview.baseadapter.ViewHolder;

/**
 * A header and footer adapter whose items all use one layout.
 */
public abstract class CommonHeaderFooterAdapter<T> extends MultiItemHeaderFooterAdapter<T> {

    private final int mLayoutId;

    public CommonHeaderFooterAdapter(EasyActivity activity, int layoutId) {
        super(activity);
        mLayoutId = layoutId;
    }

    /**
     * Binds item to a row; position is its index in the data list.
     */
    public abstract void convert(ViewHolder holder, T item, int position);

    @Override
    protected ViewHolder onCreateItemViewHolder(ViewGroup parent) {
        return new ViewHolder(LayoutInflater.from(activity).inflate(mLayoutId, parent, false));
    }

    @Override
    protected void onBindItemViewHolder(ViewHolder holder, T item, int position) {
        convert(holder, item, position);
    }
}
