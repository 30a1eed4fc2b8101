/*
 * Lists the user's own works in a three-column grid, using the same paging scheme as the
 * liked-works screen. Refresh loads page 1, load-more advances pager and rolls it back if the
 * request fails, and hastMore comes from the server's page_num. A long press on a work opens a
 * menu to edit it in EditextWorks, delete it, or cancel. A successful delete notifies the optional
 * CallBackClass listener and reloads from page 1. Returning from EditextWorks with result code
 * EDITEXTBACKTAG also reloads.
 */
package com.example.uad.advertisingcontrol.my.MyWorks;

import android.content.Intent;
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

import com.afollestad.materialdialogs.MaterialDialog;
import com.example.uad.advertisingcontrol.DateManager.ShareManager;
import com.example.uad.advertisingcontrol.Model.ResponseModer;
import com.example.uad.advertisingcontrol.Model.WorksModer;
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

public class MyWorksFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {


    View mView;
    private ArrayList<WorksModer> mWorksModers;
    private MyWorksAdapter mMyWorksAdapter;
    private SwipeMenuRecyclerView mWorksRecycler;
    private SwipeRefreshLayout mRefreshLayout;
    /**
     * Optional listener told after a successful delete; when it is null, no one is told.
     */
    private CallBackClass mCallBackClass;
    private int size = 9;
    private int pager = 1;
    private boolean hastMore = true;
    /**
     * Implemented by an owner that needs to know when a work has been deleted.
     */
    public interface CallBackClass {
        void notifyData();
    }

    public void setCallBack(CallBackClass callBackClass) {
        mCallBackClass = callBackClass;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_my_works,container,false);
        initView();
        initData();
        // Must run after initData, which creates mMyWorksAdapter.
        initClick();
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
        mWorksRecycler.setLayoutManager(new GridLayoutManager(getContext(),3));
        mWorksRecycler.setLoadMoreListener(mLoadMoreListener);
        mWorksRecycler.useDefaultLoadMore();
    }

    private void initClick() {
        mMyWorksAdapter.setOnItemClick(new MyWorksAdapter.OnItemClick() {
            @Override
            public void onClick(int possion) {

            }

            @Override
            public void onLongClick(int possion) {
                // possion is the position bound in the adapter and serves as an index into
                // mWorksModers.
                showEditextDialog(possion);
            }
        });
    }

    public void initSwipeRefresh() {
        mRefreshLayout = mView.findViewById(R.id.layout_swipe_refresh);
        mRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);
        // The spinner is shown at once because onRefresh has already sent the page 1 request.
        mRefreshLayout.setRefreshing(true);
        mRefreshLayout.setOnRefreshListener(this);
    }


    private SwipeMenuRecyclerView.LoadMoreListener mLoadMoreListener = new SwipeMenuRecyclerView.LoadMoreListener() {
        @Override
        public void onLoadMore() {
            // The page is decremented on failure, so a failed page is asked for again on the
            // next load-more.
            pager ++;
            loadWorksData(false);
        }
    };
    /**
     * Same request and paging scheme as the liked list, but against GETMYWORDS.
     */
    private void loadWorksData(final boolean isRefresh) {
        Map<String,String> map = new HashMap<>();
        map.put("token", ShareManager.getInstance().getToken());
        map.put("page",pager + "");
        map.put("size",size + "");
        OkHttpRequest.getInstance().getRequest(UrlDate.GETMYWORDS, map, getContext(), new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // The spinner is stopped before the result code is examined, so it stops on
                // failure too.
                mRefreshLayout.setRefreshing(false);
                ResponseModer responseModer = (ResponseModer)msg.obj;
                JSONObject dataJson = responseModer.getJsonResultData();
                switch (responseModer.getResultCode()) {
                    case 0:
                        try {
                            if (isRefresh){
                                mWorksModers.clear();
                            }
                            // With page_num 2, pager 1 gives hastMore true; pager 2 gives false,
                            // so loadMoreFinish is told no more pages remain.
                            if (dataJson.getInt("page_num") > pager){
                                hastMore = true;
                            }else {
                                hastMore = false;
                            }
                            JSONArray jsonArray = dataJson.getJSONArray("list");
                            for (int i = 0; i < jsonArray.length(); i++) {
                                mWorksModers.add(new WorksModer(jsonArray.getJSONObject(i)));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Also reached after a JSON error, so any works added before the bad entry
                        // are shown.
                        mMyWorksAdapter.notifyDataSetChanged();
                        break;
                    default:
                        // The failed page is asked for again on the next load-more.
                        if (!isRefresh){
                            pager--;
                        }
                        break;
                }
                // True as the first argument only when no works are held after this response.
                if (mWorksModers.size() == 0){
                    mWorksRecycler.loadMoreFinish(true, hastMore);

                }else {
                    mWorksRecycler.loadMoreFinish(false, hastMore);
                }
            }
        });
    }

    /**
     * Items come from R.array.editextWorks; the switch treats position 0 as edit, 1 as delete and
     * 2 as close.
     */
    public void showEditextDialog(final int possion){
        new MaterialDialog.Builder(getContext())
                .items(R.array.editextWorks)
                .itemsCallback(new MaterialDialog.ListCallback() {
                    @Override
                    public void onSelection(MaterialDialog dialog, View itemView, int position, CharSequence text) {
                        switch (position){
                            case 0:
                                // The chosen work travels as a Serializable extra that
                                // EditextWorks reads back by WORKSTAG.
                                Intent ediWorksDataIntent = new Intent(getContext(),EditextWorks.class);
                                ediWorksDataIntent.putExtra(EditextWorks.WORKSTAG,mWorksModers.get(possion));
                                // Started from the fragment, so this fragment's onActivityResult
                                // receives the result.
                                startActivityForResult(ediWorksDataIntent,EditextWorks.EDITEXTBACKTAG);
                                break;
                            case 1:
                                deleteWorks(possion);

                                break;
                            case 2:
                                // Close only dismisses the dialog; any other position does
                                // nothing.
                                dialog.dismiss();
                        }
                    }
                })
                .show();
    }

    /**
     * Posts the work's id as words_id. On success it notifies the listener and reloads; on failure
     * it shows the server's message.
     */
    public void deleteWorks(int possion){
        WorksModer worksModer = mWorksModers.get(possion);
        worksModer.getId();
        Map<String,String> map = new HashMap<>();
        map.put("words_id",worksModer.getId() + "");
        OkHttpRequest.getInstance().postRequest(UrlDate.DELWORDS, map, getContext(), new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                ResponseModer responseModer = (ResponseModer)msg.obj;
                switch (responseModer.getResultCode()){
                    case 0:
                        if(mCallBackClass != null){
                            mCallBackClass.notifyData();
                        }
                        // Reloads through onRefresh, so the list starts again at page 1 rather
                        // than showing only the last page requested.
                        onRefresh();
                        break;
                    default:
                        new MaterialDialog.Builder(getContext()).content(responseModer.getResultMsg()).positiveText("确定").show();
                        break;
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Switches on resultCode, not requestCode, so any activity returning EDITEXTBACKTAG
        // triggers a reload. EditextWorks returns it only after a saved edit that the user
        // confirmed.
        switch (resultCode){
            case EditextWorks.EDITEXTBACKTAG:
                onRefresh();
                break;
        }
    }

    @Override
    public void onRefresh() {
        // Resetting to page 1 makes the reload replace the list, because loadWorksData clears it
        // when isRefresh is true.
        pager = 1;
        loadWorksData(true);
    }
}
