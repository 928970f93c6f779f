/*
 * Holds SDK configuration as a Serializable bean: page URLs and texts, display and reporting
 * switches, a status interval, heartbeat and service URLs, broadcast and notice lists, and nested
 * ball and quit settings. String getters go through retString from BaseModel, while booleans, the
 * int, the lists and the nested models come back as stored. Java serialization of an instance also
 * needs every BroadcastModel, NoticeModel, DynamicBallModel and QuitModel it holds to be
 * Serializable.
 */
package com.valtavo.msdk.model;

import java.io.Serializable;
import java.util.List;

/**
 * No serialVersionUID is declared, so Java computes one from the class shape. Adding, removing or
 * changing fields changes it, and instances serialized before the change then fail to read.
 */
public class ConfigModel extends BaseModel implements Serializable {

    /**
     * String fields hold raw values, which stay null when never set; their getters return them
     * through retString instead.
     */
    private String agreement_url;
    private String agreement;
    private String third_pay_url;
    private String pay_url;
    private String help_url;
    private String password_url;
    private String suggest_url;
    private String identity_url;
    private String force_identity_url;
    /**
     * Boolean fields default to false and the int to 0 on a new instance, so a switch never set
     * reads as false.
     */
    private boolean show_help;
    private boolean show_suggest;
    private boolean use_randname;
    private String randname_prefix;
    /**
     * Lists are stored and returned by reference with no copy, so a caller's later changes to the
     * list show in this model.
     */
    private List<BroadcastModel> broadcast;
    private List<NoticeModel> notice;
    /**
     * Kept as a String, not a boolean, so its getter goes through retString like the URL fields.
     */
    private String anonymous_login;
    private String official_channel;
    private boolean show_logo;
    /**
     * Returned as stored: 0 when never set, and the class puts no bound on it.
     */
    private int status_interval;
    private String heartbeat_url;
    private boolean is_enterprise;
    private boolean ysdk_report;
    private boolean hio_report;
    private String service_url;
    private boolean switch_ysdk;
    private boolean switch_third;
    private boolean open_red_packet;
    private String red_url;

    /**
     * Nested settings models, returned as stored, so null when never set; both are serialized
     * along with this object.
     */
    private DynamicBallModel ball_config;
    private QuitModel quit_config;

    public String getAgreement_url() {
        return retString(agreement_url);
    }

    public void setAgreement_url(String agreement_url) {
        this.agreement_url = agreement_url;
    }

    public String getAgreement() {
        return retString(agreement);
    }

    public void setAgreement(String agreement) {
        this.agreement = agreement;
    }

    public String getThird_pay_url() {
        return retString(third_pay_url);
    }

    public void setThird_pay_url(String third_pay_url) {
        this.third_pay_url = third_pay_url;
    }

    public String getPay_url() {
        return retString(pay_url);
    }

    public void setPay_url(String pay_url) {
        this.pay_url = pay_url;
    }

    public String getHelp_url() {
        return retString(help_url);
    }

    public void setHelp_url(String help_url) {
        this.help_url = help_url;
    }

    public String getPassword_url() {
        return retString(password_url);
    }

    public void setPassword_url(String password_url) {
        this.password_url = password_url;
    }

    public String getSuggest_url() {
        return retString(suggest_url);
    }

    public void setSuggest_url(String suggest_url) {
        this.suggest_url = suggest_url;
    }

    public String getIdentity_url() {
        return retString(identity_url);
    }

    public void setIdentity_url(String identity_url) {
        this.identity_url = identity_url;
    }

    public String getForce_identity_url() {
        return retString(force_identity_url);
    }

    public void setForce_identity_url(String force_identity_url) {
        this.force_identity_url = force_identity_url;
    }

    /**
     * Boolean getters put the is prefix before the field name, which gives names such as
     * isShow_help and isIs_enterprise.
     */
    public boolean isShow_help() {
        return show_help;
    }

    public void setShow_help(boolean show_help) {
        this.show_help = show_help;
    }

    public boolean isShow_suggest() {
        return show_suggest;
    }

    public void setShow_suggest(boolean show_suggest) {
        this.show_suggest = show_suggest;
    }

    public boolean isUse_randname() {
        return use_randname;
    }

    public void setUse_randname(boolean use_randname) {
        this.use_randname = use_randname;
    }

    public String getRandname_prefix() {
        return retString(randname_prefix);
    }

    public void setRandname_prefix(String randname_prefix) {
        this.randname_prefix = randname_prefix;
    }

    /**
     * Returns the stored list itself, which is null when never set rather than an empty list.
     */
    public List<BroadcastModel> getBroadcast() {
        return broadcast;
    }

    /**
     * Keeps the caller's list reference, so the same list is then shared with the caller.
     */
    public void setBroadcast(List<BroadcastModel> broadcast) {
        this.broadcast = broadcast;
    }

    public List<NoticeModel> getNotice() {
        return notice;
    }

    public void setNotice(List<NoticeModel> notice) {
        this.notice = notice;
    }

    public String getAnonymous_login() {
        return retString(anonymous_login);
    }

    public void setAnonymous_login(String anonymous_login) {
        this.anonymous_login = anonymous_login;
    }

    public String getOfficial_channel() {
        return retString(official_channel);
    }

    public void setOfficial_channel(String official_channel) {
        this.official_channel = official_channel;
    }

    public boolean isShow_logo() {
        return show_logo;
    }

    public void setShow_logo(boolean show_logo) {
        this.show_logo = show_logo;
    }

    public int getStatus_interval() {
        return status_interval;
    }

    public void setStatus_interval(int status_interval) {
        this.status_interval = status_interval;
    }

    public String getHeartbeat_url() {
        return retString(heartbeat_url);
    }

    public void setHeartbeat_url(String heartbeat_url) {
        this.heartbeat_url = heartbeat_url;
    }

    public boolean isIs_enterprise() {
        return is_enterprise;
    }

    public void setIs_enterprise(boolean is_enterprise) {
        this.is_enterprise = is_enterprise;
    }

    public boolean isYsdk_report() {
        return ysdk_report;
    }

    public void setYsdk_report(boolean ysdk_report) {
        this.ysdk_report = ysdk_report;
    }

    public boolean isHio_report() {
        return hio_report;
    }

    public void setHio_report(boolean hio_report) {
        this.hio_report = hio_report;
    }

    public String getService_url() {
        return retString(service_url);
    }

    public void setService_url(String service_url) {
        this.service_url = service_url;
    }

    public boolean isSwitch_ysdk() {
        return switch_ysdk;
    }

    public void setSwitch_ysdk(boolean switch_ysdk) {
        this.switch_ysdk = switch_ysdk;
    }

    public boolean isSwitch_third() {
        return switch_third;
    }

    public void setSwitch_third(boolean switch_third) {
        this.switch_third = switch_third;
    }

    public boolean isOpen_red_packet() {
        return open_red_packet;
    }

    public void setOpen_red_packet(boolean open_red_packet) {
        this.open_red_packet = open_red_packet;
    }

    public String getRed_url() {
        return retString(red_url);
    }

    public void setRed_url(String red_url) {
        this.red_url = red_url;
    }

    /**
     * Returns the nested model itself, so changes made through it alter this configuration.
     */
    public DynamicBallModel getBall_config() {
        return ball_config;
    }

    public void setBall_config(DynamicBallModel ball_config) {
        this.ball_config = ball_config;
    }

    public QuitModel getQuit_config() {
        return quit_config;
    }

    /**
     * Replaces the nested quit settings; passing null makes getQuit_config return null.
     */
    public void setQuit_config(QuitModel quit_config) {
        this.quit_config = quit_config;
    }


    @Override
    public String toString() {
        // Prints raw fields, not getter results, so unset strings show as null; lists and nested
        // models print through their own toString.
        return "ConfigModel{" +
                "agreement_url='" + agreement_url + '\'' +
                ", agreement='" + agreement + '\'' +
                ", third_pay_url='" + third_pay_url + '\'' +
                ", pay_url='" + pay_url + '\'' +
                ", help_url='" + help_url + '\'' +
                ", password_url='" + password_url + '\'' +
                ", suggest_url='" + suggest_url + '\'' +
                ", identity_url='" + identity_url + '\'' +
                ", force_identity_url='" + force_identity_url + '\'' +
                ", show_help=" + show_help +
                ", show_suggest=" + show_suggest +
                ", use_randname=" + use_randname +
                ", randname_prefix='" + randname_prefix + '\'' +
                ", broadcast=" + broadcast +
                ", notice=" + notice +
                ", anonymous_login='" + anonymous_login + '\'' +
                ", official_channel='" + official_channel + '\'' +
                ", show_logo=" + show_logo +
                ", status_interval=" + status_interval +
                ", heartbeat_url='" + heartbeat_url + '\'' +
                ", is_enterprise=" + is_enterprise +
                ", ysdk_report=" + ysdk_report +
                ", hio_report=" + hio_report +
                ", service_url='" + service_url + '\'' +
                ", switch_ysdk=" + switch_ysdk +
                ", switch_third=" + switch_third +
                ", open_red_packet=" + open_red_packet +
                ", red_url='" + red_url + '\'' +
                ", ball_config=" + ball_config +
                ", quit_config=" + quit_config +
                '}';
    }
}
