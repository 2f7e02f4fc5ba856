/*
 * Maps list items to delegates kept in the order they were added. A delegate's index is its view
 * type: getItemViewType scans for the first delegate that accepts the item, and
 * getItemViewDelegate and convert repeat that scan to bind a holder. Adding delegates after rows
 * exist changes no existing index, but a new delegate only gets items that no earlier delegate
 * accepts.
 */
package com.dalviria.easyandroid.view.listview.baseadapter.base;

import com.dalviria.easyandroid.view.listview.baseadapter.ListViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the delegates of a list; a delegate's view type is its index, and an item goes to the
 * first delegate whose isForViewType accepts it.
 */
public class ListItemViewDelegateManager<T> {

    private final List<ListItemViewDelegate<T>> mDelegates = new ArrayList<ListItemViewDelegate<T>>();

    /**
     * Null is skipped, so it takes no index; returning this lets calls be chained.
     */
    public ListItemViewDelegateManager<T> addDelegate(ListItemViewDelegate<T> delegate) {
        if (delegate != null) {
            mDelegates.add(delegate);
        }
        return this;
    }

    public int getItemViewDelegateCount() {
        return mDelegates.size();
    }

    /**
     * If delegates 0 and 1 both accept an item, it gets type 0; an item that no delegate accepts
     * throws instead of getting a default type.
     */
    public int getItemViewType(T item, int position) {
        for (int i = 0; i < mDelegates.size(); i++) {
            if (mDelegates.get(i).isForViewType(item, position)) {
                return i;
            }
        }
        throw new IllegalArgumentException("No ListItemViewDelegate matches the item at position " + position);
    }

    public ListItemViewDelegate<T> getItemViewDelegate(T item, int position) {
        return mDelegates.get(getItemViewType(item, position));
    }

    public void convert(ListViewHolder holder, T item, int position) {
        getItemViewDelegate(item, position).convert(holder, item, position);
    }
}
