/*
 * Shows one user's works in a three-column grid and loads them from the server one page at a time,
 * using the user id passed in the fragment arguments. onCreateView sets up the views, adapter and
 * refresh control, then calls onRefresh to load page 1. Pulling down repeats that load. The list's
 * load-more callback advances page and requests the next page. loadWorksData gets the reply on a
 * Handler: on a refresh it clears the shared list, then appends the parsed items, sets hastMore
 * from the server's page count and reports to the list whether more pages remain. page, hastMore
 * and mWorksModers are shared by the refresh and load-more paths.
 */
package com.example.uad.advertisingcontrol.UserData;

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

public class UserWorksFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

    /*用户id*/
    private int userId;

    /**
     * Root view inflated in onCreateView; initView and initSwipeRefresh find their child views in
     * it, so they can only run after inflation.
     */
    View mView;

    /*页面控件*/
    private SwipeRefreshLayout mRefreshLayout;//刷新加载
    /*作品*/
    private SwipeMenuRecyclerView mWorksRecycler;

    /*作品*/
    private ArrayList<WorksModer> mWorksModers;
    /**
     * The adapter holds the same list object as mWorksModers. The list is cleared and appended in
     * place, followed by notifyDataSetChanged, so assigning a new list to the field would leave
     * the adapter showing the old one.
     */
    private MyWorksAdapter mMyWorksAdapter;//作品适配器

    /**
     * Items per page, sent as the "size" parameter; 18 fills six rows of the three-column grid.
     */
    private int size = 18;
    /**
     * One-based number of the page last requested. onRefresh sets it to 1, onLoadMore raises it
     * before sending, and a failed load-more lowers it again so the same page is asked for next
     * time.
     */
    private  int page = 1;
    /**
     * True while the server reports more pages than the current one; passed to loadMoreFinish
     * after every response.
     */
    private boolean hastMore = true;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_my_works, container, false);

        // Without arguments userId stays 0, and the request then sends "0" as user_id.
        Bundle bundle = getArguments();
        if (bundle != null) {
            userId = bundle.getInt(UserDetails.USERDETAILSUSERID);
        }

        // Order matters: initData uses mWorksRecycler, which initView sets, and the response
        // handler uses mRefreshLayout, so initSwipeRefresh must run before onRefresh sends the
        // first request.
        initView();//初始化页面控件
        initData();//初始化数据
        initSwipeRefresh();
        onRefresh();
        return mView;
    }

    private void initView() {
        mWorksRecycler = mView.findViewById(R.id.worksRecycler);
    }

    /**
     * 初始化数据
     */
    private void initData() {
        mWorksModers = new ArrayList<>();

        mMyWorksAdapter = new MyWorksAdapter(mWorksModers, getContext());
        mWorksRecycler.setAdapter(mMyWorksAdapter);
        // Three items per row.
        mWorksRecycler.setLayoutManager(new GridLayoutManager(getContext(),3));
        // Adds the library's default footer; reaching the end of the list then calls
        // mLoadMoreListener.
        mWorksRecycler.useDefaultLoadMore();
        mWorksRecycler.setLoadMoreListener(mLoadMoreListener);
    }


    /**
     * 刷新控件
     */
    public void initSwipeRefresh() {
        mRefreshLayout = mView.findViewById(R.id.layout_swipe_refresh);
        mRefreshLayout.setColorSchemeResources(
                android.R.color.holo_blue_bright, android.R.color.holo_green_light,
                android.R.color.holo_orange_light, android.R.color.holo_red_light);
        // The spinner shows at once because onRefresh follows right away; the response handler
        // hides it for any result code.
        mRefreshLayout.setRefreshing(true);
        mRefreshLayout.setOnRefreshListener(this);
    }

    /**
     * 获取用户作品（默认第一页）
     */
    private void loadWorksData(final boolean isRefresh) {
        // All values are strings. getRequest adds the stored token to this same map and
        // URL-encodes the values into the query string.
        Map<String, String> map = new HashMap<>();
        map.put("user_id", "" + userId);
        map.put("page", "" + page);
        map.put("size", "" + size);
        // new Handler() binds to the looper of the calling thread, so handleMessage runs there.
        // getRequest delivers both server results and the -105 failure message to this handler.
        OkHttpRequest.getInstance().getRequest(UrlDate.GETUSERWORDS, map, getContext(), new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // Runs for every result code, including the failure message, so the spinner never
                // stays on after a reply.
                mRefreshLayout.setRefreshing(false);
                ResponseModer responseModer = (ResponseModer) msg.obj;
                // Only set when resultData was a JSON object; it is read only in the success case.
                JSONObject dataJson = responseModer.getJsonResultData();

                JSONArray jsonArray;
                JSONObject itemJson;
                switch (responseModer.getResultCode()) {
                    // 0 means success. Every other code, including -105 from
                    // OkHttpRequest.failure, goes to default. -303 never arrives here, because
                    // parsingJson opens the login screen instead.
                    case 0:
                        try {
                            /*刷新则初始化列表*/
                            if (isRefresh) {
                                mWorksModers.clear();
                                mRefreshLayout.setRefreshing(false);
                            }

                            /*判断是否有下一页*/
                            if (dataJson.getInt("page_num") > page) {
                                hastMore = true;
                            } else {
                                hastMore = false;
                            }

                            /*添加data*/
                            jsonArray = dataJson.getJSONArray("list");
                            for (int i = 0; i < jsonArray.length(); i++) {
                                itemJson = jsonArray.getJSONObject(i);
                                WorksModer worksModer = new WorksModer();
                                worksModer.setId(itemJson.getString("id"));//作品id
                                worksModer.setUser_id(itemJson.getInt("user_id"));//作者id
                                worksModer.setAuthor(itemJson.getString("author"));//作品作者
                                worksModer.setTitle(itemJson.getString("title"));//作品标题
                                worksModer.setRemark(itemJson.getString("remark"));//作品描述
                                worksModer.setLikes_count(itemJson.getInt("likes_count"));//作品点赞数量
                                worksModer.setCover_img(itemJson.getString("cover_img"));//作品图片头像
                                worksModer.setVideo(itemJson.getString("video"));//视频地址
                                worksModer.setVideo_img(itemJson.getString("video_img"));//封面图
                                worksModer.setCommentNum(itemJson.getInt("comment_count"));//评论数
                                worksModer.setHead_img(itemJson.getString("head_img"));

                                // Each string in "img" is appended to the item's image list.
                                JSONArray imgArray = itemJson.getJSONArray("img");
                                for (int j = 0; j < imgArray.length(); j++) {
                                    worksModer.getImgs().add(imgArray.getString(j));
                                }

                                // Only is_like equal to 1 marks the work as liked; any other
                                // number leaves it unliked.
                                if (itemJson.getInt("is_like") == 1) {
                                    worksModer.setZan(true);
                                } else {
                                    worksModer.setZan(false);
                                }
                                mWorksModers.add(worksModer);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        mMyWorksAdapter.notifyDataSetChanged();
                        break;
                    default:
                        /*失败的页下次加载更多时重新请求*/
                        if (!isRefresh) {
                            page--;
                        }
                        break;
                }
                // The first argument of loadMoreFinish is the library's empty-data flag, true only
                // when the list holds no items; the second tells the footer whether to keep
                // offering more.
                if (mWorksModers.size() == 0) {
                    mWorksRecycler.loadMoreFinish(true, hastMore);
                } else {
                    mWorksRecycler.loadMoreFinish(false, hastMore);
                }
            }
        });
    }

    @Override
    public void onRefresh() {
        // Reset before sending so that a refresh always fetches page 1, whatever pages were loaded
        // before.
        page = 1;
        loadWorksData(true);
    }

    /**
     * 加载更多：作品
     */
    private SwipeMenuRecyclerView.LoadMoreListener mLoadMoreListener = new SwipeMenuRecyclerView.LoadMoreListener() {

        @Override
        public void onLoadMore() {
            // Raised before the request; the handler lowers it again if the request fails.
            page++;
            loadWorksData(false);
        }
    };
}
