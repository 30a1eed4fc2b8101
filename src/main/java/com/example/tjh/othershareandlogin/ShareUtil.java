/*
 * Opens a one-key share dialog for a work's web page and reports share events to the caller
 * through an Android Handler. The constructor creates one OnekeyShare, and shareWorks sets its
 * title, image and link, then shows it. When the user picks a platform, the customize callback
 * fills in the link pattern for that platform and posts the result with what SHARE. If a handler
 * is given, completion, error and cancel are posted too. A second call reconfigures the same
 * OnekeyShare.
 */
package com.example.tjh.othershareandlogin;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.ShareContentCustomizeCallback;
import cn.sharesdk.wechat.favorite.WechatFavorite;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import java.util.HashMap;

public class ShareUtil {

    public OnekeyShare oks;
    public Context mContext;

    /**
     * Values put in Message.what for the handler. COMPLETED is 0, which is also the default what
     * of a new Message.
     */
    public static final int CANCELED = 2;
    public static final int COMPLETED =0;
    public static final int CAUGHT =1;
    public static final int SHARE =3;


    public ShareUtil(Context context){
        mContext=context;
        oks = new OnekeyShare();
    }

    /**
     * link is a format pattern. The dialog first gets it unformatted, and each platform then
     * replaces both URLs with the formatted one. callBackHandler may be null, in which case
     * nothing is posted and no result listener is set.
     */
    public void shareWorks(final String link,final String worksId,final String userId,String title, String imgPath,final Handler callBackHandler){
        oks.setTitle(title);
        oks.setText(title);
        oks.setImageUrl(imgPath);
        oks.setTitleUrl(link);
        oks.setUrl(link);
        oks.setShareContentCustomizeCallback(new ShareContentCustomizeCallback() {
            @Override
            public void onShare(Platform platform, Platform.ShareParams paramsToShare) {
                paramsToShare.setShareType(Platform.SHARE_WEBPAGE);
                // The specifiers are filled in this order: worksId, userId, the current time in
                // milliseconds, then the platform name. For example, "/w/%s/%s/%s/%s" with "7",
                // "3", 123456 and Wechat.NAME gives "/w/7/3/123456/" followed by that name.
                String sAux = String.format(link, worksId, userId,System.currentTimeMillis(),platform.getName());
                paramsToShare.setTitleUrl(sAux);
                paramsToShare.setUrl(sAux);
                if(callBackHandler!=null){
                    Message message=new Message();
                    message.what=SHARE;
                    message.obj=sAux;
                    callBackHandler.sendMessage(message) ;
                }
                if (Wechat.NAME.equals(platform.getName())
                        || WechatMoments.NAME.equals(platform.getName())) {

                } else if (WechatFavorite.NAME.equals(platform.getName())) {

                }
            }
        });
        if(callBackHandler!=null){
            oks.setCallback(new PlatformActionListener() {
                @Override
                public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
                    // what is not set here, so it stays 0 and the handler reads it as COMPLETED.
                    String  sBack=platform.getName()+" completed at ";
                    Message message=new Message();
                    message.obj=sBack;
                    callBackHandler.sendMessage(message);
                }

                @Override
                public void onError(Platform platform, int i, Throwable throwable) {
                    String  sBack=platform.getName()+"caught error at ";
                    // The exception message goes only to the log under tag devlog. The handler
                    // gets just the platform name and suffix.
                    Log.i("devlog", platform.getName()+throwable.getMessage());
                    Message message=new Message();
                    message.obj=sBack;
                    message.what=CAUGHT;
                    callBackHandler.sendMessage(message);
                }

                @Override
                public void onCancel(Platform platform, int i) {
                    String  sBack=platform.getName()+" canceled at ";
                    Message message=new Message();
                    message.obj=sBack;
                    message.what=CANCELED;
                    callBackHandler.sendMessage(message);
                }

            });
        }
        oks.show(mContext);
    }



}
