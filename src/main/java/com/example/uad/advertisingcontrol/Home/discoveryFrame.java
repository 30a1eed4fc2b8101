/*
 * Hosts a two-page ViewPager under a tab strip of two clickable layouts, each paired with an
 * indicator view. Tab clicks go through changePager, which moves the pager, and page changes go
 * through onPageSelected, which recolors the tabs. Tab index and page index must stay aligned:
 * index 0 is tab_1 and oneFrame, index 1 is tab_2 and twoFrame. notfilyData asks each page that is
 * not hidden to refresh, and jumpPublicShare returns to the first page.
 */
package com.example.uad.advertisingcontrol.Home;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.example.uad.advertisingcontrol.R;

import java.lang.reflect.Field;
import java.util.ArrayList;

public class discoveryFrame extends Fragment {

    private View MyView;
    private ViewPager viewPager;
    /**
     * TabArrayList and ViewArrayList are filled in the same order as fragmentArrayList, so one
     * index names a tab, its indicator and its page.
     */
    private ArrayList<LinearLayout> TabArrayList = null;
    private ArrayList<View> ViewArrayList = null;
    private ArrayList<Fragment> fragmentArrayList = null;
    private oneFrame mOneFrame;
    private twoFrame mTwoFrame;
    private MyAdapter myAdapter;

    @Override
    public @Nullable View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        MyView = inflater.inflate(R.layout.frame_discovery,container, false);
        // Both setup steps run before the view is returned, so the tab lists and viewPager exist
        // before any tab click or page change uses them.
        initText();
        initViewPager();
        return MyView;
    }

    private void initText() {

        TabArrayList = new ArrayList<>();
        ViewArrayList = new ArrayList<>();
        LinearLayout tab_1 = MyView.findViewById(R.id.discovery_tab_1);
        LinearLayout tab_2 = MyView.findViewById(R.id.discovery_tab_2);
        View tab_1_view = MyView.findViewById(R.id.discovery_tab_1_view);
        View tab_2_view = MyView.findViewById(R.id.discovery_tab_2_view);

        tab_1.setOnClickListener(item_Listener);
        tab_2.setOnClickListener(item_Listener);

        TabArrayList.add(tab_1);
        TabArrayList.add(tab_2);
        ViewArrayList.add(tab_1_view);
        ViewArrayList.add(tab_2_view);

        // Highlights the first tab to match the pager, which starts on page 0.
        tab_1.setBackgroundColor(getResources().getColor(R.color.item_press_bg));
        tab_1_view.setVisibility(View.VISIBLE);


    }

    View.OnClickListener item_Listener  = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch(view.getId()){
                case R.id.discovery_tab_1:
                {

                    // Tabs are numbered from 1 here; changePager converts the number to a page
                    // index.
                    changePager(1);

                }  break;
                case R.id.discovery_tab_2:
                {

                    changePager(2);
                }
            }
        }
    };


    private void initViewPager() {
        viewPager = MyView.findViewById(R.id.discovery_viewpager);
        fragmentArrayList = new ArrayList<>();
        mOneFrame = new oneFrame();
        mTwoFrame = new twoFrame();
        fragmentArrayList.add(mOneFrame);
        fragmentArrayList.add(mTwoFrame);
        myAdapter = new MyAdapter(getChildFragmentManager());
        viewPager.setAdapter(myAdapter);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int position) {
                // Exactly one tab gets the pressed background and a visible indicator, and every
                // other tab turns white with an invisible indicator; for position 1, tab_2 is
                // highlighted and tab_1 is cleared.
                for(int i = 0; i < TabArrayList.size(); i++){
                    if(i == position){

                        TabArrayList.get(i).setBackgroundColor(getResources().getColor(R.color.item_press_bg));
                        ViewArrayList.get(i).setVisibility(View.VISIBLE);
                    } else {
                        TabArrayList.get(i).setBackgroundColor(getResources().getColor(R.color.white));
                        ViewArrayList.get(i).setVisibility(View.INVISIBLE);
                    }

                }

            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });

    }

    private void changePager(int target) {
        // Converts the 1-based tab number to a 0-based page, so 1 becomes 0 and 2 becomes 1.
        target--;
        // The reflective write to the pager's current-item field is wrapped so that any failure is
        // ignored and the normal setCurrentItem below still runs.
        try{
            Field field = viewPager.getClass().getField("mCurItem");
            field.setAccessible(true);
            field.setInt(viewPager,target);
        }catch(Exception e){

        }

        myAdapter.notifyDataSetChanged();
        // Tab highlighting is not set here; it is left to the page listener.
        viewPager.setCurrentItem(target);
    }

    public void notfilyData(){
        // The null checks cover calls made before onCreateView has built the pages.
        if(mOneFrame != null && !mOneFrame.isHidden()){
            mOneFrame.onRefresh();
        }

        if(mTwoFrame != null && !mTwoFrame.isHidden()){
            mTwoFrame.onRefresh();
        }
    }

    public void jumpPublicShare(){
        // Page 0 holds oneFrame.
        viewPager.setCurrentItem(0);
    }


    /**
     * Pages come straight from fragmentArrayList; the adapter is built with the child fragment
     * manager because the pages live inside this fragment.
     */
    private class MyAdapter extends FragmentPagerAdapter {
        public MyAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return fragmentArrayList.get(position);
        }

        @Override
        public int getCount() {
            return fragmentArrayList.size();
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the page fragment's view from the container before the base class handles
            // the fragment itself.
            container.removeView(fragmentArrayList.get(position).getView());
            super.destroyItem(container, position, object);
        }
    }
}
