/*
 * Shows one user's profile: header counts loaded from the server, and a two-page pager of that
 * user's works and liked works whose tab layouts highlight the active page. The user id comes from
 * the launching Intent and is passed to both fragments, to the follow request and to the profile
 * request. onCreate reads the id first, then looks up views, then builds the pager and wires
 * clicks, then fetches the profile. A follow tap posts a request whose result code sets the follow
 * state, and then the profile is refetched so the counts and is_like stay current.
 */
package com.example.uad.advertisingcontrol.UserData;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.example.uad.advertisingcontrol.DateManager.ShareManager;
import com.example.uad.advertisingcontrol.Model.AuthorModer;
import com.example.uad.advertisingcontrol.Model.ResponseModer;
import com.example.uad.advertisingcontrol.R;
import com.example.uad.advertisingcontrol.Util.CircleImageView;
import com.example.uad.advertisingcontrol.Util.GlideImageLoader;
import com.example.uad.advertisingcontrol.Util.OkHttpRequest;
import com.example.uad.advertisingcontrol.Util.UrlDate;
import com.github.zackratos.ultimatebar.UltimateBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
* 个人详情
**/
public class UserDetails extends FragmentActivity implements View.OnClickListener {

    private LinearLayout worksLayout, collectionLayout, focusLayout, fansLayout;

    private ViewPager myViewPager;
    private CircleImageView photo;
    private UserWorksFragment mUserWorksFragment;
    private UserLikeWorksFragment mUserLikeWorksFragment;
    /**
     * Page order is fixed: index 0 holds works and index 1 holds liked works. onClick and
     * selectPagerStyle both rely on these indices.
     */
    private ArrayList<Fragment> fragmentArrayList;
    private MyViewPagerAdapter mMyViewPagerAdapter;

    private TextView userName, remarkText;
    private TextView worksNum, fansNumText, focusText, getLikeText, collectionNumText;
    private Button focusButton;
    private LinearLayout focus_show_layout, focusEditextLayout;
    private ImageButton can_focus_button;

    /**
     * Intent extra key for the user id. startViewPager also uses it as the fragment argument key.
     */
    public static String USERDETAILSUSERID = "userDetailUserId";
    /**
     * Id of the profile owner. It stays 0 when the Intent carries no id.
     */
    private int userId;

    /**
     * Holds the latest profile from loadUserData and stays null until the first successful
     * response.
     */
    public AuthorModer mAuthorModer;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_details);
        UltimateBar.newTransparentBuilder()
                .statusAlpha(100)
                .applyNav(false)
                .build(this)
                .apply();
        if (getIntent() != null) {
            // getIntExtra returns 0 when the extra is missing.
            userId = getIntent().getIntExtra(USERDETAILSUSERID, 0);
        }
        // Order matters: initData and initClick use views found in initView, and the callback of
        // loadUserData writes into those views.
        initView();
        initData();
        initClick();
        loadUserData();
    }


    //初始化控件
    public void initView() {
        photo = findViewById(R.id.photo);
        myViewPager = findViewById(R.id.myViewPager);
        //用户信息布局
        userName = findViewById(R.id.userName);
        remarkText = findViewById(R.id.remarkText);
        photo = findViewById(R.id.photo);

        worksLayout = findViewById(R.id.worksLayout);
        collectionLayout = findViewById(R.id.collectionLayout);

        fansNumText = findViewById(R.id.fansNumText);
        focusText = findViewById(R.id.focusText);
        getLikeText = findViewById(R.id.getLikeText);
        worksNum = findViewById(R.id.worksNum);
        collectionNumText = findViewById(R.id.collectionNumText);
        focusButton = findViewById(R.id.focusButton);

        focus_show_layout = findViewById(R.id.focus_show_layout);
        can_focus_button = findViewById(R.id.can_focus_button);
        focusLayout = findViewById(R.id.focusLayout);
        fansLayout = findViewById(R.id.fansLayout);

        //关注点赞布局隐藏
        focusEditextLayout = findViewById(R.id.focusEditextLayout);
        // Viewing your own profile hides the follow controls. This relies on userId being read
        // from the Intent before initView runs.
        if (userId == ShareManager.getInstance().getUserId()) {
            focusEditextLayout.setVisibility(View.GONE);
        }
    }

    private void initData() {
        startViewPager();

    }

    private void initClick() {
        worksLayout.setOnClickListener(this);
        collectionLayout.setOnClickListener(this);
        focusButton.setOnClickListener(this);
        can_focus_button.setOnClickListener(this);
        focusLayout.setOnClickListener(this);
        fansLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.worksLayout:
                // selectPagerStyle is also called here because ViewPager fires onPageSelected only
                // when the page actually changes, so tapping the current tab would otherwise not
                // highlight it.
                myViewPager.setCurrentItem(0);
                selectPagerStyle(0);
                break;
            case R.id.collectionLayout:
                myViewPager.setCurrentItem(1);
                selectPagerStyle(1);
                break;
            case R.id.focusButton:
                //////////关注用户
                focusType(0);
                focusUser();
                break;
            case R.id.can_focus_button:
                //////////关注用户
                focusType(1);
                focusUser();
                break;
            case R.id.focusLayout:
                // Both the follow list and the fan list open for the profile user, not for the
                // logged-in user.
                Intent intent = new Intent(this, UserFocusActivity.class);
                intent.putExtra(UserFocusActivity.USERID, userId);
                startActivity(intent);
                break;
            case R.id.fansLayout:
                Intent fansIntent = new Intent(this, UserFansActivity.class);
                fansIntent.putExtra(UserFansActivity.USERID, userId);
                startActivity(fansIntent);
                break;
            default:
                break;
        }
    }

    /**
     * Sends the follow toggle for userId. Codes 100 and 102 show the followed layout, 101 shows
     * the follow button, and any other code shows the server message in a dialog and then the
     * follow button.
     */
    private void focusUser() {
        Map<String, String> map = new HashMap<>();
        map.put("user_id", "" + userId);
        OkHttpRequest.getInstance().postRequest(UrlDate.LIKEUSER, map, this, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // The callback expects OkHttpRequest to put a ResponseModer in msg.obj.
                ResponseModer responseModer = (ResponseModer) msg.obj;
                switch (responseModer.getResultCode()) {
                    case 100:
                        //点击关注成功
                        focusType(1);
                        break;
                    case 101:
                        //已取消关注请求成功
                        focusType(0);
                        break;
                    case 102:
                        //已经关注
                        focusType(1);
                        break;
                    default:
                        //错误提示
                        new MaterialDialog.Builder(UserDetails.this)
                                .content(responseModer.getResultMsg())
                                .positiveText("确定")
                                .show();
                        //点赞失败，请重试
                        focusType(0);
                        break;
                }
                // Refetches after every outcome so the counts are refreshed, and the fetched
                // is_like value then overrides the state just set.
                loadUserData();
            }
        });
    }

    private void startViewPager() {
        // fragment传入用户id
        Bundle bundle = new Bundle();
        // Both fragments share this one Bundle, so both receive the same profile user id.
        bundle.putInt(USERDETAILSUSERID, userId);

        mUserWorksFragment = new UserWorksFragment();
        mUserWorksFragment.setArguments(bundle);

        mUserLikeWorksFragment = new UserLikeWorksFragment();
        mUserLikeWorksFragment.setArguments(bundle);

        fragmentArrayList = new ArrayList<Fragment>();
        fragmentArrayList.add(mUserWorksFragment);

        fragmentArrayList.add(mUserLikeWorksFragment);

        mMyViewPagerAdapter = new MyViewPagerAdapter(getSupportFragmentManager());
        myViewPager.setAdapter(mMyViewPagerAdapter);

        myViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Swiping keeps the tab highlight in step with the page.
                selectPagerStyle(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }


    //选择时更改布局的背景颜色
    private void selectPagerStyle(int position) {
        // Both tabs are cleared first so that only one ends up highlighted. A position other than
        // 0 or 1 leaves both cleared.
        worksLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.trans));
        collectionLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.trans));
        switch (position) {
            case 0:
                worksLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.my_button_chekc_layout));
                break;
            case 1:
                collectionLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.my_button_chekc_layout));
                break;
        }
    }


    //viewpager适配器
    private class MyViewPagerAdapter extends FragmentPagerAdapter {
        public MyViewPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Pages come straight from fragmentArrayList, so its order sets the page indices and
            // its size sets the page count.
            return fragmentArrayList.get(position);
        }

        @Override
        public int getCount() {
            return fragmentArrayList.size();
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The page's fragment view is taken out of the container before the base class handles
            // the fragment itself.
            container.removeView(fragmentArrayList.get(position).getView());
            super.destroyItem(container, position, object);
        }
    }

    //加载用户数据

    public void loadUserData() {
        Map<String, String> map = new HashMap<>();
        map.put("user_id", "" + userId);
        OkHttpRequest.getInstance().getRequest(UrlDate.GETUSERINFO, map, this, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                ResponseModer responseModer = (ResponseModer) msg.obj;
                switch (responseModer.getResultCode()) {
                    //获取用户资料信息成功
                    case 0:
                        JSONObject userData = responseModer.getJsonResultData();
                        try {
                            // The head image starts loading before the other fields are read, so a
                            // JSONException on a later field still leaves the photo set but skips
                            // the rest of the header.
                            GlideImageLoader.getInstance().loadHearPhoto(UserDetails.this, userData.getString("head_img"), photo);
                            mAuthorModer = new AuthorModer();
                            mAuthorModer.setId(userId);
                            mAuthorModer.setNickname(userData.getString("nickname"));
                            mAuthorModer.setFans_count(userData.getInt("fans_count"));
                            mAuthorModer.setLike_count_all(userData.getInt("likes_count_all"));
                            mAuthorModer.setLike_user_count(userData.getInt("like_user_count"));
                            mAuthorModer.setWords_count(userData.getInt("words_count"));
                            mAuthorModer.setLike_words_count(userData.getInt("like_words_count"));
                            mAuthorModer.setRemark(userData.getString("remark"));
                            mAuthorModer.setIs_like(userData.getInt("is_like"));

                            // is_like sets the follow state: 1 or 2 show the followed layout, and
                            // any other value shows the follow button.
                            focusType(mAuthorModer.getIs_like());
                            userName.setText(mAuthorModer.getNickname());
                            fansNumText.setText(mAuthorModer.getFans_count() + "");
                            getLikeText.setText(mAuthorModer.getLike_count_all() + "");
                            focusText.setText(mAuthorModer.getLike_user_count() + "");
                            worksNum.setText(mAuthorModer.getWords_count() + "");
                            collectionNumText.setText(mAuthorModer.getLike_words_count() + "");

                            String remark = mAuthorModer.getRemark();
                            // An empty remark keeps whatever text remarkText already shows.
                            if (!remark.equals("")) {
                                remarkText.setText(remark);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                }
            }
        });
    }

    /**
     * The default branch covers every value except 1 and 2; for example, 0 shows focusButton.
     * Placing it before the cases does not change how values match.
     */
    private void focusType(int likeType) {
        switch (likeType) {
            default:
                focus_show_layout.setVisibility(View.GONE);
                focusButton.setVisibility(View.VISIBLE);
                break;
            case 1:
            case 2:
                focus_show_layout.setVisibility(View.VISIBLE);
                focusButton.setVisibility(View.GONE);
                break;
        }
    }


    public void backClick(View view) {
        finish();
    }
}
