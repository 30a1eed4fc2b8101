/*
 * Plain holder for version data used in an update check, set and read through accessors. Until
 * set, the strings are null and mandatory is false.
 */
package com.example.mupdatelib;

/**
 * 服务器上的版本信息：版本号、是否强制更新、更新说明
 */
public class UpDataModel {
    /**
     * Kept as a String, so a numeric comparison has to parse it first.
     */
    private String versionCode;
    private boolean mandatory;
    private String versionStr;

    public String getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(String versionCode) {
        this.versionCode = versionCode;
    }

    public boolean isMandatory() {
        return mandatory;
    }

    public void setMandatory(boolean mandatory) {
        this.mandatory = mandatory;
    }

    public String getVersionStr() {
        return versionStr;
    }

    public void setVersionStr(String versionStr) {
        this.versionStr = versionStr;
    }
}
