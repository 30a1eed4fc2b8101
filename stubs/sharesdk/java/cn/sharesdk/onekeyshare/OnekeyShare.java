/*
 * The setters fill one map that every later pick reuses; each pick copies it into a fresh
 * ShareParams, so changes the customize callback makes reach only that share's confirmation dialog
 * and onComplete result, and a null customize callback or listener is simply skipped.
 */
package cn.sharesdk.onekeyshare;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import java.util.HashMap;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.wechat.favorite.WechatFavorite;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

/**
 * Stands in for ShareSDK's OnekeyShare (cn.sharesdk.onekeyshare.OnekeyShare), without network:
 * show() lists the three WeChat platforms; for the one chosen the customize callback fills the
 * share parameters, and a second dialog shows what would be shared. "分享" reports onComplete with
 * the parameters; "取消" or dismissing it reports onCancel.
 */
public class OnekeyShare {

    private static final String[] LABELS = {"微信好友", "微信朋友圈", "微信收藏"};

    private final HashMap<String, Object> mParams = new HashMap<>();
    private ShareContentCustomizeCallback mCustomizeCallback;
    private PlatformActionListener mCallback;

    public void setTitle(String title) {
        mParams.put("title", title);
    }

    public void setText(String text) {
        mParams.put("text", text);
    }

    public void setImageUrl(String imageUrl) {
        mParams.put("imageUrl", imageUrl);
    }

    public void setTitleUrl(String titleUrl) {
        mParams.put("titleUrl", titleUrl);
    }

    public void setUrl(String url) {
        mParams.put("url", url);
    }

    public void setShareContentCustomizeCallback(ShareContentCustomizeCallback callback) {
        mCustomizeCallback = callback;
    }

    public void setCallback(PlatformActionListener callback) {
        mCallback = callback;
    }

    public void show(final Context context) {
        final Platform[] platforms = {new Wechat(), new WechatMoments(), new WechatFavorite()};
        new AlertDialog.Builder(context)
                .setTitle("分享到")
                .setItems(LABELS, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        share(context, platforms[which], LABELS[which]);
                    }
                })
                .show();
    }

    private void share(Context context, final Platform platform, String label) {
        Platform.ShareParams params = new Platform.ShareParams(mParams);
        if (mCustomizeCallback != null) {
            mCustomizeCallback.onShare(platform, params);
        }
        final HashMap<String, Object> shared = params.toMap();
        new AlertDialog.Builder(context)
                .setTitle(label)
                .setMessage(shared.get("title") + "\n" + shared.get("url"))
                .setPositiveButton("分享", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (mCallback != null) mCallback.onComplete(platform, Platform.ACTION_SHARE, shared);
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        if (mCallback != null) mCallback.onCancel(platform, Platform.ACTION_SHARE);
                    }
                })
                .show();
    }
}
