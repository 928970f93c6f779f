/*
 * Holds an update notice whose title, description and download address are fixed by the
 * constructor. There are no setters, and each getter returns retString of its field.
 */
package com.valtavo.msdk.model;

/**
 * 版本更新实体
 **/
public class UpgradeModel extends BaseModel {

    private String title;
    private String description;
    private String downloadUrl;

    public UpgradeModel(String title, String description, String downloadUrl) {
        this.title = title;
        this.description = description;
        this.downloadUrl = downloadUrl;
    }

    public String getTitle() {
        return retString(title);
    }

    public String getDescription() {
        return retString(description);
    }

    public String getDownloadUrl() {
        return retString(downloadUrl);
    }
}
