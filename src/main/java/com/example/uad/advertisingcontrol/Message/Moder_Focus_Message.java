/*
 * Plain bean for one follower notification with no parsing of its own, filled through setters.
 * Each field holds Java's default (null, 0 or false) until set, and no setter checks its input.
 */
package com.example.uad.advertisingcontrol.Message;

/**
 * 粉丝消息：谁关注了我；like_type 0 我未关注他，1 已关注，2 互相关注
 */
public class Moder_Focus_Message {
    private long create_time;
    private int user_id;
    private String nickname;
    private String head_img;
    private int user_status;
    /**
     * Stored as given; values outside 0 to 2 are not rejected.
     */
    private int like_type;
    /**
     * isIs_del is the bean getter name formed from a boolean field called is_del.
     */
    private boolean is_del;
    private boolean is_like;

    public long getCreate_time() {
        return create_time;
    }

    public void setCreate_time(long create_time) {
        this.create_time = create_time;
    }

    public int getUser_id() {
        return user_id;
    }

    public void setUser_id(int user_id) {
        this.user_id = user_id;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getHead_img() {
        return head_img;
    }

    public void setHead_img(String head_img) {
        this.head_img = head_img;
    }

    public void setUser_status(int user_status) {
        this.user_status = user_status;
    }

    public int getLike_type() {
        return like_type;
    }

    public void setLike_type(int like_type) {
        this.like_type = like_type;
    }

    public boolean isIs_del() {
        return is_del;
    }

    public void setIs_del(boolean is_del) {
        this.is_del = is_del;
    }

    public void setIs_like(boolean is_like) {
        this.is_like = is_like;
    }
}
