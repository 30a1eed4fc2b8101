package cn.sharesdk.framework;

import java.util.HashMap;

/**
 * Stands in for ShareSDK's Platform (cn.sharesdk.framework.Platform): a share target known by its
 * name, with the parameters of one share.
 */
public abstract class Platform {

    public static final int SHARE_WEBPAGE = 4;
    /** action 参数：分享 */
    public static final int ACTION_SHARE = 9;

    private final String mName;

    protected Platform(String name) {
        mName = name;
    }

    public String getName() {
        return mName;
    }

    /** 一次分享的内容，键为 title、text、imageUrl、titleUrl、url、shareType */
    public static class ShareParams {
        private final HashMap<String, Object> mParams;

        public ShareParams(HashMap<String, Object> params) {
            mParams = new HashMap<>(params);
        }

        public void setShareType(int shareType) {
            mParams.put("shareType", shareType);
        }

        public void setTitleUrl(String titleUrl) {
            mParams.put("titleUrl", titleUrl);
        }

        public void setUrl(String url) {
            mParams.put("url", url);
        }

        public HashMap<String, Object> toMap() {
            return mParams;
        }
    }
}
