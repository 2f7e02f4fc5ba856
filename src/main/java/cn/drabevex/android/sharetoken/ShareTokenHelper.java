/*
 * Fetches the signed-in user's share token from the app's server and puts it on the clipboard.
 * shareMaster shows a loading dialog, builds the userId parameter from the stored user and posts
 * it. Each of the two callbacks dismisses the dialog before reporting. The reply is read as a
 * TaoToken, and its tokenContent is what gets copied.
 */
package cn.drabevex.android.sharetoken;

import android.support.v4.util.ArrayMap;

import cn.drabevex.android.R;
import cn.drabevex.android.taotoken.TaoToken;
import cn.drabevex.android.user.User;
import cn.drabevex.android.user.UserBaseUtils;

import com.dalviria.easyandroid.EasyActivity;
import com.dalviria.easyandroid.dialog.LoadingDialogFragment;
import com.dalviria.easyandroid.eventbus.ui.EasyObjectEvent;
import com.dalviria.easyandroid.http.EasyHttp;
import com.dalviria.easyandroid.util.ToastUtils;
import com.dalviria.easyandroid.util.system.ClipboardUtils;

import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Consumer;

public class ShareTokenHelper {
    /**
     * Gets the current user's invite token from the app's server and copies it. Both result
     * callbacks close the loading dialog; a failure shows the server's or the error's message.
     */
    public static void shareMaster(final EasyActivity activity) {
        // The dialog is shown before the request, so each callback has a dialog to dismiss and
        // calls dismissCurrent first.
        LoadingDialogFragment.newInstance().show(activity);
        // The map is posted even when it stays empty.
        ArrayMap<String, String> params = new ArrayMap<>();
        User user = UserBaseUtils.getCurUser(activity);
        // Without a signed-in user no userId is sent and the server refuses.
        if (user != null) {
            params.put("userId", user.getUserId());
        }
        EasyHttp.post(activity).url("/api/shareToken/master").params(params)
                .executeToEasyObjectAsObservable(TaoToken.class)
                .subscribe(new Consumer<EasyObjectEvent<TaoToken>>() {
                    @Override
                    public void accept(@NonNull EasyObjectEvent<TaoToken> event) throws Exception {
                        LoadingDialogFragment.dismissCurrent(activity);
                        if (event.code == 0 && event.data != null) {
                            // The token is copied before the toast, so the message is already true
                            // when it appears.
                            ClipboardUtils.copyToClipboard(activity, event.data.getTokenContent());
                            ToastUtils.show(activity, R.string.tips_share_master_copied);
                        } else {
                            // A non-zero code or missing data shows the server message, or "null"
                            // when the server sent none.
                            ToastUtils.show(activity, "" + event.message);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(@NonNull Throwable throwable) throws Exception {
                        LoadingDialogFragment.dismissCurrent(activity);
                        // Network or parse errors surface as the throwable's message, again "null"
                        // when it has none.
                        ToastUtils.show(activity, "" + throwable.getMessage());
                    }
                });
    }
}
