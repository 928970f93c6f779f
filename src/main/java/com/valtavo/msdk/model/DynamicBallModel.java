/*
 * Serializable holder for the floating-ball configuration. It records whether the configured ball
 * is open, the URL of its panel and the panel's width share. It also holds a pair of images for
 * the unfolded and folded states, each with a URL and a size in dp. The outer class and both
 * nested classes are plain beans with no-argument constructors and setters, and all three
 * implement Serializable, so the tree serializes together. String getters turn null into empty
 * text, but getImages, getUnfold and getFold may return null, so callers need their own checks.
 */
package com.valtavo.msdk.model;

import java.io.Serializable;

/**
 * 悬浮球配置 (ConfigModel 的 ball_config)
 **/
public class DynamicBallModel extends BaseModel implements Serializable {

    /**
     * open false: the default ball is used. webview_scale is the panel's share of the width,
     * e.g. 0.7.
     */
    private boolean open;
    private String open_Url;
    /**
     * A fraction, not a percent; stays 0 when never set.
     */
    private float webview_scale;
    private Images images;

    public DynamicBallModel() {
    }

    public boolean isOpen() {
        return open;
    }

    public void setOpen(boolean open) {
        this.open = open;
    }

    public String getOpen_Url() {
        return retString(open_Url);
    }

    public void setOpen_Url(String open_Url) {
        this.open_Url = open_Url;
    }

    public float getWebview_scale() {
        return webview_scale;
    }

    public void setWebview_scale(float webview_scale) {
        this.webview_scale = webview_scale;
    }

    /**
     * Returned as stored, possibly null.
     */
    public Images getImages() {
        return images;
    }

    public void setImages(Images images) {
        this.images = images;
    }

    /**
     * Prints the raw fields, so an unset string shows as null here although its getter returns
     * empty text.
     */
    @Override
    public String toString() {
        return "DynamicBallModel{" +
                "open=" + open +
                ", open_Url='" + open_Url + '\'' +
                ", webview_scale=" + webview_scale +
                ", images=" + images +
                '}';
    }

    /**
     * 展开 / 收起两张图
     */
    public static class Images extends BaseModel implements Serializable {

        /**
         * Either image stays null until its setter is called.
         */
        private Image unfold;
        private Image fold;

        public Images() {
        }

        public Image getUnfold() {
            return unfold;
        }

        public void setUnfold(Image unfold) {
            this.unfold = unfold;
        }

        public Image getFold() {
            return fold;
        }

        public void setFold(Image fold) {
            this.fold = fold;
        }

        @Override
        public String toString() {
            return "Images{" +
                    "unfold=" + unfold +
                    ", fold=" + fold +
                    '}';
        }
    }

    /**
     * 图片地址, 宽高 (dp)
     */
    public static class Image extends BaseModel implements Serializable {

        private String url;
        /**
         * Width and height stay 0 when never set.
         */
        private int width;
        private int height;

        public Image() {
        }

        public String getUrl() {
            return retString(url);
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public int getWidth() {
            return width;
        }

        public void setWidth(int width) {
            this.width = width;
        }

        public int getHeight() {
            return height;
        }

        public void setHeight(int height) {
            this.height = height;
        }

        @Override
        public String toString() {
            return "Image{" +
                    "url='" + url + '\'' +
                    ", width=" + width +
                    ", height=" + height +
                    '}';
        }
    }
}
