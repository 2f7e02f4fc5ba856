/*
 * Checks several rules of the app's screens under Robolectric. It covers how the express detail
 * header picks its status text, that creating a token for "123" leaves the clipboard empty and
 * shows no toast, that no update dialog appears when the installed versionCode is 2, and that the
 * invite page closes when there is no usable current user. Each test builds its activity through
 * Robolectric. Where a result arrives asynchronously, the test waits for it with
 * TestSupport.waitUntil before asserting.
 */
package cn.drabevex.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;

import cn.drabevex.android.alibctrade.AlibcTradeUtils;
import cn.drabevex.android.autoupdate.AutoUpdateHttpClient;
import cn.drabevex.android.express.Express;
import cn.drabevex.android.express.ExpressDetailActivity;
import cn.drabevex.android.user.UserBaseUtils;
import cn.drabevex.android.user.UserMasterActivity;
import cn.drabevex.bijia.TestSupport;
import cn.drabevex.bijia.ui.MainActivity;
import cn.drabevex.stub.StandInServer;

import com.dalviria.easyandroid.dialog.LoadingDialogFragment;
import com.dalviria.easyandroid.eventbus.ui.EasyObjectEvent;
import com.dalviria.easyandroid.util.PreferencesUtils;
import com.dalviria.easyandroid.util.system.ClipboardUtils;
import com.google.gson.Gson;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AndroidRulesTest {

    /**
     * The Robolectric application, used as the Context for preference writes and for UserBaseUtils
     * lookups.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Runs once for the class, before the first test.
     */
    @BeforeClass
    public static void startServer() {
        StandInServer.start();
    }

    /**
     * Hands the activity an EasyObjectEvent carrying an Express with the given status and no
     * transports, then reads back the state text the header shows. Gson parses the unquoted keys
     * because its fromJson is lenient.
     */
    private static String state(ExpressDetailActivity a, int status) {
        a.onEventMainThread(new EasyObjectEvent<>(0, "ok", new Gson().fromJson("{status:" + status + ",transports:[]}", Express.class), null));
        return Ui.text(a.headView, R.id.express_detail_express_state);
    }

    @Test
    public void statusTextPreferenceThenStringElseEmpty() {
        // A stored express_status_3 value is expected to win for status 3.
        PreferencesUtils.set(context, "express_status_3", "已送达");
        ExpressDetailActivity a = Robolectric.buildActivity(ExpressDetailActivity.class).setup().get();
        assertEquals("已送达", state(a, 3));
        // Status 5 has no stored value and still gets a text, while status 9 gets the empty
        // string.
        assertEquals("派件", state(a, 5));
        assertEquals("", state(a, 9));
    }

    @Test
    public void tokenCopiedOnlyOnCodeZero() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The request runs asynchronously, so the removal of the loading dialog fragment marks it
        // as finished before the clipboard and toast count are checked.
        AlibcTradeUtils.createTaoToken(main, "123", "好物", "");
        TestSupport.waitUntil(() -> main.getSupportFragmentManager().findFragmentByTag(LoadingDialogFragment.TAG) == null);
        assertNull(ClipboardUtils.getClipboardText(main));
        assertEquals(0, ShadowToast.shownToastCount());
    }

    @Test
    public void updateOfferedOnlyForNewerVersion() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Sets the installed versionCode in the shadow package manager, so the update check
        // compares the server's version against 2.
        shadowOf(main.getPackageManager()).getInternalMutablePackageInfo(main.getPackageName()).versionCode = 2;
        AutoUpdateHttpClient.autoUpdate(main, true);
        // The check ends with the already-newest toast. Then no dialog may have appeared at all.
        TestSupport.waitUntil(() -> main.getString(R.string.tips_update_newest).equals(ShadowToast.getTextOfLatestToast()));
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void invitePageClosesWithoutUser() {
        // With no cur_user stored, the page is expected to finish during setup.
        assertTrue(Robolectric.buildActivity(UserMasterActivity.class).setup().get().isFinishing());
        // A truncated JSON value must make getCurUser return null rather than throw.
        PreferencesUtils.set(context, "cur_user", "{userId:");
        assertNull(UserBaseUtils.getCurUser(context));
        // Parsable user JSON without a userId still closes the page.
        PreferencesUtils.set(context, "cur_user", "{nickName:'x'}");
        assertTrue(Robolectric.buildActivity(UserMasterActivity.class).setup().get().isFinishing());
    }
}
