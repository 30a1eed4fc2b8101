package cn.sharesdk.onekeyshare;

import cn.sharesdk.framework.Platform;

/**
 * Stands in for ShareSDK's ShareContentCustomizeCallback (cn.sharesdk.onekeyshare): changes the
 * share parameters for the platform the user chose.
 */
public interface ShareContentCustomizeCallback {

    void onShare(Platform platform, Platform.ShareParams paramsToShare);
}
