/*
 * Bean describing one file for UpFile: the File itself, its form field name and its type flag.
 */
package com.example.uad.advertisingcontrol.Util.UpFile;

import java.io.File;

/**
 * 一个待上传的文件：id 是它在表单里的字段名（"img" / "video"），fileType 0 图片，1 视频
 */
public class UpFileModel {
    private File file;
    private String id;
    private int fileType;

    public File getFile() {
        return file;
    }

    public void setFile(File file) {
        this.file = file;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getFileType() {
        return fileType;
    }

    public void setFileType(int fileType) {
        this.fileType = fileType;
    }
}
