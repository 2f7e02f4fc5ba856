/*
 * Contract for one item type in a list: its layout id, whether an item and position match it, and
 * how to bind it.
 */
package com.dalviria.easyandroid.view.listview.baseadapter.base;

import com.dalviria.easyandroid.view.listview.baseadapter.ListViewHolder;

public interface ListItemViewDelegate<T>
{

    int getItemViewLayoutId();

    boolean isForViewType(T item , int position);

    void convert(ListViewHolder holder , T t , int position);
}
