/*
 * Splash screen that shows a logo chosen by SDK type and finishes itself after 3 seconds. The base
 * onCreate runs initExecute first, which clears the ParamUtil splash-destroyed flag. The delayed
 * task sets that flag to true just before finishing, so other code can tell whether the splash has
 * closed.
 */
package com.valtavo.msdk.ui;

import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.startobj.util.common.SOCommonUtil;
import com.valtavo.msdk.util.ParamUtil;
import com.valtavo.msdk.util.XiPuUtil;

public class WelcomeActivity extends XiPuBaseActivity {

    @Override
    public void initView() {
        setContentView(SOCommonUtil.getRes4Lay(this, "xp_activity_welcome"));
        ImageView imageView = (ImageView) findViewByName("xp_layout_welcome_logo");
        // Defaults to xp_welcome. Only the REN_WAN and YIN_WAN SDK types swap in their own logo.
        int logoResID = SOCommonUtil.getRes4Mip(this,"xp_welcome");
        if (ParamUtil.getSdkType().equals(ParamUtil.REN_WAN_SDK)) {
            logoResID =  SOCommonUtil.getRes4Mip(this,"xp_welcome_rw");
        } else if (ParamUtil.getSdkType().equals(ParamUtil.YIN_WAN_SDK)) {
            logoResID =  SOCommonUtil.getRes4Mip(this,"xp_welcome_yw");
        }
        imageView.setImageResource(logoResID);
        // The Handler belongs to the main thread that runs initView, so the task fires there 3000
        // ms later.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                ParamUtil.setIsUserSplashDestroy(true);
                Log.d(XiPuUtil.TAG,"splash destory ");
                WelcomeActivity.this.finish();
            }
        }, 3000L);
    }

    @Override
    public void initData(Bundle savedInstanceState) {

    }

    @Override
    public void initListener() {

    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void initExecute() {
        ParamUtil.setIsUserSplashDestroy(false);
    }

    @Override
    public void releaseView() {

    }
}
