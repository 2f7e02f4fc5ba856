/*
 * Shows a titled web page in a fragment. Builder packs the title and url into the fragment's
 * arguments. onCreateView puts the title into the title bar and sets up the WebView. onInitData,
 * which EasyFragment calls after the view exists, loads the url. Arguments survive recreation, so
 * a restored fragment reloads the same url, and onDestroyView destroys the WebView and clears the
 * field.
 */
package com.dalviria.easyandroid;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dalviria.easyandroid.view.titlebar.TitleBar;

/**
 * A title bar over a WebView that loads one url. Links open inside the WebView.
 */
public class EasyWebFragment extends EasyFragment {

    /**
     * Set in onCreateView and cleared in onDestroyView. onInitData relies on it being non-null,
     * which holds because EasyFragment calls onInitData only after the view is created.
     */
    private WebView mWebView;

    public static Builder newBuilder(String title, String url) {
        return new Builder(title, url);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.easy_web_fragment, container, false);

        TitleBar titleBar = view.findViewById(R.id.easy_web_titlebar);
        // Missing arguments give a null title instead of a crash.
        titleBar.setTitle(getArguments() == null ? null : getArguments().getString("title"));
        titleBar.setLeftAction(new TitleBar.BackAction(activity));

        mWebView = view.findViewById(R.id.easy_web_view);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loading the url here and returning true keeps every followed link inside this
                // WebView instead of handing it to another app.
                view.loadUrl(url);
                return true;
            }
        });
        return view;
    }

    @Override
    public void onInitData() {
        super.onInitData();

        // With no url argument the WebView stays blank.
        String url = getArguments() == null ? null : getArguments().getString("url");
        if (url != null) {
            mWebView.loadUrl(url);
        }
    }

    @Override
    public void onDestroyView() {
        // The null check covers a view that was never created. Nulling the field stops later use
        // of a destroyed WebView.
        if (mWebView != null) {
            mWebView.destroy();
            mWebView = null;
        }
        super.onDestroyView();
    }

    public static class Builder {
        private final String title;
        private final String url;

        Builder(String title, String url) {
            this.title = title;
            this.url = url;
        }

        public EasyWebFragment build() {
            // Both values go into arguments rather than fields, so the framework restores them
            // when it recreates the fragment.
            Bundle args = new Bundle();
            args.putString("title", title);
            args.putString("url", url);
            EasyWebFragment fragment = new EasyWebFragment();
            fragment.setArguments(args);
            return fragment;
        }
    }
}
