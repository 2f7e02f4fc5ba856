/*
 * Dialog fragment configured through chained calls. Each setter writes its text, resource id, item
 * array or cancelable flag into a Bundle and returns this, while listeners are kept only in
 * fields. show() attaches the Bundle as the fragment's arguments and adds the fragment in a
 * transaction. onCreateDialog reads the arguments back and builds an AlertDialog containing only
 * the parts that resolved to text or items. Every button and item wrapper calls its listener if
 * one is set and then dismisses. Because listeners are not in the arguments, a new instance
 * created through newInstance or the framework starts with all of them null.
 */
package com.dalviria.easyandroid.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.DialogInterface.OnClickListener;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatDialogFragment;
import android.text.TextUtils;

import com.dalviria.easyandroid.EasyActivity;
import com.dalviria.easyandroid.util.LogUtils;

public class MaterialDialogFragment extends AppCompatDialogFragment {


    /**
     * Collects every setting until show() hands it to setArguments; onCreateDialog reads it back
     * via getArguments().
     */
    private Bundle bundle = new Bundle();

    private OnClickListener positiveClickListener;
    private OnClickListener negativeClickListener;
    private OnClickListener neutralClickListener;
    private OnClickListener itemClickListener;
    private OnCancelListener cancelListener;

    /**
     * Static and reassigned by every show(), so it holds the tag of the most recent dialog shown
     * by any instance.
     */
    public static String TAG = "MaterialDialogFragment";

    public static MaterialDialogFragment newInstance() {
        return new MaterialDialogFragment();
    }

    public MaterialDialogFragment title(CharSequence title) {
        bundle.putCharSequence("title", title);
        return this;
    }

    /**
     * Both the literal and the id key can be set; onCreateDialog prefers a non-empty literal and
     * falls back to the id.
     */
    public MaterialDialogFragment title(int titleId) {
        bundle.putInt("titleId", titleId);
        return this;
    }

    public MaterialDialogFragment content(CharSequence content) {
        bundle.putCharSequence("content", content);
        return this;
    }

    public MaterialDialogFragment content(int contentId) {
        bundle.putInt("contentId", contentId);
        return this;
    }

    /**
     * Alias that stores under the same "content" key as content().
     */
    public MaterialDialogFragment message(CharSequence content) {
        return content(content);
    }

    public MaterialDialogFragment message(int contentId) {
        return content(contentId);
    }

    public MaterialDialogFragment cancelable(boolean cancelable){
        bundle.putBoolean("cancelable", cancelable);
        return this;
    }

    /**
     * A non-null listener makes the dialog cancelable even after cancelable(false); see the rule
     * in onCreateDialog.
     */
    public MaterialDialogFragment cancelListener(final OnCancelListener cancelListener){
        this.cancelListener = cancelListener;
        return this;
    }

    public MaterialDialogFragment positiveButton(CharSequence positiveText, OnClickListener positiveClickListener) {
        bundle.putCharSequence("positiveText", positiveText);
        this.positiveClickListener = positiveClickListener;
        return this;
    }

    /**
     * Calling this again replaces the earlier listener, since only one field holds it.
     */
    public MaterialDialogFragment positiveButton(int positiveTextId, OnClickListener positiveClickListener) {
        bundle.putInt("positiveTextId", positiveTextId);
        this.positiveClickListener = positiveClickListener;
        return this;
    }

    public MaterialDialogFragment negativeButton(CharSequence negativeText, OnClickListener negativeClickListener) {
        bundle.putCharSequence("negativeText", negativeText);
        this.negativeClickListener = negativeClickListener;
        return this;
    }

    public MaterialDialogFragment negativeButton(int negativeTextId, OnClickListener negativeClickListener) {
        bundle.putInt("negativeTextId", negativeTextId);
        this.negativeClickListener = negativeClickListener;
        return this;
    }

    public MaterialDialogFragment neutralButton(CharSequence neutralText, OnClickListener neutralClickListener) {
        bundle.putCharSequence("neutralText", neutralText);
        this.neutralClickListener = neutralClickListener;
        return this;
    }

    public MaterialDialogFragment neutralButton(int neutralTextId, OnClickListener neutralClickListener) {
        bundle.putInt("neutralTextId", neutralTextId);
        this.neutralClickListener = neutralClickListener;
        return this;
    }

    public MaterialDialogFragment items(CharSequence[] items, OnClickListener itemClickListener) {
        bundle.putCharSequenceArray("items", items);
        this.itemClickListener = itemClickListener;
        return this;
    }

    public MaterialDialogFragment items(int itemsId, OnClickListener itemClickListener) {
        bundle.putInt("itemsId", itemsId);
        this.itemClickListener = itemClickListener;
        return this;
    }

    /**
     * Does nothing when the activity is null or already finishing.
     */
    public void show(EasyActivity activity) {
        if (null != activity && !activity.isFinishing()) {
            this.show(activity.getSupportFragmentManager());
        }
    }

    public void show(FragmentManager manager) {
        // Using the current time in milliseconds gives dialogs shown at different moments
        // different tags.
        TAG = System.currentTimeMillis() + "";
        this.setArguments(bundle);
        try {
            FragmentTransaction ft = manager.beginTransaction();
            ft.add(this, TAG);
            // commitAllowingStateLoss still commits after the host has saved its state. Any
            // exception is only logged, so a failed show produces no dialog and no error for the
            // caller.
            ft.commitAllowingStateLoss();
        } catch (Exception e) {
            LogUtils.e(e, e.getMessage());
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Resolution order, repeated for every text: a non-empty literal wins; otherwise an id
        // above 0 is resolved with getString; otherwise the text stays "". getInt returns 0 for a
        // missing key, so an unset id resolves to nothing. For example, title("A") plus
        // title(R.string.x) shows "A".
        CharSequence title = "";
        if(!TextUtils.isEmpty(getArguments().getCharSequence("title"))){
            title = getArguments().getCharSequence("title");
        }else if(getArguments().getInt("titleId") > 0){
            title = getString(getArguments().getInt("titleId"));
        }

        CharSequence content = "";
        if(!TextUtils.isEmpty(getArguments().getCharSequence("content"))){
            content = getArguments().getCharSequence("content");
        }else if(getArguments().getInt("contentId") > 0){
            content = getString(getArguments().getInt("contentId"));
        }

        CharSequence positiveText = "";
        if(!TextUtils.isEmpty(getArguments().getCharSequence("positiveText"))){
            positiveText = getArguments().getCharSequence("positiveText");
        }else if(getArguments().getInt("positiveTextId") > 0){
            positiveText = getString(getArguments().getInt("positiveTextId"));
        }

        CharSequence negativeText = "";
        if(!TextUtils.isEmpty(getArguments().getCharSequence("negativeText"))){
            negativeText = getArguments().getCharSequence("negativeText");
        }else if(getArguments().getInt("negativeTextId") > 0){
            negativeText = getString(getArguments().getInt("negativeTextId"));
        }

        CharSequence neutralText = "";
        if(!TextUtils.isEmpty(getArguments().getCharSequence("neutralText"))){
            neutralText = getArguments().getCharSequence("neutralText");
        }else if(getArguments().getInt("neutralTextId") > 0){
            neutralText = getString(getArguments().getInt("neutralTextId"));
        }

        // A literal array wins even when it is empty; an empty array is then skipped by the length
        // check below, and itemsId is not consulted.
        CharSequence[] items = null;
        if(getArguments().getCharSequenceArray("items") != null){
            items = getArguments().getCharSequenceArray("items");
        }else if(getArguments().getInt("itemsId") > 0){
            items = getResources().getStringArray(getArguments().getInt("itemsId"));
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        // Empty values are never passed to the builder, so a button whose text resolved to "" is
        // not shown even if it has a listener.
        if (!TextUtils.isEmpty(title)) {
            builder.setTitle(title);
        }
        if (!TextUtils.isEmpty(content)) {
            builder.setMessage(content);
        }
        if (!TextUtils.isEmpty(positiveText)) {
            // The wrapper runs the caller's listener first and then dismisses, so the listener
            // sees the dialog still attached.
            builder.setPositiveButton(positiveText, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (positiveClickListener != null) {
                        positiveClickListener.onClick(dialog, which);
                    }
                    dismiss();
                }
            });
        }
        if (!TextUtils.isEmpty(negativeText)) {
            builder.setNegativeButton(negativeText, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (negativeClickListener != null) {
                        negativeClickListener.onClick(dialog, which);
                    }
                    dismiss();
                }
            });
        }
        if (!TextUtils.isEmpty(neutralText)) {
            builder.setNeutralButton(neutralText, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (neutralClickListener != null) {
                        neutralClickListener.onClick(dialog, which);
                    }
                    dismiss();
                }
            });
        }
        // The list is added only when at least one entry exists.
        if (items != null && items.length > 0) {
            builder.setItems(items, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (itemClickListener != null) {
                        itemClickListener.onClick(dialog, which);
                    }
                    dismiss();
                }
            });
        }
        AlertDialog dialog = builder.create();
        // Cancelable is true when a cancel listener exists or the flag is true, and the flag
        // defaults to true when cancelable() was never called. For example, cancelable(false)
        // alone gives false, while cancelable(false) plus cancelListener gives true.
        setCancelable(cancelListener != null || getArguments().getBoolean("cancelable", true));
        // The same rule decides whether a touch outside the dialog cancels it.
        dialog.setCanceledOnTouchOutside(cancelListener != null || getArguments().getBoolean("cancelable", true));
        return dialog;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // The fragment's own cancel handling runs before the caller's listener. Button clicks end
        // in dismiss() and do not reach this method.
        super.onCancel(dialog);
        if(cancelListener != null){
            cancelListener.onCancel(dialog);
        }
    }
}
