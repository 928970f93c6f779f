/*
 * Holds one heartbeat result. Only the alert text (null read as empty) and the quit flag have
 * getters; hour is stored but never read here.
 */
package com.valtavo.msdk.model;

/**
 * 防沉迷实体 (心跳返回): alert_text 提示文字, is_quit 非 0 时确认后下线, hour
 **/
public class AntiAddictionModel extends BaseModel {

    private String alert_text;
    private int is_quit;
    private String hour;

    public AntiAddictionModel(String alert_text, int is_quit, String hour) {
        this.alert_text = alert_text;
        this.is_quit = is_quit;
        this.hour = hour;
    }

    public String getAlert_text() {
        return retString(alert_text);
    }

    public int getIs_quit() {
        return is_quit;
    }
}
