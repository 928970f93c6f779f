/*
 * Base for model classes, giving subclasses retString so their getters return empty text instead
 * of null.
 */
package com.valtavo.msdk.model;

/**
 * 实体基类
 **/
public class BaseModel {

    /**
     * null 转为空字符串
     */
    protected String retString(String s) {
        return s == null ? "" : s;
    }
}
