/*
 * Turns each broadcast's how and what string extras into an MqttBackMessageMoble and posts it to
 * the given Handler. The message is then handled on that Handler's thread, matching the extras
 * that mqttService.setBroadcast sends.
 */
package com.example.myapplication;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

public class Receiver extends BroadcastReceiver {
    private Handler handler;

    public  Receiver( Handler handler ){
        this.handler = handler ;
    }
    @Override
    public void onReceive(Context context, Intent intent) {
        String how = intent.getExtras().getString("how");
        String what = intent.getExtras().getString("what");
        System.out.println(how+"   "+what);
        Message message = new Message();
        message.obj =new MqttBackMessageMoble(how,what);
        handler.sendMessage(message);
    }
}
