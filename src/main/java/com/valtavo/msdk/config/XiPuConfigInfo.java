/*
 * Builds each backend endpoint as a constant string by appending a fixed path to SERVER_URL,
 * grouped into startup, account, payment, role and report calls. All are static final and computed
 * during class initialisation, so SERVER_URL is read exactly once. The xp.server_url system
 * property must therefore be set before this class is first touched; later changes to it have no
 * effect on any endpoint.
 */
package com.valtavo.msdk.config;

/**
 * 服务端地址配置
 * SERVER_URL 由系统属性 xp.server_url 指定，未指定时指向本机的后端替身
 */
public class XiPuConfigInfo {

    /**
     * The base must end with a slash, because each path below is appended with no separator; a
     * value without one would run its last segment straight into the path, so the config endpoint
     * would end in something like "apisdk/config".
     */
    public static final String SERVER_URL = System.getProperty("xp.server_url", "http://localhost:18650/");

    // 启动
    public static final String APPCONFIG_URL = SERVER_URL + "sdk/config";
    public static final String UPGRADE_URL = SERVER_URL + "sdk/upgrade";
    public static final String ACTIVATE_URL = SERVER_URL + "sdk/activate";

    // 账号
    public static final String CREATE_RANDOM_ACCOUNT = SERVER_URL + "user/random_account";
    public static final String REGISTERACCOUNT_URL = SERVER_URL + "user/register_account";
    public static final String REGISTERPHONE_URL = SERVER_URL + "user/register_phone";
    public static final String SENDVERIFYCODE_URL = SERVER_URL + "user/send_code";
    public static final String LOGIN_URL = SERVER_URL + "user/login";
    public static final String FORGET_PWD_URL = SERVER_URL + "user/forget_password";
    public static final String BINDPHONE_URL = SERVER_URL + "user/bind_phone";
    public static final String BINDIDENTITY = SERVER_URL + "user/bind_identity";
    public static final String QUERY_BINDIDENTITY_INFO = SERVER_URL + "user/identity_info";
    public static final String CHANGE_PASSWORD = SERVER_URL + "user/change_password";
    public static final String USERCENTER = SERVER_URL + "user/center";

    // 支付
    public static final String MAKE_ORDER_URL = SERVER_URL + "pay/make_order";
    public static final String QUERY_ORDER_URL = SERVER_URL + "pay/query_order";

    // 角色
    public static final String CREATEROLE_URL = SERVER_URL + "role/create";
    public static final String LOGINROLE_URL = SERVER_URL + "role/login";
    public static final String ROLEUPGRADE_URL = SERVER_URL + "role/upgrade";

    // HIO 上报
    public static final String REPORT_HIO_ACTIVATE_URL = SERVER_URL + "report/hio_activate";
    public static final String REPORT_HIO_LOGIN_URL = SERVER_URL + "report/hio_login";
    public static final String REPORT_HIO_PAY_URL = SERVER_URL + "report/hio_pay";

    /**
     * Tags the three user-callback kinds: identity binding, phone binding and announcement.
     */
    public enum USERCALLBACK_TYPE {
        USERCALLBACK_BIND_IDENTITY, USERCALLBACK_BIND_PHONE, USERCALLBACK_ANNOUNCEMENT
    }
}
