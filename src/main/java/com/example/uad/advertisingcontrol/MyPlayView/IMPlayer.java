/*
 * Player contract kept apart from its IMDisplay: attach a display and source, control playback,
 * forward lifecycle events; setSource and play may throw MPlayerException.
 */
package com.example.uad.advertisingcontrol.MyPlayView;

public interface IMPlayer {
    // 定义播放器的接口，播放和暂停功能，将数据和显示独立开来。
        void setDisplay(IMDisplay display);
        void setSource(String filePath) throws MPlayerException;
        void play() throws MPlayerException;
        void pause();
        void onResume();
        void onPause();
        void onDestroy();

}
