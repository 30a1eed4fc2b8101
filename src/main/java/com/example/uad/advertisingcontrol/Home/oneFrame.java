/*
 * Shows a fragment with an ad banner above a list of content categories, each row holding a
 * horizontal set of programs. One token-authenticated GET fills both parts: the "ad" array is
 * appended to mAdverisModers and the "list" array replaces the categories in impDataList, which
 * the list adapter reads directly. onCreateView must find the views first, then attach listeners
 * and adapters, and only then request data. Pull-to-refresh repeats the same request, but the
 * banner is built only once per view, so later ads never reach it.
 */
package com.example.uad.advertisingcontrol.Home;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.NestedScrollView;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.bingoogolapple.bgabanner.BGABanner;

import com.afollestad.materialdialogs.MaterialDialog;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.example.uad.advertisingcontrol.DateManager.ShareManager;
import com.example.uad.advertisingcontrol.Home.CheckWork.RecommendPage;
import com.example.uad.advertisingcontrol.Home.PlayRankingList.PlayRankingActivity;
import com.example.uad.advertisingcontrol.Home.ShareRankingList.ShareRankingActivity;
import com.example.uad.advertisingcontrol.Model.Data_program;
import com.example.uad.advertisingcontrol.Model.ResponseModer;
import com.example.uad.advertisingcontrol.R;
import com.example.uad.advertisingcontrol.Util.OkHttpRequest;
import com.example.uad.advertisingcontrol.Util.UrlDate;
import com.example.uad.advertisingcontrol.activity.BaseWebActivity;
import com.example.uad.advertisingcontrol.my.Advice.PublishedAdvice;
import com.example.uad.advertisingcontrol.my.MyWorks.WorksDataActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment showing an ad banner and category lists. Pull-to-refresh reloads both from one request;
 * the banner is built only on the first load that returns ads for each view.
 */
public class oneFrame extends Fragment implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener {

    private static final String TAG = "Discovery Fragment one ";

    /**
     * Inflated root that the init methods search for child views; it must be set before initItem
     * runs.
     */
    private View mView;
    private BGABanner mZoomBanner;
    private ListView mListView;
    private NestedScrollView scrollView;
    private LinearLayout playRankingLayout;
    private LinearLayout shareRankingLayout;
    private TextView companyText;
    private ArrayList<AdverisModer> mAdverisModers;
    private List<ImpData_DiscoveryPublic> impDataList;
    private MyListViewAdapter listViewAdapter;

    private SwipeRefreshLayout mRefreshLayout;

    /**
     * Set for each new view and stays true until setBanner runs once, so later refreshes never
     * rebuild that view's banner.
     */
    private boolean isFirstLoadAdvertis = true;

    /**
     * Views are looked up before listeners, adapters or the request touch them. The scroll reset
     * is posted so it runs on a later pass of the main thread rather than during inflation,
     * leaving the page at the top.
     */
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.frame_one, container, false);

        initItem();
        initClick();
        initData();
        loadData();

        scrollView.post(new Runnable() {
                    @Override
                    public void run() {
                        scrollView.scrollTo(0, 0);
                    }
                }
        );
        initSwipeRefresh(mView);
        return mView;
    }

    public void initSwipeRefresh(View view) {
        mRefreshLayout = view.findViewById(R.id.layout_swipe_refresh);
        mRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light, android.R.color.holo_orange_light,
                android.R.color.holo_red_light);
        // Shows the spinner for the first load started in onCreateView; the response handler turns
        // it off.
        mRefreshLayout.setRefreshing(true);
        mRefreshLayout.setOnRefreshListener(this);
    }

    void initItem() {
        mZoomBanner = mView.findViewById(R.id.banner_main_zoom);
        mListView = mView.findViewById(R.id.listView);
        scrollView = mView.findViewById(R.id.scroll);
        playRankingLayout = mView.findViewById(R.id.playRankingLayout);
        shareRankingLayout = mView.findViewById(R.id.shareRankingLayout);
        companyText = mView.findViewById(R.id.companyText);
    }

    private void initClick() {
        playRankingLayout.setOnClickListener(this);
        shareRankingLayout.setOnClickListener(this);
        companyText.setOnClickListener(this);
    }

    /**
     * impDataList is created here and handed to the adapter by reference, so the handler's clear
     * and add calls reach the list once notifyDataSetChanged runs.
     */
    private void initData() {
        mAdverisModers = new ArrayList<>();
        isFirstLoadAdvertis = true;
        impDataList = new ArrayList<>();
        listViewAdapter = new MyListViewAdapter(getContext(), impDataList);
        mListView.setAdapter(listViewAdapter);
    }

    /**
     * Sends the token and fills both the banner data and the category list from one reply.
     */
    private void loadData() {
        Map<String, String> map = new HashMap<>();
        map.put("token", ShareManager.getInstance().getToken());
        OkHttpRequest.getInstance().getRequest(UrlDate.GETWORDSFORCATEGORY, map, getContext(), new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // Turned off before parsing, so the spinner stops even when the JSON below throws.
                mRefreshLayout.setRefreshing(false);
                ResponseModer responseModer = (ResponseModer) msg.obj;
                try {
                    JSONArray adJsonArray = responseModer.getJsonResultData().getJSONArray("ad");
                    // Each ad is appended to mAdverisModers, which this handler never clears.
                    for (int i = 0; i < adJsonArray.length(); i++) {
                        AdverisModer adverisModer = new AdverisModer();
                        adverisModer.setImages(adJsonArray.getJSONObject(i).getString("images"));
                        adverisModer.setLink_url(adJsonArray.getJSONObject(i).getString("link_url"));
                        mAdverisModers.add(adverisModer);
                    }

                    // For example, two ads on the first reply build a two-image banner and clear
                    // the flag; a reply with no ads leaves the flag set, so a later refresh can
                    // still build it.
                    if (isFirstLoadAdvertis&&mAdverisModers.size()>0) setBanner(mAdverisModers);

                    // Cleared only after the ad block succeeds, so a JSONException in "ad" keeps
                    // the old categories on screen.
                    impDataList.clear();
                    JSONArray itemJsonArray = responseModer.getJsonResultData().getJSONArray("list");
                    // Each element becomes one row: a title, an id, and a nested "list" of
                    // programs. Three categories with four programs each give three rows of four.
                    for (int i = 0; i < itemJsonArray.length(); i++) {
                        JSONObject dataJson = itemJsonArray.getJSONObject(i);
                        ImpData_DiscoveryPublic category = new ImpData_DiscoveryPublic();
                        category.setTitle(dataJson.getString("title"));
                        category.setId(dataJson.getString("id"));
                        JSONArray itemDataJsonArray = dataJson.getJSONArray("list");
                        for (int j = 0; j < itemDataJsonArray.length(); j++) {
                            JSONObject itemDataJson = itemDataJsonArray.getJSONObject(j);
                            Data_program data_program = new Data_program();
                            data_program.setCreate_time(itemDataJson.getString("create_time"));
                            data_program.setId(itemDataJson.getString("id"));
                            data_program.setPhoto(itemDataJson.getString("cover_img"));
                            data_program.setTitle(itemDataJson.getString("title"));
                            data_program.setUrl(itemDataJson.getString("video_img"));
                            // Numeric fields use getInt, so a non-numeric value throws and drops
                            // the rest of the response.
                            data_program.setCategory_id(itemDataJson.getInt("category_id"));
                            data_program.setHas_video(itemDataJson.getInt("has_video"));
                            data_program.setLikeNum(itemDataJson.getInt("likes_count"));
                            category.getList().add(data_program);
                        }
                        impDataList.add(category);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Runs after the catch, so any categories parsed before an exception are still
                // shown.
                if (impDataList != null)            listViewAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * BGABanner's setData takes parallel lists of images and tips, so an empty title is added for
     * each image. Two ads give image [a, b] and title ["", ""].
     */
    private void setBanner(ArrayList<AdverisModer> adverisModers) {
        List<String> title = new ArrayList<>();
        List<String> image = new ArrayList<>();
        for (int i = 0; i < adverisModers.size(); i++) {
            Log.i(TAG, "setBanner: " + adverisModers.get(i));
            title.add("");
            image.add(adverisModers.get(i).getImages());
        }

        BGAAdapter myAdapter = new BGAAdapter();
        mZoomBanner.setAutoPlayAble(true);
        mZoomBanner.setAdapter(myAdapter);
        mZoomBanner.setData(image, title);
        mZoomBanner.setDelegate(new BGABanner.Delegate() {
            @Override
            public void onBannerItemClick(BGABanner banner, View itemView, @Nullable Object model, int position) {
                Intent webIntent = new Intent(getContext(), BaseWebActivity.class);
                // position indexes mAdverisModers; later refreshes only append to it, so its first
                // entries are still the ones shown here.
                webIntent.putExtra("URlDATABUNDLE", mAdverisModers.get(position).getLink_url());
                startActivity(webIntent);
            }
        });
        // Cleared last, after the banner has its adapter, data and click delegate.
        isFirstLoadAdvertis = false;
    }

    @Override
    public void onClick(View v) {
        // Handles the three views registered in initClick; other ids do nothing. Both ranking
        // screens get the current user id under their own extra key.
        switch (v.getId()) {
            case R.id.companyText:
                Intent adviceIntent = new Intent(getContext(), PublishedAdvice.class);
                startActivity(adviceIntent);
                break;
            case R.id.playRankingLayout:
                Intent intent = new Intent(getContext(), PlayRankingActivity.class);
                intent.putExtra(PlayRankingActivity.USERDETAILSUSERID, ShareManager.getInstance().getUserId());
                startActivity(intent);
                break;
            case R.id.shareRankingLayout:
                Intent shareRankingIntent = new Intent(getContext(), ShareRankingActivity.class);
                shareRankingIntent.putExtra(ShareRankingActivity.USERDETAILSUSERID, ShareManager.getInstance().getUserId());
                startActivity(shareRankingIntent);
                break;
        }
    }

    /**
     * One banner entry, filled from an ad's "images" and "link_url" fields.
     */
    class AdverisModer {
        public String images;
        public String link_url;

        public String getImages() {
            return images;
        }

        public void setImages(String images) {
            this.images = images;
        }

        public String getLink_url() {
            return link_url;
        }

        public void setLink_url(String link_url) {
            this.link_url = link_url;
        }
    }

    /**
     * Binds each banner slot, whose model is an image URL string, to an ImageView.
     */
    private class BGAAdapter implements BGABanner.Adapter<ImageView, String> {

        @Override
        public void fillBannerItem(BGABanner banner, ImageView itemView, String model, int position) {
            // FIT_XY stretches the image to the slot without keeping its aspect ratio. Glide shows
            // the holder drawable while loading and on failure, and DiskCacheStrategy.ALL keeps
            // both the source and the resized image on disk.
            itemView.setScaleType(ImageView.ScaleType.FIT_XY);
            Glide.with(getContext())
                    .load(model)
                    .apply(new RequestOptions()
                            .placeholder(R.drawable.holder)
                            .error(R.drawable.holder)
                            .diskCacheStrategy(DiskCacheStrategy.ALL))
                    .into(itemView);
        }
    }

    /**
     * One row per category, reading the fragment's impDataList by reference.
     */
    private class MyListViewAdapter extends BaseAdapter {
        List<ImpData_DiscoveryPublic> list;
        private LayoutInflater mInflater;
        /**
         * A single field shared across calls; getView reassigns it before every use.
         */
        private ListViewHolder holder;

        public MyListViewAdapter(Context mContext, List<ImpData_DiscoveryPublic> list) {
            this.list = list;
            mInflater = LayoutInflater.from(mContext);
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int i) {
            return list.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int position, View view, ViewGroup viewGroup) {
            if (view == null) {//如果缓存view为空，则创建view
                view = mInflater.inflate(R.layout.item_frame_one_list, null);
                holder = new ListViewHolder(view);
            } else {
                //如果缓存view不为空，则直接拿缓存的view
                holder = (ListViewHolder) view.getTag();
            }
            holder.title.setText(list.get(position).getTitle());
            holder.recyclerView.setAdapter(new DiscoveryRecyclerAdapter(list.get(position).getList(), 4, view.getContext()));
            // Run on every bind, so a recycled row's "more" button acts for its current category,
            // not the one it showed before.
            holder.onBind(position);
            return view;
        }

        private class ListViewHolder {
            TextView title;
            RecyclerView recyclerView;
            ImageView mGetMoreImageView;

            public ListViewHolder(View view) {
                title = view.findViewById(R.id.listItemTitle);
                recyclerView = view.findViewById(R.id.recycler);
                // Stops the inner list from taking scroll gestures, so the outer NestedScrollView
                // scrolls as one page.
                recyclerView.setNestedScrollingEnabled(false);
                mGetMoreImageView = view.findViewById(R.id.getMoreImageView);
                view.setTag(this);
            }

            public void onBind(int position) {
                final ImpData_DiscoveryPublic itemData = list.get(position);
                mGetMoreImageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        new MaterialDialog.Builder(getContext())
                                .items(R.array.wordsTyple)
                                .itemsCallback(new MaterialDialog.ListCallback() {
                                    @Override
                                    public void onSelection(MaterialDialog dialog, View itemView, int position, CharSequence text) {
                                        String hasVideo = "1";
                                        switch (position) {
                                            case 0:
                                                hasVideo = "1";
                                                break;
                                            case 1:
                                                hasVideo = "0";
                                                break;
                                        }
                                        Intent intent = new Intent(getContext(), WorksDataActivity.class);
                                        intent.putExtra(RecommendPage.CATEORYID, itemData.getId());
                                        intent.putExtra(RecommendPage.WORDSID, "0");
                                        intent.putExtra(RecommendPage.HASVIDEO, hasVideo);
                                        startActivity(intent);
                                    }
                                }).show();
                    }
                });
            }
        }
    }

    /**
     * Repeats loadData: categories are replaced and ads appended, while the banner stays as first
     * built.
     */
    @Override
    public void onRefresh() {
        loadData();
    }
}
