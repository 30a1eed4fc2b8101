/*
 * Item decoration that adds the same space offset to each side of every item.
 */
package com.example.uad.advertisingcontrol.Util;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * RecyclerView 每一项四周留出 space 像素的间距
 */
public class SpacesItemDecoration extends RecyclerView.ItemDecoration {
    private int space;

    public SpacesItemDecoration(int space) {
        this.space = space;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Neighbors each add their own offset, so space 8 leaves 16 px between items and 8 px at
        // the list edges.
        outRect.set(space, space, space, space);
    }
}
