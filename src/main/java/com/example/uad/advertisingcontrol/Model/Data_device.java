/*
 * Plain holder for one bound device, filled by Gson from the device_id, device_name and user_id
 * keys.
 */
package com.example.uad.advertisingcontrol.Model;

/**
 *  已绑定的设备（Gson 键名：device_id、device_name、user_id）
 */
public class Data_device {
    private String device_id;
    private String device_name;
    /**
     * Write-only here: there is a setter but no getter for this value.
     */
    private int user_id;

    public String getDevice_id() {
        return device_id;
    }

    public void setDevice_id(String device_id) {
        this.device_id = device_id;
    }

    public String getDevice_name() {
        return device_name;
    }

    public void setDevice_name(String device_name) {
        this.device_name = device_name;
    }

    public void setUser_id(int user_id) {
        this.user_id = user_id;
    }
}
