package cn.drabevex.dailycoupon.ui.goods;

import android.content.Context;

import com.dalviria.easyandroid.util.PreferencesUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

/**
 * Search history kept in preferences as a JSON array, newest first, without repeats.
 */
public class GoodsSearchHistoryUtils {
    private static final String KEY = "goods_search_history";

    /**
     * Puts the term first. An earlier entry of the same text is dropped.
     */
    public static void historyAdd(Context context, String key) {
        List<String> list = historyList(context);
        list.remove(key);
        list.add(0, key);
        PreferencesUtils.set(context, KEY, new Gson().toJson(list));
    }

    public static List<String> historyList(Context context) {
        List<String> list = new Gson().fromJson(PreferencesUtils.get(context, KEY, "[]"), new TypeToken<List<String>>() {
        }.getType());
        return list != null ? list : new ArrayList<String>();
    }

    public static void historyClear(Context context) {
        PreferencesUtils.set(context, KEY, "[]");
    }
}
