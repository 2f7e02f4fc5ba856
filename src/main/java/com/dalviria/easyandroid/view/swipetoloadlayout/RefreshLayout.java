/*
 * Adds scroll-driven load-more for a RecyclerView or ListView on top of SwipeToLoadLayout.
 * setOnLoadListener attaches a scroll listener that records whether the list has reached its
 * bottom. On the next scroll-state change, if loading is enabled and not already running, it calls
 * setLoading(true), which shows the footer and calls onLoad. The caller must then call
 * setLoading(false) to hide the footer and allow the next load. Loading stays off until
 * setLoadEnabled or setListDirection enables it, and an optional AppBarLayout switches
 * pull-to-refresh by its offset.
 */
package com.dalviria.easyandroid.view.swipetoloadlayout;

import android.content.Context;
import android.support.design.widget.AppBarLayout;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.dalviria.easyandroid.R;
import com.dalviria.easyandroid.view.recyclerview.baseadapter.wrapper.MultiItemHeaderFooterAdapter;
import com.dalviria.easyandroid.view.swipetoloadlayout.base.OnLoadListener;
import com.dalviria.easyandroid.view.swipetoloadlayout.base.SwipeToLoadLayout;

import java.util.List;

/**
 * RefreshLayout
 */
public class RefreshLayout extends SwipeToLoadLayout
{

	/**
	 * Written by the scroll callbacks and cleared when a load fires, so reaching the bottom once
	 * triggers one load.
	 */
	private boolean    isBottom  = false;
	/**
	 * Blocks further loads until setLoadingMore(false) is called.
	 */
	private boolean    isLoading = false;
	private boolean    loadEnabled = false;
	/**
	 * Created only for a ListView or for a RecyclerView with MultiItemHeaderFooterAdapter;
	 * otherwise it stays null and the visibility changes are skipped.
	 */
	private View       footerView; // list footer

	private OnLoadListener loadListener;

	public RefreshLayout(Context context , AttributeSet attrs) {
		super(context, attrs);
	}

	public RefreshLayout(Context context) {
		this(context , null);
	}

	/**
	 * Null or empty list disables loading; one or more items enables it.
	 */
	public void setListDirection(List<?> list){

		setLoadEnabled(list != null && list.size() > 0);
	}

	public boolean isLoadEnabled() {
		return loadEnabled;
	}

	public void setLoadEnabled(boolean enable) {
		loadEnabled = enable;
	}

	/**
	 * 是否正在加载中
	 * */
	public boolean isLoading(){
		return isLoading;
	}
	/**
	 * 设置加载状态
	 * */
	public void setLoading(boolean loading){
		setLoadingMore(loading);
	}

	/**
	 * Passing true also calls onLoad, so callers that set loading themselves start a load; false
	 * only hides the footer.
	 */
	@Override
	public void setLoadingMore(boolean loading) {
		isLoading = loading;
		if(isLoading){
			if(footerView != null)
				footerView.setVisibility(View.VISIBLE);
			if(loadListener != null)
				loadListener.onLoad();
		}else{
			if(footerView != null)
				footerView.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public void setOnLoadListener(OnLoadListener loadListener) {
		// Uses the superclass target view; if it is neither list type, only the listener is stored
		// and nothing detects the bottom.
		setOnLoadListener(mTargetView,null,loadListener);
	}

	public void setOnLoadListener(View targetView,OnLoadListener loadListener) {
		setOnLoadListener(targetView,null,loadListener);
	}

	public void setOnLoadListener(View targetView,View appBarLayout,OnLoadListener loadListener) {
		this.loadListener = loadListener;
		if(targetView instanceof RecyclerView){
			final RecyclerView recyclerView = (RecyclerView)targetView;
			// The adapter must be set before this call, because the footer is added through it.
			if(recyclerView.getAdapter() == null){
				throw new IllegalArgumentException("recyclerview adapter must not be null");
			}
			// 如果是 headerfooter 则 添加footer
			if(recyclerView.getAdapter() instanceof MultiItemHeaderFooterAdapter){
				// Inflated with this as parent only for layout params; attaching is left to the
				// adapter.
				footerView = LayoutInflater.from(getContext()).inflate(R.layout.common_list_footer, this, false);
				((MultiItemHeaderFooterAdapter)(recyclerView.getAdapter())).addFooterView(footerView);
			}
			recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
				@Override
				public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
					super.onScrollStateChanged(recyclerView, newState);
					// Fires on any scroll-state change, for example when a fling that reached the
					// bottom settles.
					if (isBottom && !isLoading && isLoadEnabled()) {
						isBottom = false;
						setLoading(true);
					}
				}

				@Override
				public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
					super.onScrolled(recyclerView, dx, dy);
					// canScrollVertically with direction 1 is false once no content remains below.
					isBottom = !ViewCompat.canScrollVertically(recyclerView, 1);
				}
			});
		}
		if(targetView instanceof ListView){
			footerView = LayoutInflater.from(getContext()).inflate(R.layout.common_list_footer, this, false);
			((ListView)targetView).addFooterView(footerView);
			((ListView) targetView).setOnScrollListener(new AbsListView.OnScrollListener() {
				@Override
				public void onScrollStateChanged(AbsListView view, int scrollState) {
					if (isBottom && !isLoading && isLoadEnabled()) {
						isBottom = false;
						setLoading(true);
					}
				}

				@Override
				public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
					// First item 10, 5 visible and 15 in total counts as the bottom; an empty list
					// (total 0) never does.
					isBottom = (totalItemCount > 0) && (firstVisibleItem + visibleItemCount == totalItemCount);
				}
			});
		}

		if(appBarLayout != null) {
			if (appBarLayout instanceof AppBarLayout) {
				((AppBarLayout) appBarLayout).addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
					@Override
					public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
						// Offset 0 means fully expanded; a negative offset means collapsing, so
						// pull-to-refresh is turned off then.
						if (verticalOffset >= 0) {
							// 完全展开 - 需要开启下拉功能
							setRefreshEnabled(true);

						} else {
							// 已经开始折叠 - 需要关闭下拉功能
							setRefreshEnabled(false);
						}
					}
				});
			} else
				throw new IllegalArgumentException("view is not a appBarLayout");
		}

	}


}
