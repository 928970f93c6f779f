// Stand-in for the startobj utility library (not available): MD5 and local random accounts.
package com.startobj.util.string;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;

public class SOStringUtil {
    private static final String CHARS = "abcdefghijkmnpqrstuvwxyz23456789";
    private static final SecureRandom RANDOM = new SecureRandom();

    // 小写十六进制 MD5
    public static String Md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * 本地生成随机账号
     * @return {账号, 密码}
     */
    public static String[] creatRandomAccount(String prefix) {
        StringBuilder account = new StringBuilder(prefix);
        for (int i = 0; i < 8; i++) {
            account.append(RANDOM.nextInt(10));
        }
        StringBuilder password = new StringBuilder();
        for (int i = 0; i < 8; i++) {
            password.append(CHARS.charAt(RANDOM.nextInt(CHARS.length())));
        }
        return new String[]{account.toString(), password.toString()};
    }
}
