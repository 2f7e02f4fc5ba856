/*
 * Header that shows pull-to-refresh state with an arrow, a progress bar and a text label.
 * onFinishInflate looks up the three children by id, so the inflated layout must contain them
 * before any state callback runs. onPrepare shows the arrow and the pull prompt. onMove compares
 * the pull distance with a threshold, switching the text and rotating the arrow once per crossing.
 * onRefresh swaps the arrow for the spinner, and onComplete hides everything and resets the
 * rotation flag.
 */
package com.dalviria.easyandroid.view.swipetoloadlayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dalviria.easyandroid.R;
import com.dalviria.easyandroid.util.res.DimenUtils;
import com.dalviria.easyandroid.view.swipetoloadlayout.base.SwipeRefreshHeaderLayout;

/**
 * RefreshHeaderView
 */
public class RefreshHeaderView extends SwipeRefreshHeaderLayout
{

    private TextView    mRefresh; // 刷新
    private ImageView   mArrow; // 箭头
    private ProgressBar mProgressBar;

    /**
     * Whether the arrow currently holds the up rotation; it makes each threshold crossing start
     * its animation only once.
     */
    private boolean rotated = false; // 是否转向

    private Animation        rotateUp;
    private Animation        rotateDown;
    /**
     * Pull distance in pixels at which the text switches to the release prompt, taken from
     * DimenUtils.dp2px for 40dp.
     */
    private int              mHeaderHeight;


    public RefreshHeaderView(Context context) {
        this(context , null);
    }

    public RefreshHeaderView(Context context , AttributeSet attrs) {
        this(context , attrs , 0);
    }

    public RefreshHeaderView(Context context , AttributeSet attrs , int defStyleAttr) {
        super(context , attrs , defStyleAttr);
        // In the layout editor resources are not loaded, so the threshold stays 0 and both
        // animations stay null.
        if(!isInEditMode()) {
            mHeaderHeight = DimenUtils.dp2px(getContext() , 40.0F);
            rotateUp = AnimationUtils.loadAnimation(context , R.anim.swipe_rotate_up);
            rotateDown = AnimationUtils.loadAnimation(context , R.anim.swipe_rotate_down);
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mRefresh = findViewById(R.id.swipe_refresh_text);
        mArrow = findViewById(R.id.swipe_refresh_arrow);
        mProgressBar = findViewById(R.id.swipe_refresh_progressbar);
    }

    @Override
    public void onRefresh() {
        mArrow.clearAnimation();
        mArrow.setVisibility(View.GONE);
        mProgressBar.setVisibility(View.VISIBLE);
        mRefresh.setVisibility(VISIBLE);
        mRefresh.setText(R.string.list_refreshing);
    }

    @Override
    public void onPrepare() {
        mArrow.setVisibility(View.VISIBLE);
        mProgressBar.setVisibility(View.INVISIBLE);
        mRefresh.setVisibility(VISIBLE);
        mRefresh.setText(R.string.list_swipe_to_refresh);
    }

    @Override
    public void onMove(int y , boolean isComplete , boolean automatic) {
        // Once the pull is complete, movement no longer changes the views, so the hidden state set
        // by onComplete survives the collapse.
        if(!isComplete) {
            mArrow.setVisibility(View.VISIBLE);
            mProgressBar.setVisibility(View.INVISIBLE);
            mRefresh.setVisibility(VISIBLE);
            // With a threshold of 80, y = 100 shows the release text and rotates up, y = 50 shows
            // the pull text and rotates back, and y exactly 80 changes nothing.
            if(y > mHeaderHeight) {
                mRefresh.setText(R.string.list_release_to_refresh);
                if(!rotated) {
                    // Clearing first stops a still-running opposite rotation before the new one
                    // starts.
                    mArrow.clearAnimation();
                    mArrow.startAnimation(rotateUp);
                    rotated = true;
                }
            } else if(y < mHeaderHeight) {
                mRefresh.setText(R.string.list_swipe_to_refresh);
                if(rotated) {
                    mArrow.clearAnimation();
                    mArrow.startAnimation(rotateDown);
                    rotated = false;
                }
            }
        }
    }

    /**
     * Nothing changes on release; the views keep the state last set by onMove.
     */
    @Override
    public void onRelease() {

    }


    @Override
    public void onComplete() {
        // Resetting the flag lets the next pull start by rotating up again from the unrotated
        // arrow.
        rotated = false;
        mArrow.clearAnimation();
        mArrow.setVisibility(View.INVISIBLE);
        mProgressBar.setVisibility(View.INVISIBLE);
        mRefresh.setVisibility(INVISIBLE);
    }

    /**
     * Nothing changes on reset; onComplete has already hidden the views.
     */
    @Override
    public void onReset() {

    }
}
