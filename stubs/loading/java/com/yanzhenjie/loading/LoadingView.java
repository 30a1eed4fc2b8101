package com.yanzhenjie.loading;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

/**
 * Stands in for com.yanzhenjie:loading's LoadingView, which recyclerview-swipe's default load-more
 * footer inflates and colours with setCircleColors: three dots whose colours turn while shown.
 */
public class LoadingView extends View {

    private static final int STEP = 300;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int[] mColors = new int[3];

    public LoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCircleColors(int color1, int color2, int color3) {
        mColors = new int[]{color1, color2, color3};
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        setMeasuredDimension(resolveSize((int) (36 * density), widthMeasureSpec),
                resolveSize((int) (12 * density), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int shift = (int) (SystemClock.uptimeMillis() / STEP % 3);
        float cell = getWidth() / 3f;
        float radius = Math.min(cell, getHeight()) / 2f;
        for (int i = 0; i < 3; i++) {
            mPaint.setColor(mColors[(i + shift) % 3]);
            canvas.drawCircle(cell * i + cell / 2, getHeight() / 2f, radius, mPaint);
        }
        postInvalidateDelayed(STEP);
    }
}
