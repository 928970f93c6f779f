package com.valtavo.msdk;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.valtavo.msdk.model.RoleModel;
import com.valtavo.msdk.util.RoleAuthUtils;
import com.valtavo.msdk.util.XiPuUtil;

import org.junit.Test;

import java.util.List;
import java.util.function.Consumer;

public class RoleAuthUtilsTest extends SdkHarness {

    private final RoleAuthUtils utils = RoleAuthUtils.getInstance();

    @Test
    public void verifyRoleRefusesNullAndEachEmptyRequiredField() {
        assertTrue(utils.verifyRole(null));
        List<Consumer<RoleModel>> blanks = List.of(r -> r.setServerid(""), r -> r.setServername(""),
                r -> r.setRoleid(""), r -> r.setRolename(""), r -> r.setRolelevel(""));
        for (int i = 0; i < blanks.size(); i++) {
            RoleModel role = role("3");
            blanks.get(i).accept(role);
            assertTrue("required field " + i, utils.verifyRole(role));
        }
        // vip level and remainder are not required
        RoleModel complete = role("3");
        complete.setViplevel("");
        complete.setRemainder("");
        assertFalse(utils.verifyRole(complete));
    }

    @Test
    public void eachCreateAndEachUpgradeLevelPassesOnce() {
        XiPuUtil.mActivity = activity;
        assertFalse(utils.verificationOrSet(activity, "createRole", role("1")));
        // created once per role, whatever its level
        assertTrue(utils.verificationOrSet(activity, "createRole", role("2")));
        assertFalse(utils.verificationOrSet(activity, "upgradeRole", role("2")));
        assertTrue(utils.verificationOrSet(activity, "upgradeRole", role("2")));
        assertFalse(utils.verificationOrSet(activity, "upgradeRole", role("3")));
    }
}
