/*
 * Exercises the EasyActivity base: field and click binding through BindUtils, the onInitData hook,
 * passing activity results on to fragments, and the image picker's gallery and camera paths.
 * Screen and Part keep counters and recorded request codes that show which hooks ran and how
 * often. Each test builds its own activities and feeds results back through the activity shadows.
 */
package com.dalviria.easyandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.dalviria.easyandroid.bind.BindUtils;
import com.dalviria.easyandroid.bind.annotation.Bind;
import com.dalviria.easyandroid.bind.annotation.event.OnClick;
import com.dalviria.easyandroid.imageselector.ImageSelector;
import com.dalviria.easyandroid.imageselector.ImageSelectorActivity;
import com.dalviria.easyandroid.view.titlebar.TitleBar;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class EasyActivityTest {

    /**
     * The bound title bar is declared in a parent class, and the binding test asserts that bind
     * still fills it on Screen.
     */
    public static class Base extends EasyActivity {
        @Bind(R.id.titlebar)
        TitleBar titleBar;
    }

    /**
     * The standard list screen; the "finish" extra finishes it in onCreate, before binding.
     */
    public static class Screen extends Base {
        /**
         * Counts onInitData calls; tests expect one after setup and none when the screen finishes
         * early.
         */
        int inits;
        View clicked;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Finishing returns before setContentView and bind, and the test expects onInitData
            // never to run for such a screen, so the unbound titleBar is never touched.
            if (getIntent().hasExtra("finish")) {
                finish();
                return;
            }
            setContentView(R.layout.common_list_recyclerview_activity);
            // Bind runs after setContentView, once the titlebar and loading_layout views it is
            // asserted to pick up exist.
            BindUtils.bind(this);
        }

        @Override
        public void onInitData() {
            inits++;
            titleBar.setTitle("列表");
        }

        @OnClick(R.id.loading_layout)
        public void onLoadingClick(View view) {
            clicked = view;
        }

        @Override
        public boolean isActivityResultToFragment() {
            return getIntent().hasExtra("toFragment");
        }
    }

    public static class Part extends EasyFragment {
        int inits;
        final List<Integer> results = new ArrayList<>();

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            return new View(getContext());
        }

        @Override
        public void onInitData() {
            inits++;
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            results.add(requestCode);
        }
    }

    @Test
    public void bindingAndInitData() {
        Screen screen = Robolectric.buildActivity(Screen.class).setup().resume().get();
        assertEquals(1, screen.inits);
        assertSame(screen.findViewById(R.id.titlebar), screen.titleBar);
        screen.findViewById(R.id.loading_layout).performClick();
        assertSame(screen.findViewById(R.id.loading_layout), screen.clicked);

        Screen finished = Robolectric.buildActivity(Screen.class, new Intent().putExtra("finish", true)).setup().get();
        assertTrue(finished.isFinishing());
        assertEquals(0, finished.inits);
    }

    @Test
    public void resultsToFragments() {
        Part handed = part(Robolectric.buildActivity(Screen.class, new Intent().putExtra("toFragment", true)).setup().get());
        Part kept = part(Robolectric.buildActivity(Screen.class).setup().get());
        assertEquals(1, handed.inits);
        assertSame(handed.getActivity(), handed.activity);
        for (Part part : Arrays.asList(handed, kept)) {
            // Request 7 is started on the activity, so the fragment sees it only if the activity
            // passes results on; request 8 is started by the fragment itself and reaches it either
            // way.
            ImageSelector.create().start(part.activity, 7);
            shadowOf(part.activity).receiveResult(shadowOf(part.activity).getNextStartedActivity(), Activity.RESULT_OK, null);
            part.startActivityForResult(new Intent(part.activity, Screen.class), 8);
            shadowOf(part.activity).receiveResult(shadowOf(part.activity).getNextStartedActivity(), Activity.RESULT_OK, null);
        }
        // 7 was started by the activity, 8 by the fragment itself (delivered once).
        assertEquals(Arrays.asList(7, 8), handed.results);
        // Without the extra the fragment receives only its own request.
        assertEquals(Arrays.asList(8), kept.results);
    }

    private static Part part(Screen screen) {
        Part part = new Part();
        // commitNow attaches the fragment before returning, so onInitData has already run and the
        // activity field is set when part returns; loading_layout is only the container.
        screen.getSupportFragmentManager().beginTransaction().add(R.id.loading_layout, part).commitNow();
        return part;
    }

    @Test
    public void pickerReturnsTappedImageOrPhoto() throws Exception {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, "shoe.jpg");
        // Inserting a media row and reading it back gives the DATA path the resolver assigned; the
        // file is then created at that path.
        Cursor row = resolver.query(resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values), null, null, null, null);
        row.moveToFirst();
        File shoe = new File(row.getString(row.getColumnIndex(MediaStore.Images.Media.DATA)));
        // Both mkdirs and createNewFile must succeed, so the folder must not exist yet.
        assertTrue(shoe.getParentFile().mkdirs() && shoe.createNewFile());
        values.put(MediaStore.Images.Media.DISPLAY_NAME, "gone.jpg");
        // This second row gets no file; with the camera off the grid is expected to list one item
        // only.
        resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        // FileProvider keeps its roots in a static cache, but each test has its own folders.
        ReflectionHelpers.setStaticField(FileProvider.class, "sCache", new HashMap<>());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.CAMERA");
        Screen screen = Robolectric.buildActivity(Screen.class).setup().get();

        ImageSelector.create().showCamera(false).start(screen, 9);
        ImageSelectorActivity picker = Robolectric.buildActivity(ImageSelectorActivity.class, shadowOf(screen).getNextStartedActivity()).setup().get();
        GridView grid = (GridView) picker.findViewById(R.id.easy_image_selector_grid);
        assertEquals(1, grid.getCount());
        // With the camera off, position 0 is the image; one tap finishes the picker with its path
        // as the only selection.
        grid.performItemClick(null, 0, 0);
        assertTrue(picker.isFinishing());
        assertEquals(Arrays.asList(shoe.getPath()), ImageSelector.getSelectList(shadowOf(picker).getResultIntent()));

        ImageSelector.create().showCamera(true).start(screen, 9);
        picker = Robolectric.buildActivity(ImageSelectorActivity.class, shadowOf(screen).getNextStartedActivity()).setup().get();
        grid = (GridView) picker.findViewById(R.id.easy_image_selector_grid);
        // With the camera on the grid grows to 2 and position 0 becomes the camera cell, whose tap
        // starts an image capture.
        assertEquals(2, grid.getCount());
        grid.performItemClick(null, 0, 0);
        Intent capture = shadowOf(picker).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        // An OK result with no data is enough; the picker is expected to return the file it set up
        // for the capture, a new .jpg path.
        shadowOf(picker).receiveResult(capture, Activity.RESULT_OK, null);
        String photo = ImageSelector.getSelectList(shadowOf(picker).getResultIntent()).get(0);
        assertTrue(photo, photo.endsWith(".jpg") && !photo.equals(shoe.getPath()));
    }
}
