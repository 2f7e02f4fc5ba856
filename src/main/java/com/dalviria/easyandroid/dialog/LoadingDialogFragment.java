/*
 * A progress dialog that is found again by its fixed tag: show adds it under TAG, and
 * dismissCurrent looks that tag up and dismisses it. Both use the state-loss variants, so they do
 * not throw after onSaveInstanceState.
 */
package com.dalviria.easyandroid.dialog;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatDialogFragment;

import com.dalviria.easyandroid.EasyActivity;

/**
 * Modal progress dialog; dismissCurrent closes the one shown in the activity.
 */
public class LoadingDialogFragment extends AppCompatDialogFragment {

    public static final String TAG = "LoadingDialogFragment";

    public static LoadingDialogFragment newInstance() {
        return new LoadingDialogFragment();
    }

    public void show(EasyActivity activity) {
        // A null or finishing activity gets no dialog, so a later dismissCurrent finds nothing to
        // close.
        if (null != activity && !activity.isFinishing()) {
            // Back presses and outside taps cannot close it; only a dismiss can.
            setCancelable(false);
            activity.getSupportFragmentManager().beginTransaction().add(this, TAG).commitAllowingStateLoss();
        }
    }

    public static void dismissCurrent(EasyActivity activity) {
        // The instanceof check also covers a null lookup when no dialog is showing.
        Fragment fragment = activity.getSupportFragmentManager().findFragmentByTag(TAG);
        if (fragment instanceof LoadingDialogFragment) {
            ((LoadingDialogFragment) fragment).dismissAllowingStateLoss();
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        ProgressDialog dialog = new ProgressDialog(getContext());
        dialog.setMessage("加载中…");
        return dialog;
    }
}
