/*
 * Bean for one work category: a numeric id paired with its display title, with plain getters and
 * setters.
 */
package com.example.uad.advertisingcontrol.PublishedWorks;

/**
 * 作品分类
 */
public class WorksTypeModer {
    private int id;
    private String title;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
