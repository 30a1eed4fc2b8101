/*
 * Model of one work read from a server JSON object, with plain accessors for the screens. The
 * JSONObject constructor maps keys to fields, renaming a few along the way, and collects the img
 * array into imgs. getCover then picks one picture to show. It implements Serializable so a list
 * of works can travel in an Intent extra, which is how WorksDataActivity receives it.
 */
package com.example.uad.advertisingcontrol.Model;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 作品（文案）。(JSONObject) 用 opt 读取，缺少的键取默认值，不抛异常。
 */
public class WorksModer implements Serializable {
    private String id;
    private int user_id;
    private String author;
    private String title;
    private String remark;
    private int likes_count;
    private String cover_img;
    private String video;
    private String video_img;
    private int commentNum;
    private String head_img;
    private boolean zan;
    private int category_id;
    private String category_name;
    private int is_overt;
    /**
     * Created here rather than in a constructor, so both constructors leave a non-null, possibly
     * empty list.
     */
    private ArrayList<String> imgs = new ArrayList<>();

    public WorksModer() {
    }

    public WorksModer(JSONObject json) {
        id = json.optString("id");
        user_id = json.optInt("user_id");
        author = json.optString("author");
        title = json.optString("title");
        remark = json.optString("remark");
        likes_count = json.optInt("likes_count");
        cover_img = json.optString("cover_img");
        video = json.optString("video");
        video_img = json.optString("video_img");
        // The server key is comment_count, not commentNum.
        commentNum = json.optInt("comment_count");
        head_img = json.optString("head_img");
        // Only the value 1 counts as liked; a missing key gives 0 and so false, and so do values
        // such as 2 or -1.
        zan = json.optInt("is_like") == 1;
        category_id = json.optInt("category_id");
        category_name = json.optString("category_name");
        // A missing key defaults to 1, unlike the other ints, which fall back to 0.
        is_overt = json.optInt("is_overt", 1);
        JSONArray imgArray = json.optJSONArray("img");
        // The null check sits in the loop condition, so a missing or non-array img key leaves imgs
        // empty.
        for (int i = 0; imgArray != null && i < imgArray.length(); i++) {
            imgs.add(imgArray.optString(i));
        }
    }

    /** 封面：视频作品取 video_img，图文作品取第一张图 */
    public String getCover() {
        // Example: video_img "" with imgs ["a.jpg","b.jpg"] gives "a.jpg"; video_img "v.jpg" gives
        // "v.jpg"; video_img "" with no imgs gives "".
        return video_img.equals("") && imgs.size() > 0 ? imgs.get(0) : video_img;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getUser_id() {
        return user_id;
    }

    public void setUser_id(int user_id) {
        this.user_id = user_id;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public int getLikes_count() {
        return likes_count;
    }

    public void setLikes_count(int likes_count) {
        this.likes_count = likes_count;
    }

    public void setCover_img(String cover_img) {
        this.cover_img = cover_img;
    }

    public String getVideo() {
        return video;
    }

    public void setVideo(String video) {
        this.video = video;
    }

    public String getVideo_img() {
        return video_img;
    }

    public void setVideo_img(String video_img) {
        this.video_img = video_img;
    }

    public int getCommentNum() {
        return commentNum;
    }

    public void setCommentNum(int commentNum) {
        this.commentNum = commentNum;
    }

    public String getHead_img() {
        return head_img;
    }

    public void setHead_img(String head_img) {
        this.head_img = head_img;
    }

    public boolean isZan() {
        return zan;
    }

    public void setZan(boolean zan) {
        this.zan = zan;
    }

    public int getCategory_id() {
        return category_id;
    }

    public String getCategory_name() {
        return category_name;
    }

    public int getIs_overt() {
        return is_overt;
    }

    /**
     * Returns the live list, so any change a caller makes changes this work.
     */
    public ArrayList<String> getImgs() {
        return imgs;
    }
}
