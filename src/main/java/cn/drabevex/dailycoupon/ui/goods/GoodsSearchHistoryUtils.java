package cn.drabevex.dailycoupon.ui.goods;

import android.content.Context;
import android.text.TextUtils;

import com.dalviria.easyandroid.util.PreferencesUtils;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;

/**
 * Search history kept in preferences as a JSON array string, newest first, without repeats.
 */
public class GoodsSearchHistoryUtils {
    private static final String KEY = "goods_search_history";
    private static final int MAX_SIZE = 20;

    /**
     * Puts the term first. An earlier entry of the same text is dropped, and the oldest entries
     * past MAX_SIZE too. Empty text is ignored.
     */
    public static void historyAdd(Context context, String key) {
        if (TextUtils.isEmpty(key)) {
            return;
        }
        List<String> list = historyList(context);
        list.remove(key);
        list.add(0, key);
        JsonArray array = new JsonArray();
        for (int i = 0; i < list.size() && i < MAX_SIZE; i++) {
            array.add(list.get(i));
        }
        PreferencesUtils.set(context, KEY, array.toString());
    }

    /**
     * Never null. A stored value that is not a JSON array gives an empty list.
     */
    public static List<String> historyList(Context context) {
        List<String> list = new ArrayList<>();
        String history = PreferencesUtils.get(context, KEY, "");
        if (!TextUtils.isEmpty(history)) {
            try {
                JsonElement element = JsonParser.parseString(history);
                if (element.isJsonArray()) {
                    for (JsonElement item : element.getAsJsonArray()) {
                        if (item.isJsonPrimitive() && !TextUtils.isEmpty(item.getAsString()) && !list.contains(item.getAsString())) {
                            list.add(item.getAsString());
                        }
                    }
                }
            } catch (Exception e) {
                list.clear();
            }
        }
        return list;
    }

    public static void historyClear(Context context) {
        PreferencesUtils.set(context, KEY, "");
    }
}
