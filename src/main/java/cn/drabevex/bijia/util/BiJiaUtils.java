/*
 * Offers to search whatever text is on the clipboard, and stores three integer filter settings.
 * parseClipboard shows a cancelable dialog only when the clipboard holds non-empty text that is
 * not an http or https URL. Every way out of that dialog clears the clipboard. OK also opens
 * BiJiaSearchListActivity with the text as both the "title" and "searchInfo" extras. The filter
 * getters and setters keep each value as a decimal string in preferences, passing "0" as the
 * fallback when reading.
 */
package cn.drabevex.bijia.util;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.webkit.URLUtil;

import cn.drabevex.bijia.R;
import cn.drabevex.bijia.ui.BiJiaSearchListActivity;

import com.dalviria.easyandroid.EasyActivity;
import com.dalviria.easyandroid.dialog.MaterialDialogFragment;
import com.dalviria.easyandroid.util.PreferencesUtils;
import com.dalviria.easyandroid.util.system.ClipboardUtils;

public class BiJiaUtils {

    public static void parseClipboard(final EasyActivity activity){
        final CharSequence searchInfo = ClipboardUtils.getClipboardText(activity);
        if(!TextUtils.isEmpty(searchInfo) && !URLUtil.isHttpUrl(searchInfo.toString()) && !URLUtil.isHttpsUrl(searchInfo.toString())) {
            MaterialDialogFragment.newInstance().title(R.string.bijia_clipboard_search_title).content(R.string.bijia_clipboard_search_message)
                    .cancelable(true).positiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Clearing the clipboard before starting the search means a later call reads
                    // empty text and does not prompt again for the same content.
                    ClipboardUtils.copyToClipboard(activity, "");
                    activity.startActivity(new Intent(activity, BiJiaSearchListActivity.class)
                            .putExtra("title", searchInfo.toString()).putExtra("searchInfo", searchInfo.toString()));
                }
            }).negativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    // Cancel clears the clipboard too, so declined text is not offered again.
                    ClipboardUtils.copyToClipboard(activity, "");
                }
            }).cancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialogInterface) {
                    ClipboardUtils.copyToClipboard(activity, "");
                }
            }).show(activity.getSupportFragmentManager());
        }
    }

    public static int getFilterBaoyou(Context context) {
        // Integer.parseInt throws NumberFormatException if the stored string is not a decimal
        // integer.
        return Integer.parseInt(PreferencesUtils.get(context, "filter_baoyou", "0"));
    }

    public static void setFilterBaoyou(Context context, int baoyou) {
        // Concatenating with "" stores 1 as "1", which the matching getter parses back to an int.
        PreferencesUtils.set(context, "filter_baoyou", baoyou + "");
    }

    public static int getFilterTmall(Context context) {
        return Integer.parseInt(PreferencesUtils.get(context, "filter_tmall", "0"));
    }

    public static void setFilterTmall(Context context, int tmall) {
        PreferencesUtils.set(context, "filter_tmall", tmall + "");
    }


    public static int getFilterCoupon(Context context) {
        return Integer.parseInt(PreferencesUtils.get(context, "filter_coupon", "0"));
    }

    public static void setFilterCoupon(Context context, int coupon) {
        PreferencesUtils.set(context, "filter_coupon", coupon + "");
    }


}
