/*
 * Screen for binding a device by typing its id. bindClick checks the input and posts it to
 * BINDDEVICE, and the Handler's answer decides the outcome. On code 0 the returned id is saved
 * through ShareManager, the result code is set and a dialog closes the screen. Other codes except
 * -105 show the server message.
 */
package com.example.uad.advertisingcontrol.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.example.uad.advertisingcontrol.DateManager.ShareManager;
import com.example.uad.advertisingcontrol.Model.ResponseModer;
import com.example.uad.advertisingcontrol.R;
import com.example.uad.advertisingcontrol.Util.OkHttpRequest;
import com.example.uad.advertisingcontrol.Util.UrlDate;
import com.example.uad.advertisingcontrol.equipment.EquipmentList;

import java.util.HashMap;
import java.util.Map;

/**
 * 手动添加设备：输入设备 id 后绑定（BINDDEVICE）。成功后它成为当前控制的设备，
 * 并以 EquipmentList.CONTROLTAG 返回，设备页据此显示它。
 */
public class AddEquipmentActivity extends AppCompatActivity {
    public static final int CODE = 13;
    private EditText mDeviceIdEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_equipment);
        mDeviceIdEdit = findViewById(R.id.deviceIdEdit);
    }

    public void bindClick(View view) {
        // The input is trimmed, so text made only of spaces counts as empty.
        String deviceId = mDeviceIdEdit.getText().toString().trim();
        if (deviceId.equals("")) {
            // Stops before any request is sent when the field is blank.
            new MaterialDialog.Builder(this).content(R.string.inputDeviceIdHint).positiveText("确定").show();
            return;
        }
        Map<String, String> map = new HashMap<>();
        map.put("device_id", deviceId);
        // The Handler is created on the main thread, so handleMessage and its dialogs run there.
        OkHttpRequest.getInstance().postRequest(UrlDate.BINDDEVICE, map, this, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // msg.obj must be a ResponseModer; any other object throws ClassCastException
                // here.
                ResponseModer responseModer = (ResponseModer) msg.obj;
                switch (responseModer.getResultCode()) {
                    case 0:
                        // The id comes from the response, not from the text field, and it is also
                        // stored as the device name.
                        String boundId = responseModer.getJsonResultData().optString("device_id");
                        ShareManager.getInstance().setDeviceId(boundId);
                        ShareManager.getInstance().setDeviceName(boundId);
                        // Set before the dialog, so the caller receives CONTROLTAG even if the
                        // screen is closed another way.
                        setResult(EquipmentList.CONTROLTAG, new Intent());
                        new MaterialDialog.Builder(AddEquipmentActivity.this)
                                .content(responseModer.getResultMsg())
                                .positiveText("确定")
                                .cancelable(false)
                                .onPositive(new MaterialDialog.SingleButtonCallback() {
                                    @Override
                                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                        finish();
                                    }
                                })
                                .show();
                        break;
                    case -105:
                        // Code -105 shows nothing here.
                        break;
                    default:
                        new MaterialDialog.Builder(AddEquipmentActivity.this)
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
}
