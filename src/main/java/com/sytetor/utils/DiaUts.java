/*
 * Builds and shows a progress dialog and returns it for the caller to dismiss, or returns null
 * after showing the error in a Toast.
 */
package com.sytetor.utils;

import android.app.ProgressDialog;
import android.content.Context;
import android.widget.Toast;

public class DiaUts {
	
	/**
	 * 
	 * description: 创建并显示一个进度对话框，失败时返回null
	 * 
	 */
	public static ProgressDialog getPd(Context context,String tipsMsg, boolean isBreakAble) {
		try {
		ProgressDialog pd = new ProgressDialog(context);
        if (tipsMsg != null) {
            pd.setMessage(tipsMsg);
        } else {
            // A null tipsMsg falls back to a default waiting message.
            pd.setMessage("正在请求，请稍等...");
        }
        pd.setCancelable(isBreakAble);
        // Touching outside never closes it; the back key closes it only when isBreakAble is true.
        pd.setCanceledOnTouchOutside(false);
        pd.show();
        return pd;
		} catch (Exception e) {
            Toast.makeText(context, "Error:" + e.getMessage(), Toast.LENGTH_LONG).show();
            // Callers must check for null before dismissing the result.
            return null;
        }
	}

}
