package com.dalviria.easyandroid.view.swipetoloadlayout.base;

import android.content.Context;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import com.dalviria.easyandroid.R;

/**
 * Pull to refresh. Its children are a refresh header (a SwipeRefreshTrigger and SwipeTrigger) and
 * the target (id swipe_target). The header waits above the target, out of sight; pulling the
 * target down while it is at its top moves both down by half the finger's way. Released past the
 * header's height, the header stays shown and refreshes (header onRefresh, then the listener);
 * otherwise both go back.
 */
public class SwipeToLoadLayout extends ViewGroup {

    private static final float DRAG_RATIO = 0.5f;

    protected View mTargetView;
    /**
     * The direct child that is or holds mTargetView; it is the one moved.
     */
    private View mTargetChild;
    private View mHeaderView;

    private SwipeRefreshLayout.OnRefreshListener mRefreshListener;
    private OnLoadListener mLoadListener;

    private final int mTouchSlop;
    private boolean mRefreshEnabled = true;
    private boolean mRefreshing;
    private boolean mBeingDragged;
    private float   mInitialDownY;
    private float   mDragStartY;
    /**
     * How far the header and the target are moved down.
     */
    private int     mOffset;

    public SwipeToLoadLayout(Context context) {
        this(context, null);
    }

    public SwipeToLoadLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mTargetView = findViewById(R.id.swipe_target);
        mTargetChild = mTargetView;
        while (mTargetChild != null && mTargetChild.getParent() != this) {
            mTargetChild = mTargetChild.getParent() instanceof View ? (View) mTargetChild.getParent() : null;
        }
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof SwipeRefreshTrigger && child instanceof SwipeTrigger) {
                mHeaderView = child;
                break;
            }
        }
    }

    public void setOnRefreshListener(SwipeRefreshLayout.OnRefreshListener listener) {
        mRefreshListener = listener;
    }

    public void setOnLoadListener(OnLoadListener listener) {
        mLoadListener = listener;
    }

    /**
     * true asks the load listener for more.
     */
    public void setLoadingMore(boolean loadingMore) {
        if (loadingMore && mLoadListener != null) {
            mLoadListener.onLoad();
        }
    }

    public void setRefreshEnabled(boolean enabled) {
        mRefreshEnabled = enabled;
    }

    /**
     * true shows the header refreshing without calling the listener (as SwipeRefreshLayout
     * does); false completes and resets the header and puts it away.
     */
    public void setRefreshing(boolean refreshing) {
        if (refreshing) {
            mRefreshing = true;
            if (mHeaderView != null) {
                setOffset(mHeaderView.getMeasuredHeight());
                ((SwipeRefreshTrigger) mHeaderView).onRefresh();
            }
        } else {
            mRefreshing = false;
            if (mHeaderView != null) {
                header().onComplete();
                header().onReset();
            }
            setOffset(0);
        }
    }

    private SwipeTrigger header() {
        return (SwipeTrigger) mHeaderView;
    }

    private boolean canPull() {
        return isEnabled() && mRefreshEnabled && !mRefreshing && mHeaderView != null && mTargetChild != null;
    }

    /**
     * Starts a drag once the finger has gone down past the touch slop while the target cannot
     * scroll up.
     */
    private void startDragIfPulled(float y) {
        if (!mBeingDragged && y - mInitialDownY > mTouchSlop && !ViewCompat.canScrollVertically(mTargetView, -1)) {
            mBeingDragged = true;
            mDragStartY = mInitialDownY + mTouchSlop;
            header().onPrepare();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!canPull()) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mInitialDownY = ev.getY();
                mBeingDragged = false;
                break;
            case MotionEvent.ACTION_MOVE:
                startDragIfPulled(ev.getY());
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mBeingDragged = false;
                break;
        }
        return mBeingDragged;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Taken only to receive the moves that may become a pull.
                mInitialDownY = ev.getY();
                mBeingDragged = false;
                return canPull();
            case MotionEvent.ACTION_MOVE:
                if (!canPull()) {
                    return mBeingDragged;
                }
                startDragIfPulled(ev.getY());
                if (mBeingDragged) {
                    setOffset(Math.max(0, (int) ((ev.getY() - mDragStartY) * DRAG_RATIO)));
                    header().onMove(mOffset, false, false);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mBeingDragged) {
                    mBeingDragged = false;
                    // A refresh started meanwhile by setRefreshing(true) keeps its place.
                    if (!mRefreshing) {
                        onDragReleased();
                    }
                }
                return false;
        }
        return mBeingDragged;
    }

    private void onDragReleased() {
        header().onRelease();
        if (mOffset > 0 && mOffset >= mHeaderView.getMeasuredHeight()) {
            mRefreshing = true;
            setOffset(mHeaderView.getMeasuredHeight());
            ((SwipeRefreshTrigger) mHeaderView).onRefresh();
            if (mRefreshListener != null) {
                mRefreshListener.onRefresh();
            }
        } else {
            setOffset(0);
            header().onReset();
        }
    }

    /**
     * Moves the header and the target to offset; onLayout places them there too.
     */
    private void setOffset(int offset) {
        int delta = offset - mOffset;
        mOffset = offset;
        if (delta != 0) {
            if (mHeaderView != null) {
                mHeaderView.offsetTopAndBottom(delta);
            }
            if (mTargetChild != null) {
                mTargetChild.offsetTopAndBottom(delta);
            }
            invalidate();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
        int height = getMeasuredHeight() - getPaddingTop() - getPaddingBottom();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            if (child == mTargetChild) {
                MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
                child.measure(MeasureSpec.makeMeasureSpec(Math.max(0, width - lp.leftMargin - lp.rightMargin), MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(Math.max(0, height - lp.topMargin - lp.bottomMargin), MeasureSpec.EXACTLY));
            } else {
                measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0);
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // setRefreshing(true) before the first layout could not know the header's height yet.
        if (mRefreshing && mHeaderView != null) {
            mOffset = mHeaderView.getMeasuredHeight();
        }
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
            int left = getPaddingLeft() + lp.leftMargin;
            int top = getPaddingTop() + lp.topMargin;
            if (child == mHeaderView) {
                top = getPaddingTop() + mOffset - child.getMeasuredHeight();
            } else if (child == mTargetChild) {
                top += mOffset;
            }
            child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
        }
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        return p instanceof MarginLayoutParams;
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new MarginLayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new MarginLayoutParams(getContext(), attrs);
    }

    @Override
    protected LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        return p instanceof MarginLayoutParams ? new MarginLayoutParams((MarginLayoutParams) p) : new MarginLayoutParams(p);
    }
}
