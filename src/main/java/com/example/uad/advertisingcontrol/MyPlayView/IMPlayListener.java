/*
 * Callbacks for playback state changes, each passing the player that raised it.
 */
package com.example.uad.advertisingcontrol.MyPlayView;

public interface IMPlayListener {
    void onComplete(IMPlayer player);
    void onPause(IMPlayer player);
    void onResume(IMPlayer player);
    void onStart(IMPlayer player);

}
