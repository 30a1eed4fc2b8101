/*
 * Model built in one step from a server JSON object. The constructor reads all eight keys with
 * get*, so a missing key or a wrong type throws JSONException and no object is made. Fields have
 * only getters, so an instance never changes after construction.
 */
package com.example.uad.advertisingcontrol.Message;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 与我有关的评论消息；type 1 评论了我的作品，2 回复了我的评论
 */
public class Moder_Comments_Message {
    private String head_img;
    private String cover_img;
    private String nickname;
    private long create_time;
    private int type;
    private String content;
    private int user_id;
    private int words_id;

    public Moder_Comments_Message(JSONObject json) throws JSONException {
        head_img = json.getString("head_img");
        cover_img = json.getString("cover_img");
        nickname = json.getString("nickname");
        create_time = json.getLong("create_time");
        // Stored as the raw int; values other than 1 and 2 are kept as they come.
        type = json.getInt("type");
        content = json.getString("content");
        // getInt also converts a numeric string such as "42".
        user_id = json.getInt("user_id");
        words_id = json.getInt("words_id");
    }

    public String getHead_img() {
        return head_img;
    }

    public String getCover_img() {
        return cover_img;
    }

    public String getNickname() {
        return nickname;
    }

    public long getCreate_time() {
        return create_time;
    }

    public int getType() {
        return type;
    }

    public String getContent() {
        return content;
    }

    public int getUser_id() {
        return user_id;
    }

    public int getWords_id() {
        return words_id;
    }
}
