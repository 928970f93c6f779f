/*
 * Lists the set-up and release steps a screen implements.
 */
package com.valtavo.msdk.ui;

import android.os.Bundle;

/**
 * 界面初始化步骤
 */
public interface XiPuBase {

    void initExecute();

    void initData(Bundle savedInstanceState);

    void initView();

    void initListener();

    void releaseView();
}
