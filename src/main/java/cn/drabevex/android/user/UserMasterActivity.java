/*
 * Shows an invite page in a web fragment, with a share button over it, but only while a user is
 * signed in. With no current user, the activity closes at once. The page title and address come
 * from the "title" and "url" intent extras, and each falls back to a fixed default when it is
 * missing or empty. An "app=" parameter from SocialUtils is added to the address before it loads,
 * and activity results are passed to SocialUtils.
 */
package cn.drabevex.android.user;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import cn.drabevex.android.R;
import cn.drabevex.android.sharetoken.ShareTokenHelper;

import com.dalviria.easyandroid.EasyActivity;
import com.dalviria.easyandroid.EasyWebFragment;
import com.dalviria.easyandroid.http.EasyHttp;
import com.dalviria.easyandroid.util.umeng.SocialUtils;

public class UserMasterActivity extends EasyActivity implements View.OnClickListener{

    protected String title;
    protected String url;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Nothing after finish runs in this branch, so the layout, the click listener, title, url
        // and the fragment all stay unset.
        if (UserBaseUtils.getCurUser(this)==null){
            finish(R.anim.easy_fade_in, R.anim.easy_hold);
        }else{
            setContentView(R.layout.user_master_activity);

            findViewById(R.id.user_master_share_button).setOnClickListener(this);

            title = TextUtils.isEmpty(getIntent().getStringExtra("title"))?"邀请有礼":getIntent().getStringExtra("title");
            url = TextUtils.isEmpty(getIntent().getStringExtra("url"))?"http://app.example/user/userMaster":getIntent().getStringExtra("url");

            // commitAllowingStateLoss lets the fragment swap go through even after the state has
            // been saved, at the price of losing it on restore.
            getSupportFragmentManager().beginTransaction().replace(R.id.user_master_share_activity, EasyWebFragment.newBuilder(title, EasyHttp.getUrl(this, url).append("app=" + SocialUtils.getShareApp(this)).toString()).build()).commitAllowingStateLoss();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        SocialUtils.onActivityResult(this, requestCode, resultCode, data);
    }

    @Override
    public boolean isActivityResultToFragment() {
        return true;
    }

    @Override
    public void onClick(View v) {
        if(v.getId()==R.id.user_master_share_button){
            ShareTokenHelper.shareMaster(this);
        }
    }
}
