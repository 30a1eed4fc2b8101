/*
 * Device share record with three string fields, device_id, user_empno and assistant_user_empno,
 * read through getters only.
 */
package com.example.uad.advertisingcontrol.Model;

/**
 * 设备分享信息
 */

public class Data_share {
    private String assistant_user_empno;
    private String device_id;
    private String user_empno;

    public String getAssistant_user_empno() {
        return assistant_user_empno;
    }

    public String getUser_empno() {
        return user_empno;
    }

    public String getDevice_id(){
        return device_id;
    }
}
