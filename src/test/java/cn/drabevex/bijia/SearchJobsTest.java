/*
 * Drives the search flow through real activities under Robolectric: the search screen's hot words,
 * list and history, then the results screen's paging, sort tabs and filter panel, and finally the
 * clipboard dialog on the main screen. Screens are reached through helpers shared with
 * HomeJobsTest. These start an activity, return the next started intent or read result rows.
 * TestSupport.waitUntil runs the main looper until replies have arrived.
 */
package cn.drabevex.bijia;

import static cn.drabevex.bijia.HomeJobsTest.loadMore;
import static cn.drabevex.bijia.HomeJobsTest.main;
import static cn.drabevex.bijia.HomeJobsTest.next;
import static cn.drabevex.bijia.HomeJobsTest.open;
import static cn.drabevex.bijia.HomeJobsTest.rows;
import static cn.drabevex.bijia.HomeJobsTest.start;
import static cn.drabevex.bijia.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.support.design.widget.TabLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import cn.drabevex.bijia.entity.BiJiaGoods;
import cn.drabevex.bijia.ui.BiJiaSearchActivity;
import cn.drabevex.bijia.ui.BiJiaSearchListActivity;
import cn.drabevex.bijia.ui.MainActivity;
import cn.drabevex.stub.StandInServer;

import com.dalviria.easyandroid.EasyWebActivity;
import com.dalviria.easyandroid.util.system.ClipboardUtils;

import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * The search screen, the search results and the clipboard offer.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchJobsTest {

    /**
     * Runs once before the tests of this class, so all three share the one StandInServer start.
     */
    @BeforeClass
    public static void startServer() {
        StandInServer.start();
    }

    /**
     * Returns the text of the hot-word item view inside child i of a flow layout; the history flow
     * is read the same way because its chips use the same item id.
     */
    static CharSequence chip(ViewGroup flow, int i) {
        return ((TextView) flow.getChildAt(i).findViewById(R.id.goods_search_hotwords_item_text)).getText();
    }

    @Test
    public void searchScreen() throws Exception {
        MainActivity main = main();
        main.findViewById(R.id.home_head_item_2_search).performClick();
        ActivityController<BiJiaSearchActivity> controller = start(main, BiJiaSearchActivity.class);
        BiJiaSearchActivity search = controller.get();
        RecyclerView list = search.findViewById(R.id.swipe_target);
        // Waits until the list holds 11 adapter items, which marks the screen's data as loaded
        // before the hot words are counted.
        waitUntil(() -> list.getAdapter().getItemCount() == 11);
        ViewGroup hotWords = search.findViewById(R.id.goods_search_head_hotwords_flowlayout);
        assertEquals(8, hotWords.getChildCount());
        // Tapping the second hot word must open the results screen with that word as the
        // searchInfo extra.
        hotWords.getChildAt(1).performClick();
        assertEquals("连衣裙", next(search, BiJiaSearchListActivity.class).getStringExtra("searchInfo"));
        // Tapping the list row at adapter position 1 must open the web screen with a url that
        // carries an activityId parameter.
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertTrue(next(search, EasyWebActivity.class).getStringExtra("url").contains("activityId="));

        EditText input = search.findViewById(R.id.goods_search_input);
        // An empty query and two http or https links must not start any activity; each pass checks
        // this before the next text is tried.
        for (String text : new String[]{"", "http://s.taobao.com/x", "https://item.taobao.com/item.htm?id=1"}) {
            input.setText(text);
            search.findViewById(R.id.goods_search_btn).performClick();
            assertNull(shadowOf(search).getNextStartedActivity());
        }
        input.setText("坚果");
        // The keyboard's search action must behave like the button; each search's results are
        // opened and loaded before the next search.
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        rows(open(search, BiJiaSearchListActivity.class));
        input.setText("口红");
        search.findViewById(R.id.goods_search_btn).performClick();
        rows(open(search, BiJiaSearchListActivity.class));

        // The history only shows after a pause and resume; the newer search comes first, so chip 0
        // holds the second word and chip 1 the first.
        controller.pause().resume();
        ViewGroup history = search.findViewById(R.id.goods_search_head_history_flowlayout);
        assertEquals(View.VISIBLE, search.findViewById(R.id.goods_search_head_history_layout).getVisibility());
        assertEquals("口红坚果", "" + chip(history, 0) + chip(history, 1));
        history.getChildAt(1).performClick();
        assertEquals("坚果", next(search, BiJiaSearchListActivity.class).getStringExtra("searchInfo"));
        // Deleting empties the chips at once, but the section is only expected to be gone after
        // the next resume.
        search.findViewById(R.id.goods_search_head_history_delete).performClick();
        assertEquals(0, history.getChildCount());
        controller.pause().resume();
        assertEquals(View.GONE, search.findViewById(R.id.goods_search_head_history_layout).getVisibility());
    }

    @Test
    public void resultsSortFilterAndMore() throws Exception {
        // With this query the first page has 44 rows and loading more adds 12, giving 56.
        BiJiaSearchListActivity results = Robolectric.buildActivity(BiJiaSearchListActivity.class,
                new Intent().putExtra("title", "品").putExtra("searchInfo", "品")).setup().get();
        List<BiJiaGoods> rows = rows(results);
        assertEquals(44, rows.size());
        loadMore(results, rows);
        assertEquals(56, rows.size());

        TabLayout tabs = results.findViewById(R.id.bijia_search_list_sort_layout);
        // Each of tabs 1 to 3 reloads from the first page; tab 1 must order by sale quantity
        // descending, tab 2 by price ascending and tab 3 by price descending, with equal
        // neighbours allowed.
        for (int tab = 1; tab <= 3; tab++) {
            tabs.getTabAt(tab).select();
            // The returned list is ignored and the list from the first call is checked, falling
            // from 56 back to 44, so the test relies on rows handing back the same list the screen
            // refills.
            rows(results);
            assertEquals(44, rows.size());
            for (int k = 1; k < rows.size(); k++) {
                BiJiaGoods a = rows.get(k - 1);
                BiJiaGoods b = rows.get(k);
                assertTrue(tab == 1 ? a.getTbSaleQty() >= b.getTbSaleQty()
                        : tab == 2 ? a.getSalePrice() <= b.getSalePrice() : a.getSalePrice() >= b.getSalePrice());
            }
        }

        results = Robolectric.buildActivity(BiJiaSearchListActivity.class, new Intent().putExtra("searchInfo", "T恤")).setup().get();
        assertEquals(4, rows(results).size());
        View panel = results.findViewById(R.id.bijia_search_list_filter_layout);
        tabs = results.findViewById(R.id.bijia_search_list_sort_layout);
        // Tab 4 opens the filter panel instead of sorting, and the selection is expected to stay
        // on tab 0.
        tabs.getTabAt(4).select();
        assertEquals(View.VISIBLE, panel.getVisibility());
        assertEquals(0, tabs.getSelectedTabPosition());
        // The coupon box appears twice so the last click switches it off again; filters add up, so
        // counts go 2 after baoyou, then 1 after tmall, coupon on and coupon off, the last
        // matching the second state.
        int[] checks = {R.id.bijia_search_list_filter_check_baoyou, R.id.bijia_search_list_filter_check_tmall,
                R.id.bijia_search_list_filter_check_coupon, R.id.bijia_search_list_filter_check_coupon};
        for (int i = 0; i < checks.length; i++) {
            results.findViewById(checks[i]).performClick();
            List<BiJiaGoods> found = rows(results);
            assertEquals(i == 0 ? 2 : 1, found.size());
            for (BiJiaGoods goods : found) {
                // Shipping is a floating value compared with zero delta; only while coupon is on
                // is the single row expected to show -1 instead of 0.
                assertEquals(i == 2 ? -1 : 0, goods.getShipping(), 0);
                assertTrue(i == 0 || "1".equals(goods.getTbIsTmall()));
                assertEquals(i == 2, goods.getCouponActivityId() != null);
            }
        }
        results.findViewById(R.id.bijia_search_list_filter_outside_layout).performClick();
        assertEquals(View.GONE, panel.getVisibility());
    }

    @Test
    public void clipboardOffer() throws Exception {
        // Only the first three characters are bold, so the clipboard holds styled text, and the
        // later search must still match its plain characters.
        SpannableString copied = new SpannableString("保温杯 316");
        copied.setSpan(new StyleSpan(Typeface.BOLD), 0, 3, 0);
        ClipboardUtils.copyToClipboard(RuntimeEnvironment.getApplication(), copied);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Idling lets MainActivity show its clipboard dialog before the latest dialog is fetched;
        // the second idle runs what the positive click posted.
        shadowOf(main.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(main.getMainLooper()).idle();
        // Accepting the offer is expected to leave the clipboard holding an empty string.
        assertEquals("", ClipboardUtils.getClipboardText(main).toString());
        // The results screen opened from main searched for the copied text, so its first row's
        // name starts with it.
        List<BiJiaGoods> rows = rows(open(main, BiJiaSearchListActivity.class));
        assertTrue(rows.get(0).getGoodsName().startsWith("保温杯 316"));
    }
}
