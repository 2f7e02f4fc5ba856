/*
 * Fills a grid with the media store's image paths and finishes with the chosen one. onCreate reads
 * the camera flag and wires the grid to ImageAdapter, and onInitData loads the shared images list.
 * A tap either finishes through selectResult or, on the camera cell, starts a capture. That
 * capture's target path waits in cameraPath until onActivityResult returns it or deletes the file.
 */
package com.dalviria.easyandroid.imageselector;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.dalviria.easyandroid.EasyActivity;
import com.dalviria.easyandroid.R;
import com.dalviria.easyandroid.util.LogUtils;
import com.dalviria.easyandroid.util.ToastUtils;
import com.dalviria.easyandroid.view.titlebar.TitleBar;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Lists the device's images, newest first, with a camera item first when the show_camera extra
 * is true. A tapped image or a taken photo is returned with RESULT_OK as a one-path list; going
 * back returns RESULT_CANCELED.
 */
public class ImageSelectorActivity extends EasyActivity implements AdapterView.OnItemClickListener {
    /**
     * Lets onActivityResult tell the capture result apart from results handed to the superclass.
     */
    private static final int REQUEST_TAKE_PHOTO = 100;

    private boolean showCamera;
    /**
     * Path of the file the camera was asked to write; null when no capture is pending.
     */
    private String cameraPath;
    private final List<String> images = new ArrayList<>();
    private ImageAdapter adapter;
    private View emptyView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.easy_image_selector_activity);
        // Set first so that any exit other than selectResult reports cancelled.
        setResult(RESULT_CANCELED);

        showCamera = getIntent().getBooleanExtra(ImageSelector.EXTRA_SHOW_CAMERA, false);

        TitleBar titleBar = findViewById(R.id.easy_image_selector_titlebar);
        titleBar.setTitle(R.string.easy_image_selector_title);
        titleBar.setLeftAction(new TitleBar.BackAction(this));

        emptyView = findViewById(R.id.easy_image_selector_empty);
        GridView gridView = findViewById(R.id.easy_image_selector_grid);
        adapter = new ImageAdapter();
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(this);
    }

    @Override
    public void onInitData() {
        super.onInitData();

        // Cleared first so that loading again does not add every path twice.
        images.clear();
        Cursor cursor = null;
        try {
            // Only the file path column is asked for, newest added first, so column 0 below is
            // that path.
            cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    new String[]{MediaStore.Images.Media.DATA}, null, null,
                    MediaStore.Images.Media.DATE_ADDED + " DESC");
            while (cursor != null && cursor.moveToNext()) {
                String path = cursor.getString(0);
                // Entries whose file is gone are left out.
                if (path != null && new File(path).exists()) {
                    images.add(path);
                }
            }
        } catch (RuntimeException e) {
            LogUtils.e(e, "image query failed");
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // The empty view depends on images only, so the camera cell can still show beside it.
        emptyView.setVisibility(images.isEmpty() ? View.VISIBLE : View.GONE);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // With the camera shown, position 0 is the camera cell and images start at 1.
        if (showCamera && position == 0) {
            takePhoto();
        } else {
            selectResult((String) adapter.getItem(position));
        }
    }

    private void takePhoto() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        File dir = getExternalCacheDir() != null ? getExternalCacheDir() : getCacheDir();
        File file = new File(dir, "IMG_" + System.currentTimeMillis() + ".jpg");
        // The authority must match a FileProvider declared for this app whose paths cover the
        // cache directory, or getUriForFile throws IllegalArgumentException.
        Uri uri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", file);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        // The camera app writes through the content uri, so it needs write as well as read
        // permission.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        // Stored before starting so onActivityResult knows which file to return or delete; cleared
        // again when no camera app exists.
        cameraPath = file.getAbsolutePath();
        try {
            startActivityForResult(intent, REQUEST_TAKE_PHOTO);
        } catch (ActivityNotFoundException e) {
            cameraPath = null;
            ToastUtils.show(this, R.string.easy_image_selector_no_camera);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_TAKE_PHOTO) {
            // On success the captured file's path is returned straight away; it is not added to
            // the grid.
            if (resultCode == RESULT_OK && cameraPath != null) {
                selectResult(cameraPath);
            } else if (cameraPath != null) {
                // A cancelled capture leaves an empty file behind, or none.
                new File(cameraPath).delete();
                cameraPath = null;
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    private void selectResult(String path) {
        // A one-path list, in the extra that ImageSelector.getSelectList reads.
        ArrayList<String> list = new ArrayList<>();
        list.add(path);
        Intent data = new Intent();
        data.putStringArrayListExtra(ImageSelector.EXTRA_SELECT_RESULT, list);
        setResult(RESULT_OK, data);
        finish();
    }

    private class ImageAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // One extra cell for the camera when it is shown.
            return images.size() + (showCamera ? 1 : 0);
        }

        @Override
        public Object getItem(int position) {
            // Shifts positions past the camera cell: with the camera shown, position 3 is
            // images.get(2) and position 0 is null.
            return showCamera ? (position == 0 ? null : images.get(position - 1)) : images.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Cells are reused, so each branch below resets both views, since a cell may have
            // shown the other kind before.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.easy_image_selector_item, parent, false);
            }
            ImageView imageView = convertView.findViewById(R.id.easy_image_selector_item_image);
            View cameraView = convertView.findViewById(R.id.easy_image_selector_item_camera);
            String path = (String) getItem(position);
            if (path == null) {
                // Cancels any image load still pending for this reused view, so an old photo
                // cannot land on the camera cell.
                Glide.clear(imageView);
                imageView.setImageDrawable(null);
                cameraView.setVisibility(View.VISIBLE);
            } else {
                cameraView.setVisibility(View.GONE);
                Glide.with(ImageSelectorActivity.this).load(new File(path)).centerCrop().into(imageView);
            }
            return convertView;
        }
    }
}
