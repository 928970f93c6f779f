/*
 * Checks the SDK's three role reports: before login each call is refused with the not-logged-in
 * toast, and after login an entity with an empty field is refused with a toast naming the call.
 * Complete entities are posted to XiPuBackend, where creating one role at two levels gives one
 * create and repeating an upgrade at one level gives one upgrade.
 */
package com.valtavo.msdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;


import com.startobj.util.common.SOCommonUtil;
import com.valtavo.msdk.backend.XiPuBackend;
import com.valtavo.msdk.config.XiPuConfigInfo;
import com.valtavo.msdk.model.RoleModel;
import com.valtavo.msdk.util.ParamUtil;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

public class RoleTest extends LoggedInHarness {

    /**
     * Clears the recorded toasts first, so a toast left from an earlier call cannot satisfy the
     * assertion for this one.
     */
    private void refused(Runnable call, String toast) {
        ShadowToast.reset();
        call.run();
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void rolesNeedALoginAndCompleteFieldsAndRepeatsAreSkipped() throws Exception {
        startSdk();
        XiPuSDK sdk = XiPuSDK.getInstance();
        // The expected text is looked up by resource name, so the test follows whatever wording
        // the SDK's strings hold.
        String notLogin = SOCommonUtil.S(activity, "xp_tip_user_not_login");
        refused(() -> sdk.createRole(activity, role("1")), notLogin);
        refused(() -> sdk.loginRole(activity, role("1")), notLogin);
        refused(() -> sdk.upgradeRole(activity, role("1")), notLogin);

        XiPuBackend.addAccount("role01", "pwd123");
        login("role01", "pwd123");
        waitFor(() -> callback.events.contains("loginSuccess"));

        RoleModel bad = role("1");
        // One empty field is enough to make the entity incomplete.
        bad.setRolename("");
        refused(() -> sdk.createRole(activity, bad), "createRole() RoleEntity parameter is not complete");
        refused(() -> sdk.loginRole(activity, bad), "loginRole() RoleEntity parameter is not complete");
        refused(() -> sdk.upgradeRole(activity, bad), "upgradeRole() RoleEntity parameter is not complete");

        // 同一角色只创建一次, 无论等级; 升级按等级各一次
        sdk.createRole(activity, role("1"));
        // Same server "s1" and role "r1" as the level 1 call, so no second create is expected.
        sdk.createRole(activity, role("2"));
        sdk.upgradeRole(activity, role("2"));
        sdk.upgradeRole(activity, role("2"));
        sdk.upgradeRole(activity, role("3"));
        sdk.loginRole(activity, role("3"));
        // 队列按顺序发送: 登录角色到达时前面的都已发出
        assertTrue(XiPuBackend.awaitHits(XiPuConfigInfo.LOGINROLE_URL, 1, 10000));
        List<Map<String, String>> created = XiPuBackend.hits(XiPuConfigInfo.CREATEROLE_URL);
        List<Map<String, String>> upgraded = XiPuBackend.hits(XiPuConfigInfo.ROLEUPGRADE_URL);
        List<Map<String, String>> logged = XiPuBackend.hits(XiPuConfigInfo.LOGINROLE_URL);
        assertEquals(1, created.size());
        // Three upgrade calls give two hits: the repeated level 2 is skipped and level 3 is new.
        assertEquals(2, upgraded.size());
        assertEquals(1, logged.size());
        Map<String, String> c = created.get(0);
        // Comparing two lists makes a failure show every field at once; the values are those set
        // by role("1").
        assertEquals(List.of("s1", "Server 1", "r1", "Hero", "1", "0", "100", ParamUtil.getAccessToken()),
                List.of(c.get("server_id"), c.get("server_name"), c.get("role_id"), c.get("role_name"),
                        c.get("role_level"), c.get("vip_level"), c.get("remainder"), c.get("accesstoken")));
        assertEquals("2", upgraded.get(0).get("role_level"));
        assertEquals("3", upgraded.get(1).get("role_level"));
        assertEquals("3", logged.get(0).get("role_level"));
        assertEquals("Hero", logged.get(0).get("role_name"));
    }
}
