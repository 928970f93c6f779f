/*
 * Receives the text of a tapped configuration-list row, as ConfigAdapter delivers it.
 */
package com.valtavo.msdk.callback;

/**
 * 配置列表点击回调
 */
public interface XiPuConfigCallback {

    void configListItemClick(String value);
}
