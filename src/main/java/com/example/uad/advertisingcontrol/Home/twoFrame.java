/*
 * Shows the user's private works as a three-column grid, paged 18 at a time from a
 * token-authenticated GET. A refresh, either pull-to-refresh or the fragment becoming visible,
 * resets page to 1 and clears the list in the callback. Load-more raises page and appends. page
 * and hastMore carry state between calls. Result code 0 parses a page; 109 shows a dialog that
 * navigates through the host MainActivity.
 */
package com.example.uad.advertisingcontrol.Home;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.example.uad.advertisingcontrol.DateManager.ShareManager;
import com.example.uad.advertisingcontrol.Home.Dialog.BindEquipmentDialog;
import com.example.uad.advertisingcontrol.MainActivity;
import com.example.uad.advertisingcontrol.Model.ResponseModer;
import com.example.uad.advertisingcontrol.Model.WorksModer;
import com.example.uad.advertisingcontrol.R;
import com.example.uad.advertisingcontrol.Util.OkHttpRequest;
import com.example.uad.advertisingcontrol.Util.UrlDate;
import com.example.uad.advertisingcontrol.my.MyWorks.MyWorksAdapter;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("ValidFragment")
public class twoFrame extends Fragment implements SwipeRefreshLayout.OnRefreshListener {
    private View mView;
    /**
     * Captured in onCreateView and later cast to MainActivity, so the fragment must be hosted by
     * that activity.
     */
    private Context mContext;
    private SwipeMenuRecyclerView privaWorksRecyclerView;

    private ArrayList<WorksModer> mWorksModers;

    private MyWorksAdapter mMyWorksAdapter;

    private SwipeRefreshLayout mRefreshLayout;

    /**
     * Items requested per page, sent as "size".
     */
    private int size = 18;
    private int page = 1;
    /**
     * Whether the server reports pages after the current one; passed to loadMoreFinish so the
     * footer stops loading when none remain.
     */
    private boolean hastMore = true;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.frame_two, container, false);
        mContext = getContext();
        initView();
        initData();
        initClick();
        initSwipeRefresh();
        return mView;
    }

    private void initView() {
        privaWorksRecyclerView = mView.findViewById(R.id.privaWorksRecyclerView);
    }

    private void initData() {
        mWorksModers = new ArrayList<>();
        mMyWorksAdapter = new MyWorksAdapter(mWorksModers, getContext());
        privaWorksRecyclerView.setAdapter(mMyWorksAdapter);
        privaWorksRecyclerView.setLayoutManager(new GridLayoutManager(getContext(), 3));

        // Adds the library's default footer; the listener below runs when the user reaches it.
        privaWorksRecyclerView.useDefaultLoadMore();
        privaWorksRecyclerView.setLoadMoreListener(mLoadMoreListener);
    }

    private SwipeMenuRecyclerView.LoadMoreListener mLoadMoreListener = new SwipeMenuRecyclerView.LoadMoreListener() {
        @Override
        public void onLoadMore() {
            // Incremented before the request and taken back when the result is not 0, so the
            // next load-more asks for the same page again.
            page++;
            loadPrivateWorksData(false);
        }
    };

    private void initClick() {

    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) onRefresh();
    }

    public void initSwipeRefresh() {
        mRefreshLayout = mView.findViewById(R.id.layout_swipe_refresh);
        mRefreshLayout.setOnRefreshListener(this);
        mRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light, android.R.color.holo_orange_light,
                android.R.color.holo_red_light);
    }

    /**
     * isRefresh picks between replacing the list and appending to it. The same handler also
     * finishes the load-more footer either way.
     */
    private void loadPrivateWorksData(final boolean isRefresh) {
        Map<String, String> map = new HashMap<>();
        map.put("token", ShareManager.getInstance().getToken());
        map.put("page", "" + page);
        map.put("size", "" + size);
        OkHttpRequest.getInstance().getRequest(UrlDate.GETPRIVATESHARE, map, getContext(), new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);

                mRefreshLayout.setRefreshing(false);

                if (isRefresh) {
                    // Cleared before the result code is checked, so a refresh that returns an
                    // error leaves the grid empty.
                    mWorksModers.clear();
                }
                ResponseModer responseModer = (ResponseModer) msg.obj;
                // For example, load-more raises page from 2 to 3; if the reply is 109, page goes
                // back to 2.
                if (!isRefresh && responseModer.getResultCode() != 0) page--;
                JSONObject dataJson = responseModer.getJsonResultData();
                switch (responseModer.getResultCode()) {
                    case 0:
                        try {
                            // page_num is the server's page count: with 3 pages, page 2 leaves
                            // more to load and page 3 does not.
                            if (dataJson.getInt("page_num") > page) {
                                hastMore = true;
                            } else {
                                hastMore = false;
                            }
                            JSONArray jsonArray = dataJson.getJSONArray("list");
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject itemJson = jsonArray.getJSONObject(i);
                                WorksModer worksModer = new WorksModer(itemJson);
                                mWorksModers.add(worksModer);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                    case 109:
                        // no bound equipment yet
                        showOnBindTip();
                        break;
                }
                mMyWorksAdapter.notifyDataSetChanged();
                // The first argument tells the footer whether the data set is empty; the second
                // tells it whether more pages may follow.
                if (mWorksModers.size() == 0) {
                    privaWorksRecyclerView.loadMoreFinish(true, hastMore);
                } else {
                    privaWorksRecyclerView.loadMoreFinish(false, hastMore);
                }
            }
        });
    }

    @Override
    public void onRefresh() {
        page = 1;
        loadPrivateWorksData(true);
    }

    /**
     * Binding first calls jumpBindEquipment and then jumpPublicShare; cancelling only calls
     * jumpPublicShare.
     */
    public void showOnBindTip() {
        BindEquipmentDialog bindEquipmentDialog = new BindEquipmentDialog(getContext());
        bindEquipmentDialog
                .setBindEquipmentBack(new BindEquipmentDialog.BindEquipmentBack() {
                    @Override
                    public void toBindEquipment() {
                        ((MainActivity) mContext).jumpBindEquipment();
                        ((MainActivity) mContext).jumpPublicShare();
                    }

                    @Override
                    public void cancelCallback() {
                        ((MainActivity) mContext).jumpPublicShare();
                    }
                });
        bindEquipmentDialog.show();
    }
}
