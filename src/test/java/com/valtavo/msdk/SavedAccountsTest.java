/*
 * Saving a user replaces any saved entry with the same openid and puts the new one last. Loading
 * reads the file first, then appends preference entries whose openid the file lacks. A file
 * starting with a version tag the loader does not know is deleted and yields no accounts.
 */
package com.valtavo.msdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSON;
import com.startobj.util.file.SOFileUtil;
import com.valtavo.msdk.model.UserModel;
import com.valtavo.msdk.util.ParamUtil;
import com.valtavo.msdk.util.SPUtil;
import com.valtavo.msdk.util.XiPuUtil;

import org.junit.Before;
import org.junit.Test;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** ParamUtil's saved-account list: the accounts file and the "xp_account" preference. */
public class SavedAccountsTest extends SdkHarness {

    private String file;

    @Before
    public void freshRun() {
        XiPuUtil.mActivity = activity;
        // ParamUtil's list is static and shared by both tests of this class, so it is emptied and
        // the file removed before each.
        ParamUtil.getUserModelList().clear();
        file = SOFileUtil.obtainFilePath(activity, "sysgem", "qq_acc.info");
        new File(file).delete();
    }

    private static UserModel user(String openid, String name) {
        UserModel user = new UserModel();
        user.setOpenid(openid);
        user.setUsername(name);
        // Deriving the password from the name lets names() show both fields, as in "bob/bob_pw".
        user.setPassword(name + "_pw");
        return user;
    }

    private void save(UserModel user) {
        ParamUtil.setUserModel(user);
        ParamUtil.saveUserEntityList(activity);
    }

    private static List<String> names() {
        List<String> names = new ArrayList<>();
        for (UserModel user : ParamUtil.getUserModelList()) {
            names.add(user.getUsername() + "/" + user.getPassword());
        }
        return names;
    }

    @Test
    public void sameOpenidIsReplacedAtTheEndAndPreferenceOnlyAccountsAreMergedOnLoad() {
        save(user("o1", "alice"));
        save(user("o2", "bob"));
        save(user("o1", "alice2"));
        // alice (o1) and bob (o2) are saved, then alice2 with o1 again: the old o1 entry goes and
        // alice2 lands after bob.
        assertEquals(List.of("bob/bob_pw", "alice2/alice2_pw"), names());

        // the preference holds one account the file has (same openid) and one it lacks
        SPUtil.getInstance().put("xp_account", JSON.toJSONString(List.of(user("o1", "stale"), user("o3", "carol"))));
        ParamUtil.getUserModelList().clear();
        ParamUtil.loadUserList(activity);
        // The preference's "stale" o1 entry is dropped because the file already holds o1; carol
        // (o3) is appended after the file's entries.
        assertEquals(List.of("bob/bob_pw", "alice2/alice2_pw", "carol/carol_pw"), names());
    }

    @Test
    public void fileWithUnknownVersionTagIsDeleted() throws Exception {
        SOFileUtil.writeFileSdcardFile(file, "log_msg:[v9]"
                + SOFileUtil.encrypt(JSON.toJSONString(List.of(user("o1", "alice")))), false);
        ParamUtil.loadUserList(activity);
        assertFalse(new File(file).exists());
        assertTrue(ParamUtil.getUserModelList().isEmpty());
    }
}
