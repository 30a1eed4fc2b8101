package cn.sharesdk.wechat.favorite;

import cn.sharesdk.framework.Platform;

/**
 * Stands in for ShareSDK's WechatFavorite platform (cn.sharesdk.wechat.favorite): 微信收藏.
 */
public class WechatFavorite extends Platform {

    public static final String NAME = "WechatFavorite";

    public WechatFavorite() {
        super(NAME);
    }
}
