/*
 * Exercises the rows of the Mine tab. It checks that the order list opens in the in-app web page
 * or in the Taobao client, that the QQ and WeChat rows toast or open their apps, that the share
 * row offers the share text, and that the settings row checks for an update and enqueues its
 * download. Before each test a fresh MainActivity is built and the tab selected. Started intents
 * come from the shadow activity, and toasts from ShadowToast. Ui.install registers packages in the
 * shadow package manager, so the rows find them installed.
 */
package cn.drabevex.android;

import static cn.drabevex.android.Ui.click;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.webkit.WebView;

import cn.drabevex.android.alibctrade.AlibcTradeWebActivity;
import cn.drabevex.bijia.TestSupport;
import cn.drabevex.bijia.ui.MainActivity;
import cn.drabevex.stub.StandInServer;

import com.dalviria.easyandroid.util.PreferencesUtils;
import com.dalviria.easyandroid.util.system.ClipboardUtils;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The Mine tab (second tab of MainActivity) and its rows. */
@RunWith(RobolectricTestRunner.class)
public class MineJobsTest {

    /**
     * Rebuilt by openMineTab before every test, so no activity state carries over between tests.
     */
    private MainActivity main;
    /**
     * Root view of the fragment tagged mine; all rows are looked up inside it.
     */
    private View mine;

    @BeforeClass
    public static void startServer() {
        StandInServer.start();
    }

    @Before
    public void openMineTab() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((TabLayout) main.findViewById(R.id.main_tab_layout)).getTabAt(1).select();
        // Looked up only after the tab has been selected.
        mine = main.getSupportFragmentManager().findFragmentByTag("mine").getView();
    }

    private Intent started() {
        // Consumes the next started intent, so each click's intent must be read exactly once and
        // in order.
        return shadowOf(main).getNextStartedActivity();
    }

    private String toast() {
        // Only the most recent toast is seen, so each check must follow the click it belongs to.
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void orderListInAppOrTaobao() throws Exception {
        // With no Taobao client installed, the row's intent is used to build
        // AlibcTradeWebActivity, so its title and loaded URL can be checked.
        click(mine, R.id.user_mine_order_list);
        AlibcTradeWebActivity page = Robolectric.buildActivity(AlibcTradeWebActivity.class, started()).setup().get();
        assertEquals("我的订单", Ui.title(page, R.id.easy_web_titlebar));
        assertEquals("https://h5.m.taobao.com/mlapp/olist.html", shadowOf((WebView) page.findViewById(R.id.easy_web_view)).getLastLoadedUrl());

        // Once the Taobao package handles https links, the same row targets that package.
        Ui.install("com.taobao.taobao", "https");
        click(mine, R.id.user_mine_order_list);
        assertEquals("com.taobao.taobao", started().getPackage());
        // Setting open_taobao_client to "0" sends the row back to the in-app page, even with the
        // client installed.
        PreferencesUtils.set(main, "open_taobao_client", "0");
        click(mine, R.id.user_mine_order_list);
        assertEquals(AlibcTradeWebActivity.class.getName(), started().getComponent().getClassName());
    }

    @Test
    public void contactRowsAndShare() throws Exception {
        assertEquals(View.VISIBLE, mine.findViewById(R.id.user_mine_qq).getVisibility());
        assertEquals(View.GONE, mine.findViewById(R.id.user_mine_qq_group).getVisibility());
        click(mine, R.id.user_mine_qq);
        assertEquals(main.getString(R.string.tips_qq_not_install), toast());
        click(mine, R.id.user_mine_weixin);
        assertEquals(main.getString(R.string.tips_wechat_not_install), toast());

        // QQ is registered with the mqqwpa scheme so its chat link resolves; WeChat gets only a
        // launcher entry.
        Ui.install("com.tencent.mobileqq", "mqqwpa");
        Ui.install("com.tencent.mm", null);
        click(mine, R.id.user_mine_qq);
        assertEquals("mqqwpa://im/chat?chat_type=wpa&uin=800000000", started().getDataString());
        click(mine, R.id.user_mine_weixin);
        assertEquals("com.tencent.mm", started().getComponent().getPackageName());
        // Opening WeChat also puts text on the clipboard and shows the copied toast.
        assertEquals("bijia_app", ClipboardUtils.getClipboardText(main).toString());
        assertEquals(main.getString(R.string.tips_wechat_copyed), toast());

        click(mine, R.id.user_mine_app_recommend);
        // The share row starts a chooser, and the share intent itself travels in its EXTRA_INTENT.
        Intent share = started().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(main.getString(R.string.easy_share_text), share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void updateRowDownloadsNewerVersion() throws Exception {
        click(mine, R.id.user_mine_setting);
        // The begin toast shows at once, while the dialog arrives asynchronously and is waited
        // for.
        assertEquals(main.getString(R.string.tips_check_update_begin), toast());
        TestSupport.waitUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper lets the positive button's work run before the download request
        // is read.
        shadowOf(main.getMainLooper()).idle();
        // Index 0 is the first request enqueued on the shadow DownloadManager.
        DownloadManager.Request request = shadowOf((DownloadManager) main.getSystemService(main.DOWNLOAD_SERVICE)).getRequest(0);
        assertEquals("http://app.example/download/bijia-1.1.0.apk", shadowOf(request).getUri().toString());
    }
}
