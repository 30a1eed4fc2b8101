/*
 * Base server reply holding a numeric result code and message, readable through getters only;
 * subclasses add a typed resultData.
 */
package com.example.uad.advertisingcontrol.Model;

/**
 *  基本的响应数据
 *  resultCode 返回码
 *  resultMsg 返回信息
 */

public class BaseImpData {

    private int resultCode;
    private String resultMsg;

    public int getResultCode() {
        return resultCode;
    }

    public String getResultMsg() {
        return resultMsg;
    }
}
