// Stand-in for the startobj utility library (not available): resource look-up by name.
package com.startobj.util.common;

import android.content.Context;

public class SOCommonUtil {

    public static boolean hasContext(Context context) {
        return context != null;
    }

    // 按名称取字符串
    public static String S(Context context, String name) {
        return context.getString(getRes4Str(context, name));
    }

    public static int getRes4Str(Context context, String name) {
        return getRes(context, name, "string");
    }

    public static int getRes4Id(Context context, String name) {
        return getRes(context, name, "id");
    }

    public static int getRes4Lay(Context context, String name) {
        return getRes(context, name, "layout");
    }

    public static int getRes4Mip(Context context, String name) {
        return getRes(context, name, "mipmap");
    }

    public static int getRes4Dra(Context context, String name) {
        return getRes(context, name, "drawable");
    }

    public static int getRes4Sty(Context context, String name) {
        return getRes(context, name, "style");
    }

    public static int getRes4Anim(Context context, String name) {
        return getRes(context, name, "anim");
    }

    private static int getRes(Context context, String name, String type) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
