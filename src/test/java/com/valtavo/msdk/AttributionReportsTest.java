/*
 * Drives one session from start to finish with every attribution switch turned on through the
 * package metadata. The session covers start-up, one-tap registration, three role events and a
 * paid order. It then checks each tag's logged lines and the backend's report hits. Logs are read
 * by tag through ShadowLog, and waitFor polls until a condition holds. XiPuBackend.awaitHits is
 * given a report URL, the expected count and a limit of 10000.
 */
package com.valtavo.msdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;

import com.valtavo.msdk.backend.XiPuBackend;
import com.valtavo.msdk.config.XiPuConfigInfo;
import com.valtavo.msdk.ui.BrowserActivity;
import com.valtavo.msdk.util.UCUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

import java.util.stream.Collectors;

public class AttributionReportsTest extends SdkHarness {

    private static final String APPLOG = "AppLog(stand-in)";
    private static final String KS = "TurboAgent(stand-in)";
    private static final String GDT = "GDTAction(stand-in)";
    /**
     * Must equal UCUtils' TAG, which is its class name, for logged(UC) to find its lines.
     */
    private static final String UC = UCUtils.class.getName();

    /** what the stand-in logged under that tag, one event a line */
    private static String logged(String tag) {
        // Messages are joined with newlines, so a check such as "START_APP\nREGISTER" asserts that
        // two events were logged one right after the other.
        return ShadowLog.getLogsForTag(tag).stream().map(l -> l.msg).collect(Collectors.joining("\n"));
    }

    private static void seen(String tag, String event) {
        // Polls instead of asserting at once, because queued role reports arrive later.
        waitFor(() -> logged(tag).contains(event));
    }

    @Test
    public void gameMetaDataTurnsOnEveryReportFromStartToPaidOrder() throws Exception {
        // Edits the installed package's metadata in place before startSdk, so the SDK's manifest
        // read sees these values.
        Bundle meta = shadowOf(activity.getPackageManager())
                .getInternalMutablePackageInfo(activity.getPackageName()).applicationInfo.metaData;
        meta.putBoolean("xp_use_jrtt", true);
        meta.putString("xp_jrtt_appname", "game");
        meta.putString("xp_jrtt_channel", "jrtt_ch");
        meta.putInt("xp_jrtt_aid", 1234);
        meta.putBoolean("xp_use_uc", true);
        meta.putInt("xp_uc_appid", 5678);
        meta.putString("xp_uc_appname", "game");
        meta.putString("xp_uc_appchannel", "uc_ch");
        meta.putString("xp_ks_appid", "ks1");
        meta.putString("xp_ks_appname", "game");
        meta.putString("xp_ks_channel", "ks_ch");
        meta.putString("xp_gdt_useractionsetid", "gdt1");
        meta.putString("xp_gdt_appsecretkey", "gdtkey");
        XiPuBackend.setYsdkReport(true);

        // start-up: every SDK starts, and the config's hio_report sends the activation
        startSdk();
        assertTrue(logged(APPLOG).contains("init(aid=1234, channel=jrtt_ch"));
        // The expected text is UCUtils.ucActivate's message filled from the metadata above: appid
        // 5678, appname game, channel uc_ch.
        assertTrue(logged(UC).contains("ucActivate() appid: 5678, appname: game, channel: uc_ch"));
        assertTrue(logged(KS).contains("init("));
        assertTrue(XiPuBackend.awaitHits(XiPuConfigInfo.REPORT_HIO_ACTIVATE_URL, 1, 10000));

        // one-key registration: a new user is reported everywhere
        XiPuSDK.getInstance().login(activity);
        registerWithOneTap();
        waitFor(() -> callback.events.contains("loginSuccess"));
        assertTrue(logged(APPLOG).contains("onEventRegister(xipu, true)"));
        assertTrue(logged(UC).contains("ucRegister()"));
        assertTrue(logged(KS).contains("onRegister()"));
        assertTrue(logged(GDT).contains("START_APP\nREGISTER"));
        assertTrue(XiPuBackend.awaitHits(XiPuConfigInfo.REPORT_HIO_LOGIN_URL, 1, 10000));

        // roles: each platform gets its events once the queue has sent them
        XiPuSDK.getInstance().createRole(activity, role("1"));
        XiPuSDK.getInstance().loginRole(activity, role("1"));
        XiPuSDK.getInstance().upgradeRole(activity, role("2"));
        // Waits on each tag's last role event, then checks the earlier ones as adjacent lines,
        // since the joined log keeps their order.
        seen(APPLOG, "onEventUpdateLevel(2)");
        assertTrue(logged(APPLOG).contains("onEventCreateGameRole(Hero)\nonEventLogin(Hero, true)"));
        seen(UC, "ucUpgradeRole() role_id: r1, role_level: 2");
        assertTrue(logged(UC).contains("ucCreateRole() role_id: r1, role_name: Hero\nucLoginRole()"));
        seen(KS, "onGameUpgradeRole(2)");
        assertTrue(logged(KS).contains("onGameCreateRole(Hero)"));

        // a paid order of 12.88: reported in yuan, and to GDT in fen
        XiPuSDK.getInstance().pay(activity, role("2"), 1288, "attach-1");
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent payIntent = shadowOf(activity).getNextStartedActivity();
        String outTradeNo = XiPuBackend.lastOutTradeNo();
        XiPuBackend.markPaid(outTradeNo);
        // Opens the browser from the captured pay intent and presses back. With the order already
        // marked paid, paySuccess is expected.
        Robolectric.buildActivity(BrowserActivity.class, payIntent).setup().get().onBackPressed();
        waitFor(() -> callback.events.contains("paySuccess"));
        // The same order appears in four forms. The purchase event gets 12, the whole part of 1288
        // hundredths. UC logs 1288, KS 12.88, and GDT the string "1288".
        assertTrue(logged(APPLOG).contains("onEventPurchase(type, 钻石, 1, 1, xipu, 人民币, true, 12)"));
        assertTrue(logged(UC).contains("ucPayInfo() out_trade_no: " + outTradeNo + ", is_report: true, amount: 1288"));
        assertTrue(logged(KS).contains("onPay(12.88)"));
        assertTrue(logged(GDT).contains("PURCHASE {\"value\":\"1288\"}"));
        assertTrue(XiPuBackend.awaitHits(XiPuConfigInfo.REPORT_HIO_PAY_URL, 1, 10000));
        // The pay report carries the amount as the decimal string 12.88 and the backend's order
        // number as order_no.
        assertEquals("12.88", XiPuBackend.hits(XiPuConfigInfo.REPORT_HIO_PAY_URL).get(0).get("pay_amount"));
        assertEquals(outTradeNo, XiPuBackend.hits(XiPuConfigInfo.REPORT_HIO_PAY_URL).get(0).get("order_no"));
    }
}
