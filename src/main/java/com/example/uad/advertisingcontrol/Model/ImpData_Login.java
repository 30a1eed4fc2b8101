/*
 * Reply carrying one Data_User as resultData besides code and message.
 */
package com.example.uad.advertisingcontrol.Model;

/**
 *  用户登录信息
 */

public class ImpData_Login extends BaseImpData{
    private Data_User resultData;

    public Data_User getResultData() {
        return resultData;
    }
}
