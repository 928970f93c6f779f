/*
 * Callbacks the queue worker calls: third-party reports after a 200 reply, then parsed reply data
 * by tag.
 */
package com.valtavo.msdk.manager.thraed.queue.p;

import com.valtavo.msdk.model.RequestModel;

public interface XiPuSDKP {
    /**
     * 上报到第三方平台
     */
    void onSDKReportThird(String tag, RequestModel requestModel);

    void onSDKActivate(String datas[]);

    void onSDKUserBindID(String datas[]);
}
