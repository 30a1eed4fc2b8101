/*
 * Plain bean for an author's profile and counters, set and read through accessors, with no logic
 * of its own. is_like is an int because it has three states, so a check for "following" must treat
 * both 1 and 2 as followed, for example is_like != 0.
 */
package com.example.uad.advertisingcontrol.Model;

/**
 * 作者（用户）资料；is_like：0 未关注，1 已关注，2 互相关注
 */
public class AuthorModer {
    /**
     * An int id, unlike the String id on WorksModer.
     */
    private int id;
    private String nickname;
    private String head_img;
    private String remark;
    private int is_like;
    /**
     * Each counter is an int starting at 0, so an author never filled in shows zero counts instead
     * of failing.
     */
    private int fans_count;
    private int like_count_all;
    private int like_user_count;
    private int words_count;
    private int like_words_count;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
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

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public int getIs_like() {
        return is_like;
    }

    public void setIs_like(int is_like) {
        this.is_like = is_like;
    }

    public int getFans_count() {
        return fans_count;
    }

    public void setFans_count(int fans_count) {
        this.fans_count = fans_count;
    }

    public int getLike_count_all() {
        return like_count_all;
    }

    public void setLike_count_all(int like_count_all) {
        this.like_count_all = like_count_all;
    }

    public int getLike_user_count() {
        return like_user_count;
    }

    public void setLike_user_count(int like_user_count) {
        this.like_user_count = like_user_count;
    }

    public int getWords_count() {
        return words_count;
    }

    public void setWords_count(int words_count) {
        this.words_count = words_count;
    }

    public int getLike_words_count() {
        return like_words_count;
    }

    public void setLike_words_count(int like_words_count) {
        this.like_words_count = like_words_count;
    }
}
