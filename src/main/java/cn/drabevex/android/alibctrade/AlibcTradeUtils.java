/*
 * Opens a goods link in one of three ways, chosen by stored preferences: copying a token, opening
 * an external app, or running an in-app URL action. The Goods overload takes the id, name and
 * coupon URL from the goods and passes them to the four-argument openUrl, which does nothing when
 * the URL is empty. In token mode, createTaoToken shows a loading dialog and requests a token.
 * Both the success and the error handler dismiss that dialog, and a successful response puts the
 * token content on the clipboard.
 */
package cn.drabevex.android.alibctrade;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import cn.drabevex.android.R;
import cn.drabevex.android.taotoken.TaoToken;
import cn.drabevex.android.taotoken.TaoTokenHttpClient;
import cn.drabevex.dailycoupon.ui.goods.Goods;
import cn.drabevex.dailycoupon.ui.goods.GoodsUtils;

import com.dalviria.easyandroid.EasyActivity;
import com.dalviria.easyandroid.EasyTypeAction;
import com.dalviria.easyandroid.dialog.LoadingDialogFragment;
import com.dalviria.easyandroid.dialog.MaterialDialogFragment;
import com.dalviria.easyandroid.eventbus.ui.EasyObjectEvent;
import com.dalviria.easyandroid.util.PreferencesUtils;
import com.dalviria.easyandroid.util.ToastUtils;
import com.dalviria.easyandroid.util.system.ActivityUtils;
import com.dalviria.easyandroid.util.system.ClipboardUtils;

import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Consumer;

public class AlibcTradeUtils {
    public static void openUrl(final EasyActivity activity, Goods goods) {
        AlibcTradeUtils.openUrl(activity, goods.getTbSpuId(), goods.getGoodsName(), GoodsUtils.getCouponUlandUrl(activity, goods));
    }

    public static void openUrl(final EasyActivity activity, final String tbSpuId, final String title, final String url) {
        if (!TextUtils.isEmpty(url)) {
            // Token mode is off unless the preference is exactly "1", because its default is "0".
            if (TextUtils.equals(PreferencesUtils.get(activity, "open_taobao_token_dialog", "0"), "1")) {
                int taobaoTokenDialogShowTimes = PreferencesUtils.get(activity, "open_taobao_token_dialog_show_times", 0);
                // The counter is set to 1 before the notice dialog appears, so the dialog is shown
                // only while the stored count is 0 or below. Later calls skip straight to the
                // token request, even if the user closed the dialog without tapping the button.
                if (taobaoTokenDialogShowTimes <= 0) {
                    PreferencesUtils.set(activity, "open_taobao_token_dialog_show_times", 1);
                    MaterialDialogFragment.newInstance()
                            .title(R.string.dialog_notice)
                            .message("请复制淘口令，并打开手机淘宝查看优惠券信息")
                            .positiveButton("复制淘口令", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    AlibcTradeUtils.createTaoToken(activity, tbSpuId, title, url);
                                }
                            })
                            .show(activity);
                } else {
                    AlibcTradeUtils.createTaoToken(activity, tbSpuId, title, url);
                }
            } else {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                // Limiting the intent to the package com.taobao.taobao makes it resolve only to
                // that app rather than to a browser or chooser.
                intent.setPackage("com.taobao.taobao");
                // The default of "1" tries the external app unless the preference says otherwise.
                // hasIntentActivity stops startActivity from being called when nothing can handle
                // the intent, which would otherwise throw.
                if(TextUtils.equals(PreferencesUtils.get(activity, "open_taobao_client", "1"), "1") && ActivityUtils.hasIntentActivity(activity, intent)) {
                    activity.startActivity(intent);
                    activity.overridePendingTransition(R.anim.easy_push_in_from_right, R.anim.easy_push_out_to_left);
                } else {
                    // This is the fallback when the app is switched off or not installed, so the
                    // same URL is opened through the generic "url" action, with the title.
                    EasyTypeAction.startAction(activity, title, "url", url);
                }
            }
        }
    }

    /**
     * A stored "alibc_pid" preference takes precedence over the packaged string resource.
     */
    public static String getAlibcPid(Context context) {
        return PreferencesUtils.get(context, "alibc_pid", context.getString(R.string.alibc_pid));
    }

    public static void createTaoToken(final EasyActivity activity, final String tbSpuId, final String title, final String url) {
        LoadingDialogFragment.newInstance().show(activity);
        TaoTokenHttpClient.createTaoToken(activity, tbSpuId, url)
                .executeToEasyObjectAsObservable(TaoToken.class)
                .subscribe(new Consumer<EasyObjectEvent<TaoToken>>() {
                    @Override
                    public void accept(@NonNull EasyObjectEvent<TaoToken> event) throws Exception {
                        LoadingDialogFragment.dismissCurrent(activity);
                        // Success means a non-null event with code 0. For any other code the
                        // loading dialog is only dismissed, and no message appears.
                        if (event != null && event.code == 0) {
                            ClipboardUtils.copyToClipboard(activity, event.data.getTokenContent());
                            ToastUtils.show(activity, "淘口令复制成功，打开手机淘宝查看详情");
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(@NonNull Throwable throwable) throws Exception {
                        LoadingDialogFragment.dismissCurrent(activity);
                        // Concatenating with an empty string makes a null exception message show
                        // as the text "null" instead of passing null to the toast.
                        ToastUtils.show(activity, "" + throwable.getMessage());
                    }
                });
    }
}
