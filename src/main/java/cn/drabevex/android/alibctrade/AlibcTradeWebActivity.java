package cn.drabevex.android.alibctrade;

import com.dalviria.easyandroid.EasyWebActivity;

/**
 * In-app page for a Taobao url, used when the Taobao app is not to be opened. It needs the
 * "title" and "url" extras.
 */
public class AlibcTradeWebActivity extends EasyWebActivity {
}
