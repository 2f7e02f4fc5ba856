/*
 * Robolectric tests that drive the app's activities and adapters with StandInServer running, which
 * is started once before any test. They check clipboard tokens, toasts, titles, the loaded web
 * URL, list rows and paging, and ad visibility. Results can arrive after the triggering call
 * returns, so the tests poll with TestSupport.waitUntil instead of asserting at once.
 */
package cn.drabevex.android;

import static cn.drabevex.android.Ui.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.webkit.WebView;
import android.widget.FrameLayout;

import cn.drabevex.android.ad.AdUtils;
import cn.drabevex.android.alibctrade.AlibcTradeUtils;
import cn.drabevex.android.circle.Circle;
import cn.drabevex.android.circle.CircleListAdapter;
import cn.drabevex.android.circle.CirclePostListActivity;
import cn.drabevex.android.user.UserMasterActivity;
import cn.drabevex.bijia.TestSupport;
import cn.drabevex.bijia.ui.MainActivity;
import cn.drabevex.stub.StandInServer;

import com.dalviria.easyandroid.util.PreferencesUtils;
import com.dalviria.easyandroid.util.system.ClipboardUtils;
import com.dalviria.easyandroid.view.recyclerview.baseadapter.ViewHolder;
import com.dalviria.easyandroid.view.swipetoloadlayout.RefreshLayout;
import com.google.gson.Gson;

import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AndroidJobsTest {

    /**
     * The Robolectric application context, used for preference writes and ad checks that need no
     * activity.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void startServer() {
        StandInServer.start();
    }

    private static String clipboard(Context context) {
        // Concatenating with an empty string turns an empty clipboard into the text "null", so the
        // matches calls inside the wait loops never throw.
        return "" + ClipboardUtils.getClipboardText(context);
    }

    @Test
    public void taoTokenCopied() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        AlibcTradeUtils.createTaoToken(main, "123", "好物", "https://item.taobao.com/item.htm?id=123");
        // Polls until the clipboard holds eleven word characters between two ￥ signs; only then is
        // the toast checked.
        TestSupport.waitUntil(() -> clipboard(main).matches("￥\\w{11}￥"));
        assertEquals("淘口令复制成功，打开手机淘宝查看详情", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void invitePageSharesToken() throws Exception {
        // The stored user JSON with userId 42 is written before the activity is built, so it is
        // already there when the page sets itself up.
        PreferencesUtils.set(context, "cur_user", "{\"userId\":\"42\"}");
        UserMasterActivity page = Robolectric.buildActivity(UserMasterActivity.class).setup().get();
        assertEquals("邀请有礼", Ui.title(page, R.id.easy_web_titlebar));
        String url = shadowOf((WebView) page.findViewById(R.id.easy_web_view)).getLastLoadedUrl();
        // The URL is passed as the assertion message, so a failure shows the value that was
        // actually loaded.
        assertTrue(url, url.startsWith("http://app.example/user/userMaster?") && url.endsWith("&app=cn.drabevex.bijia"));
        page.findViewById(R.id.user_master_share_button).performClick();
        TestSupport.waitUntil(() -> clipboard(page).matches("￥\\w{11}￥"));
        assertEquals(page.getString(R.string.tips_share_master_copied), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void circleRowOpensItsPosts() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        CircleListAdapter circles = new CircleListAdapter(main);
        // Gson reads this lenient JSON, with single quotes and unquoted names, into an array,
        // which Arrays.asList wraps for setItems.
        circles.setItems(Arrays.asList(new Gson().fromJson("[{circleId:'1',circleName:'晒单',hotQty:9,circleDesc:'好物分享'}]", Circle[].class)));
        // createViewHolder and bindViewHolder make and fill one row without a RecyclerView laid
        // out on screen.
        ViewHolder row = circles.createViewHolder(new FrameLayout(main), circles.getItemViewType(0));
        circles.bindViewHolder(row, 0);
        assertEquals("晒单  热度:9", text(row.itemView, R.id.circle_list_item_title));
        assertEquals("好物分享", text(row.itemView, R.id.circle_list_item_desc));

        row.itemView.performClick();
        // The intent started by the row click is taken from the main activity's shadow and used to
        // build the posts activity.
        CirclePostListActivity posts = Robolectric.buildActivity(CirclePostListActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        assertEquals("晒单", Ui.title(posts, R.id.titlebar));
        RecyclerView list = posts.findViewById(R.id.swipe_target);
        TestSupport.waitUntil(() -> list.getAdapter().getItemCount() == 21);
        assertTrue(text(list.getChildAt(0), R.id.circle_post_list_item_title).startsWith("【开箱】"));
        ((RefreshLayout) posts.findViewById(R.id.refresh_layout)).setLoading(true);
        // Turning on loading asks for the next page, and the wait expects exactly 20 more rows
        // than the 21 after the first load.
        TestSupport.waitUntil(() -> list.getAdapter().getItemCount() == 41);
    }

    @Test
    public void adsHiddenDuringStoreReview() {
        // With no show_ad preference set, ads are off.
        assertFalse(AdUtils.isShowAD(context));
        PreferencesUtils.set(context, "show_ad", "1");
        assertTrue(AdUtils.isShowAD(context));
        // This build's version under review on every channel, then on others, then on its own.
        PreferencesUtils.set(context, "store_vercode", "1");
        // A store_vercode of 1 with no channel list hides ads. A list without "official" shows
        // them again, and a list that contains it hides them.
        assertFalse(AdUtils.isShowAD(context));
        PreferencesUtils.set(context, "store_channel", "huawei,xiaomi");
        assertTrue(AdUtils.isShowAD(context));
        PreferencesUtils.set(context, "store_channel", "xiaomi,official");
        assertFalse(AdUtils.isShowAD(context));
    }
}
