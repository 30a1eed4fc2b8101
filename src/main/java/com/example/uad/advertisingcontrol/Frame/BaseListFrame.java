/*
 * Base Fragment for pull-to-refresh lists. A subclass calls initSwipeRefresh with a view that
 * contains layout_swipe_refresh and implements Refresh. onRefresh uses mRefreshLayout, so
 * initSwipeRefresh must run first.
 */
package com.example.uad.advertisingcontrol.Frame;

import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;

import com.example.uad.advertisingcontrol.R;

/**
 * 可下拉刷新的列表页：下拉时调用子类的 Refresh()
 */
public abstract class BaseListFrame extends Fragment implements SwipeRefreshLayout.OnRefreshListener {
    protected SwipeRefreshLayout mRefreshLayout;

    public void initSwipeRefresh(View view) {
        mRefreshLayout = view.findViewById(R.id.layout_swipe_refresh);
        mRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light, android.R.color.holo_orange_light,
                android.R.color.holo_red_light);
        mRefreshLayout.setOnRefreshListener(this);
    }

    public abstract void Refresh();

    @Override
    public void onRefresh() {
        Refresh();
        // The spinner is hidden as soon as Refresh returns, so it does not wait for any background
        // load that Refresh starts.
        mRefreshLayout.setRefreshing(false);
    }
}
