/*
 * Shows a paged list of users fetched from the server for the user id passed in the launching
 * intent, with pull-to-refresh and scroll-to-load-more. Both triggers go through
 * loadFocusNetDataList. It sends user_id, page and size, and its Handler callback parses the
 * reply's "list" into AuthorModer items in mAuthorModers, the same list the adapter reads. The
 * page counter is state shared by all three paths: onRefresh resets it to 1, onLoadMore raises it
 * before the request, and a failed load-more lowers it again. onCreate runs initView before
 * initData because initData uses the recycler view found there, then starts the first refresh.
 */
package com.example.uad.advertisingcontrol.UserData;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.TextView;

import com.example.uad.advertisingcontrol.Model.AuthorModer;
import com.example.uad.advertisingcontrol.Model.ResponseModer;
import com.example.uad.advertisingcontrol.R;
import com.example.uad.advertisingcontrol.Util.OkHttpRequest;
import com.example.uad.advertisingcontrol.Util.UrlDate;
import com.github.zackratos.ultimatebar.UltimateBar;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserFocusActivity extends AppCompatActivity implements SwipeRefreshLayout.OnRefreshListener{
    /**
     * Result code handed back to the launching activity; it is set once in onCreate, whatever
     * happens on this screen afterwards.
     */
    public static final int USERFOCUSRESULT = 101;
    /**
     * Intent extra key for the id whose list is shown; the value is sent to the server as user_id.
     */
    public static final String USERID = "userId";

    private ArrayList<AuthorModer> mAuthorModers;
    private UserFocusRecycleAdapter mUserFocusRecycleAdapter;
    private SwipeMenuRecyclerView mRecyclerView;
    private SwipeRefreshLayout mRefreshLayout;

    /**
     * 1-based page number that the next request asks for.
     */
    private int page = 1;
    private int size = 15;
    /**
     * Set from the server's page_num after each successful reply and passed to loadMoreFinish, so
     * the list knows whether to keep offering further loading.
     */
    private boolean hastMore = true;
    private int userId;      //Intent传来的参数

    private TextView notFocusTipText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_focus);

        UltimateBar.newTransparentBuilder()//新建一个builder对象
                .statusAlpha(100) /* 设置状态栏的透明度 */
                .applyNav(true) /* 设置是否应用到导航栏，默认为false */
                .build(this) /* 建造新创建的UltimateBar对象 */
                .apply(); /* 应用于状态栏和导航栏 */

        if (getIntent()!=null){
            // getIntExtra falls back to 0 when the extra is absent, so userId is 0 in that case.
            userId = getIntent().getIntExtra(USERID,0);
        }
        // Set before any data loads, so leaving the screen by any route returns this code.
        setResult(USERFOCUSRESULT);

        initView();
        initData();
        initSwipeRefresh();

        // Initial load: page 1 with isRefresh true, exactly as a swipe gesture would trigger.
        onRefresh();
    }

    private void initView(){
        mRecyclerView = findViewById(R.id.focusRecyclerView);
        notFocusTipText = findViewById(R.id.notFocusTipText);
    }

    private void initData(){
        mAuthorModers = new ArrayList<>();
        mUserFocusRecycleAdapter = new UserFocusRecycleAdapter(mAuthorModers,this);
        mRecyclerView.setAdapter(mUserFocusRecycleAdapter);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        // Turns on the library's built-in load-more footer; mLoadMoreListener fires when the user
        // scrolls to the end.
        mRecyclerView.useDefaultLoadMore();
        mRecyclerView.setLoadMoreListener(mLoadMoreListener);
    }

    public void initSwipeRefresh() {
        mRefreshLayout = findViewById(R.id.layout_swipe_refresh);
        mRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light, android.R.color.holo_orange_light,
                android.R.color.holo_red_light);
        mRefreshLayout.setOnRefreshListener(this);
    }

    /**
     * isRefresh true means the reply replaces the list; false means it is appended, and a failure
     * rolls the page counter back.
     */
    private void loadFocusNetDataList(final boolean isRefresh){
        Map<String,String> map = new HashMap<>();
        map.put("user_id",""+userId);
        map.put("page",""+page);
        map.put("size",""+size);
        OkHttpRequest.getInstance().getRequest(UrlDate.GETLIKESUSERS, map, this, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                ResponseModer responseModer = (ResponseModer) msg.obj;
                // The spinner is stopped before the result code is checked, so it stops on
                // failures too.
                mRefreshLayout.setRefreshing(false);
                switch (responseModer.getResultCode()){
                    case 0:
                        JSONObject jsonObject = responseModer.getJsonResultData();
                        try {
                            if (isRefresh){
                                // Rows are cleared only once a successful reply has arrived, so a
                                // failed refresh leaves the old rows on screen.
                                mAuthorModers.clear();
                            }

                            // For example, page_num 3 while on page 2 leaves more to load; on page
                            // 3 it does not.
                            if (jsonObject.getInt("page_num") > page){
                                hastMore = true;
                            }else {
                                hastMore = false;
                            }
                            JSONArray dataArray = jsonObject.getJSONArray("list");
                            for (int i = 0;i < dataArray.length();i++){
                                JSONObject data = dataArray.getJSONObject(i);
                                AuthorModer authorModer = new AuthorModer();
                                authorModer.setId(data.getInt("id"));
                                authorModer.setNickname(data.getString("nickname"));
                                authorModer.setHead_img(data.getString("head_img"));
                                authorModer.setHead_img(data.getString("head_img"));
                                // An empty remark is shown as the signatureHint string instead of
                                // a blank line.
                                if (data.getString("remark").equals("")){
                                    authorModer.setRemark(getString(R.string.signatureHint));
                                }else {
                                    authorModer.setRemark(data.getString("remark"));
                                }
                                // The adapter maps is_like 1 to followed, 2 to mutual and any
                                // other value to not followed.
                                authorModer.setIs_like(data.getInt("is_like"));
                                mAuthorModers.add(authorModer);
                            }
                            mUserFocusRecycleAdapter.notifyDataSetChanged();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                    default:
                        // The failed page is asked for again on the next load-more.
                        if (!isRefresh){
                            page--;
                        }
                        break;
                }
                // Runs after success and failure alike; the first argument reports whether the
                // list is empty, and the second whether more pages remain.
                if (mAuthorModers.size()==0){
                    mRecyclerView.loadMoreFinish(true, hastMore);
                }else {
                    mRecyclerView.loadMoreFinish(false, hastMore);
                }

            }
        });
    }

    public void bakcClick(View view){
        // The result code was already set in onCreate, so finishing is all that is needed.
        finish();
    }

    @Override
    public void onRefresh() {
        // Resetting to 1 before loading makes a refresh always start from the first page.
        page = 1;
        loadFocusNetDataList(true);
    }

    private SwipeMenuRecyclerView.LoadMoreListener mLoadMoreListener = new SwipeMenuRecyclerView.LoadMoreListener() {
        @Override
        public void onLoadMore() {
            // The page is raised before the request and lowered again if it fails, so a failed
            // page is asked for again on the next scroll.
            page++;
            loadFocusNetDataList(false);
        }
    };
}
