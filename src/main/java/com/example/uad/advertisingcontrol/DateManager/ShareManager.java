/*
 * Keeps the login flag, token, device id and name, account and user message in memory, mirrored to
 * the Share store. One lazily created instance loads each of these from the store once, in its
 * constructor. Each setter then updates the field and writes the same key back, so the getters
 * stay in step without rereading the store. setUserData fills these values from a login response.
 */
package com.example.uad.advertisingcontrol.DateManager;

import com.example.uad.advertisingcontrol.DateManager.SharePreference.Share;
import com.example.uad.advertisingcontrol.Model.Data_User;
import com.example.uad.advertisingcontrol.Model.ResponseModer;

import org.json.JSONException;

public class ShareManager {
    /**
     * Created by the first getInstance call and reused after that; setUserData writes through it.
     */
    private static ShareManager Instance = null;       //單例
    private String DeviceNum, DeviceName, account, userMessage;  //宣告設備id、設備名字、帳號、userMessage(使用者資料)
    private String Token = "";    //宣告Token為空字串
    private Boolean LOGGED_ON;

    private Share share = Share.getInstance(null);   //宣告Share儲存物件

    public static ShareManager getInstance() {  //如果Instance為null,則新增Instance
        if (Instance == null) {
            Instance = new ShareManager();
        }
        return Instance;    //回傳Instance
    }

    public ShareManager() {
        init_Element();     //初始化
    }

    /**
     * Reads each stored value only once, so a later store change made outside these setters is not
     * seen by the cached fields.
     */
    private void init_Element() {   //使用資料初始化
        init_login();
        init_Token();
        init_DeviceNum();
        init_Device_Name();
        init_userMessage();
        init_account();
    }

    //判断是否登录
    private void init_login() {
        LOGGED_ON = share.getBoolean("LOGGED_ON");   //讀取資訊有無成功登入並建立資料
    }

    public Boolean getLoggenOn() {      //取得資訊是否成功才登入並建立資料
        return LOGGED_ON;
    }

    public void setLoggenOn(Boolean log) {
        LOGGED_ON = log;
        share.putBoolean("LOGGED_ON", LOGGED_ON);    //設置並儲存資訊是否成功才登入並建立資料
    }

    //取得TOKEN
    private void init_Token() {
        Token = share.getString("token");     //使用者登入Token
    }

    public String getToken() {
        return Token;   //回傳Token
    }

    //設定TOKEN
    public void setToken(String token) {
        this.Token = token;     //輸入Token
        share.putString("token", token);    //設置並儲存Token
    }

    //取得使用者ID
    public int getUserId() {
        // Not cached in a field: read from the store on every call, and written only by
        // setUserData.
        return share.getInt("id");
    }

    //取得設備ID
    private void init_DeviceNum() {
        DeviceNum = share.getString("equipmentNum");  //設備ID(equipmentNum)
    }

    //改變設備ID
    public void setDeviceId(String equipmentNum) {
        this.DeviceNum = equipmentNum;    //輸入設備ID
        share.putString("equipmentNum", equipmentNum);  //設置並儲存設備ID
    }

    public String getDeviceId() {   //取得輸入的設備ID
        return DeviceNum;
    }

    //取得device_name
    private void init_Device_Name() {
        DeviceName = share.getString("device_name");   //取得Device_name
    }

    public void setDeviceName(String device_name) { //設置Device_name
        this.DeviceName = device_name;
        share.putString("device_name", DeviceName);   //設置並儲存Device_name
    }

    public String getDeviceName() { //取得Device_name
        return DeviceName;
    }

    private void init_userMessage() {
        userMessage = share.getString("userMessage");
    }

    public void setUserMessage(String Message) {
        this.userMessage = Message;
        share.putString("userMessage", userMessage);
    }

    public String getUserMessage() {
        return userMessage;
    }

    private void init_account() {
        account = share.getString("account");
    }

    public void setAccount(String Message) {
        this.account = Message;
        share.putString("account", account);
    }

    public String getAccount() {
        return account;
    }

    /**
     * Copies token, account and id from the response's JSON data, stores Data_User's string form
     * as the user message, then marks the user as logged on. The steps run in this order, so a
     * missing key raises JSONException, which is printed and swallowed. That leaves the keys
     * written before it in place and LOGGED_ON unchanged, and the method returns true either way.
     */
    public boolean setUserData(ResponseModer responseModer) {
        try {
            Instance.setToken(responseModer.getJsonResultData().getString("token"));        // 存入token
            Instance.setAccount(responseModer.getJsonResultData().getString("account"));        // 存入account
            // The id goes straight to the store with no backing field, which is why getUserId
            // reads it from the store.
            share.putInt("id", responseModer.getJsonResultData().getInt("id"));
            Data_User data_user = new Data_User(responseModer.getJsonResultData());
            Instance.setUserMessage(data_user.toString());      // 存入 userMessage
            Instance.setLoggenOn(true);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return true;
    }
}
