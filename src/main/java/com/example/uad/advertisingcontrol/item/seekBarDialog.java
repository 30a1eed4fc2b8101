/*
 * Dialog holding a single SeekBar; only the end of a drag does anything, sending one command
 * through ClientApp's mIMqttServer, with topics built from the current device id.
 */
package com.example.uad.advertisingcontrol.item;

import android.app.Dialog;
import android.content.Context;
import android.view.ViewGroup;
import android.widget.SeekBar;

import com.example.uad.advertisingcontrol.ClientApp;
import com.example.uad.advertisingcontrol.DateManager.ShareManager;
import com.example.uad.advertisingcontrol.R;
import com.example.uad.advertisingcontrol.Util.TopicStr;

/**
 * 音量调节：松开滑块时把音量（0-100）用 Volumnchange 命令发给当前控制的设备
 */
public class seekBarDialog extends Dialog implements SeekBar.OnSeekBarChangeListener {

    public seekBarDialog(Context context) {
        super(context);
        setTitle(R.string.volumeTitle);
        SeekBar seekBar = new SeekBar(context);
        // The range is 0 to 100, and the bar starts at 0.
        seekBar.setMax(100);
        seekBar.setOnSeekBarChangeListener(this);
        setContentView(seekBar, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    /**
     * Runs once per drag, when the finger lifts, so the device gets one command instead of one for
     * each step.
     */
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Read at release time, so the command goes to whichever device is current at that moment.
        String deviceId = ShareManager.getInstance().getDeviceId();
        ClientApp.getClientApp().mIMqttServer.pushBackTopic(TopicStr.getTopic(deviceId, TopicStr.Volumnchange),
                TopicStr.getBackTopic(deviceId, TopicStr.Volumnchange), "" + seekBar.getProgress());
    }
}
