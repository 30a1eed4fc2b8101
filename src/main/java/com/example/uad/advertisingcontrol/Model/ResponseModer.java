/*
 * Parses a server reply body with org.json into resultCode, resultMsg and resultData, storing
 * resultData in the slot that matches its JSON type: array, object or string. A JSONException
 * becomes a failure code instead of propagating, so malformed input still yields an object.
 */
package com.example.uad.advertisingcontrol.Model;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 服务器响应数据
 */

public class ResponseModer {

    private int resultCode;
    private String resultMsg;

    /**
     * The resultData slots that do not match the reply keep these empty defaults, so reading the
     * other getters gives an empty container or string rather than null, unless a setter replaced
     * them.
     */
    private JSONObject jsonResultData = new JSONObject();
    private JSONArray jsonArrayResultData = new JSONArray();
    private String strResultData= "";

    public ResponseModer(String responseBody) {
        try {
            JSONObject dataJson = new JSONObject(responseBody);
            // getInt and getString throw JSONException when a key is absent, which lands in the
            // catch; a code already read here is then overwritten with the failure code.
            resultCode = dataJson.getInt("resultCode");
            resultMsg = dataJson.getString("resultMsg");
            // A resultData that is JSON null or a number matches none of the branches, leaving all
            // three slots at their defaults.
            if (dataJson.get("resultData") instanceof JSONArray){
                jsonArrayResultData = dataJson.getJSONArray("resultData");
            }else if (dataJson.get("resultData") instanceof JSONObject){
                jsonResultData = dataJson.getJSONObject("resultData");
            }else if (dataJson.get("resultData") instanceof String){
                strResultData = dataJson.getString("resultData");
            }
        } catch (JSONException e) {
            // On malformed JSON or a missing key the object is still built, as a failure with the
            // request error's code and message, so it is never read as success.
            e.printStackTrace();
            resultCode = -105;
            resultMsg = "网络请求错误失败";
        }
    }

    /**
     * Leaves resultCode at 0 and resultMsg null; the setters fill the object in.
     */
    public ResponseModer() {
    }

    public int getResultCode() {
        return resultCode;
    }

    public void setResultCode(int resultCode) {
        this.resultCode = resultCode;
    }

    public String getResultMsg() {
        return resultMsg;
    }

    public void setResultMsg(String resultMsg) {
        this.resultMsg = resultMsg;
    }

    public JSONObject getJsonResultData() {
        return jsonResultData;
    }

    public void setJsonResultData(JSONObject jsonResultData) {
        this.jsonResultData = jsonResultData;
    }

    public JSONArray getJsonArrayResultData() {
        return jsonArrayResultData;
    }

    public void setJsonArrayResultData(JSONArray jsonArrayResultData) {
        this.jsonArrayResultData = jsonArrayResultData;
    }

    public String getStrResultData() {
        return strResultData;
    }

    public void setStrResultData(String strResultData) {
        this.strResultData = strResultData;
    }
}
