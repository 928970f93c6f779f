/*
 * Drains a shared queue of RequestModel entries on a background worker. Each entry is POSTed to
 * its URL and retried on a schedule keyed to its attempt count. Callers add entries with
 * onJoinSDKRequestQueue, start the worker with onRunSDKRequestQueue and stop it with
 * onSDKRequestQueueStatus(false). Each pass waits for a network and a non-empty queue, then
 * handles only the head entry. On HTTP 200 the third-party reports run, the reply is parsed into a
 * string array and routed by tag to the XiPuSDKP callbacks, and the entry leaves the queue.
 */
package com.valtavo.msdk.manager.thraed.queue.m.I;

import android.app.Activity;

import com.startobj.util.http.SOJsonMapper;
import com.startobj.util.http.SORequestParams;
import com.startobj.util.log.SOLogUtil;
import com.startobj.util.network.SONetworkUtil;
import com.valtavo.msdk.manager.thraed.queue.m.XiPuSDKM;
import com.valtavo.msdk.manager.thraed.queue.p.XiPuSDKP;
import com.valtavo.msdk.model.RequestModel;
import com.valtavo.msdk.util.ParamUtil;
import com.valtavo.msdk.util.XiPuUtil;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HttpsURLConnection;

/**
 * Uses one static list shared by all instances and a run flag per instance; the worker itself is
 * the anonymous Runnable in onRunSDKRequestQueue.
 */
public class XiPuSDKMImpl implements XiPuSDKM {
    private static final String TAG = XiPuSDKMImpl.class.getName();

    /**
     * Static, so every instance and the worker thread share one queue, synchronized since callers
     * add while the worker reads and removes. Requests are taken from the head and appended at
     * the tail.
     */
    private static List<RequestModel> mRequestEntityList = Collections.synchronizedList(new ArrayList<RequestModel>());
    /**
     * This instance's flag, checked once per pass of the worker loop and while it waits for an
     * entry. Setting it false ends the loop when the current pass finishes; a new instance after
     * onDestroy starts with true.
     */
    private volatile boolean mIsRunThread = true;

    /**
     * Only flips the flag. A worker sleeping in judgeNetwork keeps waiting until the network
     * returns, because that wait ignores the flag. A worker inside sendRequest finishes that send
     * first.
     */
    @Override
    public void onSDKRequestQueueStatus(boolean isRunThread) {
        mIsRunThread = isRunThread;
    }

    /**
     * 往SDKM队列添加数据
     */
    @Override
    public void onJoinSDKRequestQueue(RequestModel requestEntity) {
        // Appends at the tail with no duplicate check, so the same model added twice sits in the
        // queue twice.
        mRequestEntityList.add(requestEntity);
    }

    /**
     * 启动队列线程
     */
    @Override
    public void onRunSDKRequestQueue(ExecutorService tp, final XiPuSDKP xiPuSDKP) {
        // Each call submits a new worker. Every worker shares the static queue but stops on this
        // instance's flag, so two calls give two workers reading the same head.
        tp.execute(new Runnable() {

            // Held on the Runnable and overwritten by every sendRequest; mConn is the connection
            // closed in that call's finally block.
            private URL mUrl;
            private HttpURLConnection mConn;

            @Override
            public void run() {
                while (mIsRunThread) {
                    // 网络判断
                    judgeNetwork(XiPuUtil.mActivity);

                    // 数据是否存在
                    judgeHasList();
                    // Checked again because judgeHasList also returns when the flag turns false,
                    // possibly with the queue still empty, where get(0) would throw.
                    if (!mIsRunThread) {
                        break;
                    }

                    // Only the head is examined, so while its wait has not elapsed, later entries
                    // are not tried.
                    RequestModel model = mRequestEntityList.get(0);
                    long curTime = System.currentTimeMillis();

                    // The count is the number of attempts so far. The first attempt goes at once.
                    // Later attempts wait 15, 30, 60, 300, 1800 and 7200 s, measured from
                    // getTimes(). For example, count 2 with times 40 s ago gives 40000 >= 30000,
                    // so it is sent. After the seventh attempt the request leaves the queue.
                    if (0 == model.getCount()) {
                        SOLogUtil.d(TAG, "run: 0");
                        sendRequest(model);
                    } else if (Math.abs(model.getTimes() - curTime) >= 15 * 1000 && 1 == model.getCount()) {
                        SOLogUtil.d(TAG, "run: 1");
                        sendRequest(model);
                    } else if (Math.abs(model.getTimes() - curTime) >= 30 * 1000 && 2 == model.getCount()) {
                        SOLogUtil.d(TAG, "run: 2");
                        sendRequest(model);
                    } else if (Math.abs(model.getTimes() - curTime) >= 60 * 1000 && 3 == model.getCount()) {
                        SOLogUtil.d(TAG, "run: 3");
                        sendRequest(model);
                    } else if (Math.abs(model.getTimes() - curTime) >= 300 * 1000 && 4 == model.getCount()) {
                        SOLogUtil.d(TAG, "run: 4");
                        sendRequest(model);
                    } else if (Math.abs(model.getTimes() - curTime) >= 1800 * 1000 && 5 == model.getCount()) {
                        SOLogUtil.d(TAG, "run: 5");
                        sendRequest(model);
                    } else if (Math.abs(model.getTimes() - curTime) >= 7200 * 1000 && 6 == model.getCount()) {
                        SOLogUtil.d(TAG, "run: 6");
                        sendRequest(model);
                    } else if (model.getCount() > 6) {
                        mRequestEntityList.remove(0);
                    }
                }
            }

            /**
             * 判断是否有数据
             */
            private void judgeHasList() {
                // Blocks until the queue has an entry or the flag is false, checking once a second.
                // An interrupt is printed and checking goes on.
                while (mIsRunThread && mRequestEntityList.isEmpty()) {
                    try {
                        TimeUnit.SECONDS.sleep(1);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }

            /**
             * 判断是否有网络，没有阻塞
             */
            private void judgeNetwork(Activity activity) {
                // Polls once a second until SONetworkUtil reports a network; an interrupt is
                // printed and polling continues.
                while (!SONetworkUtil.isNetworkAvailable(activity)) {
                    try {
                        TimeUnit.SECONDS.sleep(1);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }

            /**
             * 发送数据
             */
            private void sendRequest(RequestModel model) {
                // Wraps the model's URL and parameters; getUrl gives the target and getParamsStr
                // the POST body used below.
                SORequestParams params = new SORequestParams(model.getUrl(), model.getParams());
                try {
                    mUrl = new URL(params.getUrl());
                    if (params.getUrl().contains("http"))
                        mConn = (HttpURLConnection) mUrl.openConnection();
                    else if (params.getUrl().contains("https"))
                        mConn = (HttpsURLConnection) mUrl.openConnection();

                    // A POST with output enabled and 8 s connect and read timeouts; a timeout or
                    // I/O error goes to the catch and leaves the entry at the head.
                    mConn.setRequestMethod("POST");
                    mConn.setDoOutput(true);
                    mConn.setUseCaches(false);
                    mConn.setConnectTimeout(8 * 1000);
                    mConn.setReadTimeout(8 * 1000);

                    // 有参数时写入请求体
                    if (null != params.getParamsStr()) {
                        // getBytes() without a charset encodes in the platform default, and no
                        // body is written when getParamsStr is null.
                        OutputStream os = mConn.getOutputStream();
                        os.write(params.getParamsStr().getBytes());
                        os.flush();
                        os.close();
                    }

                    // getResponseCode completes the exchange, and only 200 counts as success. The
                    // third-party reports run before the body is read, so they still happen if
                    // reading or parsing throws.
                    if (HttpURLConnection.HTTP_OK == mConn.getResponseCode()) {

                        // 快手上报
                        xiPuSDKP.onSDKReportThird(SDK_REPORT_KS, model);

                        // 头条上报
                        if (ParamUtil.isUseJrtt())
                            xiPuSDKP.onSDKReportThird(SDK_REPORT_JRTT, model);

                        // UC
                        if (ParamUtil.isUseUC())
                            xiPuSDKP.onSDKReportThird(SDK_REPORT_UC, model);

                        SOLogUtil.d(TAG, model.getTag() + " send success");

                        // Lines are joined without separators, so line breaks in the reply are
                        // dropped before parsing.
                        InputStream is = mConn.getInputStream();
                        BufferedReader br = new BufferedReader(new InputStreamReader(is, "UTF-8"));
                        StringBuffer buffer = new StringBuffer();
                        String temp = null;
                        while (null != (temp = br.readLine())) {
                            buffer.append(temp);
                        }
                        is.close();
                        String datas[] = SOJsonMapper.fromJson(buffer.toString());

                        // Only the activate and bindIdStatus tags get a callback with the parsed
                        // data; other tags, such as the role ones, are removed with no result
                        // delivered.
                        if (SDK_ACTIVATE.equals(model.getTag())) {
                            xiPuSDKP.onSDKActivate(datas);
                        } else if (SDK_BIND_ID_STATUS.equals(model.getTag())) {
                            xiPuSDKP.onSDKUserBindID(datas);
                        }

                        mRequestEntityList.remove(0);
                    } else {
                        // Any non-200 reply moves the entry from head to tail, letting the next
                        // entry go first; its count still rises in finally.
                        mRequestEntityList.remove(0);
                        mRequestEntityList.add(model);
                    }


                } catch (Exception e) {
                    // The entry stays at the head here, so the schedule retries it with the raised
                    // count.
                    e.printStackTrace();
                    SOLogUtil.e(TAG, "Exception: " + e.getMessage());
                } finally {
                    try {
                        // The count rises after every attempt whatever the outcome. For example, a
                        // failed first send makes count 1, so the next send waits until getTimes()
                        // is at least 15 s from now.
                        model.setCount(model.getCount() + 1);
                        mConn.disconnect();
                    } catch (Exception e) {
                        e.printStackTrace();
                        SOLogUtil.e(TAG, "Exception: " + e.getMessage());
                    }
                }
            }
        });
    }
}
