/*
 * Thin wrappers over findViewById for a view root or an activity, plus a text setter that casts
 * the found view to TextView and so throws if the id is missing or the view is not a text view.
 */
package com.dalviria.easyandroid.bind;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

public class ViewFindUtils {

    public static View findView(View root, int id) {
        return root.findViewById(id);
    }

    public static View findView(Activity activity, int id) {
        return activity.findViewById(id);
    }

    public static void setText(View root, int id, CharSequence text) {
        ((TextView) findView(root, id)).setText(text);
    }
}
