// Stand-in for the startobj utility library (not available): input checks.
package com.startobj.util.check;

public class SOCheckUtil {

    // 大陆手机号: 11位, 1[3-9]开头
    public static boolean isMobileNO(String phone) {
        return phone != null && phone.matches("1[3-9]\\d{9}");
    }
}
