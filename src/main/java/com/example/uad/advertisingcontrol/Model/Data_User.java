/*
 * User profile that round-trips through a JSON string. toString writes the four fields under their
 * server keys, and the String constructor reads them back, so the stored copy and the parsed copy
 * share one format. Each field starts as "", and reading uses optString, so parsing never leaves a
 * field null.
 */
package com.example.uad.advertisingcontrol.Model;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;

/**
 * 用户资料：昵称、性别、签名、头像。
 * 以 toString() 的 JSON 存入 ShareManager 的 userMessage，再用 (String) 构造读回；
 * 字段名即服务器的键名，也供 Gson 解析登录数据。
 */
public class Data_User implements Serializable {
    private String nickname = "";
    private String sex = "";
    private String remark = "";
    private String head_img = "";

    /** json 为 null 或 "" (尚未登录) 时各项为空字符串 */
    public Data_User(String json) {
        if (json != null && !json.equals("")) {
            try {
                // Malformed JSON is printed and skipped, leaving every field as "".
                read(new JSONObject(json));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * No null check here, unlike the String constructor; json must be non-null.
     */
    public Data_User(JSONObject json) {
        read(json);
    }

    private void read(JSONObject json) {
        // optString gives "" for a missing key, so a partial object still builds with blanks.
        nickname = json.optString("nickname");
        sex = json.optString("sex");
        remark = json.optString("remark");
        head_img = json.optString("head_img");
    }

    @Override
    public String toString() {
        JSONObject json = new JSONObject();
        try {
            // put returns the same JSONObject, which allows the chain. A field set to null through
            // a setter makes put drop that key, and reading the string back then gives "" for it.
            json.put("nickname", nickname).put("sex", sex).put("remark", remark).put("head_img", head_img);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }

    /**
     * getName/setName and getPhoto/setPhoto map to nickname and head_img, so the fields keep the
     * server's key names.
     */
    public String getName() {
        return nickname;
    }

    public void setName(String name) {
        this.nickname = name;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getPhoto() {
        return head_img;
    }

    public void setPhoto(String photo) {
        this.head_img = photo;
    }
}
