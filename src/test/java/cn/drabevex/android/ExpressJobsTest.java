/*
 * Drives ExpressDetailActivity through tracking queries answered by StandInServer. A known number
 * fills the header and the step list, with the newest step drawn darker than the older ones. A
 * number with no result shows the failure in the loading layout until a tap retries with whatever
 * expressNo then holds. Activities are started with expressNo and expressCom extras, and results
 * are awaited with TestSupport.waitUntil.
 */
package cn.drabevex.android;

import static cn.drabevex.android.Ui.text;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import cn.drabevex.android.express.ExpressDetailActivity;
import cn.drabevex.android.express.Transport;
import cn.drabevex.bijia.TestSupport;
import cn.drabevex.stub.StandInServer;

import com.dalviria.easyandroid.view.recyclerview.baseadapter.ViewHolder;
import com.google.gson.Gson;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ExpressJobsTest {

    @BeforeClass
    public static void startServer() {
        StandInServer.start();
    }

    /**
     * Builds and sets up the activity with the tracking number and the carrier name in its intent
     * extras.
     */
    private static ExpressDetailActivity start(String no) {
        Intent intent = new Intent().putExtra("expressNo", no).putExtra("expressCom", "顺丰");
        return Robolectric.buildActivity(ExpressDetailActivity.class, intent).setup().get();
    }

    @Test
    public void stateAndStepsNewestHighlighted() throws Exception {
        ExpressDetailActivity a = start("SF1234567890");
        RecyclerView list = a.findViewById(R.id.swipe_target);
        // The adapter is expected to hold six items once the query has answered.
        TestSupport.waitUntil(() -> list.getAdapter().getItemCount() == 6);
        // Robolectric does not lay views out by itself, so the list is measured and laid out by
        // hand; without this, getChildAt would find no rows.
        list.measure(0, 0);
        list.layout(0, 0, 480, 4000);
        assertEquals(View.VISIBLE, a.headView.getVisibility());
        // The number line joins the carrier and the number with one space.
        assertEquals("顺丰 SF1234567890", text(a.headView, R.id.express_detail_express_no));
        assertEquals("已签收", text(a.headView, R.id.express_detail_express_state));
        // Step rows are read from child 1 on, so child 1 is the newest step and child 2 the one
        // before it.
        TextView newest = list.getChildAt(1).findViewById(R.id.express_detail_item_result_content);
        TextView older = list.getChildAt(2).findViewById(R.id.express_detail_item_result_content);
        assertEquals("【上海市】已签收，感谢使用顺丰速运", newest.getText().toString());
        // Colours are compared as full ARGB ints, so the FF alpha byte must be part of each
        // expected value.
        assertEquals(0xFF333333, newest.getCurrentTextColor());
        assertEquals(0xFF999999, older.getCurrentTextColor());
        // The date cell shows the step's day in dotted year.month.day form.
        assertEquals("2024.05.07", text(list.getChildAt(1), R.id.express_detail_item_result_date));
        // A Transport whose time is not a date is bound straight through convert at position 0 on
        // the existing holder. The date cell must come out empty rather than fail.
        Transport undated = new Gson().fromJson("{\"time\":\"昨天\",\"content\":\"x\"}", Transport.class);
        a.mAdapter.convert((ViewHolder) list.getChildViewHolder(list.getChildAt(1)), undated, 0);
        assertEquals("", text(list.getChildAt(1), R.id.express_detail_item_result_date));
    }

    @Test
    public void missingExtrasAndFailedQuery() throws Exception {
        // Without extras the loading layout shows the empty-state string from resources.
        ExpressDetailActivity empty = Robolectric.buildActivity(ExpressDetailActivity.class).setup().get();
        assertEquals(empty.getString(R.string.express_detail_empty), text(empty.mLoadingLayout, R.id.easy_loading_text));

        ExpressDetailActivity a = start("NONE");
        // The failure text is expected to contain the number that was queried.
        TestSupport.waitUntil(() -> text(a.mLoadingLayout, R.id.easy_loading_text).contains("NONE"));
        assertEquals(View.GONE, a.headView.getVisibility());
        // The field is changed before the tap, so the retry uses the new expressNo rather than the
        // intent's extra.
        a.expressNo = "YT9876543210";
        a.mLoadingLayout.performClick();
        TestSupport.waitUntil(() -> a.mAdapter.getItemCount() == 3);
        // After a successful retry the loading layout is hidden and the header shows the new
        // state.
        assertEquals(View.GONE, a.mLoadingLayout.getVisibility());
        assertEquals("在途", text(a.headView, R.id.express_detail_express_state));
    }
}
