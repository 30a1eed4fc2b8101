/*
 * Binds each Data_device row of a shared list to an item view. Tapping a row opens a menu with the
 * options control, unbind and cancel. Control saves the device to ShareManager, sets result
 * CONTROLTAG with "start" true and closes the activity. Unbind asks for confirmation, then POSTs
 * the unbind, and ItemCallBack reloads the list once the server reports success. If the unbound
 * device is the controlled one, ShareManager is cleared and a "start" false result is set.
 */
package com.example.uad.advertisingcontrol.equipment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.example.uad.advertisingcontrol.DateManager.ShareManager;
import com.example.uad.advertisingcontrol.Model.Data_device;
import com.example.uad.advertisingcontrol.Model.ResponseModer;
import com.example.uad.advertisingcontrol.R;
import com.example.uad.advertisingcontrol.Util.OkHttpRequest;
import com.example.uad.advertisingcontrol.Util.UrlDate;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class EquipmentListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final String TAG = EquipmentListAdapter.class.getSimpleName();

    private Context mContext;
    private LayoutInflater mLayoutInflater;
    private ArrayList<Data_device> DeviceList;
    private ItemCallBack mItemCallBack;
    /**
     * Menu indices: 0 is control and 1 is unbind. Index 2, cancel, has no case, so choosing it
     * only closes the menu.
     */
    private String[] itemClickStr = {"控制", "解绑", "取消"};
    /**
     * Read once when the adapter is built. It is compared against a row's id to decide whether
     * unbinding that row must also clear the controlled device.
     */
    public String controlEquipmentId = ShareManager.getInstance().getDeviceId();


    /**
     * 解绑成功后刷新列表
     */
    public interface ItemCallBack {
        /**
         * Called only after the server confirms an unbind.
         */
        void refreshData();
    }



    public EquipmentListAdapter(Context context, ArrayList<Data_device> devices, ItemCallBack itemCallBack) {
        this.mContext = context;
        this.DeviceList = devices;
        this.mLayoutInflater = LayoutInflater.from(context);
        this.mItemCallBack = itemCallBack;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mLayoutInflater.inflate(R.layout.item_equipment,parent,false);
        return new EquipmentViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only creates EquipmentViewHolder instances.
        EquipmentViewHolder equipmentViewHolder = (EquipmentViewHolder) holder;
        equipmentViewHolder.onBind(position);
    }

    @Override
    public int getItemCount() {
        // This is the same list the activity fills, so its size is the row count right after
        // notifyDataSetChanged.
        return DeviceList.size();
    }

    class EquipmentViewHolder extends RecyclerView.ViewHolder {

        private TextView equipmentNameText;
        private TextView equipment_num;
        private LinearLayout itemLayout;

        public EquipmentViewHolder(View itemView) {
            super(itemView);
            equipmentNameText = itemView.findViewById(R.id.equipmentNameText);
            equipment_num = itemView.findViewById(R.id.equipment_num);
            itemLayout = itemView.findViewById(R.id.item_layout);

        }

        public void onBind(final int position) {

            // The device is captured when the row is bound, and the click listener set below
            // replaces the one from any earlier bind of this holder.
            final Data_device data_device = DeviceList.get(position);
            equipmentNameText.setText(data_device.getDevice_name());
            equipment_num.setText(data_device.getDevice_id());
            itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new MaterialDialog.Builder(mContext)
                            .items(itemClickStr)
                            .itemsCallback(new MaterialDialog.ListCallback() {
                                @Override
                                public void onSelection(MaterialDialog dialog, View itemView, int selectPosition, CharSequence text) {
                                    switch (selectPosition) {
                                        case 0: {
                                            ShareManager shareManager = ShareManager.getInstance();
                                            // The device bound to this row when it was tapped, even
                                            // if the list has been reloaded since.
                                            String device_id = data_device.getDevice_id();
                                            String device_name = data_device.getDevice_name();
                                            // ShareManager is written before the result is set,
                                            // because EquipmentFrame reads the id and name from
                                            // it, not from these extras.
                                            shareManager.setDeviceId(device_id);
                                            shareManager.setDeviceName(device_name);
                                            Intent resultIntent = new Intent();
                                            resultIntent.putExtra("start", true);
                                            resultIntent.putExtra("device_id", device_id);
                                            resultIntent.putExtra("device_name", device_name);
                                            ((Activity) mContext).setResult(EquipmentList.CONTROLTAG, resultIntent);
                                            ((Activity) mContext).finish();
                                        }
                                        break;
                                        case 1: {
                                            // The unbind option asks for confirmation first,
                                            // naming the device in the tipUnBindEquipment text.
                                            new MaterialDialog.Builder(mContext)
                                                    .content(String.format(mContext.getString(R.string.tipUnBindEquipment), data_device.getDevice_name()))
                                                    .positiveText("解绑")
                                                    .negativeText("取消")
                                                    .onAny(new MaterialDialog.SingleButtonCallback() {
                                                        @Override
                                                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                                            // onAny fires for both buttons, but only the
                                                            // positive one acts.
                                                            if (DialogAction.POSITIVE == which) {
                                                                // The request is sent without waiting for its reply.
                                                                // The check below runs right away, so ShareManager
                                                                // is cleared even before the server answers.
                                                                unBindEquipment(data_device.getDevice_id());
                                                                if(data_device.getDevice_id().equals(controlEquipmentId)){
                                                                    ShareManager.getInstance().setDeviceId("");
                                                                    ShareManager.getInstance().setDeviceName("");
                                                                    Intent resultIntent = new Intent();
                                                                    // The activity is not finished here, so
                                                                    // EquipmentFrame gets this "start" false result only
                                                                    // when the user leaves the list.
                                                                    resultIntent.putExtra("start", false);
                                                                    ((Activity) mContext).setResult(EquipmentList.CONTROLTAG, resultIntent);
                                                                }
                                                            }
                                                        }
                                                    })
                                                    .show();
                                        }
                                        break;
                                    }
                                }
                            })
                            .show();
                }
            });

        }
    }

    public void showDialog(String message){
        new MaterialDialog.Builder(mContext).content(message).show();
    }

    @SuppressLint("HandlerLeak")
    public void unBindEquipment(String device_id) {
        Map<String, String> map = new HashMap<>();
        map.put("device_id", device_id);
        OkHttpRequest.getInstance().postRequest(UrlDate.UNBINDDEVICE, map, mContext, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                ResponseModer responseModer = (ResponseModer) msg.obj;
                switch (responseModer.getResultCode()) {
                    case 0:
                        if(mItemCallBack != null){
                            mItemCallBack.refreshData();
                        }
                        break;
                    default:
                        new MaterialDialog.Builder(mContext)
                                .content(responseModer.getResultMsg())
                                .positiveText("确定")
                                .show();
                        break;

                }
            }
        });
    }
}
