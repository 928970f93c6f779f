/*
 * Shows saved accounts in a list and handles taps and deletions. Rows use a ViewHolder so recycled
 * views skip the view lookups. Each bind rewires both click listeners to the row's current
 * UserModel. A row tap goes unchanged to XiPuUserAdapterCallback. The delete mark instead removes
 * the model from the adapter's own copy, saves that copy through ParamUtil, redraws, then notifies
 * the callback and, if nothing is left, asks it to hide the list.
 */
package com.valtavo.msdk.custom.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.startobj.util.common.SOCommonUtil;
import com.startobj.util.log.SOLogUtil;
import com.valtavo.msdk.callback.XiPuUserAdapterCallback;
import com.valtavo.msdk.model.UserModel;
import com.valtavo.msdk.util.ParamUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 已保存账号列表: each row shows a user name and a delete mark. The adapter keeps its own copy of
 * the list, because the list handed in is usually ParamUtil's saved list itself.
 */
public class LoginDialogUserAdapter extends BaseAdapter {

    private static final String TAG = LoginDialogUserAdapter.class.getName();

    protected Context mContext;
    protected List<UserModel> mUserModels = new ArrayList<>();
    protected XiPuUserAdapterCallback mCallback;

    public LoginDialogUserAdapter(Context context, List<UserModel> list, XiPuUserAdapterCallback callback) {
        this.mContext = context;
        // Copies the entries rather than keeping the caller's list, so removals in deleteUser
        // touch only this copy until it is saved.
        this.mUserModels.addAll(list);
        this.mCallback = callback;
    }

    // 刷新账号列表
    public void notifyUserDataChange(List<UserModel> list) {
        // Clear comes before addAll on the same list object, so passing this adapter's own list
        // here would leave it empty.
        mUserModels.clear();
        mUserModels.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mUserModels.size();
    }

    @Override
    public UserModel getItem(int position) {
        return mUserModels.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(SOCommonUtil.getRes4Lay(mContext, "xp_item_user"), parent, false);
            holder = new ViewHolder();
            holder.nameTv = convertView.findViewById(SOCommonUtil.getRes4Id(mContext, "xp_item_user_name"));
            holder.deleteTv = convertView.findViewById(SOCommonUtil.getRes4Id(mContext, "xp_item_user_delete"));
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final UserModel model = mUserModels.get(position);
        holder.nameTv.setText(model.getUsername());
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCallback.accountListItemClick(model);
            }
        });
        holder.deleteTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteUser(model);
            }
        });
        return convertView;
    }

    // 删除账号并保存
    private void deleteUser(UserModel model) {
        SOLogUtil.d(TAG, "deleteUser() " + model.getUsername());
        // Removes by equals, so if two entries are equal only the first one goes.
        mUserModels.remove(model);
        // The cast requires the adapter to have been built with an Activity context; the saved
        // list is overwritten with whatever remains.
        ParamUtil.setUserModelList((Activity) mContext, mUserModels);
        notifyDataSetChanged();
        // The callback hears of the deletion only after the list is saved and redrawn;
        // hideUserListView follows only when the last entry was just removed.
        mCallback.deleteUser(model.getUsername());
        if (mUserModels.isEmpty()) {
            mCallback.hideUserListView();
        }
    }

    private static class ViewHolder {
        TextView nameTv;
        TextView deleteTv;
    }
}
