/*
 * Feeds a ListView with a list that never holds the same item twice, and hands each row's layout
 * and binding to delegates registered through addItemViewDelegate. mList keeps the order and mSet
 * holds the same items for fast membership checks, so addItems and addItem skip any item equal to
 * one already present. getView asks the delegate manager for the item's layout, inflates it only
 * when there is no recycled row, wraps it in a ListViewHolder and calls convert. getPage turns the
 * item count into a page count using the page size from EasyHttp.
 */
package com.dalviria.easyandroid.view.listview.baseadapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.dalviria.easyandroid.EasyActivity;
import com.dalviria.easyandroid.http.EasyHttp;
import com.dalviria.easyandroid.view.listview.baseadapter.base.ListItemViewDelegate;
import com.dalviria.easyandroid.view.listview.baseadapter.base.ListItemViewDelegateManager;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ListMultiItemTypeAdapter<T> extends BaseAdapter {

	protected EasyActivity activity;
	private List<T> mList;
	/**
	 * Every add and clear update this set together with mList, so that the duplicate checks stay
	 * correct.
	 */
	private Set<T> mSet;
	private ListItemViewDelegateManager<T> mItemViewDelegateManager;

	public ListMultiItemTypeAdapter(EasyActivity activity) {
		this(activity, new ArrayList<T>());
	}

	public ListMultiItemTypeAdapter(EasyActivity activity, List<T> list) {
		this.activity = activity;
		this.mList = new ArrayList<T>();
		this.mSet = new HashSet<T>();
		this.mItemViewDelegateManager = new ListItemViewDelegateManager<T>();

		// The given items are copied into the adapter's own list, and duplicates within the given
		// list are dropped.
		setItems(list);
	}

	public void clear() {
		mList.clear();
		mSet.clear();
		notifyDataSetChanged();
	}

	public void setItems(List<T> list) {
		setItems(list, -1);
	}

	public void setItems(List<T> list, int maxLength) {
		clear();
		addItems(list, maxLength);
	}

	public void addItems(List<T> list) {
		addItems(list, -1);
	}

	public void addItems(List<T> list, int maxLength) {
		if (list != null) {
			// maxLength limits how many input positions are scanned, not how many items are added:
			// for [a, a, b] with maxLength 2 only a is added. A value of 0 or less means no limit.
			for (int i = 0; i < list.size() && (i < maxLength || maxLength <= 0); i++) {
				if (!mSet.contains(list.get(i))) {
					mSet.add(list.get(i));
					mList.add(list.get(i));
				}
			}
		}
		notifyDataSetChanged();
	}

	public void addItem(T item) {
		addItem(-1, item);
	}

	public void addItem(int position, T item) {
		// Null and duplicate items are ignored, but the adapter still notifies its views. A
		// position other than -1 must be between 0 and the size, or List.add throws.
		if (item != null && !mSet.contains(item)) {
			mSet.add(item);
			if (position >= 0) {
				mList.add(position, item);
			} else {
				mList.add(item);
			}
		}
		notifyDataSetChanged();
	}

	/**
	 * 重新获取页数。
	 * 
	 * @return 页数
	 */
	public int getPage() {
		// Rounds up: with a page size of 10, 25 items give 3 pages, 20 give 2, and an empty list
		// gives 0.
		return mList != null && mList.size() > 0 ? mList.size() % EasyHttp.getPageSize(activity) == 0 ? mList.size() / EasyHttp.getPageSize(activity) : mList.size()
				/ EasyHttp.getPageSize(activity) + 1 : 0;
	}

	public List<T> getList() {
		return mList;
	}

	@Override
	public int getCount() {
		return mList != null && mList.size() > 0 ? mList.size() : 0;
	}
	
	public int getItemCount() {
		return getCount();
	}

	@Override
	public T getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public ListMultiItemTypeAdapter<T> addItemViewDelegate(ListItemViewDelegate<T> itemViewDelegate) {
		mItemViewDelegateManager.addDelegate(itemViewDelegate);
		return this;
	}

	private boolean useItemViewDelegateManager() {
		return mItemViewDelegateManager.getItemViewDelegateCount() > 0;
	}

	@Override
	public int getViewTypeCount() {
		// With no delegates registered it falls back to BaseAdapter's single view type.
		if (useItemViewDelegateManager())
			return mItemViewDelegateManager.getItemViewDelegateCount();
		return super.getViewTypeCount();
	}

	@Override
	public int getItemViewType(int position) {
		if (useItemViewDelegateManager())
			return mItemViewDelegateManager.getItemViewType(getItem(position), position);
		return super.getItemViewType(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ListItemViewDelegate<T> itemViewDelegate = mItemViewDelegateManager.getItemViewDelegate(getItem(position), position);
		int layoutId = itemViewDelegate.getItemViewLayoutId();
		ListViewHolder viewHolder;
		if (convertView == null) {
			View itemView = LayoutInflater.from(activity).inflate(layoutId, parent, false);
			// onViewHolderCreated runs only for newly inflated rows, so one-time setup goes there
			// and per-item binding goes in convert.
			viewHolder = new ListViewHolder(activity, itemView, parent, position);
			viewHolder.mLayoutId = layoutId;
			onViewHolderCreated(viewHolder, viewHolder.getConvertView());
		} else {
			// A recycled row reuses the holder stored as its tag, with the position updated to the
			// row now shown.
			viewHolder = (ListViewHolder) convertView.getTag();
			viewHolder.mPosition = position;
		}

		convert(viewHolder, getItem(position), position);
		return viewHolder.getConvertView();
	}

	protected void convert(ListViewHolder viewHolder, T item, int position) {
		mItemViewDelegateManager.convert(viewHolder, item, position);
	}

	/**
	 * Empty hook for subclasses.
	 */
	public void onViewHolderCreated(ListViewHolder holder, View itemView) {

	}

}
