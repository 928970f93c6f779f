/*
 * Feeds a list view from a plain string array. Each entry gets one inflated row, its text is set
 * from the array, and a click listener passes that same string to XiPuConfigCallback. The array is
 * held by reference, not copied. notifyUserDataChange swaps in a new array and asks the list to
 * redraw.
 */
package com.valtavo.msdk.custom.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.startobj.util.common.SOCommonUtil;
import com.valtavo.msdk.callback.XiPuConfigCallback;

/**
 * 配置信息列表: one line of text per row; a tap hands the row's text to the callback.
 */
public class ConfigAdapter extends BaseAdapter {

    private Context mContext;
    private String[] mParams;
    private XiPuConfigCallback mCallback;

    public ConfigAdapter(Context context, String[] params, XiPuConfigCallback callback) {
        this.mContext = context;
        this.mParams = params;
        this.mCallback = callback;
    }

    // 刷新配置列表
    public void notifyUserDataChange(String[] params) {
        this.mParams = params;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null array throws here; an empty array simply shows no rows.
        return mParams.length;
    }

    @Override
    public String getItem(int position) {
        return mParams[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Layout and view id are resolved by resource name through SOCommonUtil; a recycled
            // row skips inflation and is only refilled.
            convertView = LayoutInflater.from(mContext).inflate(SOCommonUtil.getRes4Lay(mContext, "xp_item_config"), parent, false);
        }
        final String value = mParams[position];
        TextView textTv = convertView.findViewById(SOCommonUtil.getRes4Id(mContext, "xp_item_config_text"));
        textTv.setText(value);
        // The listener is replaced on every bind, so a recycled row reports its current entry, not
        // the one it was first built for.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCallback.configListItemClick(value);
            }
        });
        return convertView;
    }
}
