/*
 * Lists a user's fans in pages of 15. Pull-to-refresh restarts at page 1, and the list's load-more
 * fetches the next page. Both paths set page and then call loadFocusNetDataList, whose callback
 * clears the rows on a successful refresh, appends the parsed users, records whether more pages
 * exist and reports this to the recycler view. The activity sets result code 103 in onCreate, so a
 * caller that started it for a result gets that code when it finishes.
 */
package com.example.uad.advertisingcontrol.UserData;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;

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

public class UserFansActivity extends AppCompatActivity implements SwipeRefreshLayout.OnRefreshListener {

    private SwipeMenuRecyclerView mRecyclerView;
    private ArrayList<AuthorModer> mAuthorModers;
    private UserFocusRecycleAdapter mUserFocusRecycleAdapter;
    private SwipeRefreshLayout mRefreshLayout;

    /**
     * The 1-based page of the latest request; onRefresh and the load-more listener move it.
     */
    private int page = 1;
    private int size = 15;
    /**
     * Whether the server has pages after the current one. It is passed to loadMoreFinish after
     * each response.
     */
    private boolean hastMore = true;
    public static final String USERID = "userId";
    private int userId;
    public static final int USERFANSRERESULT = 103;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_fans);
        setResult(USERFANSRERESULT);
        UltimateBar.newTransparentBuilder()
                .statusAlpha(100)
                .applyNav(true)
                .build(this)
                .apply();
        if (getIntent() != null) {
            // The id stays 0 when the Intent carries none.
            userId = getIntent().getIntExtra(USERID, 0);
        }
        initView();
        initData();
        initSwipeRefresh();
        // The first load goes through onRefresh, so initSwipeRefresh must run before it because
        // the response callback calls setRefreshing on mRefreshLayout.
        onRefresh();
    }

    private void initView() {
        mRecyclerView = findViewById(R.id.focusRecyclerView);
    }

    private void initData() {
        mAuthorModers = new ArrayList<>();
        mUserFocusRecycleAdapter = new UserFocusRecycleAdapter(mAuthorModers, this);
        mRecyclerView.setAdapter(mUserFocusRecycleAdapter);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.useDefaultLoadMore(); // 使用默认的加载更多的View。
        // The listener is a field initializer, so it already exists when onCreate reaches this
        // line.
        mRecyclerView.setLoadMoreListener(mLoadMoreListener);

    }

    public void initSwipeRefresh() {
        mRefreshLayout = findViewById(R.id.layout_swipe_refresh);
        mRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright, android.R.color.holo_green_light,
                android.R.color.holo_orange_light, android.R.color.holo_red_light);
        mRefreshLayout.setOnRefreshListener(this);
    }

    private SwipeMenuRecyclerView.LoadMoreListener mLoadMoreListener = new SwipeMenuRecyclerView.LoadMoreListener() {
        @Override
        public void onLoadMore() {
            // page is incremented before the request and rolled back if the request fails.
            page++;
            loadFocusNetDataList(false);
        }
    };

    /**
     * isRefresh chooses between replacing the rows and appending them, and it also decides whether
     * a failure rolls page back. The current page is read when the request is built.
     */
    private void loadFocusNetDataList(boolean isRefresh) {
        Map<String, String> map = new HashMap<>();
        map.put("user_id", "" + userId);
        map.put("page", "" + page);
        map.put("size", "" + size);
        OkHttpRequest.getInstance().getRequest(UrlDate.GETFANS, map, this, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                ResponseModer responseModer = (ResponseModer) msg.obj;
                // The refresh spinner stops on every response, whether it succeeded or failed.
                mRefreshLayout.setRefreshing(false);
                switch (responseModer.getResultCode()) {
                    case 0:
                        JSONObject jsonObject = responseModer.getJsonResultData();
                        //清除原有数据源
                        if (isRefresh) {
                            // Clearing waits for a successful response, so a failed refresh keeps
                            // the old rows.
                            mAuthorModers.clear();
                        }
                        try {
                            int pageNum = jsonObject.getInt("page_num");
                            // page_num is treated as the total number of pages; with page_num 3,
                            // pages 1 and 2 report more and page 3 does not.
                            if (pageNum > page) {
                                hastMore = true;
                            } else {
                                hastMore = false;
                            }
                            JSONArray dataArray = jsonObject.getJSONArray("list");

                            for (int i = 0; i < dataArray.length(); i++) {
                                JSONObject data = dataArray.getJSONObject(i);
                                AuthorModer authorModer = new AuthorModer();
                                authorModer.setId(data.getInt("id"));
                                authorModer.setNickname(data.getString("nickname"));
                                authorModer.setHead_img(data.getString("head_img"));
                                authorModer.setHead_img(data.getString("head_img"));
                                // An empty remark is replaced with the signatureHint string so
                                // each row shows some text.
                                if (data.getString("remark").equals("")) {
                                    authorModer.setRemark(getString(R.string.signatureHint));
                                } else {
                                    authorModer.setRemark(data.getString("remark"));
                                }
                                authorModer.setIs_like(data.getInt("is_like"));
                                mAuthorModers.add(authorModer);
                            }
                            // The adapter is notified once after the whole page has been added. If
                            // a JSONException stops the loop partway, the rows added before it
                            // stay in mAuthorModers.
                            mUserFocusRecycleAdapter.notifyDataSetChanged();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                    default:
                        // The failed page is asked for again on the next load-more.
                        if (!isRefresh) {
                            page--;
                        }
                        break;
                }
                // loadMoreFinish gets true as its first argument only when the list is empty.
                // After a failed request, hastMore keeps its previous value.
                if (mAuthorModers.size() == 0) {
                    mRecyclerView.loadMoreFinish(true, hastMore);
                } else {
                    mRecyclerView.loadMoreFinish(false, hastMore);
                }
            }
        });
    }


    public void bakcClick(View view) {
        finish();
    }


    @Override
    public void onRefresh() {
        // Resets to page 1 before requesting, so the next load-more continues from page 2.
        page = 1;
        loadFocusNetDataList(true);
    }
}
