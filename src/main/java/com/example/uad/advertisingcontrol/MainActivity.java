/*
 * Main screen with four bottom tabs that swap fragments inside one container. setTab hides every
 * fragment already created, then adds the chosen one on first use or shows it again, and
 * highlights its tab. Each fragment is therefore created once and kept alive. onAttachFragment
 * keeps the fragments the framework re-attaches after recreation, so setTab reuses them instead of
 * adding copies. Startup registers the activity with ClientApp, asks for permissions and checks
 * for updates. A result from the publish screen brings back the discovery tab.
 */
package com.example.uad.advertisingcontrol;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.example.middle.UpApp_imp;
import com.example.uad.advertisingcontrol.Home.discoveryFrame;
import com.example.uad.advertisingcontrol.Message.Fragment_Message;
import com.example.uad.advertisingcontrol.PublishedWorks.PublishedWorks;
import com.example.uad.advertisingcontrol.equipment.EquipmentFrame;
import com.example.uad.advertisingcontrol.my.MyFrame;
import com.github.zackratos.ultimatebar.UltimateBar;

import java.util.ArrayList;
import java.util.List;

import me.weyye.hipermission.HiPermission;
import me.weyye.hipermission.PermissionCallback;
import me.weyye.hipermission.PermissionItem;

public class MainActivity extends FragmentActivity implements View.OnClickListener{

    /**
     * Time of the last back press that showed the exit toast. Starting at 0 means the first press
     * always shows the toast.
     */
    private long firstTime =0 ;  //退出程序判断


    private FrameLayout main_frametLayout;//主页fragment容器
    private LinearLayout equipment_layout,//设备
            discovery_layout,  //发现
            programmes_layout, //消息
            account_layout;
    private Fragment equipmentFrame,// 设备
            messageFragment, //消息
            discoveryFrame, //发现
            myFrame;  // 账户



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        Log.i("devlog","打开main");
        UltimateBar.newTransparentBuilder()
                .statusAlpha(100) // 设置状态栏透明度 0-255
                .applyNav(false) // 是否处理底部虚拟导航栏
                .build(this)
                .apply();


        //添加到activity里头统一的管理控制，方便最后的退出
        ((ClientApp)getApplicationContext()).addActivity_(this);

        //动态获取权限
        getPermissions();

        //版本更新检测
        UpApp_imp upApp_imp = new UpApp_imp(this);  //获得UpApp工具类
        upApp_imp.checkUp(this, ClientApp.APPNAME,true,false);

        // initDate must run before setClick, because setClick passes mTagClick to the tabs. If it
        // were still null, the tabs would get no listener and ignore taps.
        initView();
        initDate();
        setClick();
        // Starts on the discovery tab, number 0.
        setTab(0);   //跳转到首页

    }




    @Override
    protected void onStart() {
        super.onStart();
    }


    private void initView() {
        // 主体内容布局
        main_frametLayout = findViewById(R.id.main_fragmentLayout);


        // 下方四个标签选择里的Layout
        equipment_layout = findViewById(R.id.equipment_layout);//设备
        discovery_layout = findViewById(R.id.findout_layout);//发现
        programmes_layout = findViewById(R.id.programmes_layout);//消息
        account_layout = findViewById(R.id.account_layout);//我


    }



    /**
     * 重置下方四个标签的背景（恢复背景颜色）只需要改变背景色
     */
    private void resetColor() {
        equipment_layout.setBackgroundColor(getResources().getColor(R.color.white));

        discovery_layout.setBackgroundColor(getResources().getColor(R.color.white));
        programmes_layout.setBackgroundColor(getResources().getColor(R.color.white));
        account_layout.setBackgroundColor(getResources().getColor(R.color.white));
    }

    TagClick mTagClick;

//监听事件
    private void setClick() {

        equipment_layout.setOnClickListener(mTagClick);
        discovery_layout.setOnClickListener(mTagClick);
        programmes_layout.setOnClickListener(mTagClick);
        account_layout.setOnClickListener(mTagClick);

    }

    private void initDate() {
        mTagClick = new TagClick();
    }

    /**
     * Maps each tab layout id to a setTab number: equipment 1, discovery 0, messages 3, account 4.
     * No tab uses 2.
     */
    private class TagClick implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.equipment_layout:
                    setTab(1);
                    break;

                case R.id.findout_layout:
                    setTab(0);
                    break;

                case R.id.programmes_layout:
                    setTab(3);
                    break;

                case R.id.account_layout:
                    setTab(4);
                    break;
                default:
                    break;
            }
        }
    }




    // 获取fragmentManager，切换到对应标签
    private void setTab(int tag_num) {
        clearTagStyle();
        // 开启一个Fragment事务
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        // 先隐藏掉所有的Fragment，防止重叠
        hideFragment(transaction);
        switch (tag_num) {
            case 0: //发现
                // On first use the fragment is created and added, which also makes
                // onAttachFragment run. After that the field is set, so later calls only show it.
                if (discoveryFrame == null) {
                    discoveryFrame = new discoveryFrame();
                    transaction.add(R.id.main_fragmentLayout, discoveryFrame);
                }else {
                    transaction.show(discoveryFrame);
                }
                // resetColor turns all four tabs white before the chosen tab gets the my_bc
                // highlight.
                resetColor();
                discovery_layout.setBackgroundColor(getResources().getColor(R.color.my_bc));
                break;
            case 1:    //设备
                discovery_layout.setBackgroundColor(getResources().getColor(R.color.my_bc));
                if (equipmentFrame == null) {
                    equipmentFrame = new EquipmentFrame();
                    transaction.add(R.id.main_fragmentLayout,
                            equipmentFrame);
                } else {
                    transaction.show(equipmentFrame);
                }
                resetColor();
                equipment_layout.setBackgroundColor(getResources().getColor(R.color.my_bc));
                break;
            case 3: //消息
                if (messageFragment == null) {
                    messageFragment = new Fragment_Message();
                    transaction.add(R.id.main_fragmentLayout,
                            messageFragment);
                } else {
                    transaction.show(messageFragment);
                }
                resetColor();
                programmes_layout.setBackgroundColor(getResources().getColor(R.color.my_bc));
                break;
            case 4:
                if (myFrame == null) {
                    myFrame = new MyFrame();
                    transaction.add(R.id.main_fragmentLayout, myFrame);
                } else {
                    transaction.show(myFrame);
                }
                resetColor();
                account_layout.setBackgroundColor(getResources().getColor(R.color.my_bc));

                break;
            default:
                break;
        }
        transaction.commit();
    }

    public void clearTagStyle() {
    }


    @Override
    public void onClick(View view) {
    }

    /**
     * 函数功能：隐藏Fragment
     * 参数：FragmentTransaction transaction
     */
    private void hideFragment(FragmentTransaction transaction) {
        // Only fragments that have been created are hidden. The null checks skip tabs that were
        // never opened.
        if (equipmentFrame != null) {
            transaction.hide(equipmentFrame);
        }
        if (messageFragment != null) {
            transaction.hide(messageFragment);
        }
        if (myFrame != null) {
            transaction.hide(myFrame);
        }
        if (discoveryFrame != null) {
            transaction.hide(discoveryFrame);
        }

    }

    /**
     * 两秒内连按两次返回键退出程序
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                long secondTime = System.currentTimeMillis();
                // For example, with firstTime 10000, a press at 11500 gives 1500 ≤ 2000 and exits.
                // A press at 12500 gives 2500, so it shows the toast again and resets firstTime to
                // 12500.
                if (secondTime - firstTime > 2000) {
                    Toast.makeText(MainActivity.this, "再按一次退出程序",
                            Toast.LENGTH_SHORT).show();
                    firstTime = secondTime;
                    // Returning true consumes the key, so the activity does not close on the first
                    // press.
                    return true;
                } else {
                    //避免泄露 程序 完全退出
                    ((ClientApp)getApplicationContext()).removeALLActivity_();

                    System.exit(0);//彻底结束应用
                }
                break;

        }
        // Keys other than back go to the default handling.
        return super.onKeyUp(keyCode, event);
    }


    /**
     * fragment 生命周期 （public ）
     * @param fragment
     */
    @Override
    public void onAttachFragment(Fragment fragment) {
        super.onAttachFragment(fragment);
        // The null checks keep the first instance of each type. When setTab adds a new fragment,
        // its field is already set, so nothing changes here.
        if(equipmentFrame == null && fragment instanceof EquipmentFrame){
            equipmentFrame = fragment;
        }else if(messageFragment == null && fragment instanceof Fragment_Message){
            messageFragment = fragment;
        }  else if(myFrame == null && fragment instanceof MyFrame){
            myFrame = fragment;
        }
        // This is a separate if, not part of the else-if chain, but the instanceof checks still
        // match at most one type.
        if(discoveryFrame==null&& fragment instanceof  discoveryFrame){
            discoveryFrame=fragment;
        }
    }

    /**
     * 权限获取
     */
    public void getPermissions(){

        // Asks for storage, camera and audio permissions together. Only the camera entry has its
        // own label and icon.
        List<PermissionItem> permissionItems = new ArrayList<PermissionItem>();
        permissionItems.add(new PermissionItem("android.permission.READ_EXTERNAL_STORAGE"));//默认方式
        permissionItems.add(new PermissionItem("android.permission.CAMERA", "相机", R.drawable.permission_ic_camera));//自定义提示文字，圆角图标
        permissionItems.add(new PermissionItem("android.permission.RECORD_AUDIO"));
        permissionItems.add(new PermissionItem("android.permission.WRITE_EXTERNAL_STORAGE"));
        HiPermission.create(this)
                .permissions(permissionItems)
                .checkMutiPermission(new PermissionCallback() {
                    @Override
                    public void onClose(){
                    }
                    @Override
                    public void onFinish() {
                    }
                    @Override
                    public void onDeny(String permission, int position) {
                    }
                    @Override
                    public void onGuarantee(String permission, int position) {
                    }
                });

    }


    /**
     * 按钮点击事件（发布新作品）
     * @param view
     */
    public void releaseWords(View view){
        Intent it=new Intent(MainActivity.this, PublishedWorks.class);
        // PublishedWorks.RESULTNUM is used as the request code, and onActivityResult checks it as
        // the result code.
        startActivityForResult(it, PublishedWorks.RESULTNUM);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
       // The request code is not checked, so any returning activity that sets this result code
       // with data also switches to discovery.
       if(resultCode==PublishedWorks.RESULTNUM&&data!=null){
           setTab(0);//发现展示页面
           if(discoveryFrame!=null){
               ((discoveryFrame)discoveryFrame).notfilyData();
           }
       }


    }


   /**
    * Public hooks that fragments can call to change the host's tab or pass a request to the
    * discovery fragment.
    */
   public void jumpBindEquipment(){
        setTab(1);
   }

   public void jumpPublicShare(){
        // If the discovery fragment has not been created yet, nothing happens.
        if(discoveryFrame!=null){
           ((discoveryFrame)discoveryFrame).jumpPublicShare();
        }
    }




}
