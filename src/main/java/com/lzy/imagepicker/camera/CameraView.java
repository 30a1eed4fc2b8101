/*
 * An overlay that draws a green 120 px square around the last focus point. Each new point restarts
 * a one-second timer whose runnable clears the point and redraws, so the box disappears.
 */
package com.lzy.imagepicker.camera;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 盖在预览上的一层，在对焦点画一个方框，一秒后消失。
 */
public class CameraView extends View {

    private PointF focusPoint;
    private Paint paint = new Paint();
    /**
     * A single shared instance, so removeCallbacks can find and cancel the pending hide.
     */
    private Runnable hideFocus = new Runnable() {
        @Override
        public void run() {
            focusPoint = null;
            invalidate();
        }
    };

    public CameraView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.GREEN);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(3);
    }

    public void setFoucsPoint(PointF point) {
        focusPoint = point;
        // Cancels any earlier pending hide, so quick repeated focusing still shows each box for a
        // full second.
        removeCallbacks(hideFocus);
        postDelayed(hideFocus, 1000);
        invalidate();
    }

    //界面销毁时调用：不再回调
    public void removeOnZoomListener() {
        removeCallbacks(hideFocus);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (focusPoint != null) {
            // Half the side length: the box is 120 px square, centred on the point.
            float r = 60;
            canvas.drawRect(focusPoint.x - r, focusPoint.y - r, focusPoint.x + r, focusPoint.y + r, paint);
        }
    }
}
