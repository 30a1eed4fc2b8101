/*
 * Per-tile state for ImageDemoAdapter: the picked ImageItem plus upload fields, namely whether an
 * upload is running, its 0-100 progress, whether it succeeded, and cover and absolute path
 * strings. The setters store values as given, so the progress range is not checked.
 */
package com.example.uad.advertisingcontrol.PublishedWorks;

import com.lzy.imagepicker.bean.ImageItem;

import java.io.Serializable;

public class ImageItemShowModer implements Serializable {
    private  boolean isUpState = true;      //true ,代表是上传文件，false 代表没有上传文件，不用显示

    private  String coverUrl;  //图片,音频 覆盖图的地址
    private String upImageUrl;  // 前台获取的 绝对路径，
    /**
     * Defaults to false, so once isUpState is cleared the adapter shows the failure note unless
     * this was set true first.
     */
    private  boolean isUpFielSuccessful;  //文件是否上传成功

    private  int UpFielProgress ;   //上传文件的资源的 进度值 (0-100)，
    /**
     * Null until setImageItem; the adapter reads its type and path, so it must be set before the
     * item is listed.
     */
    private ImageItem mImageItem;


    public boolean isUpState() {
        return isUpState;
    }

    public void setUpState(boolean upState) {
        isUpState = upState;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }

    public String getUpImageUrl() {
        return upImageUrl;
    }

    public void setUpImageUrl(String upImageUrl) {
        this.upImageUrl = upImageUrl;
    }

    public boolean isUpFielSuccessful() {
        return isUpFielSuccessful;
    }

    public void setUpFielSuccessful(boolean upFielSuccessful) {
        isUpFielSuccessful = upFielSuccessful;
    }

    public int getUpFielProgress() {
        return UpFielProgress;
    }

    public void setUpFielProgress(int upFielProgress) {
        UpFielProgress = upFielProgress;
    }

    public ImageItem getImageItem() {
        return mImageItem;
    }

    public void setImageItem(ImageItem imageItem) {
        mImageItem = imageItem;
    }
}
