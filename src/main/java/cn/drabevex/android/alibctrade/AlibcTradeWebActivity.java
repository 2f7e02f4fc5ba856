package cn.drabevex.android.alibctrade;

import android.os.Bundle;

import cn.drabevex.android.R;

import com.dalviria.easyandroid.EasyActivity;
import com.dalviria.easyandroid.EasyWebFragment;

/**
 * In-app page for a Taobao url, used when the Taobao app is not to be opened. It needs the
 * "title" and "url" extras.
 */
public class AlibcTradeWebActivity extends EasyActivity {

    protected String title;
    protected String url;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.alibc_trade_web_activity);

        title = getIntent().getStringExtra("title");
        url = getIntent().getStringExtra("url");

        // After a recreation the fragment manager already holds the page.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().replace(R.id.alibc_trade_web_container, EasyWebFragment.newBuilder(title, url).build()).commitAllowingStateLoss();
        }
    }
}
