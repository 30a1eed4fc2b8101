/*
 * Shows the user's liked works as a three-column grid, filled page by page from a GET request
 * carrying the stored token, a page number and a page size of 9. onCreateView builds the list and
 * adapter, starts the first page load, then sets up pull-to-refresh. Pull-to-refresh and request
 * code 105 reset paging to page 1, while the load-more listener steps the page forward. Each
 * response arrives in a Handler that does three things: it clears or appends to the shared list,
 * recomputes hastMore from the server's page count, and tells the recycler whether the list is
 * empty and whether more pages remain.
 */
package com.example.uad.advertisingcontrol.my.MyLike;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.example.uad.advertisingcontrol.DateManager.ShareManager;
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

public class MyLikeWorksFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

    View mView;
    private ArrayList<WorksModer> mWorksModers;
    private MyWorksAdapter mMyWorksAdapter;
    private SwipeMenuRecyclerView mWorksRecycler;
    private SwipeRefreshLayout mRefreshLayout;
    /**
     * Number of works asked for per request, sent as the "size" parameter.
     */
    private int size = 9;
    /**
     * The 1-based number of the page last requested; onRefresh resets it to 1 and load-more moves
     * it forward.
     */
    private int pager = 1;
    /**
     * Whether the server reports pages beyond pager; it is passed to loadMoreFinish so the
     * recycler knows whether another load-more is possible.
     */
    private boolean hastMore = true;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {

        mView = inflater.inflate(R.layout.fragment_my_works,container,false);
        initView();
        initData();
        // Loads page 1 with isRefresh true; initSwipeRefresh then shows the spinner, which the
        // response handler turns off.
        onRefresh();
        initSwipeRefresh();
        return mView;
    }

    private void initView() {
        mWorksRecycler = mView.findViewById(R.id.worksRecycler);
    }

    private void initData() {
        mWorksModers = new ArrayList<>();
        mMyWorksAdapter = new MyWorksAdapter(mWorksModers,getContext());
        mWorksRecycler.setAdapter(mMyWorksAdapter);
        // Three items per row, so a full page of 9 fills three rows.
        mWorksRecycler.setLayoutManager(new GridLayoutManager(getContext(),3));
        mWorksRecycler.useDefaultLoadMore();
        mWorksRecycler.setLoadMoreListener(mLoadMoreListener);
    }

    public void initSwipeRefresh() {
        mRefreshLayout = mView.findViewById(R.id.layout_swipe_refresh);
        mRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);
        // The spinner is shown at once because the first page request is already under way from
        // onRefresh.
        mRefreshLayout.setRefreshing(true);
        mRefreshLayout.setOnRefreshListener(this);
    }


    private SwipeMenuRecyclerView.LoadMoreListener mLoadMoreListener = new SwipeMenuRecyclerView.LoadMoreListener() {
        @Override
        public void onLoadMore() {
            // The page is advanced before the request and rolled back if it fails, so a failed
            // page is asked for again on the next scroll.
            pager ++;
            loadWorksData(false);
        }
    };

    /**
     * Requests page pager. isRefresh decides two things: whether a good response replaces the list
     * or appends to it, and whether a failure rolls pager back.
     */
    private void loadWorksData(final boolean isRefresh) {
        Map<String,String> map = new HashMap<>();
        map.put("token", ShareManager.getInstance().getToken());
        map.put("page",pager + "");
        map.put("size",size + "");
        OkHttpRequest.getInstance().getRequest(UrlDate.GETMYLIKEWORDS, map, getContext(), new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // msg.obj carries the ResponseModer delivered by OkHttpRequest for this request.
                ResponseModer responseModer = (ResponseModer)msg.obj;
                JSONObject dataJson = responseModer.getJsonResultData();
                // The spinner is stopped whatever the result code.
                mRefreshLayout.setRefreshing(false);
                switch (responseModer.getResultCode()) {
                    case 0:
                        try {
                            // The list is cleared only when a good response arrives, so old items
                            // stay visible until new data replaces them, and a failed refresh
                            // leaves them.
                            if (isRefresh){
                                mWorksModers.clear();
                            }
                            // page_num is compared as the total page count. With page_num 3, pager
                            // 2 gives hastMore true and pager 3 gives false.
                            if (dataJson.getInt("page_num") > pager){
                                hastMore = true;
                            }else {
                                hastMore = false;
                            }
                            JSONArray jsonArray = dataJson.getJSONArray("list");
                            // If an entry fails to parse, the works added before it stay in the
                            // list and the adapter is still notified.
                            for (int i = 0; i < jsonArray.length(); i++) {
                                mWorksModers.add(new WorksModer(jsonArray.getJSONObject(i)));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        mMyWorksAdapter.notifyDataSetChanged();
                        break;
                    default:
                        // The failed page is asked for again on the next load-more.
                        if (!isRefresh){
                            pager--;
                        }
                        break;
                }
                // The first argument of loadMoreFinish marks the data as empty; it is true only
                // when no works are held after this response.
                if (mWorksModers.size() == 0){
                    mWorksRecycler.loadMoreFinish(true, hastMore);

                }else {
                    mWorksRecycler.loadMoreFinish(false, hastMore);
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 105 is the one MyWorksAdapter passes when it opens WorksDataActivity; that
        // result reloads from page 1.
        switch (requestCode){
            case 105:
                onRefresh();
                break;
        }
    }

    @Override
    public void onRefresh() {
        // Resetting to page 1 makes the refresh ask for the first page, and the hastMore check
        // then compares page_num against 1.
        pager = 1;
        loadWorksData(true);
    }
}
