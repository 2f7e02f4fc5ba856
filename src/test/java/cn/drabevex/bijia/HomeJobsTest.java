/*
 * Drives MainActivity's home tab against StandInServer and provides the static helpers the other
 * bijia tests import. next checks and consumes the last started intent, and start and open build
 * the target activity from it. rows waits for a screen's list to load, and main returns a
 * MainActivity whose feed has loaded. The tests cover the 44-row first page, load more and pull to
 * refresh, the shortcuts and three cards, the title buttons that follow scrolling, barcode lookup,
 * and photo search with category tabs.
 */
package cn.drabevex.bijia;

import static cn.drabevex.bijia.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import cn.drabevex.bijia.entity.BiJiaGoods;
import cn.drabevex.bijia.ui.BiJiaSearchActivity;
import cn.drabevex.bijia.ui.BiJiaSearchImageListActivity;
import cn.drabevex.bijia.ui.BiJiaSearchListActivity;
import cn.drabevex.bijia.ui.BiJiaThreeListActivity;
import cn.drabevex.bijia.ui.MainActivity;
import cn.drabevex.stub.StandInServer;

import com.dalviria.easyandroid.EasyWebActivity;
import com.dalviria.easyandroid.imageselector.ImageSelectorActivity;
import com.dalviria.easyandroid.view.recyclerview.baseadapter.wrapper.MultiItemHeaderFooterAdapter;
import com.google.zxing.client.android.Intents;
import com.journeyapps.barcodescanner.CaptureActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/**
 * MainActivity's home tab: the feed, the shortcuts, barcode and photo search.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeJobsTest {

    @BeforeClass
    public static void startServer() {
        StandInServer.start();
    }

    /** The activity that from started last, which must be a cls. */
    static Intent next(Activity from, Class<?> cls) {
        // Consumes the intent. If nothing was started the intent is null, and getComponent then
        // throws.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return intent;
    }

    static <T extends Activity> ActivityController<T> start(Activity from, Class<T> cls) {
        // setup runs the activity through create, start, resume and visible before the controller
        // is returned.
        return Robolectric.buildActivity(cls, next(from, cls)).setup();
    }

    static <T extends Activity> T open(Activity from, Class<T> cls) {
        return start(from, cls).get();
    }

    /** The list's rows once the screen's loading view has gone and rows have come. */
    @SuppressWarnings("unchecked")
    static List<BiJiaGoods> rows(Activity activity) throws Exception {
        // The list at swipe_target is cast to MultiItemHeaderFooterAdapter, so this helper serves
        // only screens that use that adapter.
        MultiItemHeaderFooterAdapter<BiJiaGoods> adapter = (MultiItemHeaderFooterAdapter<BiJiaGoods>)
                ((RecyclerView) activity.findViewById(R.id.swipe_target)).getAdapter();
        View loading = activity.findViewById(R.id.loading_layout);
        // A screen without loading_layout passes the first half of the wait, so there only the row
        // count matters.
        waitUntil(() -> (loading == null || loading.getVisibility() != View.VISIBLE) && adapter.getList().size() > 0);
        return adapter.getList();
    }

    static MainActivity main() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The returned rows are discarded; the call only waits for the first page.
        rows(main);
        return main;
    }

    /** Scrolls the list to its end and waits for load more to add to the 44 rows of page 1. */
    static RecyclerView loadMore(Activity activity, List<BiJiaGoods> rows) throws Exception {
        RecyclerView list = activity.findViewById(R.id.swipe_target);
        // The large jump reaches the end of the list and the short smooth scroll adds movement
        // there. The wait then needs more than the first page's 44 rows.
        list.scrollBy(0, 100000);
        list.smoothScrollBy(0, 10);
        waitUntil(() -> rows.size() > 44);
        return list;
    }

    @Test
    public void feedPagesAndRefresh() throws Exception {
        MainActivity main = main();
        List<BiJiaGoods> rows = rows(main);
        assertEquals(44, rows.size());
        RecyclerView list = loadMore(main, rows);
        // Load more adds 12 rows, for 56 in all, and the first new row is different goods from row
        // 0.
        assertEquals(56, rows.size());
        assertNotEquals(rows.get(0).getGoodsId(), rows.get(44).getGoodsId());

        // The list is back at the top, with the looper idled, before the pull gesture is sent to
        // the refresh layout.
        list.scrollToPosition(0);
        shadowOf(main.getMainLooper()).idle();
        View pull = main.findViewById(R.id.refresh_layout);
        // The four values form one gesture: 10 presses down, 200 and 600 move, and -600 lifts at y
        // 600, since the absolute value is used as the coordinate. That makes a 590-pixel pull.
        for (int y : new int[]{10, 200, 600, -600}) {
            pull.dispatchTouchEvent(MotionEvent.obtain(0, 0, y == 10 ? MotionEvent.ACTION_DOWN
                    : y > 0 ? MotionEvent.ACTION_MOVE : MotionEvent.ACTION_UP, 10, Math.abs(y), 0));
        }
        // After the refresh the list falls back to one page of 44 rows.
        waitUntil(() -> rows.size() == 44);
    }

    @Test
    public void shortcutsAndCards() throws Exception {
        MainActivity main = main();
        main.findViewById(R.id.home_head_item_2_search).performClick();
        next(main, BiJiaSearchActivity.class);
        main.findViewById(R.id.home_head_item_2_help).performClick();
        assertEquals("http://vendor.example/bijia/help", next(main, EasyWebActivity.class).getStringExtra("url"));
        // Each card opens BiJiaThreeListActivity with 20 rows, and each card is checked against
        // rules of its own.
        int[] cards = {R.id.home_head_label_0, R.id.home_head_label_1, R.id.home_head_label_2};
        for (int i = 0; i < 3; i++) {
            main.findViewById(cards[i]).performClick();
            List<BiJiaGoods> rows = rows(open(main, BiJiaThreeListActivity.class));
            assertEquals(20, rows.size());
            BiJiaGoods first = rows.get(0);
            // Each first row needs a name, positive sales and a tbUrl ending in its own goods id.
            assertTrue(first.getGoodsName() != null && first.getTbSaleQty() > 0 && first.getTbUrl().endsWith("?id=" + first.getGoodsId()));
            // Only card 1 needs a positive coupon on its first row that is at least that of row
            // 19.
            assertTrue(i != 1 || first.getCouponValue() >= rows.get(19).getCouponValue() && first.getCouponValue() > 0);
            // taobao ends true if any row's Tmall flag is not "1". Card 0 must have such a row,
            // card 2 must not, and card 1 is not checked.
            boolean taobao = false;
            for (BiJiaGoods goods : rows) {
                taobao |= !"1".equals(goods.getTbIsTmall());
            }
            assertTrue(i == 1 || taobao == (i == 0));
        }

        // The title buttons are hidden while the first child is in view, show one pixel past its
        // height, and hide again 10 pixels back.
        View titleButtons = main.findViewById(R.id.home_head_item_title_layout);
        assertEquals(View.GONE, titleButtons.getVisibility());
        RecyclerView list = main.findViewById(R.id.swipe_target);
        list.scrollBy(0, list.getChildAt(0).getHeight() + 1);
        assertEquals(View.VISIBLE, titleButtons.getVisibility());
        list.scrollBy(0, -10);
        assertEquals(View.GONE, titleButtons.getVisibility());
        // Scrolls past the threshold again before the title buttons are tapped.
        list.scrollBy(0, 10);
        main.findViewById(R.id.home_head_item_title_search).performClick();
        next(main, BiJiaSearchActivity.class);
        main.findViewById(R.id.home_head_item_title_camera).performClick();
        next(main, ImageSelectorActivity.class);
    }

    @Test
    public void barcode() throws Exception {
        MainActivity main = main();
        main.findViewById(R.id.home_head_item_2_barcode).performClick();
        // The scanned code is expected to resolve to a goods title, which becomes the search text.
        shadowOf(main).receiveResult(next(main, CaptureActivity.class), Activity.RESULT_OK,
                new Intent().putExtra(Intents.Scan.RESULT, "6920000000005"));
        // The lookup is asynchronous. peek waits without consuming, so next can still check the
        // intent.
        waitUntil(() -> shadowOf(main).peekNextStartedActivity() != null);
        assertEquals("纯棉短袖T恤 男 宽松圆领", next(main, BiJiaSearchListActivity.class).getStringExtra("searchInfo"));

        main.findViewById(R.id.home_head_item_2_barcode).performClick();
        // A code with no result opens the plain search screen and toasts.
        shadowOf(main).receiveResult(next(main, CaptureActivity.class), Activity.RESULT_OK,
                new Intent().putExtra(Intents.Scan.RESULT, "6920000000999"));
        waitUntil(() -> shadowOf(main).peekNextStartedActivity() != null);
        next(main, BiJiaSearchActivity.class);
        assertEquals(main.getString(R.string.tips_barcode_no_result), ShadowToast.getTextOfLatestToast());

        ((RecyclerView) main.findViewById(R.id.swipe_target)).scrollBy(0, 3000);
        // After the list has scrolled by 3000, the title bar's barcode button is used. A cancelled
        // scan only toasts and starts nothing.
        main.findViewById(R.id.home_head_item_title_barcode).performClick();
        shadowOf(main).receiveResult(next(main, CaptureActivity.class), Activity.RESULT_CANCELED, null);
        assertEquals(main.getString(R.string.tips_barcode_cancel), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    static ArrayList<String> photo(Activity activity, String name, int colour) throws Exception {
        File file = new File(activity.getCacheDir(), name + ".png");
        // A 60 by 40 bitmap in one colour is written as PNG to the cache dir, and its path is
        // returned in a list to serve as the selector's select_result extra.
        Bitmap bitmap = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(colour);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ArrayList<String> paths = new ArrayList<>();
        paths.add(file.getPath());
        return paths;
    }

    @Test
    public void photoSearch() throws Exception {
        MainActivity main = main();
        main.findViewById(R.id.home_head_item_2_camera).performClick();
        shadowOf(main).receiveResult(next(main, ImageSelectorActivity.class), Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("select_result", photo(main, "shot", 0xff000000)));
        BiJiaSearchImageListActivity search = open(main, BiJiaSearchImageListActivity.class);
        List<BiJiaGoods> rows = rows(search);
        // The chosen photo is expected to be compressed into the cache dir as compressed_ plus its
        // name, with a jpg extension.
        assertTrue(new File(main.getCacheDir(), "compressed_shot.jpg").exists());
        TabLayout tabs = search.findViewById(R.id.bijia_search_image_list_tab_layout);
        assertEquals(View.VISIBLE, tabs.getVisibility());
        // Remembers the tab the search picked, so the test can switch to a different one.
        int cat = tabs.getSelectedTabPosition();
        String first = rows.get(0).getGoodsName();

        // Selects tab 3, or tab 4 if 3 was already picked. Tab 4 must then give only 跑步鞋 or 帆布鞋
        // names, and tab 3 only 背包 or 行李箱 names.
        tabs.getTabAt(cat == 3 ? 4 : 3).select();
        waitUntil(() -> rows.size() > 0);
        for (BiJiaGoods goods : rows) {
            assertTrue(goods.getGoodsName(), goods.getGoodsName().matches(cat == 3 ? ".*(跑步鞋|帆布鞋).*" : ".*(背包|行李箱).*"));
        }

        ((ViewGroup) search.findViewById(R.id.titlebar)).getChildAt(2).performClick();
        // The title bar's third child opens the image selector. A second photo in another colour
        // is expected to move to another tab and another first row.
        shadowOf(search).receiveResult(next(search, ImageSelectorActivity.class), Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("select_result", photo(search, "again", 0xff336699)));
        // Waits for the rows of the new photo.
        rows(search);
        assertNotEquals(cat, tabs.getSelectedTabPosition());
        assertNotEquals(first, rows.get(0).getGoodsName());
    }
}
