/*
 * Loads the devices the user has shared and shows them in a ListView through a SimpleAdapter.
 * onCreateView inflates the layout, finds the list and the two status layouts in init_View, then
 * starts the request in init_Data. The callback turns each returned record into a key-value row
 * and builds a new adapter for each reply. A missing body or a failed call shows NetError, and
 * missing result data shows ListNull.
 */
package com.example.uad.advertisingcontrol.Frame;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.example.uad.advertisingcontrol.ClientApp;
import com.example.uad.advertisingcontrol.DataCatch.DeviceShare_My;
import com.example.uad.advertisingcontrol.DateManager.ShareManager;
import com.example.uad.advertisingcontrol.Model.Data_share;
import com.example.uad.advertisingcontrol.Model.ImpData_DeviceShare;
import com.example.uad.advertisingcontrol.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class Share_my_Frame extends Fragment {

    /**
     * Captured in onCreateView and reused when the asynchronous callback builds the adapter.
     */
    private Context mContext;
    private View mView;
    private ListView listView;
    /**
     * One map per row, keyed by the same names the SimpleAdapter binds.
     */
    private List<HashMap<String, Object>> data;
    private LinearLayout NetError, ListNull;


    @Override
    public @Nullable View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.frame_share_my,container,false);
        mContext = getContext();
        init_View();
        init_Data();
        return mView;
    }

    void init_View(){
        ListNull = mView.findViewById(R.id.DeviceShareNull);
        NetError = mView.findViewById(R.id.NetError);
        listView = mView.findViewById(R.id.share_my_listView);


    }

    void init_Data() {
        Retrofit retrofit = ClientApp.getInstance().getRetrofit(getContext());
        DeviceShare_My device_share = retrofit.create(DeviceShare_My.class);
        device_share.getList(ShareManager.getInstance().getToken()).enqueue(new Callback<ImpData_DeviceShare>() {
            @Override
            public void onResponse(Call<ImpData_DeviceShare> call, Response<ImpData_DeviceShare> response) {
                ImpData_DeviceShare share = response.body();
                // A reply with no body is handled like a network failure.
                if(share == null){
                    NetError.setVisibility(View.VISIBLE);
                    return;
                }
                // An empty but non-null list still takes this branch and gives an empty adapter,
                // so ListNull appears only when the result data is null.
                if(share.getResultData() != null){
                    data = new ArrayList<>();
                    for(Data_share data_share : share.getResultData()){
                        HashMap<String, Object> map = new HashMap<>();
                        // The name key is always an empty string, so that text view shows nothing.
                        map.put("name", "");
                        map.put("id", data_share.getDevice_id());
                        map.put("sharer", data_share.getUser_empno());
                        data.add(map);
                    }
                    // Keys and view ids pair by index: name goes to equipmentNameText, id to
                    // equipment_num and sharer to Sharer.
                    SimpleAdapter myAdapter = new SimpleAdapter(mContext,
                            data, R.layout.item_shared_devices,
                            new String[]{"name", "id", "sharer"},
                            new int[]{R.id.equipmentNameText, R.id.equipment_num, R.id.Sharer});
                    listView.setAdapter(myAdapter);
                } else {
                    ListNull.setVisibility(View.VISIBLE);
                }

            }

            @Override
            public void onFailure(Call<ImpData_DeviceShare> call, Throwable t) {
                // Besides showing the error layout, the failure message is logged under the
                // deviceShared tag.
                NetError.setVisibility(View.VISIBLE);
                Log.i("deviceShared", "onFailure: " + t.getMessage());
            }
        });

    }
}
