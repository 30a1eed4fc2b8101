/*
 * Data holder for one discovery category. Title and id are set through setters, while the card
 * list starts empty and is filled by adding to the list that getList returns, since there is no
 * setter for it.
 */
package com.example.uad.advertisingcontrol.Home;

import com.example.uad.advertisingcontrol.Model.Data_program;

import java.util.ArrayList;
import java.util.List;

/**
 * 发现页的一个分类：标题、分类 id 和该分类下的作品卡片
 */
public class ImpData_DiscoveryPublic {
    private String title;
    private String id;
    /**
     * Created here and never reassigned, so getList never returns null.
     */
    private List<Data_program> list = new ArrayList<>();

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public List<Data_program> getList() {
        return list;
    }
}
