package com.dalviria.easyandroid;

import android.os.Bundle;

/**
 * The in-app web screen: hosts an EasyWebFragment for the "title" and "url" extras.
 */
public class EasyWebActivity extends EasyActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.easy_web_activity);

        // After a recreation the fragment manager already holds the fragment.
        if (savedInstanceState == null) {
            String title = getIntent().getStringExtra("title");
            String url = getIntent().getStringExtra("url");
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.easy_web_container, EasyWebFragment.newBuilder(title, url).build())
                    .commit();
        }
    }
}
