package com.valtavo.msdk.custom.adapter;

import com.valtavo.msdk.model.UserModel;
import com.valtavo.msdk.ui.LoginActivity;

import java.util.List;

/**
 * LoginActivity's saved-account list: the same rows as the login dialog's, with the activity as
 * the callback.
 */
public class UserAdapter extends LoginDialogUserAdapter {

    public UserAdapter(LoginActivity activity, List<UserModel> list) {
        super(activity, list, activity);
    }

    // 释放资源
    public void releaseUserAdapter() {
        mUserModels.clear();
        mContext = null;
        mCallback = null;
    }
}
