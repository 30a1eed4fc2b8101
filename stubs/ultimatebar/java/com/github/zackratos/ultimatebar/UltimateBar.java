package com.github.zackratos.ultimatebar;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * Stands in for the UltimateBar library (com.github.zackratos.ultimatebar.UltimateBar): colours the
 * status bar (and the navigation bar when applyNav is set) through the window's own APIs.
 * The transparent builder lays the content out behind the bars and tints them black with the given
 * alpha (0-255); the colour builder paints the bars with the given colour.
 */
public class UltimateBar {

    private final Activity mActivity;
    private final Builder mBuilder;

    private UltimateBar(Activity activity, Builder builder) {
        mActivity = activity;
        mBuilder = builder;
    }

    public static Builder newTransparentBuilder() {
        return new Builder(true);
    }

    public static Builder newColorBuilder() {
        return new Builder(false);
    }

    public void apply() {
        Window window = mActivity.getWindow();
        Builder b = mBuilder;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            // 4.4 只能整体半透明
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            if (b.applyNav) window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            return;
        }
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
                | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        int statusColor = b.transparent ? Color.argb(b.statusAlpha, 0, 0, 0) : b.statusColor;
        window.setStatusBarColor(statusColor);
        if (b.applyNav) {
            window.setNavigationBarColor(b.transparent ? Color.argb(b.navAlpha, 0, 0, 0) : statusColor);
        }
        if (b.transparent) {
            int flags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
            if (b.applyNav) flags |= View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;
            View decor = window.getDecorView();
            decor.setSystemUiVisibility(decor.getSystemUiVisibility() | flags);
        }
    }

    public static class Builder {
        private final boolean transparent;
        private int statusColor = Color.BLACK;
        private int statusAlpha;
        private int navAlpha;
        private boolean applyNav;

        private Builder(boolean transparent) {
            this.transparent = transparent;
        }

        /** 状态栏颜色（颜色 builder） */
        public Builder statusColor(int color) {
            statusColor = color;
            return this;
        }

        /** 状态栏透明度 0-255（透明 builder） */
        public Builder statusAlpha(int alpha) {
            statusAlpha = alpha;
            return this;
        }

        /** 导航栏透明度 0-255（透明 builder，applyNav 时生效） */
        public Builder navAlpha(int alpha) {
            navAlpha = alpha;
            return this;
        }

        /** 是否同时处理底部导航栏，默认 false */
        public Builder applyNav(boolean apply) {
            applyNav = apply;
            return this;
        }

        public UltimateBar build(Activity activity) {
            return new UltimateBar(activity, this);
        }
    }
}
