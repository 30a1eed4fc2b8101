/*
 * Small helpers: converting dp to pixels with the display metrics, and grabbing one frame of a
 * video file.
 */
package com.lzy.imagepicker.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.util.TypedValue;

public class Utils {

    public static int dp2px(Context context, float dpVal) {
        // Truncated toward zero. For example, 3.5 dp at density 1.5 is 5.25, giving 5.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpVal, context.getResources().getDisplayMetrics());
    }

    /**
     * 取视频在 timeMs 毫秒处的一帧，取不到时返回 null。
     */
    public static Bitmap getVideoImgae(String path, long timeMs) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            // The retriever takes microseconds, hence times 1000. CLOSEST_SYNC returns the nearest
            // key frame, which may not be the exact time.
            return retriever.getFrameAtTime(timeMs * 1000, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
        } catch (RuntimeException e) {
            return null;
        } finally {
            try {
                // Released on every path; errors from release are ignored so they cannot replace
                // the result.
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }
}
