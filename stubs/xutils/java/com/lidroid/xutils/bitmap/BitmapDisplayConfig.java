package com.lidroid.xutils.bitmap;

/** Stands in for xUtils 2's BitmapDisplayConfig: passed through to BitmapUtils.display; no member of it is used. */
public class BitmapDisplayConfig {
}
