/*
 * Plain bean for one like notification, filled through setters with no validation. Fields start at
 * null, 0 or false until set. The work is identified by words_id and shown by cover_img, and the
 * person who liked it by user_id, nickname and head_img.
 */
package com.example.uad.advertisingcontrol.Message;

/**
 * 点赞消息：谁赞了我的哪个作品
 */
public class Moder_Zan_Message {
    /**
     * A long, so large time values do not overflow as they could in an int.
     */
    private long create_time;
    private int user_id;
    private String nickname;
    private String head_img;
    private int user_status;
    private String remark;
    private String title;
    private String cover_img;
    /**
     * An int here, while WorksModer.getId yields a String, so matching the two needs a conversion.
     */
    private int words_id;
    /**
     * isIs_del follows the bean getter pattern for a boolean named is_del.
     */
    private boolean is_del;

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

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getCover_img() {
        return cover_img;
    }

    public void setCover_img(String cover_img) {
        this.cover_img = cover_img;
    }

    public int getWords_id() {
        return words_id;
    }

    public void setWords_id(int words_id) {
        this.words_id = words_id;
    }

    public boolean isIs_del() {
        return is_del;
    }

    public void setIs_del(boolean is_del) {
        this.is_del = is_del;
    }
}
