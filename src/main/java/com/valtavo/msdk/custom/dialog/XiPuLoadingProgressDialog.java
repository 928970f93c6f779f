/*
 * Shows a centered loading-indicator dialog whose theme and layout are looked up by resource name
 * at construction.
 */
package com.valtavo.msdk.custom.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.WindowManager;

import com.startobj.util.common.SOCommonUtil;
import com.startobj.util.log.SOLogUtil;
import com.valtavo.msdk.util.SystemUiUtils;

public class XiPuLoadingProgressDialog extends Dialog {
    private static final String TAG = XiPuLoadingProgressDialog.class.getName();

    public XiPuLoadingProgressDialog(Context context) {
        this(context, SOCommonUtil.getRes4Sty(context, "XpProgressDialog"));
    }

    private XiPuLoadingProgressDialog(Context context, int theme) {
        super(context, theme);
        this.setContentView(SOCommonUtil.getRes4Lay(context, "xp_loadingprogress"));
        // Centering is set once in the constructor, so it applies on every show without further
        // setup.
        this.getWindow().getAttributes().gravity = Gravity.CENTER;
    }

    @Override
    public void show() {
        // Exceptions while showing are logged, not rethrown; the not-focusable flag is cleared
        // once the window is shown.
        try {
            SystemUiUtils.getInstance().hideSystemUi(this);
            super.show();
            this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        }catch (Exception e) {
            SOLogUtil.e(TAG, "show()" + e.getMessage());
        }
    }
}
