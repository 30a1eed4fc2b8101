/*
 * Overrides only measurement; scrolling, adapters and clicks behave as in a normal ListView.
 */
package com.example.uad.advertisingcontrol.Util;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 放在 NestedScrollView 里的 ListView：按全部行撑开高度，随外层一起滚动
 * （普通 ListView 在滚动布局里只量出第一行的高度）
 */
public class NoScrollListView extends ListView {

    public NoScrollListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The top two bits of a measure spec hold the mode, so MAX_VALUE >> 2 is the largest size;
        // AT_MOST with that size lets every row be measured.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
    }
}
