/*
 * Folder label, absolute directory path ("/" for the combined folder) and its items in load order.
 */
package com.lzy.imagepicker.bean;

import java.util.ArrayList;

/**
 * 一个文件夹和它里面的图片、视频。
 */
public class ImageFolder {

    public String name;
    public String path;
    public ArrayList<ImageItem> images = new ArrayList<>();
}
