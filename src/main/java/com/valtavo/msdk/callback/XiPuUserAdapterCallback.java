/*
 * Receives saved-account list events from LoginDialogUserAdapter: a row tap, a deletion by
 * username, and the request to hide the emptied list.
 */
package com.valtavo.msdk.callback;

import com.valtavo.msdk.model.UserModel;

/**
 * 账号列表回调
 */
public interface XiPuUserAdapterCallback {

    void accountListItemClick(UserModel model);

    void deleteUser(String username);

    void hideUserListView();
}
