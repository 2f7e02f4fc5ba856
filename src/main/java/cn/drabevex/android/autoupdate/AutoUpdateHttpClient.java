/*
 * Checks the app's server for a newer build and offers to download it. autoUpdate sends one GET
 * and compares the reply's version code with the installed package's versionCode. A newer code
 * opens a two-button dialog whose positive button hands the apk url to the system download
 * manager. Otherwise, or on error, it may show a toast. The showToast flag separates a check the
 * user started from a silent one, and nothing is kept between calls.
 */
package cn.drabevex.android.autoupdate;

import android.content.DialogInterface;

import cn.drabevex.android.R;

import com.dalviria.easyandroid.EasyActivity;
import com.dalviria.easyandroid.dialog.MaterialDialogFragment;
import com.dalviria.easyandroid.eventbus.ui.EasyObjectEvent;
import com.dalviria.easyandroid.http.EasyHttp;
import com.dalviria.easyandroid.util.ToastUtils;
import com.dalviria.easyandroid.util.file.DownloadManagerUtils;
import com.dalviria.easyandroid.util.system.PackageManagerUtils;

import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Consumer;

public class AutoUpdateHttpClient {
    /**
     * Asks the app's server for the newest version. A version code above the installed one opens
     * a dialog whose positive button downloads the apk. Otherwise, and on failure, a toast is
     * shown only when showToast is true, so a silent check stays silent.
     */
    public static void autoUpdate(final EasyActivity activity, final boolean showToast) {
        // The reply is parsed into an AutoUpdate inside an event that carries code and message; a
        // request failure goes to the second consumer instead.
        EasyHttp.get(activity).url("/api/autoUpdate")
                .executeToEasyObjectAsObservable(AutoUpdate.class)
                .subscribe(new Consumer<EasyObjectEvent<AutoUpdate>>() {
                    @Override
                    public void accept(@NonNull EasyObjectEvent<AutoUpdate> event) throws Exception {
                        // Code 0 with no data is handled like a server error: it shows the message
                        // toast, not the up-to-date toast.
                        if (event.code == 0 && event.data != null) {
                            final AutoUpdate update = event.data;
                            // The comparison is strictly greater, so server 12 against installed
                            // 12 counts as up to date, and so does a lower server code.
                            if (update.getVersionCode() > PackageManagerUtils.getPackageInfo(activity).versionCode) {
                                MaterialDialogFragment.newInstance()
                                        .title(update.getVersionName())
                                        .message(update.getNotes())
                                        .positiveButton(R.string.auto_update_positive, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialogInterface, int i) {
                                                // The notification shows the app name and the new
                                                // version name.
                                                DownloadManagerUtils.enqueue(activity, update.getUrl(), activity.getApplicationInfo().loadLabel(activity.getPackageManager()).toString(), update.getVersionName());
                                            }
                                        })
                                        .negativeButton(R.string.auto_update_negative, null)
                                        .show(activity);
                            } else if (showToast) {
                                // Reached only when the server's code is not above the installed
                                // one and the user asked for feedback.
                                ToastUtils.show(activity, R.string.tips_update_newest);
                            }
                        } else if (showToast) {
                            // Prefixing an empty string turns a null message into the text "null"
                            // instead of passing null to the toast.
                            ToastUtils.show(activity, "" + event.message);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(@NonNull Throwable throwable) throws Exception {
                        // A silent check swallows the error completely, so a launch-time check
                        // never interrupts the user.
                        if (showToast) {
                            ToastUtils.show(activity, "" + throwable.getMessage());
                        }
                    }
                });
    }
}
