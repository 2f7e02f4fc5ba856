package com.dalviria.easyandroid.view.listview.baseadapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

/**
 * The holder of a ListView row, kept as the row view's tag so that a recycled row finds it.
 */
public class ListViewHolder {

    public int mLayoutId;
    public int mPosition;
    private final View mConvertView;

    public ListViewHolder(Context context, View itemView, ViewGroup parent, int position) {
        mConvertView = itemView;
        mPosition = position;
        itemView.setTag(this);
    }

    public View getConvertView() {
        return mConvertView;
    }
}
