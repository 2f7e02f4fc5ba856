/*
 * Checks the library's helper classes against Robolectric's shadows: dialog fragments,
 * notifications, downloads and the install intent, web cookies, date parsing and relative times,
 * image url rewriting, and the social helpers that open another app or fall back. Tests that need
 * another app call install, which registers a launcher activity and optionally a url scheme in the
 * shadow package manager. Several tests write preferences, cookies or clipboard text and read them
 * back through the same helper.
 */
package com.dalviria.easyandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DownloadManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import com.dalviria.easyandroid.dialog.MaterialDialogFragment;
import com.dalviria.easyandroid.util.CookieUtils;
import com.dalviria.easyandroid.util.DateTimeUtil;
import com.dalviria.easyandroid.util.PreferencesUtils;
import com.dalviria.easyandroid.util.file.DownloadManagerUtils;
import com.dalviria.easyandroid.util.image.ImageQualityUtils;
import com.dalviria.easyandroid.util.social.QQUtils;
import com.dalviria.easyandroid.util.social.WeiboUtils;
import com.dalviria.easyandroid.util.social.WeixinUtils;
import com.dalviria.easyandroid.util.system.ApkUtils;
import com.dalviria.easyandroid.util.system.ClipboardUtils;
import com.dalviria.easyandroid.util.system.NotificationUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import org.joda.time.DateTime;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class LibraryUtilsTest {

    /**
     * The Robolectric application, passed to each helper as its context.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void materialDialogButtonsAndCancel() {
        EasyActivityTest.Screen screen = Robolectric.buildActivity(EasyActivityTest.Screen.class).setup().get();
        // clicks[0] counts positive presses and clicks[1] cancel callbacks; an array lets the
        // lambdas change them.
        final int[] clicks = new int[2];
        MaterialDialogFragment.newInstance().title(R.string.dialog_notice).content("内容")
                .positiveButton("好", (d, which) -> clicks[0]++).negativeButton("取消", null)
                .cancelListener(d -> clicks[1]++).show(screen);
        // Showing goes through a fragment transaction, so the looper is idled before the dialog is
        // looked up.
        ShadowLooper.idleMainLooper();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("内容", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // A positive press must close the dialog, not count as a cancel, and remove the fragment
        // stored under TAG.
        assertFalse(dialog.isShowing());
        assertEquals(1, clicks[0]);
        assertEquals(0, clicks[1]);
        assertNull(screen.getSupportFragmentManager().findFragmentByTag(MaterialDialogFragment.TAG));

        MaterialDialogFragment.newInstance().cancelable(false).show(screen);
        ShadowLooper.idleMainLooper();
        // With cancelable(false), back must leave the newest dialog showing.
        ShadowDialog.getLatestDialog().onBackPressed();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        MaterialDialogFragment.newInstance().content("x").cancelable(false).cancelListener(d -> clicks[1]++).show(screen);
        ShadowLooper.idleMainLooper();
        // Calling cancel directly still reaches the cancel listener although back is disabled, so
        // clicks[1] becomes 1.
        ShadowDialog.getLatestDialog().cancel();
        ShadowLooper.idleMainLooper();
        assertEquals(1, clicks[1]);
    }

    @Test
    public void notificationPostedReplacedAndCancelled() {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Id 0 is passed, yet the notification is found under the tag's hashCode, so the helper is
        // expected to derive the id from the tag.
        NotificationUtils.notifySimpleNotification(context, "update", 0, R.drawable.ic_launcher, "新版本", "比价", "点击安装", true, false, EasyWebActivity.class);
        Notification notification = shadowOf(manager).getNotification("update", "update".hashCode());
        assertEquals("比价", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("点击安装", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertTrue((notification.flags & Notification.FLAG_AUTO_CANCEL) != 0);
        assertEquals(EasyWebActivity.class.getName(), shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());

        // Posting again under the same tag must replace the first notification: the count stays 1,
        // and the new one shows progress 40 of 100 as an ongoing event.
        NotificationUtils.notifyProgressNotification(context, "update", 0, R.drawable.ic_launcher, "", "下载中", "", 100, 40, false, true, null);
        assertEquals(1, shadowOf(manager).size());
        notification = shadowOf(manager).getNotification("update", "update".hashCode());
        assertEquals(40, notification.extras.getInt(Notification.EXTRA_PROGRESS));
        assertTrue((notification.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        // Cancelling by tag alone removes it, consistent with the id coming from the tag.
        NotificationUtils.cancel(context, "update");
        assertEquals(0, shadowOf(manager).size());
    }

    @Test
    public void downloadThenInstallIntent() {
        DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        String url = "http://app.example/download/bijia-2.0.apk";
        // The returned id is the download manager's request id, used to fetch the queued request
        // from the shadow.
        long id = DownloadManagerUtils.enqueue(context, url, "比价", "2.0");
        ShadowDownloadManager.ShadowRequest request = shadowOf(shadowOf(manager).getRequest(id));
        assertEquals(url, request.getUri().toString());
        assertEquals("比价", request.getTitle().toString());
        assertEquals("2.0", request.getDescription().toString());
        // Downloads are expected on wifi only, landing in the public Downloads folder under the
        // url's last path segment.
        assertEquals(DownloadManager.Request.NETWORK_WIFI, request.getAllowedNetworkTypes());
        File apk = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "bijia-2.0.apk");
        assertEquals(apk.getPath(), request.getDestination().getPath());

        // As on a device: Downloads inside external storage, and FileProvider's roots not cached.
        ShadowEnvironment.setExternalStorageDirectory(apk.getParentFile().getParentFile().toPath());
        ReflectionHelpers.setStaticField(FileProvider.class, "sCache", new HashMap<>());
        // The install intent is built through FileProvider, so the file shows as a content url and
        // carries read permission for the receiver.
        ApkUtils.intallApk(context, apk);
        Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("content://cn.drabevex.bijia.fileprovider/external/Download/bijia-2.0.apk", install.getDataString());
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        // The app's own package counts as installed; a package never added in this test does not.
        assertTrue(ApkUtils.hasInstallApk(context, context.getPackageName()));
        assertFalse(ApkUtils.hasInstallApk(context, "com.tencent.mm"));
    }

    @Test
    public void webCookies() {
        // setDefaultWebCookies runs after token is set and must keep it, adding a packageName
        // cookie with the app's package.
        CookieUtils.setWebCookie(context, "token", "abc");
        CookieUtils.setDefaultWebCookies(context);
        assertEquals("abc", CookieUtils.getWebCookie(context, "token"));
        assertEquals(context.getPackageName(), CookieUtils.getWebCookie(context, "packageName"));
        CookieUtils.removeAllCookie(context);
        // A removed cookie is read back as an empty string, not null.
        assertEquals("", CookieUtils.getWebCookie(context, "token"));
    }

    @Test
    public void dateTimeParsedAndRelative() {
        // The pattern uses 24-hour time, so 05 reads as hour 5.
        DateTime time = DateTimeUtil.parseDateTime("2017-03-04 05:06:07");
        assertEquals(2017, time.getYear());
        assertEquals(5, time.getHourOfDay());
        // Text that is not a date parses to null and is returned unchanged by formatRelativeTime.
        assertNull(DateTimeUtil.parseDateTime("昨天"));
        assertEquals("昨天", DateTimeUtil.formatRelativeTime("昨天"));
        // Each age is whole units plus ten seconds, and 65 days gives 2 months and 400 days 1
        // year, so partial units are expected to be dropped.
        assertEquals("5分钟前", DateTimeUtil.formatRelativeTime(ago(5 * 60 + 10)));
        assertEquals("3小时前", DateTimeUtil.formatRelativeTime(ago(3 * 3600 + 10)));
        assertEquals("2天前", DateTimeUtil.formatRelativeTime(ago(2 * 86400 + 10)));
        assertEquals("2月前", DateTimeUtil.formatRelativeTime(ago(65 * 86400)));
        assertEquals("1年前", DateTimeUtil.formatRelativeTime(ago(400 * 86400)));
    }

    /**
     * Formats the moment the given seconds before now in the pattern parseDateTime reads, using
     * the default time zone.
     */
    private static String ago(long seconds) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis() - seconds * 1000));
    }

    @Test
    public void imageQualityUrls() {
        String pic = "https://img.alicdn.com/bao/uploaded/i2/TB1.jpg";
        // With no quality settings stored, the url gets the q90 webp suffix.
        assertEquals(pic + "_q90_.webp", ImageQualityUtils.getImageQualityUrl(context, pic));
        // With webp off and quality 3, the suffix becomes a 900 by 900 jpg, and an existing size
        // suffix is replaced, not stacked.
        PreferencesUtils.set(context, "IMAGE_QUALITY_WEBP", "0");
        ImageQualityUtils.setImageQuality(context, 3);
        assertEquals(pic + "_900x900.jpg", ImageQualityUtils.getImageQualityUrl(context, pic));
        assertEquals(pic + "_900x900.jpg", ImageQualityUtils.getImageQualityUrl(context, pic + "_200x200.jpg"));
        // Other hosts get a different suffix or none, so the rewrite depends on the url's host.
        assertEquals("http://img.drabevex.cn/a.png!img-large", ImageQualityUtils.getImageQualityUrl(context, "http://img.drabevex.cn/a.png"));
        assertEquals("http://x.example/a.jpg", ImageQualityUtils.getImageQualityUrl(context, "http://x.example/a.jpg"));
        // Quality 0 is expected to turn any url into an empty string.
        ImageQualityUtils.setImageQuality(context, 0);
        assertEquals("", ImageQualityUtils.getImageQualityUrl(context, pic));
    }

    @Test
    public void qqChatOnlyWithQQ() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // With nothing stored, the number comes from the qq_number string resource; the preference
        // of 123 then takes over.
        assertEquals(context.getString(R.string.qq_number), QQUtils.getQQNumber(context));
        PreferencesUtils.set(context, "qq_number", "123");
        // Before install openQQ reports false; once the package with the mqqwpa scheme is added,
        // it starts a chat url carrying the number.
        assertFalse(QQUtils.openQQ(activity, QQUtils.getQQNumber(context)));
        install("com.tencent.mobileqq", "mqqwpa");
        assertTrue(QQUtils.openQQ(activity, QQUtils.getQQNumber(context)));
        assertEquals("mqqwpa://im/chat?chat_type=wpa&uin=123", shadowOf(activity).getNextStartedActivity().getDataString());
        // The default group number is refused even with the app present, while an explicit 456
        // opens a group chat url.
        assertFalse(QQUtils.openQQGroup(activity, QQUtils.getQQGroupNumber(context)));
        assertTrue(QQUtils.openQQGroup(activity, "456"));
        assertEquals("mqqwpa://im/chat?chat_type=group&uin=456", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void weiboAppOrWebPage() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The default id is refused; an explicit id without the app falls back to EasyWebActivity
        // with the profile page url.
        assertFalse(WeiboUtils.openWeibo(activity, WeiboUtils.getWeiboId(context)));
        assertTrue(WeiboUtils.openWeibo(activity, "42"));
        Intent web = shadowOf(activity).getNextStartedActivity();
        assertEquals(EasyWebActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("http://weibo.com/42", web.getStringExtra("url"));
        install("com.sina.weibo", null);
        // Once the package is present the same call starts its profile activity directly, passing
        // the id as uid.
        assertTrue(WeiboUtils.openWeibo(activity, "42"));
        Intent app = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.sina.weibo.page.ProfileInfoActivity", app.getComponent().getClassName());
        assertEquals("42", app.getStringExtra("uid"));
    }

    @Test
    public void weixinCopiesNameAndLaunches() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ShadowActivity shadow = shadowOf(activity);
        // Without the app nothing starts and false is returned; with it the name is copied to the
        // clipboard and the package is launched.
        assertFalse(WeixinUtils.openWeixin(activity, WeixinUtils.getWeixinName(context)));
        assertNull(shadow.getNextStartedActivity());
        install("com.tencent.mm", null);
        assertTrue(WeixinUtils.openWeixin(activity, WeixinUtils.getWeixinName(context)));
        assertEquals(context.getString(R.string.wechat_name), ClipboardUtils.getClipboardText(context).toString());
        assertEquals("com.tencent.mm", shadow.getNextStartedActivity().getComponent().getPackageName());
    }

    /**
     * Installs an app with a launcher activity that also opens urls of the scheme, if any.
     */
    private void install(String pkg, String scheme) throws Exception {
        // The launcher filter lets launch-intent lookups for the package resolve; the optional
        // view filter lets url intents with the scheme resolve too.
        ComponentName main = new ComponentName(pkg, pkg + ".Main");
        shadowOf(context.getPackageManager()).addActivityIfNotPresent(main);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(context.getPackageManager()).addIntentFilterForActivity(main, launcher);
        if (scheme != null) {
            IntentFilter view = new IntentFilter(Intent.ACTION_VIEW);
            view.addCategory(Intent.CATEGORY_DEFAULT);
            view.addDataScheme(scheme);
            shadowOf(context.getPackageManager()).addIntentFilterForActivity(main, view);
        }
    }
}
