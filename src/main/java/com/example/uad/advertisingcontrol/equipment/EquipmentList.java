/*
 * Lists the devices bound to the user and lets the user pick one to control or unbind. onCreate
 * sets up the views, then initDate attaches an adapter to a list it fills from the server.
 * Pull-to-refresh and a successful unbind in the adapter both call getEquipmentDate again. The
 * screen reports back to EquipmentFrame through result code CONTROLTAG, which the adapter sets.
 */
package com.example.uad.advertisingcontrol.equipment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.afollestad.materialdialogs.MaterialDialog;
import com.example.uad.advertisingcontrol.Model.Data_device;
import com.example.uad.advertisingcontrol.Model.ResponseModer;
import com.example.uad.advertisingcontrol.R;
import com.example.uad.advertisingcontrol.Util.OkHttpRequest;
import com.example.uad.advertisingcontrol.Util.UrlDate;
import com.github.zackratos.ultimatebar.UltimateBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 已绑定设备列表
 */
public class EquipmentList extends AppCompatActivity implements SwipeRefreshLayout.OnRefreshListener {


    /**
     * Request code EquipmentFrame uses when it starts this screen.
     */
    public static final int code = 12;
    /**
     * Result code the adapter sets on either control or unbind. EquipmentFrame handles this value
     * no matter what request code it used.
     */
    public static final int CONTROLTAG = 109;
    private static final String TAG = "已绑定设备列表";

    /**
     * Static and public, so the value is shared by every instance. It is sent as a string, for
     * example page 1 and size 20 become "1" and "20".
     */
    public static int page = 1;
    public static int size = 20;

    private RecyclerView equipmentRecycle;
    private SwipeRefreshLayout messageSwipeRefresh;

    private ArrayList<Data_device> deviceArrayList;
    private EquipmentListAdapter deviceListAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_equipment_list);
        UltimateBar.newColorBuilder()
                .statusColor(ContextCompat.getColor(this, R.color.black))
                .build(this)
                .apply();
        initView();
        initDate();
        initClick();

    }

    public void initView() {
        equipmentRecycle = findViewById(R.id.equipmentRecycle);
        messageSwipeRefresh = findViewById(R.id.messageSwipeRefresh);
    }

    /**
     * The adapter holds this same list instance, so clearing and adding to it in getEquipmentDate
     * change what is displayed once notifyDataSetChanged runs.
     */
    public void initDate() {
        deviceArrayList = new ArrayList<>();
        // mItemCallBack is a field initializer, which runs when the activity is constructed, so it
        // is already set by the time onCreate reaches this line.
        deviceListAdapter = new EquipmentListAdapter(this,deviceArrayList,mItemCallBack);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this,LinearLayoutManager.VERTICAL, false);

        equipmentRecycle.setAdapter(deviceListAdapter);
        equipmentRecycle.setLayoutManager(linearLayoutManager);

        //设置头部刷新
        messageSwipeRefresh.setColorSchemeResources(
                android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light
        );
        getEquipmentDate();

    }

    public void initClick() {
        messageSwipeRefresh.setOnRefreshListener(this);
    }

    /**
     * Closing here keeps any result the adapter has already set, for example after unbinding the
     * controlled device.
     */
    public void back(View view){
        finish();
    }

    /**
     * The adapter calls this after a successful unbind, which reloads the list just like a manual
     * pull.
     */
    EquipmentListAdapter.ItemCallBack mItemCallBack = new EquipmentListAdapter.ItemCallBack() {
        @Override
        public void refreshData() {
            onRefresh();
        }
    };

    @SuppressLint("HandlerLeak")
    public void getEquipmentDate() {

        Map<String, String> map = new HashMap<>();
        map.put("page", "" + page);
        map.put("size", "" + size);
        OkHttpRequest.getInstance().getRequest(UrlDate.GETUSERDEVICES, map, this, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // The spinner is stopped before the result code is checked, so it stops on both
                // success and failure.
                messageSwipeRefresh.setRefreshing(false);
                ResponseModer responseModer = (ResponseModer) msg.obj;
                switch (responseModer.getResultCode()) {
                    case 0:
                        // The list is rebuilt from scratch each time. If a JSONException occurs
                        // partway through, the entries added before it stay, and
                        // notifyDataSetChanged still runs.
                        deviceArrayList.clear();
                        try {
                            JSONObject jsonObjectResultData = responseModer.getJsonResultData();
                            JSONArray dataArray = jsonObjectResultData.getJSONArray("list");
                            for(int i = 0; i< dataArray.length(); i++){
                                JSONObject data = dataArray.getJSONObject(i);
                                Data_device data_device = new Data_device();
                                data_device.setDevice_id(data.getString("device_id"));
                                data_device.setDevice_name(data.getString("device_name"));
                                // user_id is read as an int, so a value that is not numeric throws
                                // and ends the loop at that entry.
                                data_device.setUser_id(data.getInt("user_id"));
                                deviceArrayList.add(data_device);
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        deviceListAdapter.notifyDataSetChanged();
                        break;
                    default:
                        // On failure the old rows stay on screen and the server's message is
                        // shown.
                        new MaterialDialog.Builder(EquipmentList.this)
                                .content(responseModer.getResultMsg())
                                .show();
                        break;
                }
            }
        });
    }

    @Override
    public void onRefresh() {
        getEquipmentDate();
    }
}
