/*
 * Immutable pair of strings for one MQTT event, set in the constructor and only read afterwards.
 */
package com.example.myapplication;

/**
 * 一条 MQTT 广播：how 为主题（或 "connection"），what 为内容
 */
public class MqttBackMessageMoble {
    private String how;
    private String what;

    public MqttBackMessageMoble(String how, String what) {
        this.how = how;
        this.what = what;
    }

    public String getHow() {
        return how;
    }

    public String getWhat() {
        return what;
    }
}
