/*
 * Serializable so a list of picked items can travel in an Intent extra; equals is not overridden,
 * so items are matched by instance.
 */
package com.lzy.imagepicker.bean;

import java.io.Serializable;

/**
 * 一张图片或一段视频。
 */
public class ImageItem implements Serializable {

    public String name;
    public String path;
    public long size;
    public long addTime;     //毫秒
    public int type;         //0 图片，1 视频
    public long coverTime;   //视频封面所在的时间，毫秒
}
