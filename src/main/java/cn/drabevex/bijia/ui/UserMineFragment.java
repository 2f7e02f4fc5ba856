/*
 * Shows the personal-centre page: a round avatar, contact rows and action rows. Each @OnClick
 * handler drops rapid repeat taps through ClickUtils.isFastClick, logs an analytics event, then
 * acts. Contact rows are shown only when their configured value is non-empty, so their handlers
 * run only for rows that are visible. openUrl chooses between an external app package and the
 * in-app AlibcTradeWebActivity for pages such as the order list.
 */
package cn.drabevex.bijia.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.drabevex.android.alibctrade.AlibcTradeWebActivity;
import cn.drabevex.android.autoupdate.AutoUpdateHttpClient;
import cn.drabevex.bijia.R;

import com.bumptech.glide.Glide;
import com.dalviria.easyandroid.EasyActivity;
import com.dalviria.easyandroid.bind.BindUtils;
import com.dalviria.easyandroid.bind.ViewFindUtils;
import com.dalviria.easyandroid.bind.annotation.Bind;
import com.dalviria.easyandroid.bind.annotation.event.OnClick;
import com.dalviria.easyandroid.eventbus.ui.EasyEventFragment;
import com.dalviria.easyandroid.glide.transformation.CropCircleTransformation;
import com.dalviria.easyandroid.util.ClickUtils;
import com.dalviria.easyandroid.util.NetworkUtils;
import com.dalviria.easyandroid.util.PreferencesUtils;
import com.dalviria.easyandroid.util.ToastUtils;
import com.dalviria.easyandroid.util.social.QQUtils;
import com.dalviria.easyandroid.util.social.WeixinUtils;
import com.dalviria.easyandroid.util.system.ActivityUtils;
import com.dalviria.easyandroid.util.umeng.AppAgentUtils;
import com.dalviria.easyandroid.util.umeng.SocialUtils;

public class UserMineFragment extends EasyEventFragment {
    /**
     * Stays null until BindUtils.bind runs in onViewCreated.
     */
    @Bind(R.id.user_mine_avatar)
    private ImageView userMyAvatarImageView;

    public static UserMineFragment newInstance() {
        return new UserMineFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.user_mine_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        BindUtils.bind(this, view);
        // The launcher icon is drawn through CropCircleTransformation to give a round avatar.
        Glide.with(activity.getApplicationContext()).load(R.drawable.ic_launcher).bitmapTransform(new CropCircleTransformation(activity)).into(userMyAvatarImageView);

        // Each contact row is hidden when its configured value is empty.
        ViewFindUtils.findView(view, R.id.user_mine_qq).setVisibility(!TextUtils.isEmpty(QQUtils.getQQNumber(activity)) ? View.VISIBLE : View.GONE);
        ViewFindUtils.findView(view, R.id.user_mine_qq_group).setVisibility(!TextUtils.isEmpty(QQUtils.getQQGroupNumber(activity)) ? View.VISIBLE : View.GONE);
        // The row depends on the "wechat_name" preference, which falls back to the wechat_name
        // string resource when no preference is set.
        ViewFindUtils.findView(view, R.id.user_mine_weixin).setVisibility(TextUtils.isEmpty(PreferencesUtils.get(activity, "wechat_name", getString(R.string.wechat_name))) ? View.GONE : View.VISIBLE);
    }

    /**
     * Opens url in a fixed external app package when the "open_taobao_client" preference is "1"
     * (the default when unset) and some activity in that package can handle the intent; otherwise
     * it opens AlibcTradeWebActivity with the title, url and tbSpuId.
     */
    public void openUrl(EasyActivity activity, String tbSpuId, String title, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // Limiting the intent to one package makes hasIntentActivity check only that app, not any
        // browser.
        intent.setPackage("com.taobao.taobao");
        if (TextUtils.equals(PreferencesUtils.get(activity, "open_taobao_client", "1"), "1") && ActivityUtils.hasIntentActivity(activity, intent)) {
            activity.startActivity(intent);
            activity.overridePendingTransition(R.anim.easy_push_in_from_right, R.anim.easy_push_out_to_left);
        } else {
            activity.startActivity(new Intent(activity, AlibcTradeWebActivity.class)
                    .putExtra("title", title)
                    .putExtra("url", url)
                    .putExtra("tbSpuId", tbSpuId));
        }
    }

    @OnClick(R.id.user_mine_order_list)
    public void onOrderListClick(View view) {
        // Taps that ClickUtils.isFastClick counts as too fast are ignored, so a double tap does
        // not open the page twice.
        if (!ClickUtils.isFastClick()) {
            AppAgentUtils.onEvent(activity, "USER_CENTER_ITEM", "USER_MINE_ORDER_LIST");
            // tbSpuId is passed as an empty string because the order list is not tied to one item.
            openUrl(activity, "", activity.getString(R.string.user_mine_order_list), "https://h5.m.taobao.com/mlapp/olist.html");
        }
    }

    @OnClick(R.id.user_mine_qq)
    public void onQQClick(View view) {
        if (!ClickUtils.isFastClick()) {
            AppAgentUtils.onEvent(activity, "USER_CENTER_ITEM", "USER_MINE_QQ");
            // A false return from openQQ is reported to the user as the app not being installed.
            if (!QQUtils.openQQ(activity, QQUtils.getQQNumber(activity))) {
                ToastUtils.show(activity, R.string.tips_qq_not_install);
            }
        }
    }

    @OnClick(R.id.user_mine_qq_group)
    public void onQQgroupClick(View view) {
        if (!ClickUtils.isFastClick()) {
            AppAgentUtils.onEvent(activity, "USER_CENTER_ITEM", "USER_MINE_QQ_GROUP");
            if (!QQUtils.openQQGroup(activity, QQUtils.getQQGroupNumber(activity))) {
                ToastUtils.show(activity, R.string.tips_qq_not_install);
            }
        }
    }

    @OnClick(R.id.user_mine_weixin)
    public void onWeixinClick(View view) {
        if (!ClickUtils.isFastClick()) {
            AppAgentUtils.onEvent(activity, "USER_CENTER_ITEM", "USER_MINE_WEIXIN");

            // openWeixin returning true shows the "copied" toast, and false shows "not installed".
            if(WeixinUtils.openWeixin(activity, WeixinUtils.getWeixinName(activity))) {
                ToastUtils.show(activity, R.string.tips_wechat_copyed);
            } else {
                ToastUtils.show(activity, R.string.tips_wechat_not_install);
            }
        }
    }

    @OnClick(R.id.user_mine_app_recommend)
    public void onAppRecommendClick(View view) {
        if (!ClickUtils.isFastClick()) {
            AppAgentUtils.onEvent(activity, "USER_CENTER_ITEM", "USER_MINE_SHARE");
            // Shares with a null second argument to shareDisplayList.
            SocialUtils.shareDisplayList(activity, null);
        }
    }

    @OnClick(R.id.user_mine_setting)
    public void onSettingClick(View view) {
        if (!ClickUtils.isFastClick()) {
            AppAgentUtils.onEvent(activity, "USER_CENTER_ITEM", "USER_MINE_UPDATE");
            // The update check runs only when a network is connected; otherwise a no-network toast
            // is shown.
            if (NetworkUtils.isConnected(activity)) {
                ToastUtils.show(activity, R.string.tips_check_update_begin);
                // The true flag is passed to autoUpdate for this user-started check.
                AutoUpdateHttpClient.autoUpdate(activity, true);
            } else {
                ToastUtils.show(activity, R.string.tips_no_network);
            }
        }
    }
}
