/*
 * Fragment that shows, in a three-column grid, the liked works of the user whose id arrives in its
 * arguments, 18 per request, with pull-to-refresh and load-more. onRefresh resets the page to 1
 * and replaces the list on success; onLoadMore raises the page first and a failed reply lowers it
 * again. Each JSON item becomes a WorksModer through that class's constructor, appended to
 * mWorksModers, which MyWorksAdapter reads. onCreateView inflates mView first, because all three
 * init methods look up views inside it, and then starts the first load.
 */
package com.example.uad.advertisingcontrol.UserData;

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

public class UserLikeWorksFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener{
    private ArrayList<WorksModer> mWorksModers;
    private MyWorksAdapter mMyWorksAdapter;
    private SwipeMenuRecyclerView mWorksRecycler;
    private SwipeRefreshLayout mRefreshLayout;

    private int size = 18;
    private int page = 1;
    private boolean hastMore = true;
    /**
     * Root view inflated in onCreateView; every later findViewById runs against it.
     */
    View mView;
    private int userId;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_my_works, container, false);

        Bundle bundle = getArguments();
        if (bundle != null){
            // Without arguments userId stays 0, and getInt also returns 0 when the key is missing.
            userId = bundle.getInt(UserDetails.USERDETAILSUSERID);
        }
        initView();
        initData();
        initSwipeRefresh();
        onRefresh();
        return mView;
    }

    private void initView(){
        mWorksRecycler = mView.findViewById(R.id.worksRecycler);
    }

    private void initData(){
        mWorksModers = new ArrayList<>();
        mMyWorksAdapter = new MyWorksAdapter(mWorksModers,getContext());
        mWorksRecycler.setAdapter(mMyWorksAdapter);
        // Three items per row.
        mWorksRecycler.setLayoutManager(new GridLayoutManager(getContext(),3));
        mWorksRecycler.useDefaultLoadMore();
        mWorksRecycler.setLoadMoreListener(mLoadMoreListener);
    }

    public void initSwipeRefresh() {
        mRefreshLayout = mView.findViewById(R.id.layout_swipe_refresh);
        mRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light, android.R.color.holo_orange_light,
                android.R.color.holo_red_light);
        // Shows the spinner by hand, because the onRefresh call in onCreateView is a direct call
        // rather than a swipe gesture.
        mRefreshLayout.setRefreshing(true);
        mRefreshLayout.setOnRefreshListener(this);
    }

    private void loadWorksData(final boolean isRefresh){
        Map<String,String> map = new HashMap<>();
        map.put("user_id",""+userId);
        map.put("page",""+page);
        map.put("size",""+size);
        OkHttpRequest.getInstance().getRequest(UrlDate.GETUSERLIKEWORDS, map, getContext(), new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // Stopped first, for success and failure alike.
                mRefreshLayout.setRefreshing(false);
                ResponseModer responseModer = (ResponseModer) msg.obj;
                // Read before the switch; only the success branch uses it.
                final JSONObject dataJson = responseModer.getJsonResultData();
                switch (responseModer.getResultCode()){
                    case 0:
                        try {
                            if (isRefresh){
                                mWorksModers.clear();
                                mRefreshLayout.setRefreshing(false);
                            }
                            // With page_num 4, pages 1 to 3 leave more to load and page 4 ends
                            // paging.
                            if (dataJson.getInt("page_num") > page){
                                hastMore = true;
                            }else {
                                hastMore = false;
                            }

                            JSONArray jsonArray = dataJson.getJSONArray("list");
                            for (int i = 0;i < jsonArray.length();i++){
                                // A JSONException stops the loop, but items already added stay in
                                // the list.
                                mWorksModers.add(new WorksModer(jsonArray.getJSONObject(i)));
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Placed after the try, so the grid is refreshed even when parsing stops
                        // early.
                        mMyWorksAdapter.notifyDataSetChanged();
                        break;
                    default:
                        // The failed page is asked for again on the next load-more.
                        if (!isRefresh){
                            page--;
                        }
                        break;
                }
                // The first argument marks an empty grid for the load-more footer; the second says
                // whether more pages remain.
                if (mWorksModers.size()==0){
                    mWorksRecycler.loadMoreFinish(true, hastMore);
                }else {
                    mWorksRecycler.loadMoreFinish(false, hastMore);
                }

            }
        });
    }

    @Override
    public void onRefresh() {
        // Back to the first page; isRefresh true makes a successful reply replace the current
        // items.
        page = 1;
        loadWorksData(true);
    }

    private SwipeMenuRecyclerView.LoadMoreListener mLoadMoreListener = new SwipeMenuRecyclerView.LoadMoreListener() {
        @Override
        public void onLoadMore() {
            // The page is rolled back when the request fails, so that page is asked for again.
            page++;
            loadWorksData(false);
        }
    };
}
