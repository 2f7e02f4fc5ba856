/*
 * Builds a title bar in code with a centred single-line title and a square image button at each
 * edge; both buttons stay hidden until an Action is set. setLeftAction and setRightAction both go
 * through setAction, which loads the action's drawable and sends clicks to performAction, or hides
 * the button when the action is null. An Action supplies a drawable id and a click behaviour.
 * AbstractAction stores the drawable, and BackAction pairs the back drawable with the activity's
 * back handling.
 */
package com.dalviria.easyandroid.view.titlebar;

import android.app.Activity;
import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalviria.easyandroid.R;
import com.dalviria.easyandroid.util.res.DimenUtils;

/**
 * A title bar: an action button on each side and the title in the middle. Its views are made in
 * code, so a caller may replace them with removeAllViews and addView.
 */
public class TitleBar extends RelativeLayout {

    private ImageView mLeftView;
    private TextView  mTitleView;
    private ImageView mRightView;

    public TitleBar(Context context) {
        this(context, null);
    }

    public TitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (getBackground() == null) {
            setBackgroundColor(ContextCompat.getColor(context, R.color.easy_titlebar_background));
        }
        // This one 48dp height, converted to pixels, gives the title's height, each button's width
        // and height, and the title's side margins.
        int height = DimenUtils.dp2px(context, 48);

        mTitleView = new TextView(context);
        mTitleView.setGravity(Gravity.CENTER);
        mTitleView.setSingleLine(true);
        mTitleView.setEllipsize(TextUtils.TruncateAt.END);
        mTitleView.setTextColor(ContextCompat.getColor(context, R.color.easy_titlebar_text));
        mTitleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        LayoutParams titleParams = new LayoutParams(LayoutParams.MATCH_PARENT, height);
        // Margins equal to a button's width keep the title clear of both buttons. Because both
        // sides get the same margin, the title stays centred even when only one button is shown or
        // neither is.
        titleParams.leftMargin = height;
        titleParams.rightMargin = height;
        addView(mTitleView, titleParams);

        mLeftView = createActionView(context, height);
        LayoutParams leftParams = new LayoutParams(height, height);
        leftParams.addRule(ALIGN_PARENT_LEFT);
        addView(mLeftView, leftParams);

        mRightView = createActionView(context, height);
        LayoutParams rightParams = new LayoutParams(height, height);
        rightParams.addRule(ALIGN_PARENT_RIGHT);
        addView(mRightView, rightParams);
    }

    /**
     * Each button is square, with side size, and starts hidden.
     */
    private static ImageView createActionView(Context context, int size) {
        ImageView view = new ImageView(context);
        // Quarter padding on each side leaves the middle half for the icon: a 144px button draws
        // its icon within 72px.
        int padding = size / 4;
        view.setPadding(padding, padding, padding, padding);
        view.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        // Stays hidden until setAction gives it a non-null action.
        view.setVisibility(View.GONE);
        return view;
    }

    public void setTitle(int resId) {
        setTitle(getContext().getString(resId));
    }

    public void setTitle(CharSequence title) {
        mTitleView.setText(title);
    }

    public void hide() {
        setVisibility(View.GONE);
    }

    public void setLeftAction(Action action) {
        setAction(mLeftView, action);
    }

    public void setRightAction(Action action) {
        setAction(mRightView, action);
    }

    /**
     * Shows the action's drawable in the button; null hides the button.
     */
    private static void setAction(ImageView view, final Action action) {
        // The listener is cleared as well as the view hidden, so a hidden button keeps no
        // reference to an earlier action.
        if (action == null) {
            view.setOnClickListener(null);
            view.setVisibility(View.GONE);
            return;
        }
        view.setImageResource(action.getDrawable());
        // The listener captures this action; a later setAction replaces the listener rather than
        // changing this one.
        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                action.performAction(v);
            }
        });
        view.setVisibility(View.VISIBLE);
    }

    /**
     * A button of the title bar.
     */
    public interface Action {

        /**
         * A drawable resource id, passed to setImageResource when the action is set.
         */
        int getDrawable();

        /**
         * Called on each click, with the button view that was clicked.
         */
        void performAction(View view);
    }

    public static abstract class AbstractAction implements Action {

        private final int mDrawable;

        public AbstractAction(int drawable) {
            mDrawable = drawable;
        }

        @Override
        public int getDrawable() {
            return mDrawable;
        }
    }

    /**
     * A back arrow that goes back in the activity.
     */
    public static class BackAction extends AbstractAction {

        private final Activity mActivity;

        public BackAction(Activity activity) {
            super(R.drawable.easy_titlebar_back);
            mActivity = activity;
        }

        @Override
        public void performAction(View view) {
            // Goes through the activity's own onBackPressed, so any override there decides what
            // back does.
            mActivity.onBackPressed();
        }
    }
}
