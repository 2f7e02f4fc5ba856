/*
 * Declares one no-argument onRefresh hook, matching the header view's override.
 */
package com.dalviria.easyandroid.view.swipetoloadlayout.base;

/**
 * SwipeRefreshTrigger
 * 用于刷新
 */
public interface SwipeRefreshTrigger
{

    public void onRefresh();

}
