/*
 * Reads the first item of the primary clip as text, or null when there is none, and replaces the
 * clip with plain text.
 */
package com.dalviria.easyandroid.util.system;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

public class ClipboardUtils {

    public static CharSequence getClipboardText(Context context) {
        ClipboardManager manager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        if (manager != null && manager.hasPrimaryClip() && manager.getPrimaryClip().getItemCount() > 0) {
            // coerceToText also turns uri or intent items into text.
            return manager.getPrimaryClip().getItemAt(0).coerceToText(context);
        }
        return null;
    }

    public static void copyToClipboard(Context context, CharSequence text) {
        ClipboardManager manager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        manager.setPrimaryClip(ClipData.newPlainText("text", text));
    }
}
