/*
 * Follows a home feed row into BiJiaDetailActivity and then taps buy in each mode the screen
 * offers. The helpers from HomeJobsTest build MainActivity, wait for rows and open the activity
 * last started. By default buy is expected to open the coupon page in EasyWebActivity. It opens
 * the Taobao client once that package handles https, and the web page again when
 * open_taobao_client is "0". When open_taobao_token_dialog is "1", it copies a token instead.
 */
package cn.drabevex.bijia;

import static cn.drabevex.bijia.HomeJobsTest.main;
import static cn.drabevex.bijia.HomeJobsTest.next;
import static cn.drabevex.bijia.HomeJobsTest.open;
import static cn.drabevex.bijia.HomeJobsTest.rows;
import static cn.drabevex.bijia.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import cn.drabevex.bijia.entity.BiJiaGoods;
import cn.drabevex.bijia.ui.BiJiaDetailActivity;
import cn.drabevex.bijia.ui.MainActivity;
import cn.drabevex.stub.StandInServer;

import com.dalviria.easyandroid.EasyWebActivity;
import com.dalviria.easyandroid.util.PreferencesUtils;
import com.dalviria.easyandroid.util.system.ClipboardUtils;

import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * A feed row opens the goods detail with its same-style offers, and buy opens it.
 */
@RunWith(RobolectricTestRunner.class)
public class DetailJobsTest {

    @BeforeClass
    public static void startServer() {
        StandInServer.start();
    }

    static String text(BiJiaDetailActivity detail, int id) {
        return ((TextView) detail.findViewById(id)).getText().toString();
    }

    @Test
    public void detailAndBuy() throws Exception {
        MainActivity main = main();
        // Adapter position 2 is clicked for rows(main).get(0), so the feed places two items before
        // its first goods row.
        BiJiaGoods goods = rows(main).get(0);
        ((RecyclerView) main.findViewById(R.id.swipe_target)).findViewHolderForAdapterPosition(2).itemView.performClick();
        BiJiaDetailActivity detail = open(main, BiJiaDetailActivity.class);
        List<BiJiaGoods> same = rows(detail);
        assertEquals(goods.getGoodsName(), text(detail, R.id.bijia_detail_head_name));
        // The price is shown after a fullwidth yen sign.
        assertEquals("￥" + goods.getSalePrice(), text(detail, R.id.bijia_detail_head_price));
        assertEquals(goods.getNick(), text(detail, R.id.bijia_detail_head_nick));
        assertEquals(detail.getString(R.string.goods_detail_same_style), text(detail, R.id.bijia_detail_head_same_style));
        assertEquals(3, same.size());
        // Every same-style offer is a different item that shares the clicked goods' uniqPid.
        for (BiJiaGoods offer : same) {
            assertNotEquals(goods.getGoodsId(), offer.getGoodsId());
            assertEquals(goods.getUniqPid(), offer.getUniqPid());
        }

        detail.findViewById(R.id.bijia_detail_buy).performClick();
        String coupon = next(detail, EasyWebActivity.class).getStringExtra("url");
        // Passing coupon as the message shows the actual URL when the prefix check fails.
        assertTrue(coupon, coupon.startsWith("https://uland.taobao.com/coupon/edetail?activityId=" + goods.getCouponActivityId()));

        // Registers an https viewer in the Taobao package, so the next tap on buy finds the client
        // installed.
        ComponentName taobao = new ComponentName("com.taobao.taobao", "com.taobao.Browser");
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("https");
        shadowOf(detail.getPackageManager()).addActivityIfNotPresent(taobao);
        shadowOf(detail.getPackageManager()).addIntentFilterForActivity(taobao, filter);
        detail.findViewById(R.id.bijia_detail_buy).performClick();
        Intent app = shadowOf(detail).getNextStartedActivity();
        assertEquals("com.taobao.taobao", app.getPackage());
        // The client receives the same coupon URL as its data.
        assertEquals(coupon, app.getDataString());
        PreferencesUtils.set(detail, "open_taobao_client", "0");
        detail.findViewById(R.id.bijia_detail_buy).performClick();
        // next asserts that the web page was started again.
        next(detail, EasyWebActivity.class);

        // The loop runs two passes. On the first, the latest dialog is confirmed with its positive
        // button; on the second, the latest dialog is expected not to be showing.
        PreferencesUtils.set(detail, "open_taobao_token_dialog", "1");
        for (int i = 0; i < 2; i++) {
            // Clearing the clipboard first means the wait below can only be ended by the token
            // this click copies.
            ClipboardUtils.copyToClipboard(detail, "");
            detail.findViewById(R.id.bijia_detail_buy).performClick();
            // Idling the main looper lets the dialog be shown before it is looked up.
            shadowOf(detail.getMainLooper()).idle();
            if (i == 0) {
                ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            } else {
                assertTrue(!ShadowDialog.getLatestDialog().isShowing());
            }
            waitUntil(() -> ClipboardUtils.getClipboardText(detail).length() > 0);
            // The token must be eleven word characters between two fullwidth yen signs.
            assertTrue(ClipboardUtils.getClipboardText(detail).toString().matches("￥\\w{11}￥"));
            assertEquals("淘口令复制成功，打开手机淘宝查看详情", ShadowToast.getTextOfLatestToast());
        }
        // Neither token pass may have started an activity.
        assertNull(shadowOf(detail).getNextStartedActivity());
    }
}
