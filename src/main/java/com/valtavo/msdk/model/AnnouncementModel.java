/*
 * Holds an announcement's title, content, image, link, size, type and close setting, all as
 * strings, and passes them between Android components through a Parcel. Most getters go through
 * retString from BaseModel, while width and height fall back to "200" when null or empty.
 */
package com.valtavo.msdk.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

/**
 * 公告实体
 **/
public class AnnouncementModel extends BaseModel implements Parcelable {

    private String title;
    private String content;
    private String image;
    private String url;
    private String width;
    private String height;
    private String type;
    private String can_close;

    public AnnouncementModel() {
    }

    /**
     * Reads the fields in the same order writeToParcel writes them. Adding, removing or reordering
     * a field means changing both places, or values land in the wrong fields.
     */
    protected AnnouncementModel(Parcel in) {
        title = in.readString();
        content = in.readString();
        image = in.readString();
        url = in.readString();
        width = in.readString();
        height = in.readString();
        type = in.readString();
        can_close = in.readString();
    }

    /**
     * Android looks up this static CREATOR field to rebuild instances from a Parcel and to make
     * typed arrays.
     */
    public static final Creator<AnnouncementModel> CREATOR = new Creator<AnnouncementModel>() {
        @Override
        public AnnouncementModel createFromParcel(Parcel in) {
            return new AnnouncementModel(in);
        }

        @Override
        public AnnouncementModel[] newArray(int size) {
            return new AnnouncementModel[size];
        }
    };

    @Override
    public int describeContents() {
        // 0 marks that the parcel holds no special objects such as file descriptors.
        return 0;
    }

    /**
     * Writes the eight strings in a fixed order that the Parcel constructor reads back.
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(title);
        parcel.writeString(content);
        parcel.writeString(image);
        parcel.writeString(url);
        parcel.writeString(width);
        parcel.writeString(height);
        parcel.writeString(type);
        parcel.writeString(can_close);
    }

    public String getTitle() {
        return retString(title);
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return retString(content);
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getImage() {
        return retString(image);
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getUrl() {
        return retString(url);
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * 默认200
     */
    public String getWidth() {
        // TextUtils.isEmpty is true for null and "", so both give "200"; any other value, even
        // "0", is returned unchanged.
        return (TextUtils.isEmpty(width)) ?  "200" : width;
    }

    public void setWidth(String width) {
        this.width = width;
    }

    /**
     * 默认200
     */
    public String getHeight() {
        return (TextUtils.isEmpty(height)) ? "200" : height;
    }

    public void setHeight(String height) {
        this.height = height;
    }

    public String getType() {
        return retString(type);
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getCan_close() {
        return retString(can_close);
    }

    public void setCan_close(String can_close) {
        this.can_close = can_close;
    }

    @Override
    public String toString() {
        // Prints the raw fields rather than getter results, so unset values show as null, and
        // width and height show without the 200 default.
        return "AnnouncementModel{" +
                "title='" + title + '\'' +
                ", content='" + content + '\'' +
                ", image='" + image + '\'' +
                ", url='" + url + '\'' +
                ", width='" + width + '\'' +
                ", height='" + height + '\'' +
                ", type='" + type + '\'' +
                ", can_close='" + can_close + '\'' +
                '}';
    }
}
