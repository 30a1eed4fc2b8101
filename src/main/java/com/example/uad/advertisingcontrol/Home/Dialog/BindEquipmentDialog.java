/*
 * Wraps a MaterialDialog telling the user that no device is bound, and reports the button pressed
 * through a listener. The dialog cannot be cancelled with back or an outside touch. The listener
 * is optional and may be set at any time before a button is pressed.
 */
package com.example.uad.advertisingcontrol.Home.Dialog;

import android.content.Context;
import android.support.annotation.NonNull;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.example.uad.advertisingcontrol.R;

/**
 * 提示还没有绑定设备：“去绑定”回调 toBindEquipment，“取消”回调 cancelCallback
 */
public class BindEquipmentDialog {
    private Context mContext;
    /**
     * May stay null; button presses are then ignored.
     */
    private BindEquipmentBack mBindEquipmentBack;

    public interface BindEquipmentBack {
        void toBindEquipment();

        void cancelCallback();
    }

    public BindEquipmentDialog(Context context) {
        mContext = context;
    }

    public void setBindEquipmentBack(BindEquipmentBack bindEquipmentBack) {
        mBindEquipmentBack = bindEquipmentBack;
    }

    /**
     * Each call builds and shows a new dialog.
     */
    public void show() {
        new MaterialDialog.Builder(mContext)
                .content(R.string.notBindEquipmentTip)
                .positiveText(R.string.toBindEquipment)
                .negativeText("取消")
                .cancelable(false)
                .onAny(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        // The listener is read at click time, so setting it after show still takes
                        // effect.
                        if (mBindEquipmentBack == null) {
                            return;
                        }
                        if (which == DialogAction.POSITIVE) {
                            mBindEquipmentBack.toBindEquipment();
                        } else {
                            mBindEquipmentBack.cancelCallback();
                        }
                    }
                })
                .show();
    }
}
