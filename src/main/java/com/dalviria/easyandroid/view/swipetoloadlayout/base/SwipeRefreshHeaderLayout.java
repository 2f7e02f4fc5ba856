package com.dalviria.easyandroid.view.swipetoloadlayout.base;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * The base of a refresh header: SwipeToLoadLayout finds it among its children and calls these
 * callbacks as the header is pulled in, released, refreshing and put away.
 */
public abstract class SwipeRefreshHeaderLayout extends FrameLayout implements SwipeRefreshTrigger, SwipeTrigger {

    public SwipeRefreshHeaderLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
