package com.valtavo.msdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.valtavo.msdk.backend.XiPuBackend;
import com.valtavo.msdk.config.XiPuConfigInfo;
import com.valtavo.msdk.manager.thraed.XiPuThreadManager;
import com.valtavo.msdk.model.RequestModel;
import com.valtavo.msdk.util.SPUtil;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import java.net.ServerSocket;
import java.util.HashMap;

/** The request queue's head/tail moves and its retry delay steps. */
// the queue is static: the rules test, which ends with a request waiting at the head, runs last
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class RequestQueueRulesTest extends SdkHarness {

    private static RequestModel join(String url, long ageMs) {
        return join(url, ageMs, 0);
    }

    private static RequestModel join(String url, long ageMs, int count) {
        RequestModel model = new RequestModel(url, new HashMap<>(), "test", System.currentTimeMillis() - ageMs, count);
        XiPuThreadManager.getInstance().getSDKRequestQueue().onJoinSDKRequestQueue(model);
        return model;
    }

    private static int closedPort() throws Exception {
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    @Test
    public void aRequestFailingASeventhTimeLeavesTheQueue() throws Exception {
        startSdk();
        RequestModel down = join("http://localhost:" + closedPort() + "/report", 7200 * 1000, 6);
        join(XiPuConfigInfo.ROLEUPGRADE_URL, 0);
        assertTrue(XiPuBackend.awaitHits(XiPuConfigInfo.ROLEUPGRADE_URL, 1, 5000));
        assertEquals(7, down.getCount());
    }

    @Test
    public void queueRemovesRotatesAndRetriesByTheRules() throws Exception {
        startSdk();
        // the activate answer (sent through the queue) stores the device_id
        waitFor(() -> !SPUtil.getDeviceId().isEmpty());

        // 200: removed, so the next one goes at once
        join(XiPuConfigInfo.CREATEROLE_URL, 0);
        join(XiPuConfigInfo.LOGINROLE_URL, 0);
        assertTrue(XiPuBackend.awaitHits(XiPuConfigInfo.LOGINROLE_URL, 1, 5000));

        // 404: moved to the tail, so the unreachable one behind it gets its turn; the exception keeps
        // that one at the head (the request behind it waits) with count 1, retried 15 s after its times
        String unknown = XiPuConfigInfo.SERVER_URL + "no/such/path";
        join(unknown, 0);
        RequestModel down = join("http://localhost:" + closedPort() + "/report", 9000);
        join(XiPuConfigInfo.ROLEUPGRADE_URL, 0);
        waitFor(() -> down.getCount() >= 1);
        assertEquals(1, XiPuBackend.hits(unknown).size());
        assertFalse(XiPuBackend.awaitHits(XiPuConfigInfo.ROLEUPGRADE_URL, 1, 2000));
        assertEquals(1, down.getCount());
        waitFor(() -> down.getCount() >= 2);
        assertEquals(0, XiPuBackend.hits(XiPuConfigInfo.ROLEUPGRADE_URL).size());
        assertEquals(1, XiPuBackend.hits(XiPuConfigInfo.CREATEROLE_URL).size());
    }
}
