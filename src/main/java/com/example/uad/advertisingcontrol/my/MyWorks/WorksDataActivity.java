/*
 * Pager screen showing one RecommendPage fragment for each work. The list is filled either at once
 * from the intent, with the pager jumping to the given index, or later from the server's answer.
 * In both cases items are appended to mWorksModers and the adapter is notified. WorksPagerAdapter
 * reads that same list for its count and its pages.
 */
package com.example.uad.advertisingcontrol.my.MyWorks;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.afollestad.materialdialogs.MaterialDialog;
import com.example.uad.advertisingcontrol.Home.CheckWork.RecommendPage;
import com.example.uad.advertisingcontrol.Model.ResponseModer;
import com.example.uad.advertisingcontrol.Model.WorksModer;
import com.example.uad.advertisingcontrol.R;
import com.example.uad.advertisingcontrol.Util.OkHttpRequest;
import com.example.uad.advertisingcontrol.Util.UrlDate;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;

/**
 * 作品查看：左右滑动逐个看作品，每页一个 RecommendPage。
 * 作品来自 extra WORKSDATAS（从 CURRENTNUM 开始），或按 CATEORYID / WORDSID / HASVIDEO
 * 从 GETWORDSDETAILSANDLIST 加载（该作品在前，后面是同类推荐）。
 */
public class WorksDataActivity extends AppCompatActivity {
    /**
     * The adapter reads this list directly, so every change must be followed by
     * notifyDataSetChanged.
     */
    private ArrayList<WorksModer> mWorksModers = new ArrayList<>();
    private ViewPager mViewPager;
    private WorksPagerAdapter mPagerAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_works_data);
        mViewPager = findViewById(R.id.worksViewPager);
        mPagerAdapter = new WorksPagerAdapter(getSupportFragmentManager());
        // The adapter is set before any data arrives, with a count of 0, so both loading paths
        // only append and notify.
        mViewPager.setAdapter(mPagerAdapter);

        ArrayList<WorksModer> worksModers = (ArrayList<WorksModer>) getIntent().getSerializableExtra(RecommendPage.WORKSDATAS);
        if (worksModers != null) {
            mWorksModers.addAll(worksModers);
            mPagerAdapter.notifyDataSetChanged();
            // Called after notifyDataSetChanged so the pager already knows the target page exists;
            // a missing extra means page 0.
            mViewPager.setCurrentItem(getIntent().getIntExtra(RecommendPage.CURRENTNUM, 0));
        } else {
            loadWorks();
        }
    }

    private void loadWorks() {
        Map<String, String> map = new HashMap<>();
        // Each value is read as a string extra; an int extra stored under these keys would read as
        // null.
        map.put("category_id", getIntent().getStringExtra(RecommendPage.CATEORYID));
        map.put("words_id", getIntent().getStringExtra(RecommendPage.WORDSID));
        map.put("has_video", getIntent().getStringExtra(RecommendPage.HASVIDEO));
        OkHttpRequest.getInstance().getRequest(UrlDate.GETWORDSDETAILSANDLIST, map, this, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                ResponseModer responseModer = (ResponseModer) msg.obj;
                switch (responseModer.getResultCode()) {
                    case 0:
                        JSONArray jsonArray = responseModer.getJsonResultData().optJSONArray("list");
                        for (int i = 0; jsonArray != null && i < jsonArray.length(); i++) {
                            // Entries keep the server's order, and the pager stays on page 0.
                            mWorksModers.add(new WorksModer(jsonArray.optJSONObject(i)));
                        }
                        mPagerAdapter.notifyDataSetChanged();
                        break;
                    case -105:
                        // Code -105 ends here without a dialog.
                        break;
                    default:
                        new MaterialDialog.Builder(WorksDataActivity.this)
                                .content(responseModer.getResultMsg())
                                .positiveText("确定")
                                .show();
                        break;
                }
            }
        });
    }

    public void back(View view) {
        finish();
    }

    /**
     * FragmentStatePagerAdapter keeps only the saved state of pages that are out of view; the
     * default item positions keep pages already created, which suits a list that only grows.
     */
    private class WorksPagerAdapter extends FragmentStatePagerAdapter {
        WorksPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // A new fragment is built for the work at this position whenever the pager needs that
            // page.
            return RecommendPage.newInstance(mWorksModers.get(position));
        }

        @Override
        public int getCount() {
            return mWorksModers.size();
        }
    }
}
