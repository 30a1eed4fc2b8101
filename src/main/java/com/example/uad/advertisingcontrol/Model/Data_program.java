/*
 * Plain card for one program or work; Gson fills each field from the JSON key of the same name,
 * and the getters and setters just pass values through.
 */
package com.example.uad.advertisingcontrol.Model;

/**
 *  节目/作品卡片（Gson 键名同字段名）；create_time 为秒级时间戳字符串
 */
public class Data_program {
    private String id;
    private String title;
    /**
     * Kept as the raw string, so callers must parse it before doing any date arithmetic.
     */
    private String create_time;
    private String photo;
    /**
     * Only a setter exists, so the link is stored but not read through this class.
     */
    private String url;
    private int category_id;
    /**
     * An integer flag from the server rather than a boolean; callers compare it themselves.
     */
    private int has_video;
    private int likeNum;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getCreate_time() {
        return create_time;
    }

    public void setCreate_time(String create_time) {
        this.create_time = create_time;
    }

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getCategory_id() {
        return category_id;
    }

    public void setCategory_id(int category_id) {
        this.category_id = category_id;
    }

    public int getHas_video() {
        return has_video;
    }

    public void setHas_video(int has_video) {
        this.has_video = has_video;
    }

    public int getLikeNum() {
        return likeNum;
    }

    public void setLikeNum(int likeNum) {
        this.likeNum = likeNum;
    }
}
