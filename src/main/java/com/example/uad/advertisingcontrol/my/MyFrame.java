/*
 * Runs the user's own profile page. onCreateView finds the views, builds a two-page ViewPager with
 * the works and liked-works fragments, wires the clicks and asks the server for the profile.
 * loadUserData sends the stored user id to GETMYINFO; on result code 0 it fills in the name,
 * signature, avatar and five counters. It runs again when the works page calls notifyData, and
 * when an activity returns with one of the result codes listed in onActivityResult. The works
 * fragment is shared between startViewPager, the child-attach hook and initClick.
 */
package com.example.uad.advertisingcontrol.my;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.example.middle.UpApp_imp;
import com.example.uad.advertisingcontrol.ClientApp;
import com.example.uad.advertisingcontrol.DateManager.ShareManager;
import com.example.uad.advertisingcontrol.LoginAndRegistered.Login;
import com.example.uad.advertisingcontrol.Model.Data_User;
import com.example.uad.advertisingcontrol.Model.ResponseModer;
import com.example.uad.advertisingcontrol.R;
import com.example.uad.advertisingcontrol.UserData.UserFansActivity;
import com.example.uad.advertisingcontrol.UserData.UserFocusActivity;
import com.example.uad.advertisingcontrol.Util.CircleImageView;
import com.example.uad.advertisingcontrol.Util.GlideImageLoader;
import com.example.uad.advertisingcontrol.Util.OkHttpRequest;
import com.example.uad.advertisingcontrol.Util.UrlDate;
import com.example.uad.advertisingcontrol.my.Advice.PublishedAdvice;
import com.example.uad.advertisingcontrol.my.MyLike.MyLikeWorksFragment;
import com.example.uad.advertisingcontrol.my.MyWorks.EditextWorks;
import com.example.uad.advertisingcontrol.my.MyWorks.MyWorksFragment;
import com.example.uad.advertisingcontrol.my.UpData.UpUserDataActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的页面
 */

public class MyFrame extends Fragment implements View.OnClickListener{
    /**
     * Root view from onCreateView; every findViewById here goes through it.
     */
    private View mView;
    /**
     * Works page: made in startViewPager or replaced by a restored child in onAttachFragment;
     * initClick registers the refresh callback on it.
     */
    private MyWorksFragment mMyWorksFragment;
    private MyLikeWorksFragment mMyLikeWorksFragment;

    private LinearLayout worksLayout;//作品
    private LinearLayout collectionLayout;//收藏

    private LinearLayout adviceLayout;//意见
    private TextView collectionNumText;//收藏数
    private LinearLayout focusLayout;//关注
    private LinearLayout fansLayout;//粉丝

    /**
     * Pages in adapter order: index 0 is works and 1 is liked works. selectPagerStyle and onClick
     * use the same indexes.
     */
    private ArrayList<Fragment> fragmentArrayList;

    private ViewPager myViewPager;
    private MyViewPagerAdapter mMyViewPagerAdapter;
    private TextView getLikeText;//点赞数
    private TextView worksNum;//作品数
    /**
     * Built from the user message cached in ShareManager each time the fragment is created,
     * including when the system creates it again. loadUserData overwrites its fields, and
     * startUpUserData sends it to the edit screen.
     */
    private Data_User dataUser;
    private TextView focusText;//关注
    private TextView fansNumText;//粉丝
    private TextView userName;//用户名
    private CircleImageView photo;//头像
    private TextView remarkText;//个签

    static final String TAG="MyStatus";

    public static int CODE=11;
    public MyFrame(){
        dataUser=new Data_User(ShareManager.getInstance().getUserMessage());
    }
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        mView=inflater.inflate(R.layout.frame_my,container,false);
        // The order matters: initItem finds myViewPager, which startViewPager needs, and
        // startViewPager creates mMyWorksFragment, which initClick needs. loadUserData writes into
        // views that initItem found.
        initItem();
        initData();
        initClick();
        loadUserData();
        return mView;
    }
    private void initItem(){
        photo=mView.findViewById(R.id.photo);
        // Only a local click target: tapping it opens the menu dialog in onClick instead of
        // logging out at once.
        LinearLayout logout=mView.findViewById(R.id.logout);
        myViewPager=mView.findViewById(R.id.myViewPager);

        userName=mView.findViewById(R.id.userName);
        remarkText=mView.findViewById(R.id.remarkText);
        photo=mView.findViewById(R.id.photo);


        worksLayout=mView.findViewById(R.id.worksLayout);
        collectionLayout=mView.findViewById(R.id.collectionLayout);


        fansNumText=mView.findViewById(R.id.fansNumText);
        focusText=mView.findViewById(R.id.focusText);
        getLikeText=mView.findViewById(R.id.getLikeText);

        worksNum=mView.findViewById(R.id.worksNum);
        collectionNumText=mView.findViewById(R.id.collectionNumText);


        focusLayout=mView.findViewById(R.id.focusLayout);
        fansLayout=mView.findViewById(R.id.fansLayout);
        adviceLayout=mView.findViewById(R.id.adviceLayout);


        logout.setClickable(true);
        logout.setOnClickListener(this);



    }

    private void initData() {
        startViewPager();

    }

    private void initClick() {
        worksLayout.setOnClickListener(this);
        collectionLayout.setOnClickListener(this);

        photo.setOnClickListener(this);

        focusLayout.setOnClickListener(this);
        fansLayout.setOnClickListener(this);
        adviceLayout.setOnClickListener(this);

        // Each time the works page calls notifyData, the counters and profile are fetched again
        // from the server.
        mMyWorksFragment.setCallBack(new MyWorksFragment.CallBackClass() {
            @Override
            public void notifyData() {
                loadUserData();
            }
        });
    }

    private void startViewPager() {
            // Keeps a works page that onAttachFragment has already set; the liked page is always
            // made new.
            if (mMyWorksFragment == null) {
                mMyWorksFragment =new MyWorksFragment();
            }
            mMyLikeWorksFragment =new MyLikeWorksFragment();
            fragmentArrayList=new ArrayList<Fragment>();
            fragmentArrayList.add(mMyWorksFragment);
            fragmentArrayList.add(mMyLikeWorksFragment);
            // Uses the child fragment manager, so the pages live and go with this fragment's view.
            mMyViewPagerAdapter=new MyFrame.MyViewPagerAdapter(getChildFragmentManager());
            myViewPager.setAdapter(mMyViewPagerAdapter);
            // Keeps the tab highlight in step when the user swipes, not only when a tab is tapped.
            myViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                }
                @Override
                public void onPageSelected(int position) {
                    selectPagerStyle(position);
                }
                @Override
                public void onPageScrollStateChanged(int state) {
                }
            });
    }

    /**
     * A works page that the child manager brings back, e.g. after the activity was made again, is
     * the page the adapter shows, so it is the one kept here and given the callback.
     */
    @Override
    public void onAttachFragment(Fragment childFragment) {
        super.onAttachFragment(childFragment);
        if (childFragment instanceof MyWorksFragment) {
            mMyWorksFragment = (MyWorksFragment) childFragment;
        }
    }

    /**
     * Clears both tabs to trans, then highlights the one for position. For example, position 1
     * leaves works clear and colours collectionLayout; any position other than 0 or 1 leaves both
     * clear.
     */
    private void selectPagerStyle(int position){
        worksLayout.setBackgroundColor(ContextCompat.getColor(getContext(),R.color.trans));
        collectionLayout.setBackgroundColor(ContextCompat.getColor(getContext(),R.color.trans));
        switch (position){
            case 0:
                worksLayout.setBackgroundColor(ContextCompat.getColor(getContext(),R.color.my_button_chekc_layout));
                break;
            case 1:
                collectionLayout.setBackgroundColor(ContextCompat.getColor(getContext(),R.color.my_button_chekc_layout));
                break;
            default:
        }
    }

    @Override
    public void onClick(View view) {
        // Picks the action by the id of the clicked view.
        switch (view.getId()){
            case R.id.logout:
                // Dialog item positions follow the order of the strings: 0 edits the profile, 1
                // checks for an update, 2 logs out.
                new MaterialDialog.Builder(getContext())
                        .items("编辑资料","检查更新","退出登录")
                        .itemsCallback(new MaterialDialog.ListCallback() {
                            @Override
                            public void onSelection(MaterialDialog dialog, View itemView, int position, CharSequence text) {
                                switch (position){
                                    case 0:
                                        startUpUserData();
                                        break;
                                    case 1:
                                        // Starts the UpApp_imp update check for ClientApp.APPNAME.
                                        new UpApp_imp(getContext()).checkUp(getContext(), ClientApp.APPNAME,true,true);
                                        break;
                                    case 2:
                                        logOut();
                                        break;
                                    default:
                                        break;
                                }
                            }
                        })
                        .show();
                break;
            case R.id.worksLayout:
                // onPageSelected fires only when the page really changes, so the direct
                // selectPagerStyle call also restores the highlight when this page is already
                // showing.
                myViewPager.setCurrentItem(0);
                selectPagerStyle(0);
                break;
            case R.id.collectionLayout:
                myViewPager.setCurrentItem(1);
                selectPagerStyle(1);
                break;
            case R.id.photo:
                startUpUserData();
                break;
            case R.id.focusLayout:
                Intent focusIntent=new Intent(getContext(), UserFocusActivity.class);
                // Sends the logged-in user's id, so the screen opens on this user's own list; its
                // request code is the constant that onActivityResult also lists among the result
                // codes.
                focusIntent.putExtra(UserFocusActivity.USERID,ShareManager.getInstance().getUserId());
                startActivityForResult(focusIntent,UserFocusActivity.USERFOCUSRESULT);
                break;
            case R.id.fansLayout:
                Intent fansIntent=new Intent(getContext(), UserFansActivity.class);
                fansIntent.putExtra(UserFansActivity.USERID,ShareManager.getInstance().getUserId());
                startActivityForResult(fansIntent,UserFansActivity.USERFANSRERESULT);
                break;
            case R.id.adviceLayout:
                startActivity(new Intent(getContext(), PublishedAdvice.class));
                break;
            default:
        }
    }

    /**
     * Logs out: it clears the login flag and token, opens Login, and finishes the host activity
     * so Back cannot return here.
     */
    private void logOut() {
        ShareManager shareManager=ShareManager.getInstance();
        shareManager.setLoggenOn(false);
        // Clears the saved token together with the login flag, so both are reset before the Login
        // screen opens.
        shareManager.setToken("");
        Intent intent = new Intent(getContext(), Login.class);
        startActivity(intent);
        try{
            // If this fragment has no activity any more, getActivity() is null; the exception is
            // caught and only logged, and the Login screen has already been started.
            getActivity().finish();
        }catch(Exception e){
            Log.i(TAG,"getActivity().finish(); NullPointer");
        }

    }

    /**
     * Serves the pages straight from fragmentArrayList, so the page count and order are those of
     * the list.
     */
    private class MyViewPagerAdapter extends FragmentPagerAdapter{
        public MyViewPagerAdapter(FragmentManager fm) {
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
            // Takes the page's view out of the ViewPager before the base adapter detaches the
            // fragment.
            container.removeView(fragmentArrayList.get(position).getView());//删除页卡
            super.destroyItem(container, position, object);
        }
    }
    public void loadUserData(){
        Map<String,String> map=new HashMap<>();
        // The id is joined to an empty string and sent as the user_id parameter.
        map.put("user_id",""+ShareManager.getInstance().getUserId());
        // Handler() binds to the looper of the thread that calls loadUserData; from onCreateView
        // that is the main thread, so handleMessage can update views.
        OkHttpRequest.getInstance().getRequest(UrlDate.GETMYINFO, map, getContext(), new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // msg.obj is cast to ResponseModer; only result code 0 updates the page, and any
                // other code leaves the views as they are.
                ResponseModer responseModer=(ResponseModer)msg.obj;
                switch (responseModer.getResultCode()){
                    case 0:
                        JSONObject userData=responseModer.getJsonResultData();
                        try{
                            dataUser.setName(userData.getString("nickname"));
                            dataUser.setSex(userData.getString("sex"));
                            dataUser.setRemark(userData.getString("remark"));
                            dataUser.setPhoto(userData.getString("head_img"));
                            dataUser.setName(userData.getString("nickname"));

                            String remark=dataUser.getRemark();

                            // An empty signature keeps whatever text remarkText already shows.
                            if(!remark.equals("")){
                                remarkText.setText(remark);
                            }
                            userName.setText(dataUser.getName());
                            // Each int is joined to "" so setText gets text; setText(int) would
                            // treat the number as a resource id. For example, fans_count 12 shows
                            // "12".
                            fansNumText.setText(userData.getInt("fans_count")+"");
                            getLikeText.setText(userData.getInt("likes_count_all")+"");
                            focusText.setText(userData.getInt("like_user_count")+"");
                            worksNum.setText(userData.getInt("words_count")+"");
                            collectionNumText.setText(userData.getInt("like_words_count")+"");

                            userName.setText(dataUser.getName());
                            GlideImageLoader.getInstance().loadHearPhoto(getContext(),dataUser.getPhoto(),photo);
                        }catch (JSONException e){
                            e.printStackTrace();
                        }
                        break;
                }
            }
        });
    }


    /**
     * 跳转至用户资料编辑
     */

    private void startUpUserData(){
        Intent upUserIntent=new Intent(getContext(), UpUserDataActivity.class);
        // Sends the last loaded dataUser, so the edit screen starts from the values this page
        // shows.
        upUserIntent.putExtra("DATAUSER", dataUser);
        startActivityForResult(upUserIntent,0);
    }
    /**
     * 回调
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reloads based on the result code, not the request code. Activity.RESULT_CANCELED is 0,
        // so coming back with Back from the edit screen also reloads the profile, as does a return
        // carrying any of the three listed result constants.
        switch (resultCode){
            case 0:
            case UserFocusActivity.USERFOCUSRESULT:
            case EditextWorks.EDITEXTBACKTAG:
            case UserFansActivity.USERFANSRERESULT:
                loadUserData();
                break;
        }
    }
}
