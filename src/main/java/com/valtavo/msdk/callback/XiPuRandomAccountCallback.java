/*
 * Delivers the outcome of random-account creation: generated credentials on success, otherwise an
 * error text.
 */
package com.valtavo.msdk.callback;

/**
 * 随机账号回调
 */
public interface XiPuRandomAccountCallback {

    void onSuccess(String username, String password);

    void onFailed(String error);
}
