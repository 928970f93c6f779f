/*
 * Holds the quit dialog's image address and the address opened when the image is tapped. Each
 * getter passes its field through the inherited retString.
 */
package com.valtavo.msdk.model;

import java.io.Serializable;

/**
 * 退出弹窗配置 (ConfigModel 的 quit_config): 图片地址和点击图片打开的地址
 **/
public class QuitModel extends BaseModel implements Serializable {

    private String image;
    private String url;

    public QuitModel() {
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

    @Override
    public String toString() {
        // Prints the raw fields, so it can show null where a getter returns retString's result.
        return "QuitModel{" +
                "image='" + image + '\'' +
                ", url='" + url + '\'' +
                '}';
    }
}
