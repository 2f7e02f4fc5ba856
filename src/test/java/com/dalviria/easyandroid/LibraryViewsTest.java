/*
 * Robolectric tests that drive the library's views inside an activity built from
 * EasyActivityTest.Screen: pull-to-refresh and load-more on a RecyclerView inside a RefreshLayout,
 * a header-and-footer adapter, a banner indicator that follows a looping pager, and a ListView
 * adapter with several row types. Each test reads view state and callback counters after fake
 * touches or scrolls. The tests then advance the main looper's clock through idle, because
 * scrolling, loops and layout all wait on that looper.
 */
package com.dalviria.easyandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.dalviria.easyandroid.view.banner.EasyBannerIndicator;
import com.dalviria.easyandroid.view.listview.baseadapter.ListMultiItemTypeAdapter;
import com.dalviria.easyandroid.view.listview.baseadapter.ListViewHolder;
import com.dalviria.easyandroid.view.listview.baseadapter.base.ListItemViewDelegate;
import com.dalviria.easyandroid.view.recyclerview.baseadapter.ViewHolder;
import com.dalviria.easyandroid.view.recyclerview.baseadapter.wrapper.CommonHeaderFooterAdapter;
import com.dalviria.easyandroid.view.swipetoloadlayout.RefreshLayout;
import com.dalviria.easyandroid.view.viewpager.EasyViewPager;
import com.dalviria.easyandroid.view.viewpager.EasyViewPagerAdapter;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LibraryViewsTest {

    /**
     * JUnit makes a new instance for each test method, so every test gets its own activity, views,
     * adapter and zeroed counters.
     */
    private final EasyActivity screen = Robolectric.buildActivity(EasyActivityTest.Screen.class).setup().get();
    private final RefreshLayout refresh = (RefreshLayout) screen.findViewById(R.id.refresh_layout);
    private final RecyclerView list = (RecyclerView) screen.findViewById(R.id.swipe_target);
    /**
     * Each bound row shows item@position, so a row text such as "a0@0" shows which data position
     * convert received once a header sits ahead of it.
     */
    private final CommonHeaderFooterAdapter<String> adapter = new CommonHeaderFooterAdapter<String>(screen, android.R.layout.simple_list_item_1) {
        @Override
        public void convert(ViewHolder holder, String item, int position) {
            holder.setText(android.R.id.text1, item + "@" + position);
        }
    };
    /**
     * Index 0 counts refresh callbacks and index 1 counts load-more callbacks; the tests assert on
     * them directly.
     */
    private final int[] calls = new int[2];

    /**
     * Items are set before the adapter is attached, so the first layout already sees them; idle(0)
     * then runs the layout work already queued on the main looper.
     */
    private void showList(int count) {
        adapter.setItems(items(count));
        list.setLayoutManager(new LinearLayoutManager(screen));
        list.setAdapter(adapter);
        refresh.setLoadEnabled(true);
        refresh.setOnRefreshListener(() -> calls[0]++);
        refresh.setOnLoadListener(list, () -> calls[1]++);
        idle(0);
    }

    @Test
    public void pullToRefreshAndLoadMore() {
        showList(30);
        TextView text = (TextView) screen.findViewById(R.id.swipe_refresh_text);
        // The drag starts at y 10; a move to 60 (50 px down) is expected to show the
        // swipe-to-refresh text, and a move to 200 (190 px) the release-to-refresh text, so the
        // release threshold lies between those distances.
        touch(MotionEvent.ACTION_DOWN, 10);
        touch(MotionEvent.ACTION_MOVE, 40);
        touch(MotionEvent.ACTION_MOVE, 60);
        assertEquals(screen.getString(R.string.list_swipe_to_refresh), text.getText().toString());
        touch(MotionEvent.ACTION_MOVE, 200);
        assertEquals(screen.getString(R.string.list_release_to_refresh), text.getText().toString());
        // Releasing past the threshold starts refreshing and fires the refresh listener exactly
        // once.
        touch(MotionEvent.ACTION_UP, 200);
        assertEquals(screen.getString(R.string.list_refreshing), text.getText().toString());
        assertEquals(1, calls[0]);
        // Ending the refresh must hide the header text and bring the list back to top 0.
        refresh.setRefreshing(false);
        assertEquals(View.INVISIBLE, text.getVisibility());
        assertEquals(0, list.getTop());

        // The adapter count includes the footer, so this scrolls to the very end; five seconds of
        // looper time let the smooth scroll finish and load-more fire once.
        list.smoothScrollToPosition(adapter.getItemCount() - 1);
        idle(5);
        assertEquals(1, calls[1]);
        // While loading, the footer is the last child that is laid out, and it must be visible
        // until setLoading(false).
        View footer = list.getChildAt(list.getChildCount() - 1);
        assertEquals(View.VISIBLE, footer.getVisibility());
        refresh.setLoading(false);
        assertEquals(View.INVISIBLE, footer.getVisibility());
        // A last page that came back empty ends loading more.
        refresh.setListDirection(Collections.emptyList());
        // Scrolling up and then down to the end again must leave the load counter at 1, which
        // shows that no second load starts after the empty page.
        list.smoothScrollToPosition(0);
        idle(5);
        list.smoothScrollToPosition(adapter.getItemCount() - 1);
        idle(5);
        assertEquals(1, calls[1]);
    }

    @Test
    public void headerFooterPositionsAndPages() {
        TextView head = new TextView(screen);
        adapter.addHeaderView(head);
        showList(21);
        assertEquals(1 + 21 + 1, adapter.getItemCount());
        assertSame(head, list.getChildAt(0));
        assertEquals("a0@0", ((TextView) list.getChildAt(1)).getText().toString());
        assertEquals("a0", adapter.getItem(0));
        assertEquals(2, adapter.getPage());
        adapter.addItems(items(19));
        // The test expects the page to stay 2 when 19 more items are added with addItems, while
        // setItems(null) resets it to 0.
        assertEquals(2, adapter.getPage());
        adapter.setItems(null);
        idle(0);
        assertEquals(0, adapter.getPage());
        // After clearing, only the header and the footer stay laid out, so there are 2 children
        // and the header is still first.
        assertEquals(2, list.getChildCount());
        assertSame(head, list.getChildAt(0));
    }

    @Test
    public void bannerIndicatorFollowsLoopingPager() {
        EasyViewPager pager = new EasyViewPager(screen);
        pager.setAdapter(new EasyViewPagerAdapter<String>(Arrays.asList("a", "b", "c")) {
            @Override
            public View getView(ViewGroup container, String item, int position) {
                return new TextView(container.getContext());
            }
        });
        EasyBannerIndicator indicator = new EasyBannerIndicator(screen);
        screen.addContentView(pager, new ViewGroup.LayoutParams(300, 100));
        screen.addContentView(indicator, new ViewGroup.LayoutParams(300, 20));
        indicator.setViewPager(pager);
        assertEquals(3, indicator.getChildCount());
        assertEquals(0, indicator.getCheckedRadioButtonId());
        // A 3000 ms loop and 3 s of looper time advance the pager once, so the checked id goes
        // from 0 to 1.
        indicator.startLoop(3000);
        idle(3);
        assertEquals(1, indicator.getCheckedRadioButtonId());
        // Moving from page 1 by two pages wraps around three items: (1 + 2) % 3 = 0, and the
        // indicator must follow at once.
        pager.setCurrentItem(pager.getCurrentItem() + 2);
        assertEquals(0, indicator.getCheckedRadioButtonId());
        idle(1);
        // After stopLoop, 10 more seconds of looper time must not move the pager, so the checked
        // id stays 0.
        indicator.stopLoop();
        idle(10);
        assertEquals(0, indicator.getCheckedRadioButtonId());
    }

    @Test
    public void listMultiItemTypes() {
        // The list holds four items, one "a0" repeated; the assertions expect a count of 3, and
        // position 2 renders "a1", so the repeat is not counted.
        ListMultiItemTypeAdapter<String> adapter = new ListMultiItemTypeAdapter<>(screen, Arrays.asList("#热门", "a0", "a0", "a1"));
        // View types follow the order in which delegates are added: the head delegate is type 0
        // and the plain delegate is type 1.
        adapter.addItemViewDelegate(delegate(true)).addItemViewDelegate(delegate(false));
        assertEquals(3, adapter.getCount());
        assertEquals(2, adapter.getViewTypeCount());
        assertEquals(0, adapter.getItemViewType(0));
        assertEquals(1, adapter.getItemViewType(2));
        ListView parent = new ListView(screen);
        // No convertView is given here, so a new row is inflated with the plain delegate's layout.
        View row = adapter.getView(2, null, parent);
        assertEquals("a1@2", ((TextView) row).getText().toString());
        // Passing the row back as convertView must reuse the same view and rebind it, and the
        // holder stored as the row's tag must record position 1.
        assertSame(row, adapter.getView(1, row, parent));
        assertEquals("a0@1", ((TextView) row).getText().toString());
        assertEquals(1, ((ListViewHolder) row.getTag()).mPosition);
        // The test expects 21 rows and page 2 after adding 25 items with the argument 20.
        adapter.addItems(items(25), 20);
        assertEquals(21, adapter.getCount());
        assertEquals(2, adapter.getPage());
    }

    /**
     * Builds one of two delegates: head claims items that start with "#" and uses the two-line
     * layout, and the other claims the rest with the one-line layout; both layouts have text1, so
     * convert can fill either.
     */
    private static ListItemViewDelegate<String> delegate(final boolean head) {
        return new ListItemViewDelegate<String>() {
            @Override
            public int getItemViewLayoutId() {
                return head ? android.R.layout.simple_list_item_2 : android.R.layout.simple_list_item_1;
            }

            @Override
            public boolean isForViewType(String item, int position) {
                return item.startsWith("#") == head;
            }

            @Override
            public void convert(ListViewHolder holder, String item, int position) {
                ((TextView) holder.getConvertView().findViewById(android.R.id.text1)).setText(item + "@" + position);
            }
        };
    }

    /**
     * Returns "a0" up to "a" + (count - 1); a count of 0 gives an empty list.
     */
    private static List<String> items(int count) {
        List<String> items = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            items.add("a" + i);
        }
        return items;
    }

    /**
     * Sends a single touch at x 50 with down time and event time 0 straight into the refresh
     * layout, which then sees the gesture before its children do.
     */
    private void touch(int action, float y) {
        refresh.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 50, y, 0));
    }

    /**
     * Advances the main looper's clock by the given seconds and runs every task that falls due;
     * idle(0) runs only tasks due right now.
     */
    private static void idle(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }
}
