package com.dalviria.easyandroid.view.loadinglayout;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dalviria.easyandroid.R;

/**
 * An overlay over a list for its loading and empty or error states. It starts hidden, and while
 * shown it takes every touch, so the list below is not touched.
 */
public class LoadingLayout extends FrameLayout {

    private ProgressBar mProgressBar;
    private TextView    mTextView;

    public LoadingLayout(Context context) {
        this(context, null);
    }

    public LoadingLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.easy_loading_layout, this, true);
        mProgressBar = findViewById(R.id.easy_loading_progressbar);
        mTextView = findViewById(R.id.easy_loading_text);
        if (getBackground() == null) {
            setBackgroundColor(ContextCompat.getColor(context, R.color.easy_loading_background));
        }
        setClickable(true);
        setVisibility(View.GONE);
    }

    /**
     * Shows the spinner with the text (none when empty).
     */
    public void showLoadingText(String text) {
        show(true, text, null);
    }

    public void showText(String text) {
        show(false, text, null);
    }

    /**
     * Shows the text; a tap anywhere on the layout calls the listener (to retry).
     */
    public void showText(String text, OnClickListener listener) {
        show(false, text, listener);
    }

    public void hide() {
        setVisibility(View.GONE);
    }

    private void show(boolean loading, String text, OnClickListener listener) {
        mProgressBar.setVisibility(loading ? View.VISIBLE : View.GONE);
        mTextView.setText(text);
        mTextView.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
        setOnClickListener(listener);
        // Still clickable without a listener, to keep touches from the list below.
        setClickable(true);
        setVisibility(View.VISIBLE);
    }
}
