/*
 * Callback that RefreshLayout invokes once whenever a load-more starts.
 */
package com.dalviria.easyandroid.view.swipetoloadlayout.base;

public interface OnLoadListener
{
	public void onLoad();
}
