// Stand-in for the startobj utility library (not available): date helpers.
package com.startobj.util.date;

import com.startobj.util.log.SOLogUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtils {
    private static final String TAG = DateUtils.class.getName();

    // 毫秒 -> yyyy-MM-dd
    public static String dayStr(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date(millis));
    }

    // a 不早于 b 时返回 true; 无法解析时返回 false
    public static boolean compareDateTime(String a, String b, String pattern) {
        try {
            SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.getDefault());
            return !format.parse(a).before(format.parse(b));
        } catch (ParseException e) {
            SOLogUtil.e(TAG, "compareDateTime() " + a + " / " + b + ": " + e.getMessage());
            return false;
        }
    }

    // yyyy-MM-dd HH:mm:ss -> 毫秒; 无法解析时返回 0
    public static long dateToStamp(String dateTime) {
        try {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).parse(dateTime).getTime();
        } catch (ParseException e) {
            SOLogUtil.e(TAG, "dateToStamp() " + dateTime + ": " + e.getMessage());
            return 0;
        }
    }
}
