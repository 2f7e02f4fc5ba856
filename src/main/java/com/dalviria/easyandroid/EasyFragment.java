package com.dalviria.easyandroid;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;

/**
 * Base fragment. activity is the EasyActivity it is attached to, and onInitData runs once its
 * view has been created and bound.
 */
public class EasyFragment extends Fragment {

    protected EasyActivity activity;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = (EasyActivity) context;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onViewCreated, where subclasses bind their views.
        onInitData();
    }

    public void onInitData() {
    }
}
