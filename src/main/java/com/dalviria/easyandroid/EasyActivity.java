package com.dalviria.easyandroid;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;

/**
 * Base activity. onInitData runs once after onCreate, so a subclass loads its data after binding
 * its views there.
 */
public class EasyActivity extends AppCompatActivity {

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // A screen that called finish() in onCreate never bound its views, so it loads nothing.
        if (!isFinishing()) {
            onInitData();
        }
    }

    public void onInitData() {
    }

    /**
     * When true, results of requests started by the activity itself are handed to its fragments
     * too.
     */
    public boolean isActivityResultToFragment() {
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request codes with upper bits set were started by a fragment, and the support library
        // has already delivered them to it.
        if (isActivityResultToFragment() && (requestCode >> 16) == 0) {
            for (Fragment fragment : getSupportFragmentManager().getFragments()) {
                if (fragment != null) {
                    fragment.onActivityResult(requestCode, resultCode, data);
                }
            }
        }
    }

    public void finish(int enterAnim, int exitAnim) {
        finish();
        overridePendingTransition(enterAnim, exitAnim);
    }
}
