/*
 * Declares a single no-argument onLoad hook with no result.
 */
package com.dalviria.easyandroid.view.swipetoloadlayout.base;

/**
 * SwipeLoadTrigger
 * 用于上拉加载
 */
public interface SwipeLoadTrigger
{

    public void onLoad();

}
