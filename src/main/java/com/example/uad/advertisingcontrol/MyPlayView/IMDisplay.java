/*
 * Display side of the player: a View plus the SurfaceHolder to draw into, and, through
 * IMPlayListener, the playback callbacks.
 */
package com.example.uad.advertisingcontrol.MyPlayView;

import android.view.SurfaceHolder;
import android.view.View;

public interface IMDisplay extends IMPlayListener {
//  显示视图
    View getDisplayView();
//  Surface的持有者
    SurfaceHolder getHolder();
}
