/*
 * Shows the device the user currently controls and sends it remote commands. On view creation it
 * finds the widgets, loads the saved device id and name from ShareManager, registers a handler
 * with the app's MQTT receiver, wires the clicks and asks the server for the user's devices,
 * taking the first one returned as the bound device. Each command button publishes to a topic
 * built from device_id and a command constant, naming a matching back topic. Binding by QR scan
 * goes through a POST, and the device list screen switches or clears the controlled device through
 * its activity result; both paths end in changeEquipmentState.
 */
package com.example.uad.advertisingcontrol.equipment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.balysv.materialripple.MaterialRippleLayout;
import com.example.myapplication.IMqttServer;
import com.example.uad.advertisingcontrol.ClientApp;
import com.example.uad.advertisingcontrol.DateManager.ShareManager;
import com.example.uad.advertisingcontrol.Model.ResponseModer;
import com.example.uad.advertisingcontrol.R;
import com.example.uad.advertisingcontrol.Util.OkHttpRequest;
import com.example.uad.advertisingcontrol.Util.TopicStr;
import com.example.uad.advertisingcontrol.Util.UrlDate;
import com.example.uad.advertisingcontrol.activity.AddEquipmentActivity;
import com.example.uad.advertisingcontrol.item.seekBarDialog;
import com.xys.libzxing.zxing.activity.CaptureActivity;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//设备框架
public class EquipmentFrame extends Fragment implements View.OnClickListener {
    private static final String TAG = "DeviceCommand";

    private MaterialRippleLayout Close;
    private MaterialRippleLayout WakeUp;
    private MaterialRippleLayout Sleep;
    private MaterialRippleLayout Mute;
    private MaterialRippleLayout Sound;
    private MaterialRippleLayout Default;
    private MaterialRippleLayout Reboot;
    private MaterialRippleLayout Snapshot;
    private MaterialRippleLayout Status;
    private LinearLayout bindEquipmentLayout;
    private TextView equipmentId;
    private TextView equipmentListText;

    /**
     * Root of the inflated layout. initView looks up every widget in it, so it must be set before
     * initView runs.
     */
    private View mView;
    /**
     * Id that every command topic is built from. It is loaded from ShareManager in initDate and
     * replaced whenever changeEquipmentState marks a device as bound.
     */
    private String device_id;
    private String device_name;
    private ClientApp mClientApp;
    /**
     * First set in initDate, then fetched again from ClientApp at the top of every click before
     * anything is published.
     */
    private IMqttServer server;

    private ImageView addEquipmentButton;


    TextView name;


    /**
     * Tracks whether changeEquipmentState last received a bound device.
     */
    private boolean isBindEquipment = false;

    ShareManager shareManager;

    /**
     * Registered as the MQTT receiver's handler in initDate and dropped in onDestroyView, so
     * incoming messages reach this fragment while its view exists.
     */
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Every message shows the same short toast; the message contents are not read.
            Toast.makeText(getContext(), "good", Toast.LENGTH_SHORT).show();


        }
    };

    /**
     * The call order matters. initView must fill the widget fields first, because initDate writes
     * to name, setClick attaches to the buttons, and the server reply in getUserEquipment writes
     * to equipmentId.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.frame_equipment, container, false);
        initView();
        initDate();
        setClick();
        getUserEquipment();
        return mView;
    }

    /**
     * Fragments need a public no-argument constructor so the framework can recreate them.
     */
    public EquipmentFrame() {

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unregisters from the receiver and drops queued messages, so handleMessage does not run
        // for this fragment after its view is gone.
        ClientApp.getInstance().getMqttReceiver().setmHandler(null);
        handler.removeCallbacksAndMessages(null);
    }


    /**
     * Only looks up views; no listeners or data are attached here.
     */
    public void initView() {
        addEquipmentButton = mView.findViewById(R.id.addEquipmentButton);

        Close = mView.findViewById(R.id.close);
        WakeUp = mView.findViewById(R.id.wakeup);
        Sleep = mView.findViewById(R.id.sleep);
        Mute = mView.findViewById(R.id.mute);
        Sound = mView.findViewById(R.id.sound);
        Default = mView.findViewById(R.id.default_program);
        Reboot = mView.findViewById(R.id.reboot);
        Snapshot = mView.findViewById(R.id.snapshot);
        Status = mView.findViewById(R.id.status);

        name = mView.findViewById(R.id.device_name);
        bindEquipmentLayout = mView.findViewById(R.id.bindEquipmentLayout);
        equipmentId = mView.findViewById(R.id.equipmentId);
        equipmentListText = mView.findViewById(R.id.equipmentListText);
    }

    /**
     * Must run after initView. The id and name loaded here are what the commands use until the
     * server reply or the list screen replaces them through changeEquipmentState.
     */
    public void initDate() {
        mClientApp = ClientApp.getClientApp();
        server = mClientApp.mIMqttServer;
        shareManager = ShareManager.getInstance();
        device_id = shareManager.getDeviceId();
        device_name = shareManager.getDeviceName();
        name.setText(device_name);
        ClientApp.getInstance().getMqttReceiver().setmHandler(handler);
    }

    /**
     * A MaterialRippleLayout hands its listener on to its child view, so the command cases in onClick
     * switch on the *_child_item ids.
     */
    public void setClick() {
        addEquipmentButton.setOnClickListener(this);
        bindEquipmentLayout.setOnClickListener(this);
        equipmentListText.setOnClickListener(this);
        // The nine command layouts share this fragment as their listener, and onClick tells them
        // apart by view id.
        for (MaterialRippleLayout command : new MaterialRippleLayout[]{Close, WakeUp, Sleep, Mute, Sound, Default, Reboot, Snapshot, Status}) {
            command.setOnClickListener(this);
        }
    }


    //获取是不是绑定了一些设备
    public void getUserEquipment() {
        // Asks for page 1 with at most 10 devices. Only the first entry is used, so with three
        // bound devices the one at index 0 becomes the controlled device.
        Map<String, String> map = new HashMap<>();
        map.put("page", "1");
        map.put("size", "10");
        OkHttpRequest.getInstance().getRequest(UrlDate.GETUSERDEVICES, map, getContext(), new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                ResponseModer responseModer = (ResponseModer) msg.obj;
                // Result code 0 is handled as success; any other code shows the unbound state.
                switch (responseModer.getResultCode()) {
                    case 0:
                        try {
                            JSONObject jsonObjectResultData = responseModer.getJsonResultData();
                            JSONArray mEquipmentArray = jsonObjectResultData.getJSONArray("list");
                            // An empty list means nothing is bound, so the label is cleared.
                            if(mEquipmentArray.length() > 0){
                                JSONObject dataJson = mEquipmentArray.getJSONObject(0);
                                String deviceName = dataJson.getString("device_name");
                                String deviceId = dataJson.getString("device_id");
                                changeEquipmentState(true, deviceName, deviceId);
                            }else{
                                changeEquipmentState(false, "", "");
                            }
                        } catch (JSONException e) {
                            // A missing key leaves both the label and the stored id as they were.
                            e.printStackTrace();
                        }
                        break;
                    default:
                        changeEquipmentState(false, "", "");
                        break;
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        server = mClientApp.mIMqttServer; // the service binds asynchronously after initDate
        switch (view.getId()) {
            case R.id.close_child_item:
                Log.i(TAG, "onClick: closeDialog");
                // Each command publishes to the device's topic for that command and passes the
                // back topic for the reply. The topics come from device_id, so they target
                // whichever device was bound last.
                server.pushBackTopic(TopicStr.getTopic(device_id, TopicStr.CloseDialog), TopicStr.getBackTopic(device_id, TopicStr.CloseDialog), "");

                break;
            case R.id.wakeup_child_item:
                server.pushBackTopic(TopicStr.getTopic(device_id, TopicStr.WakeUp), TopicStr.getBackTopic(device_id, TopicStr.WakeUp), "");
                break;
            case R.id.sleep_child_item:
                server.pushBackTopic(TopicStr.getTopic(device_id, TopicStr.Sleep), TopicStr.getBackTopic(device_id, TopicStr.Sleep), "");
                break;
            case R.id.mute_child_item:
                server.pushBackTopic(TopicStr.getTopic(device_id, TopicStr.Mute), TopicStr.getBackTopic(device_id, TopicStr.Mute), "");
                break;
            case R.id.sound_child_item:
                // The sound button publishes nothing here; it only opens the volume dialog.
                seekBarDialog volumeDialog = new seekBarDialog(getContext());
                volumeDialog.show();
                break;
            case R.id.default_child_item:
                // This command and the ones below send a non-empty string as the payload, whereas
                // close, wake-up, sleep and mute send "".
                server.pushBackTopic(TopicStr.getTopic(device_id, TopicStr.TestWebView), TopicStr.getBackTopic(device_id, TopicStr.TestWebView), "TestWebView");
                break;
            case R.id.reboot_child_item:
                server.pushBackTopic(TopicStr.getTopic(device_id, TopicStr.Reboot), TopicStr.getBackTopic(device_id, TopicStr.Reboot), "Reboot");
                break;
            case R.id.snapshot_child_item:
                server.pushBackTopic(TopicStr.getTopic(device_id, TopicStr.Snapshot), TopicStr.getBackTopic(device_id, TopicStr.Snapshot), "unbind");
                break;
            case R.id.status_child_item:
                server.pushBackTopic(TopicStr.getTopic(device_id, TopicStr.PlayStatus), TopicStr.getBackTopic(device_id, TopicStr.PlayStatus), "unbind");
                break;
            case R.id.addEquipmentButton:
                Intent intent = new Intent(getContext(), AddEquipmentActivity.class);
                // The request code comes from AddEquipmentActivity. onActivityResult handles only
                // request code 10 and result code CONTROLTAG, so nothing specific happens when
                // this screen returns.
                startActivityForResult(intent, AddEquipmentActivity.CODE);
                break;
            //手动输入和扫描二维码设备
            case R.id.bindEquipmentLayout:
                Intent scanIntent = new Intent(getContext(), CaptureActivity.class);
                // Request code 10 is matched in onActivityResult, which binds the scanned id.
                startActivityForResult(scanIntent, 10);
                break;
            case R.id.equipmentListText:
                Intent listIntent = new Intent(getContext(), EquipmentList.class);
                // The list screen answers with result code CONTROLTAG after it has updated
                // ShareManager.
                startActivityForResult(listIntent, EquipmentList.code);
                break;
            default:
                // Clicks on any id without a case above are only logged.
                Log.i(TAG, "onClick: id[" + view.getId() + "]");
                break;


        }
    }

    /**
     * Binding saves the id and name to ShareManager and to the fields, so later commands and a
     * later initDate target this device. Unbinding clears only the label; device_id, device_name
     * and the ShareManager values keep their old values.
     */
    private void changeEquipmentState(boolean isBind, String deviceName, String deviceId) {
        if (isBind) {
            isBindEquipment = true;
            ShareManager.getInstance().setDeviceId(deviceId);
            ShareManager.getInstance().setDeviceName(deviceName);
            // The format receives the id first, then the name. For example, deviceId "A1" with
            // deviceName "Lobby" fills the string's placeholders in the order "A1", "Lobby".
            equipmentId.setText(String.format(getString(R.string.onBindEquipment), deviceId, deviceName));
            device_id = deviceId;
            device_name = deviceName;
        } else {
            isBindEquipment = false;
            equipmentId.setText("");
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 10 is the QR scan launched from bindEquipmentLayout.
        if (requestCode == 10) {
            //处理扫描结果，绑定扫描到的设备
            if (null != data) {
                // The capture activity returns the decoded text in the "result" extra, and that
                // text is sent as the device id to bind.
                String scannedId = data.getStringExtra("result");
                Log.i("nate", scannedId);
                onBindEquipment(scannedId);
            }

        } else if (resultCode == EquipmentList.CONTROLTAG) {
            if (null != data) {
                ShareManager shareManager = ShareManager.getInstance();
                // The id and name are read back from ShareManager, which the list adapter writes
                // before it sets the result, not from the intent's extras.
                String deviceId = shareManager.getDeviceId();
                String deviceName = shareManager.getDeviceName();
                // If the "start" extra is missing it counts as true, so the device counts as
                // bound. An unbind result carries false, which clears the label.
                changeEquipmentState(data.getBooleanExtra("start", true), deviceName, deviceId);
            }
        }

    }

    /**
     * POSTs the scanned id to the bind endpoint. The server's message is shown in a dialog whether
     * the bind succeeds or fails.
     */
    public void onBindEquipment(String scannedId) {
        Map<String, String> map = new HashMap<>();
        map.put("device_id", scannedId);
        OkHttpRequest.getInstance().postRequest(UrlDate.BINDDEVICE, map, getContext(), new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                ResponseModer responseModer = (ResponseModer) msg.obj;
                switch (responseModer.getResultCode()) {
                    case 0:
                        try {
                            JSONObject data = responseModer.getJsonResultData();
                            String deviceId = data.getString("device_id");
                            // Only device_id is read from the response, so the id is passed as the
                            // name too. For "A1" the label is formatted with "A1", "A1".
                            changeEquipmentState(true, deviceId, deviceId);
                            new MaterialDialog.Builder(getContext())
                                    .content(responseModer.getResultMsg())
                                    .positiveText("确定")
                                    .show();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                    default: {
                        // On failure only the label is cleared; device_id and ShareManager keep
                        // their values.
                        equipmentId.setText("");
                        new MaterialDialog.Builder(getContext())
                                .content(responseModer.getResultMsg())
                                .positiveText("确定")
                                .show();
                        break;
                    }
                }
            }
        });
    }
}
