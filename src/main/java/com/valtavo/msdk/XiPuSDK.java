/*
 * Process-wide entry point: getInstance lazily creates one instance with double-checked locking,
 * and every other member is inherited from BXiPuSDK.
 */
package com.valtavo.msdk;

/**
 * SDK 对外入口
 */
public class XiPuSDK extends BXiPuSDK {

    private static XiPuSDK mInstance;

    private XiPuSDK() {
    }

    public static XiPuSDK getInstance() {
        if (mInstance == null) {
            synchronized (XiPuSDK.class) {
                if (mInstance == null) {
                    mInstance = new XiPuSDK();
                }
            }
        }
        return mInstance;
    }
}
