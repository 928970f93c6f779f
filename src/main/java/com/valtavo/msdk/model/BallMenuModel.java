/*
 * Holds one ball menu entry's name, show flag, base URL, icon, selected icon and badge count, and
 * passes it between Android components through a Parcel.
 */
package com.valtavo.msdk.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 小球进入各个功能地址
 **/
public class BallMenuModel extends BaseModel implements Parcelable {

    private String menu_name;
    private int is_show;
    private String base_url;
    private String icon;
    private int badge;
    private String selected_icon;

    public BallMenuModel() { }

    /**
     * Reads in write order: string, int, string, string, int, string. A readInt where a string was
     * written, or the reverse, garbles every later field.
     */
    protected BallMenuModel(Parcel in) {
        this.menu_name = in.readString();
        this.is_show = in.readInt();
        this.base_url = in.readString();
        this.icon = in.readString();
        this.badge = in.readInt();
        this.selected_icon = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.menu_name);
        dest.writeInt(this.is_show);
        dest.writeString(this.base_url);
        dest.writeString(this.icon);
        dest.writeInt(this.badge);
        dest.writeString(this.selected_icon);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Static CREATOR that Android looks up to rebuild entries and arrays from a Parcel.
     */
    public static final Creator<BallMenuModel> CREATOR = new Creator<BallMenuModel>() {
        @Override
        public BallMenuModel createFromParcel(Parcel source) {
            return new BallMenuModel(source);
        }

        @Override
        public BallMenuModel[] newArray(int size) {
            return new BallMenuModel[size];
        }
    };

    public String getMenu_name() {
        return retString(menu_name);
    }

    public void setMenu_name(String menu_name) {
        this.menu_name = menu_name;
    }

    /**
     * is_show and badge are ints that are 0 on a new instance until set.
     */
    public int getIs_show() {
        return is_show;
    }

    public void setIs_show(int is_show) {
        this.is_show = is_show;
    }

    public String getBase_url() {
        return retString(base_url);
    }

    public void setBase_url(String base_url) {
        this.base_url = base_url;
    }

    public String getIcon() {
        return retString(icon);
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public int getBadge() {
        return badge;
    }

    public void setBadge(int badge) {
        this.badge = badge;
    }

    public void setSelected_icon(String selected_icon) {
        this.selected_icon = selected_icon;
    }

    /**
     * Returns the raw field without retString, unlike the other string getters, so it is null when
     * never set.
     */
    public String getSelected_icon() {
        return selected_icon;
    }
}
