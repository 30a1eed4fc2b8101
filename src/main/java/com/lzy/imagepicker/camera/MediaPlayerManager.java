/*
 * One process-wide instance holding at most one MediaPlayer. playMedia releases any earlier
 * player, then builds a new one that loops the file on the given surface, prepares it
 * asynchronously and starts it when ready. stopMedia releases the current player and forgets it.
 */
package com.lzy.imagepicker.camera;

import android.app.Application;
import android.media.MediaPlayer;
import android.util.Log;
import android.view.Surface;

import java.io.IOException;

/**
 * 在预览的位置循环播放刚录好的视频。
 */
public class MediaPlayerManager {

    private static MediaPlayerManager mInstance;
    private MediaPlayer player;

    /**
     * Created lazily on the first call and shared afterwards.
     */
    public static MediaPlayerManager getInstance(Application context) {
        if (mInstance == null) {
            mInstance = new MediaPlayerManager();
        }
        return mInstance;
    }

    public void playMedia(Surface surface, String path) {
        // Releasing the earlier player first means only one player holds the decoder and the
        // surface.
        stopMedia();
        try {
            player = new MediaPlayer();
            player.setDataSource(path);
            player.setSurface(surface);
            player.setLooping(true);
            player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    mp.start();
                }
            });
            // Returns at once; playback begins in the onPrepared listener above.
            player.prepareAsync();
        } catch (IOException | RuntimeException e) {
            Log.e("MediaPlayerManager", "playMedia", e);
            // Releases the half-built player after a failure, so player is null again.
            stopMedia();
        }
    }

    public void stopMedia() {
        if (player != null) {
            player.release();
            player = null;
        }
    }
}
