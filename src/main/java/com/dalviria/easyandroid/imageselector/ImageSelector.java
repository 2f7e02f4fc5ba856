package com.dalviria.easyandroid.imageselector;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import java.util.ArrayList;

/**
 * Starts ImageSelectorActivity. The picked image comes back as a list of file paths, read with
 * getSelectList.
 */
public class ImageSelector {
    static final String EXTRA_SHOW_CAMERA = "show_camera";
    static final String EXTRA_SELECT_RESULT = "select_result";

    private boolean showCamera;

    public static ImageSelector create() {
        return new ImageSelector();
    }

    /**
     * When true, the first item of the list takes a photo.
     */
    public ImageSelector showCamera(boolean showCamera) {
        this.showCamera = showCamera;
        return this;
    }

    /**
     * The result comes back to the fragment's onActivityResult.
     */
    public void start(Fragment fragment, int requestCode) {
        fragment.startActivityForResult(createIntent(fragment.getActivity()), requestCode);
    }

    public void start(Activity activity, int requestCode) {
        activity.startActivityForResult(createIntent(activity), requestCode);
    }

    private Intent createIntent(Context context) {
        Intent intent = new Intent(context, ImageSelectorActivity.class);
        intent.putExtra(EXTRA_SHOW_CAMERA, showCamera);
        return intent;
    }

    /**
     * The file paths in a result of ImageSelectorActivity, or null when there are none.
     */
    public static ArrayList<String> getSelectList(Intent data) {
        return data == null ? null : data.getStringArrayListExtra(EXTRA_SELECT_RESULT);
    }
}
