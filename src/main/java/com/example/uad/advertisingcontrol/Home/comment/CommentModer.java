/*
 * Model for one comment, filled from a server JSON object by setDataFormJson. Afterwards only the
 * like state and like count change, through their setters. Required keys use get* and throw
 * JSONException if missing or of the wrong type, while is_zan, to_content and to_nickname are
 * optional.
 */
package com.example.uad.advertisingcontrol.Home.comment;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 一条评论；回复时 to_content / to_nickname 为被回复的评论，否则为 ""
 */
public class CommentModer {
    private String id;
    private int user_id;
    private int words_id;
    private String nickname;
    private String head_img;
    private String content;
    private long create_time;
    private int zan_count;
    private boolean zan;
    private String to_content;
    private String to_nickname;

    /**
     * Must run before the getters are useful; until then strings are null and numbers are 0.
     * Fields are assigned in order, so a JSONException partway through leaves the earlier ones
     * filled.
     */
    public void setDataFormJson(JSONObject json) throws JSONException {
        id = json.getString("id");
        user_id = json.getInt("user_id");
        words_id = json.getInt("words_id");
        nickname = json.getString("nickname");
        head_img = json.getString("head_img");
        content = json.getString("content");
        create_time = json.getLong("create_time");
        zan_count = json.getInt("zan_count");
        // Only the value 1 counts as liked; a missing key or any other number gives false.
        zan = json.optInt("is_zan") == 1;
        // optString yields "" for an absent key, so after parsing these two are never Java null.
        to_content = json.optString("to_content");
        to_nickname = json.optString("to_nickname");
    }

    public String getId() {
        return id;
    }

    public int getUser_id() {
        return user_id;
    }

    public int getWords_id() {
        return words_id;
    }

    public String getNickname() {
        return nickname;
    }

    public String getHead_img() {
        return head_img;
    }

    public String getContent() {
        return content;
    }

    public long getCreate_time() {
        return create_time;
    }

    public int getZan_count() {
        return zan_count;
    }

    /**
     * The count and the state have setters so that a like toggle can update this object in place.
     */
    public void setZan_count(int zan_count) {
        this.zan_count = zan_count;
    }

    public boolean isZan() {
        return zan;
    }

    public void setZan(boolean zan) {
        this.zan = zan;
    }

    public String getTo_content() {
        return to_content;
    }

    public String getTo_nickname() {
        return to_nickname;
    }
}
