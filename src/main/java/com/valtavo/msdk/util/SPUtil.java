/*
 * Wraps SharedPreferences. Static helpers store activation, channel, device id, a tuia id and
 * per-user bind-phone reminder times. The instance methods get and put pick the typed accessor
 * from the runtime class of the default or the value. Data lives in the xp_info file, except the
 * channel, which goes to kwd_info. getDeviceId, get and put use XiPuUtil.mActivity instead of a
 * context argument, so that field must be set before they run.
 */
package com.valtavo.msdk.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences 存取
 */
public class SPUtil {

    // SDK 数据文件
    private static final String FILE_NAME = "xp_info";
    // 渠道文件 (ParamUtil.getChannel 读取)
    private static final String CHANNEL_FILE_NAME = "kwd_info";

    private static final String KEY_ACTIVATE = "xp_activate";
    private static final String KEY_CHANNEL = "xp_channel";
    private static final String KEY_DEVICE_ID = "xp_device_id";
    private static final String KEY_TUIA_ID = "xp_tuia_id";
    private static final String KEY_NOT_REMIND_BIND_PHONE = "xp_not_remind_bind_phone_";

    private static SPUtil mInstance;

    public static SPUtil getInstance() {
        if (mInstance == null) {
            synchronized (SPUtil.class) {
                if (mInstance == null) {
                    mInstance = new SPUtil();
                }
            }
        }
        return mInstance;
    }

    /**
     * Always goes through the application context, whichever context is passed.
     */
    private static SharedPreferences getSP(Context context) {
        return context.getApplicationContext().getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    /**
     * 是否已激活
     */
    public static boolean isActivate(Context context) {
        return getSP(context).getBoolean(KEY_ACTIVATE, false);
    }

    public static void setActivate(Context context) {
        // apply writes to disk asynchronously, but reads through the same SharedPreferences see
        // the value at once.
        getSP(context).edit().putBoolean(KEY_ACTIVATE, true).apply();
    }

    /**
     * 保存渠道
     */
    public static void setChannel(Context context, String channel) {
        // Written to kwd_info, so getSP-based reads in this class never see it.
        context.getApplicationContext().getSharedPreferences(CHANNEL_FILE_NAME, Context.MODE_PRIVATE)
                .edit().putString(KEY_CHANNEL, channel).apply();
    }

    /**
     * 设备ID
     */
    public static String getDeviceId() {
        // Reads through XiPuUtil.mActivity rather than a parameter. An empty string means no id is
        // stored.
        return getSP(XiPuUtil.mActivity).getString(KEY_DEVICE_ID, "");
    }

    public static void setDeviceId(Context context, String deviceId) {
        getSP(context).edit().putString(KEY_DEVICE_ID, deviceId).apply();
    }

    /**
     * 推啊ID
     */
    public static String getTuiaID(Context context) {
        return getSP(context).getString(KEY_TUIA_ID, "");
    }

    public static void setTuiaID(Context context, String tuiaID) {
        getSP(context).edit().putString(KEY_TUIA_ID, tuiaID).apply();
    }

    /**
     * 绑定手机不再提醒的时间, 无记录时为0
     */
    public static long getNotRemindBindPhone(Context context, String username) {
        // The key is the prefix plus the username, for example xp_not_remind_bind_phone_u1. A
        // result of 0 means nothing is stored for that user.
        return getSP(context).getLong(KEY_NOT_REMIND_BIND_PHONE + username, 0L);
    }

    public static void setNotRemindBindPhone(Context context, String username) {
        // Stores the wall-clock milliseconds of this call, so a reader can tell how long ago the
        // user chose not to be reminded.
        getSP(context).edit().putLong(KEY_NOT_REMIND_BIND_PHONE + username, System.currentTimeMillis()).apply();
    }

    public static void removeNotRemindBindPhone(Context context, String username) {
        getSP(context).edit().remove(KEY_NOT_REMIND_BIND_PHONE + username).apply();
    }

    /**
     * 按默认值类型读取
     */
    public Object get(String key, Object defaultValue) {
        SharedPreferences sp = getSP(XiPuUtil.mActivity);
        // Anything not Integer, Long, Boolean or Float falls through to getString, including a
        // null default. A default of another type, such as Double, fails the String cast. The
        // stored value must match the default's type: RoleAuthUtils passes false and casts the
        // result to Boolean.
        if (defaultValue instanceof Integer) {
            return sp.getInt(key, (Integer) defaultValue);
        } else if (defaultValue instanceof Long) {
            return sp.getLong(key, (Long) defaultValue);
        } else if (defaultValue instanceof Boolean) {
            return sp.getBoolean(key, (Boolean) defaultValue);
        } else if (defaultValue instanceof Float) {
            return sp.getFloat(key, (Float) defaultValue);
        }
        return sp.getString(key, (String) defaultValue);
    }

    /**
     * 按值类型保存
     */
    public void put(String key, Object value) {
        SharedPreferences.Editor editor = getSP(XiPuUtil.mActivity).edit();
        // A null value also reaches putString, and SharedPreferences treats putString with null as
        // removing the key.
        if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else {
            editor.putString(key, (String) value);
        }
        editor.apply();
    }
}
