/*
 * Shows the user's message feeds (followers, likes and replies to comments) in one paged,
 * pull-to-refresh list. Tapping a header layout or pulling to refresh reloads page 1 of a feed;
 * scrolling to the end raises page and appends the next page through the matching load method.
 * Each load method GETs page and size, parses the list items into model objects, updates hastMore
 * from the server's page_num and reports back to the list's load-more footer. These paths share
 * page, hastMore, nowLoadData and mModer_messages, which the adapter also holds. onCreateView
 * builds the views, wires the listeners, then calls onRefresh so the follower feed loads first.
 */
package com.example.uad.advertisingcontrol.Message;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.example.uad.advertisingcontrol.Model.ResponseModer;
import com.example.uad.advertisingcontrol.R;
import com.example.uad.advertisingcontrol.Util.OkHttpRequest;
import com.example.uad.advertisingcontrol.Util.UrlDate;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Fragment_Message extends Fragment implements SwipeRefreshLayout.OnRefreshListener {
    /**
     * Feed ids stored in nowLoadData; onRefresh and onLoadMore switch on them to pick the load
     * method.
     */
    private static final int FANSDATA = 0;
    private static final int ZANDATA = 1;
    private static final int CALLDATA = 2;
    private static final int COMMENTDATA = 3;
    private View mView;

    private HearLayoutClick mHearLayoutClick;
    //关注、点赞
    private LinearLayout fanslayout,zanLayout,commentLayout,callLayout;
    //展示回复的相关数据to me
    private SwipeMenuRecyclerView mRecyclerView;
    private SwipeRefreshLayout mRefreshLayout;
    private ArrayList<Object> mModer_messages;
    private Adapter_Message mAdapter_message;
    private TextView notDataTip;
    //刷新
    private SwipeRefreshLayout messageSwipeRefresh;
    //页码
    private int page = 1;
    /**
     * Number of items requested per page, sent with every request.
     */
    private int size = 15;
    //还是否存在更多数据
    private boolean hastMore = true;
    //当前加载的内容：
    private int nowLoadData = FANSDATA;

    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_message,container,false);

        // Order matters: initData needs the views found by initView, initClick needs the
        // mHearLayoutClick created in initData, and onRefresh needs the adapter and listeners
        // already in place.
        initView();
        initData();
        initClick();
        onRefresh();
        return mView;
    }

    public void initView(){
        mRecyclerView = mView.findViewById(R.id.messageRecyclerView);
        messageSwipeRefresh = mView.findViewById(R.id.messageSwipeRefresh);
        notDataTip = mView.findViewById(R.id.notDataTip);

        fanslayout = mView.findViewById(R.id.fansLayout);
        zanLayout = mView.findViewById(R.id.zanLayout);
        commentLayout = mView.findViewById(R.id.commentLayout);
        callLayout = mView.findViewById(R.id.callLayout);
    }

    public void initData(){
        mModer_messages = new ArrayList<>();
        mAdapter_message = new Adapter_Message(getContext(),mModer_messages);
        mRecyclerView.setAdapter(mAdapter_message);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // Each load method reports back to this footer through loadMoreFinish after its reply
        // arrives.
        mRecyclerView.useDefaultLoadMore();
        mRecyclerView.setLoadMoreListener(mLoadMoreListener);

        mHearLayoutClick = new HearLayoutClick();

        messageSwipeRefresh.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light, android.R.color.holo_orange_light,
                android.R.color.holo_red_light);
    }

    public void initClick(){
        fanslayout.setOnClickListener(mHearLayoutClick);
        zanLayout.setOnClickListener(mHearLayoutClick);
        commentLayout.setOnClickListener(mHearLayoutClick);
        callLayout.setOnClickListener(mHearLayoutClick);

        messageSwipeRefresh.setOnRefreshListener(this);
    }

/** -----------------------------------加载数据--------------------------------------------------*/
    /** 加载我的关注粉丝的消息；isRefresh:是否刷新 */
    private void loadFocusData(final boolean isRefresh){
        Map<String, String> map = new HashMap<>();
        map.put("page", ""+page);
        map.put("size", ""+size);

        OkHttpRequest.getInstance().getRequest(UrlDate.GETMYFANSLOG, map, getContext(), new Handler(){
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // The spinner stops on every reply, whether it succeeded or failed and whether it
                // came from a refresh or a load-more.
                messageSwipeRefresh.setRefreshing(false);
                ResponseModer responseModer = (ResponseModer)msg.obj;
                // A failed load-more undoes the page++ done in onLoadMore, so the next scroll asks
                // for the same page again. A failed refresh keeps page at 1 and keeps the old
                // items.
                if(!isRefresh && responseModer.getResultCode() != 0) page--;
                switch (responseModer.getResultCode()){
                    case 0:
                        // The old items are cleared only when a refresh succeeds, so a failed
                        // refresh leaves the previous list on screen.
                        if(isRefresh){
                            mModer_messages.clear();
                        }
                        JSONArray dataArray;
                        try {
                            // Example: page_num 3 with page 2 gives hastMore true; once page is 3
                            // it becomes false and no further page is requested.
                            if(responseModer.getJsonResultData().getInt("page_num") > page){
                                hastMore = true;
                            }else{
                                hastMore = false;
                            }
                            dataArray = responseModer.getJsonResultData().getJSONArray("list");
                            for(int i = 0;i<dataArray.length();i++){
                                JSONObject dataJson = dataArray.getJSONObject(i);
                                Moder_Focus_Message focus_message = new Moder_Focus_Message();
                                focus_message.setCreate_time(dataJson.getLong("create_time"));
                                focus_message.setUser_id(dataJson.getInt("user_id"));
                                focus_message.setNickname(dataJson.getString("nickname"));
                                focus_message.setHead_img(dataJson.getString("head_img"));
                                focus_message.setUser_status(dataJson.getInt("user_status"));

                                focus_message.setLike_type(dataJson.getInt("like_type"));
                                if(dataJson.getInt("is_del") == 0){
                                    focus_message.setIs_del(true);
                                }else {
                                    focus_message.setIs_del(false);
                                }

                                // Any non-zero is_like counts as liked.
                                if(dataJson.getInt("is_like") == 0){
                                    focus_message.setIs_like(false);
                                }else {
                                    focus_message.setIs_like(true);
                                }

                                mModer_messages.add(focus_message);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        mAdapter_message.notifyDataSetChanged();
                        checkDataTip();
                        break;
                }
                // Runs for every result code and passes the footer whether the list is empty and
                // the current hastMore. After a failure, hastMore still holds the value from the
                // last successful reply.
                if(mModer_messages.size() == 0) {
                    mRecyclerView.loadMoreFinish(true, hastMore);
                }else{
                    mRecyclerView.loadMoreFinish(false, hastMore);
                }
            }
        });
    }

    /** 加载我的点赞信息 */
    private void loadZansData(final boolean isRefresh){
        Map<String, String> map = new HashMap<>();
        map.put("page", "" + page);
        map.put("size", "" + size);

        OkHttpRequest.getInstance().getRequest(UrlDate.GETZANMELOG, map, getContext(), new Handler(){
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                messageSwipeRefresh.setRefreshing(false);
                ResponseModer responseModer = (ResponseModer)msg.obj;
                // Same page rollback and clear-on-success rules as in loadFocusData.
                if(!isRefresh && responseModer.getResultCode() != 0) page--;
                switch (responseModer.getResultCode()){
                    case 0:
                        if(isRefresh){
                            mModer_messages.clear();
                        }
                        JSONArray dataArray;
                        try {
                            if(responseModer.getJsonResultData().getInt("page_num") > page){
                                hastMore = true;
                            }else{
                                hastMore = false;
                            }
                            dataArray = responseModer.getJsonResultData().getJSONArray("list");
                            for(int i = 0;i<dataArray.length();i++){
                                JSONObject dataJson = dataArray.getJSONObject(i);
                                Moder_Zan_Message moder_zan_message = new Moder_Zan_Message();
                                moder_zan_message.setCreate_time(dataJson.getLong("create_time"));
                                moder_zan_message.setUser_id(dataJson.getInt("user_id"));
                                moder_zan_message.setNickname(dataJson.getString("nickname"));
                                moder_zan_message.setHead_img(dataJson.getString("head_img"));
                                moder_zan_message.setUser_status(dataJson.getInt("user_status"));

                                // Besides the user fields shared with the follower feed, zan items
                                // read remark, title, cover_img and words_id. A missing key throws
                                // JSONException and ends the loop early.
                                moder_zan_message.setRemark(dataJson.getString("remark"));
                                moder_zan_message.setTitle(dataJson.getString("title"));
                                moder_zan_message.setCover_img(dataJson.getString("cover_img"));
                                moder_zan_message.setWords_id(dataJson.getInt("words_id"));
                                if(dataJson.getInt("is_del") == 0){
                                    moder_zan_message.setIs_del(false);
                                }else {
                                    moder_zan_message.setIs_del(true);
                                }

                                mModer_messages.add(moder_zan_message);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        mAdapter_message.notifyDataSetChanged();
                        checkDataTip();
                        break;
                }

                if(mModer_messages.size() == 0) {
                    mRecyclerView.loadMoreFinish(true, hastMore);
                }else{
                    mRecyclerView.loadMoreFinish(false, hastMore);
                }
            }
        });
    }

    /** 获取回复我的评论 */
    private void loadCommentsData(final boolean isRefresh){
        Map<String, String> map = new HashMap<>();
        map.put("page", "" + page);
        map.put("size", "" + size);
        OkHttpRequest.getInstance().getRequest(UrlDate.GETCOMMENTSRELATEDTOME, map, getContext(), new Handler(){
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                messageSwipeRefresh.setRefreshing(false);
                ResponseModer responseModer = (ResponseModer)msg.obj;
                if(!isRefresh && responseModer.getResultCode() != 0) page--;
                switch (responseModer.getResultCode()){
                    case 0:
                        // Unlike the other two loaders, each item is built by the
                        // Moder_Comments_Message constructor from its JSON object, and the list is
                        // cleared inside the try block.
                        JSONObject dataJson = responseModer.getJsonResultData();
                        try {
                            if(isRefresh){
                                mModer_messages.clear();
                            }

                            if(dataJson.getInt("page_num") > page){
                                hastMore = true;
                            }else{
                                hastMore = false;
                            }
                            JSONArray dataArray = dataJson.getJSONArray("list");
                            for(int i =0;i < dataArray.length();i++){
                                JSONObject itemJson = dataArray.getJSONObject(i);
                                Moder_Comments_Message moder_comments_message = new Moder_Comments_Message(itemJson);
                                mModer_messages.add(moder_comments_message);
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        mAdapter_message.notifyDataSetChanged();
                        checkDataTip();
                        break;
                }
                if(mModer_messages.size() == 0) {
                    mRecyclerView.loadMoreFinish(true, hastMore);
                }else{
                    mRecyclerView.loadMoreFinish(false, hastMore);
                }
            }
        });

    }

    /**
     * Called only on the success paths, so after a failed reply the tip keeps whatever visibility
     * it had.
     */
    private void checkDataTip(){
        if(mModer_messages.size() <= 0){
            notDataTip.setVisibility(View.VISIBLE);
        }else{
            notDataTip.setVisibility(View.GONE);
        }
    }

/** ----------------------------------加载更多-------------------------------------------------*/
    //加载下一页数据
    private SwipeMenuRecyclerView.LoadMoreListener mLoadMoreListener = new SwipeMenuRecyclerView.LoadMoreListener() {
        @Override
        public void onLoadMore() {
            // The page is incremented before the feed is chosen and taken back when the request
            // fails. For CALLDATA no request is sent, but page still grows.
            page++;
            switch (nowLoadData){
                case FANSDATA:
                    //我的关注粉丝消息
                    loadFocusData(false);
                    break;
                case ZANDATA:
                    //点赞我的
                    loadZansData(false);
                    break;
                case COMMENTDATA:
                    //加载回复我的评论页码
                    loadCommentsData(false);
                    break;
            }
        }
    };


    /**
     * One listener shared by the four header layouts; it chooses the action from the clicked
     * view's id.
     */
    class HearLayoutClick implements View.OnClickListener{
        @Override
        public void onClick(View v) {
            // The page is reset before the switch, except for callLayout, which loads nothing.
            if (v.getId() != R.id.callLayout) page = 1;
            switch (v.getId()){
                case R.id.fansLayout:
                    // The request goes out before nowLoadData changes. Its reply arrives later on
                    // the main thread, so a load-more triggered after this already targets the new
                    // feed.
                    loadFocusData(true);
                    nowLoadData = FANSDATA;
                    break;
                case R.id.zanLayout:
                    loadZansData(true);
                    nowLoadData = ZANDATA;
                    break;
                case R.id.commentLayout:
                    loadCommentsData(true);
                    nowLoadData = COMMENTDATA;
                    break;
                case R.id.callLayout:
                    // Shows a notice only; nowLoadData, page and the list keep the current feed.
                    new MaterialDialog.Builder(getContext())
                            .content("该功能还在开发中！")
                            .positiveText("确定")
                            .show();
                    break;
            }
        }
    }

    @Override
    public void onRefresh() {
        // A refresh always starts from page 1 of the current feed, and the list is replaced only
        // if the reply succeeds.
        page = 1;
        switch (nowLoadData){
            case FANSDATA:
                //我的关注粉丝消息
                loadFocusData(true);
                break;
            case ZANDATA:
                //点赞我的
                loadZansData(true);
                break;
            case COMMENTDATA:
                //加载回复我的评论页码
                loadCommentsData(true);
                break;
        }
    }
}
