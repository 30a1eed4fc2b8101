/*
 * Builds and immediately shows progress dialogs with the MaterialDialogs builder. The user can't
 * cancel them, and they are returned so the caller can dismiss them when the work ends.
 */
package com.example.uad.advertisingcontrol.Dialog;

import android.content.Context;

import com.afollestad.materialdialogs.MaterialDialog;

/**
 * 提示对话框
 */
public class TipDialogUtil {

    public TipDialogUtil() {
    }

    public static MaterialDialog waitingDialogShow(Context context) {
        return new MaterialDialog.Builder(context)
                .progress(true, 100, false)
                .content("处理中")
                .cancelable(false)
                .show();
    }

    /**
     * Same as the one-argument form, but shows the caller's text instead of the default text.
     */
    public static MaterialDialog waitingDialogShow(Context context, String tip) {
        return new MaterialDialog.Builder(context)
                .progress(true, 100, false)
                .content(tip)
                .cancelable(false)
                .show();
    }
}
