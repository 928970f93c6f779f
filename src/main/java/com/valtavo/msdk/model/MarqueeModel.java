/*
 * Plain bean for one marquee announcement. It covers scheduling (date range, daily time window,
 * interval, plays per day), on-screen position, and the text with an optional link. Numbers stay 0
 * when never set, and each string getter turns null into empty text, so an unset date or time
 * reads as empty. Nothing here parses or checks the date and time formats.
 */
package com.valtavo.msdk.model;

/**
 * 跑马灯实体 (登录返回的 game_announce_config 第一项)
 **/
public class MarqueeModel extends BaseModel {

    /**
     * interval is in minutes; circle_times is the plays per day. Dates are "yyyy-MM-dd", times
     * "HH:mm:ss". distance_x / distance_y below 10 are tenths of the screen, 10 or more percent.
     */
    private int interval;
    private String start_date;
    private String end_date;
    private String start_time;
    private String end_time;
    private int circle_times;
    /**
     * E.g. distance_x 3 means three tenths of the width, 30%, while distance_x 25 means 25%.
     */
    private int distance_x;
    private int distance_y;
    private String content;
    private String link;

    public MarqueeModel() {
    }

    public int getInterval() {
        return interval;
    }

    public void setInterval(int interval) {
        this.interval = interval;
    }

    public String getStart_date() {
        return retString(start_date);
    }

    public void setStart_date(String start_date) {
        this.start_date = start_date;
    }

    public String getEnd_date() {
        return retString(end_date);
    }

    public void setEnd_date(String end_date) {
        this.end_date = end_date;
    }

    public String getStart_time() {
        return retString(start_time);
    }

    public void setStart_time(String start_time) {
        this.start_time = start_time;
    }

    public String getEnd_time() {
        return retString(end_time);
    }

    public void setEnd_time(String end_time) {
        this.end_time = end_time;
    }

    public int getCircle_times() {
        return circle_times;
    }

    public void setCircle_times(int circle_times) {
        this.circle_times = circle_times;
    }

    public int getDistance_x() {
        return distance_x;
    }

    public void setDistance_x(int distance_x) {
        this.distance_x = distance_x;
    }

    public int getDistance_y() {
        return distance_y;
    }

    public void setDistance_y(int distance_y) {
        this.distance_y = distance_y;
    }

    public String getContent() {
        return retString(content);
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getLink() {
        return retString(link);
    }

    public void setLink(String link) {
        this.link = link;
    }
}
