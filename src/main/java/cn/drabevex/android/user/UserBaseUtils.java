package cn.drabevex.android.user;

import android.content.Context;
import android.text.TextUtils;

import com.dalviria.easyandroid.util.LogUtils;
import com.dalviria.easyandroid.util.PreferencesUtils;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

public class UserBaseUtils {

    private static final String KEY_CUR_USER = "cur_user";

    /**
     * The signed-in user kept as JSON under "cur_user", or null when nobody is signed in, the
     * JSON is broken or it carries no user id.
     */
    public static User getCurUser(Context context) {
        String json = PreferencesUtils.get(context, KEY_CUR_USER, "");
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            User user = new Gson().fromJson(json, User.class);
            return user != null && !TextUtils.isEmpty(user.getUserId()) ? user : null;
        } catch (JsonParseException e) {
            LogUtils.e(e, e.getMessage());
            return null;
        }
    }
}
