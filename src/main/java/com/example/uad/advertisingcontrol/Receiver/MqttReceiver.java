/*
 * Receives broadcasts that carry an MQTT topic in the extra "how" and a payload in "what", and
 * matches the topic against reply topics built from this device's id. A Mute reply is the only one
 * that reaches the Handler installed through setmHandler; every other matched topic is only
 * logged. A "connection" broadcast, or one without a topic, is dropped before any matching.
 */
package com.example.uad.advertisingcontrol.Receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.example.uad.advertisingcontrol.DateManager.ShareManager;
import com.example.uad.advertisingcontrol.Model.Data_mqtt;
import com.example.uad.advertisingcontrol.Util.TopicStr;

public class MqttReceiver extends BroadcastReceiver {

    private static final String TAG = "MqttReceiver";

    /**
     * Receives Mute notifications and is assigned only through setmHandler.
     */
    private Handler mHandler;

    @Override
    public void onReceive(Context context, Intent intent) {

        String how = intent.getExtras().getString("how");
        String what = intent.getExtras().getString("what");
        // The device id is read on every broadcast, so the matching follows any change to the
        // stored id.
        String device_id = ShareManager.getInstance().getDeviceId();

        // A broadcast without a topic is ignored, which also keeps the equals calls below from
        // running on null.
        if (how == null) {
            return;
        }
        if (how.equals("connection")) {
            return;
        }
        // The payload is wrapped before branching so each branch can log it, and it is built even
        // when the topic matches no branch.
        Data_mqtt request = new Data_mqtt(what);
        if (how.equals(TopicStr.getBackTopic(device_id, TopicStr.Mute))) {
            // mHandler is null while no device view exists; the Message is empty, so the
            // handler only learns that a Mute arrived.
            if (mHandler != null) mHandler.sendMessage(new Message());
            Log.i(TAG, " Mute {" + request.toString() + "} ");
        } else if (how.equals(TopicStr.getBackTopic(device_id, TopicStr.CloseDialog))) {
            //取消
            Log.i(TAG, " CloseDialog {" + request.toString() + "} ");
        } else if (how.equals(TopicStr.getBackTopic(device_id, TopicStr.WakeUp))) {
            //设备唤醒
            Log.i(TAG, " WakeUp {" + request.toString() + "} ");
        } else if (how.equals(TopicStr.getBackTopic(device_id, TopicStr.Sleep))) {
            //设备休眠
            Log.i(TAG, " Sleep {" + request.toString() + "} ");
        } else if (how.equals(TopicStr.getBackTopic(device_id, TopicStr.Mute))) {
            //设置静音或取消静音
            Log.i(TAG, " Mute {" + request.toString() + "} ");
        } else if (how.equals(TopicStr.getBackTopic(device_id, TopicStr.Volumnchange))) {
            //音量改变
            Log.i(TAG, " Volumnchange {" + request.toString() + "} ");
        } else if (how.equals(TopicStr.getBackTopic(device_id, TopicStr.TestWebView))) {
            //预览子类内容
            Log.i(TAG, " TestWebView {" + request.toString() + "} ");
        } else if (how.equals(TopicStr.getBackTopic(device_id, TopicStr.Reboot))) {
            //重启系统
            Log.i(TAG, " Reboot {" + request.toString() + "} ");
        } else if (how.equals(TopicStr.getBackTopic(device_id, TopicStr.Snapshot))) {
            //设备截图
            Log.i(TAG, " Snapshot {" + request.toString() + "} ");
        } else if (how.equals(TopicStr.getBackTopic(device_id, TopicStr.PlayStatus))) {
            //播放命令
            Log.i(TAG, " PlayStatus {" + request.toString() + "} ");
        }

    }

    /**
     * Installs or replaces the Handler that gets Mute notifications, and passing null turns them
     * off.
     */
    public void setmHandler(Handler mHandler) {
        this.mHandler = mHandler;
    }
}
