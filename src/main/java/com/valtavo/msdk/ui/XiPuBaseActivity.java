/*
 * Base class for the SDK's activities. onCreate calls the XiPuBase hooks in a fixed order:
 * initExecute, initData, initView, initListener. A subclass that reads intent data in initData can
 * therefore use it in initView. onDestroy calls releaseView, and onPause releases any toast. It
 * also adds helpers to find a view by resource name and to turn announcement dp text into pixels.
 */
package com.valtavo.msdk.ui;

import android.app.Activity;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;

import com.startobj.util.common.SOCommonUtil;
import com.startobj.util.device.SODensityUtil;
import com.startobj.util.toast.SOToastUtil;

abstract class XiPuBaseActivity extends Activity implements XiPuBase, View.OnClickListener {

    private String TAG = XiPuBaseActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initExecute();
        initData(savedInstanceState);
        initView();
        initListener();
    }

    @Override
    public Resources getResources() {
        // Each call resets the configuration to defaults (for example fontScale 1) while keeping
        // the current display metrics, so every resource lookup sees default settings.
        Resources res = super.getResources();
        Configuration config = new Configuration();
        config.setToDefaults();
        res.updateConfiguration(config, res.getDisplayMetrics());
        return res;
    }

    /**
     * 根据id的名称找到view
     */
    protected View findViewByName(String viewName) {
        // Looks up the id by name through SOCommonUtil, so it only works after a layout has been
        // set.
        return findViewById(SOCommonUtil.getRes4Id(this, viewName));
    }

    /**
     * 公告的 dp 文本转 px; 非数字时同空值一样按 200
     */
    protected int dip2px(String dp) {
        try {
            // Example: "300" becomes 300dp in pixels. A null text also throws
            // NumberFormatException and gets 200dp.
            return SODensityUtil.dip2px(this, Integer.parseInt(dp));
        } catch (NumberFormatException e) {
            return SODensityUtil.dip2px(this, 200);
        }
    }

    @Override
    protected void onPause() {
        // The toast is released before super.onPause, so it does not stay on screen over the next
        // activity.
        SOToastUtil.releaseToast();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Any exception from releaseView is swallowed so that super.onDestroy still runs.
        try {
            releaseView();
        } catch (Exception e) {
            // 释放失败时忽略
        }
        super.onDestroy();
    }


}
