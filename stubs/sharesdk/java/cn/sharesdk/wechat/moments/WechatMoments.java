package cn.sharesdk.wechat.moments;

import cn.sharesdk.framework.Platform;

/**
 * Stands in for ShareSDK's WechatMoments platform (cn.sharesdk.wechat.moments): 微信朋友圈.
 */
public class WechatMoments extends Platform {

    public static final String NAME = "WechatMoments";

    public WechatMoments() {
        super(NAME);
    }
}
