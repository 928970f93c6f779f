package com.valtavo.msdk.model;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * 用户实体: filled by fastjson from the server's userentity, and saved / read back as a JSON list
 * of the accounts used on this device.
 **/
public class UserModel extends BaseModel {

    private String openid;
    private String username;
    private String password;
    private String phone;
    private String accesstoken;
    private String sign;
    private String times;
    /**
     * Booleans are false when absent. Their accessors carry @JSONField: fastjson would otherwise
     * drop the "is_" of the names. is_ysdk_report stays a string, compared with "1".
     */
    private boolean is_newuser;
    private boolean is_report;
    private String is_ysdk_report;

    public UserModel() {
    }

    public String getOpenid() {
        return retString(openid);
    }

    public void setOpenid(String openid) {
        this.openid = openid;
    }

    public String getUsername() {
        return retString(username);
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return retString(password);
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getAccessToken() {
        return retString(accesstoken);
    }

    public void setAccessToken(String accesstoken) {
        this.accesstoken = accesstoken;
    }

    public String getSign() {
        return retString(sign);
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public String getTimes() {
        return retString(times);
    }

    public void setTimes(String times) {
        this.times = times;
    }

    @JSONField(name = "is_newuser")
    public boolean is_newuser() {
        return is_newuser;
    }

    @JSONField(name = "is_newuser")
    public void setIs_newuser(boolean is_newuser) {
        this.is_newuser = is_newuser;
    }

    @JSONField(name = "is_report")
    public boolean is_report() {
        return is_report;
    }

    @JSONField(name = "is_report")
    public void setIs_report(boolean is_report) {
        this.is_report = is_report;
    }

    public String getIs_ysdk_report() {
        return retString(is_ysdk_report);
    }

    public void setIs_ysdk_report(String is_ysdk_report) {
        this.is_ysdk_report = is_ysdk_report;
    }
}
