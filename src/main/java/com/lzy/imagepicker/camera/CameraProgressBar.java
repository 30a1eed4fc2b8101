/*
 * Draws a round shutter button with a green arc for recording progress, and turns touches into
 * calls on its listener. A tap becomes onClick. A held press becomes onLongClick. Vertical drags
 * during that hold become zoom steps. A second finger becomes onPointerDown, and lifting after a
 * hold becomes onLongClickUp. The isLongClick flag is set in performLongClick and cleared on
 * release or reset. It decides how moves and releases are handled in onTouchEvent. Progress is
 * pushed in from outside, capped, and redrawn.
 */
package com.lzy.imagepicker.camera;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 拍摄按钮：轻触拍照，长按录像（外圈显示录像进度），长按时上下滑动缩放，第二根手指按下时对焦。
 */
public class CameraProgressBar extends View {

    /**
     * Denominator of the arc sweep in onDraw and upper cap for setProgress; defaults to 100.
     */
    private int maxProgress = 100;
    private int progress;
    /**
     * True from the moment performLongClick fires until the finger lifts or reset runs. While
     * true, moves are read as zoom and the release reports onLongClickUp.
     */
    private boolean isLongClick;
    /**
     * Y of the touch-down or of the last zoom step; each zoom step is measured from here.
     */
    private float lastY;
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private RectF arcRect = new RectF();
    private OnProgressTouchListener listener;

    public CameraProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
        setLongClickable(true);
    }

    public void setMaxProgress(int maxProgress) {
        this.maxProgress = maxProgress;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        // Capped above at maxProgress so the arc never passes a full circle. There is no lower
        // bound, but any value of zero or less draws no arc.
        this.progress = Math.min(progress, maxProgress);
        invalidate();
    }

    public void reset() {
        isLongClick = false;
        // Also clears the long-press flag, so the next move is not taken as a zoom.
        setProgress(0);
    }

    public void setOnProgressTouchListener(OnProgressTouchListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean performClick() {
        super.performClick();
        if (listener != null) listener.onClick(this);
        return true;
    }

    @Override
    public boolean performLongClick() {
        isLongClick = true;
        if (listener != null) listener.onLongClick(this);
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // When disabled or with no listener, plain View handling runs, so no zoom or pointer
        // callbacks are made.
        if (!isEnabled() || listener == null) return super.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                listener.onPointerDown(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_MOVE:
                if (isLongClick) {
                    // One zoom step each time the finger travels more than a quarter of the view
                    // height from lastY. For example, with height 200 the threshold is 50 px.
                    // Moving lastY to the current Y lets long drags give repeated steps.
                    if (Math.abs(event.getY() - lastY) > getHeight() / 4) {
                        listener.onZoom(event.getY() < lastY);   //上滑放大
                        lastY = event.getY();
                    }
                    // Consumed here, so View's own move handling does not run while zooming.
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (isLongClick) {
                    isLongClick = false;
                    // The View still sees the release so it leaves its pressed state; returning
                    // true keeps the release from falling through to the default path below.
                    super.onTouchEvent(event);
                    listener.onLongClickUp(this);
                    return true;
                }
                break;
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The ring is a twelfth of the width thick. For example, width 120 gives a 10 px ring. The
        // filled disc of radius r - stroke leaves room for it.
        float stroke = getWidth() / 12f;
        float r = Math.min(getWidth(), getHeight()) / 2f;
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(isEnabled() ? Color.WHITE : Color.GRAY);
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, r - stroke, paint);
        if (progress > 0) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(stroke);
            paint.setColor(Color.GREEN);
            // The rectangle is inset by half the stroke, because the stroke is centred on the arc
            // path; this keeps the ring inside the view.
            arcRect.set(getWidth() / 2f - r + stroke / 2, getHeight() / 2f - r + stroke / 2,
                    getWidth() / 2f + r - stroke / 2, getHeight() / 2f + r - stroke / 2);
            // Starts at -90 degrees (the top) and sweeps clockwise in proportion to progress. For
            // example, 25 of 100 gives 90 degrees.
            canvas.drawArc(arcRect, -90, 360f * progress / maxProgress, false, paint);
        }
    }

    public interface OnProgressTouchListener {
        void onClick(CameraProgressBar progressBar);

        void onLongClick(CameraProgressBar progressBar);

        void onZoom(boolean isZoomIn);

        void onLongClickUp(CameraProgressBar progressBar);

        void onPointerDown(float pointX, float pointY);
    }
}
