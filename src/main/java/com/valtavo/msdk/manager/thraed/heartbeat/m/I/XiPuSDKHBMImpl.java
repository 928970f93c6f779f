/*
 * Runs the SDK heartbeat as one repeating loop submitted to an executor supplied by the caller. A
 * round sends a request only when the SDK is started, an access token exists and a config is
 * loaded. It then posts the common parameters plus the app id and token to the config's heartbeat
 * URL. A 200 response is read as text, turned into a string array with SOJsonMapper and passed to
 * the listener. The loop then sleeps for the config's status interval in seconds, or 10 seconds
 * without a config, and stops when its flag is false at the start of a round.
 */
package com.valtavo.msdk.manager.thraed.heartbeat.m.I;

import android.text.TextUtils;
import android.util.Log;

import com.startobj.util.http.SOJsonMapper;
import com.startobj.util.http.SORequestParams;
import com.startobj.util.log.SOLogUtil;
import com.valtavo.msdk.manager.thraed.heartbeat.m.XiPuSDKHBM;
import com.valtavo.msdk.manager.thraed.heartbeat.p.XiPuSDKHBP;
import com.valtavo.msdk.model.RequestModel;
import com.valtavo.msdk.util.ParamUtil;
import com.valtavo.msdk.util.XiPuUtil;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;

import javax.net.ssl.HttpsURLConnection;

public class XiPuSDKHBMImpl implements XiPuSDKHBM {

    /**
     * Each instance has its own flag, read by its loop each round; volatile so a false set on
     * another thread is seen. A new instance after onDestroy starts with true.
     */
    public volatile boolean mIsRunSDKHeartBeat = true;

    private static final String TAG = XiPuSDKHBMImpl.class.getName();

    /**
     * Writing false does not interrupt a round in progress; the loop notices it only after the
     * current request and sleep finish.
     */
    @Override
    public void onSDKHeartBeatStatus(boolean status) {

        mIsRunSDKHeartBeat = status;

    }

    /**
     * Submits the loop and returns at once; the listener is called on the executor's thread, not
     * on the caller's.
     */
    @Override
    public void onRunSDKHeartBeat(ExecutorService mThreadPool, final XiPuSDKHBP listener) {

        mThreadPool.execute(new Runnable() {
            @Override
            public void run() {


                while (mIsRunSDKHeartBeat){


                    // Reset each round, so the finally block disconnects only this round's
                    // connection.
                    HttpURLConnection connection = null;

                    if(ParamUtil.isIsStart() && !TextUtils.isEmpty(ParamUtil.getAccessToken())){

                        if(ParamUtil.getConfigModel() == null){

                            SOLogUtil.d(TAG,"ConfigModel null no send");

                        }else{

                            SOLogUtil.d(XiPuUtil.TAG,"sending");

                            try {

                                //公共信息
                                HashMap<String, String> mParams = ParamUtil.getCommonParams(XiPuUtil.mActivity);
                                mParams.put("app_id", ParamUtil.getAppID());
                                mParams.put("accesstoken", ParamUtil.getAccessToken());

                                // The RequestModel also carries the label loginRole, the current
                                // time and 0, but only its URL and params are used to build this
                                // request.
                                RequestModel mRequestModel = new RequestModel(ParamUtil.getConfigModel()
                                        .getHeartbeat_url(),mParams,"loginRole",
                                        System.currentTimeMillis(),0);

                                // SORequestParams supplies the body through getParamsStr; when
                                // that is null, no body is written.
                                SORequestParams mRequestParams = new SORequestParams(
                                        mRequestModel.getUrl(),mRequestModel.getParams());

                                URL mUrl = new URL(mRequestParams.getUrl());

                                Log.e(XiPuUtil.TAG,mUrl + "");

                                if(mRequestParams.getUrl().contains("http")){
                                    connection = (HttpURLConnection) mUrl.openConnection();
                                }else if (mRequestParams.getUrl().contains("https")){
                                    connection = (HttpsURLConnection) mUrl.openConnection();
                                }


                                // POST with both timeouts at 8000 ms, so an unresponsive server
                                // can hold a round for up to about 8 seconds to connect and 8
                                // seconds per read.
                                connection.setRequestMethod("POST");
                                connection.setDoOutput(true);
                                connection.setUseCaches(false);
                                connection.setConnectTimeout(8000);
                                connection.setReadTimeout(8000);

                                if(mRequestParams.getParamsStr() != null){
                                    OutputStream os = connection.getOutputStream();
                                    os.write(mRequestParams.getParamsStr().getBytes());
                                    os.flush();
                                    os.close();
                                }

                                // getResponseCode sends the request if it has not gone out yet.
                                // Any code other than 200 is dropped silently and the listener is
                                // not called.
                                if(200 == connection.getResponseCode()){

                                    SOLogUtil.d(TAG,"200");

                                    // 请求已经成功，将返回的输出流转换成字符串
                                    InputStream inputStream = connection.getInputStream();
                                    // Lines are joined with their line breaks dropped, and the
                                    // joined text is then parsed.
                                    BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
                                    String line;
                                    StringBuffer result = new StringBuffer();
                                    while ((line = reader.readLine()) != null) {
                                        result.append(line);
                                    }
                                    inputStream.close();

                                    String[] event = SOJsonMapper.fromJson(result.toString());

                                    //回调接口
                                    listener.onSDKHeartBeat(event);

                                }

                            }catch (Exception ex){

                                ex.printStackTrace();
                                SOLogUtil.e(TAG,"Exception: " + ex.getMessage());

                            }finally {

                                // Runs on success and failure alike, freeing the connection before
                                // the sleep.
                                if(connection != null) {
                                    connection.disconnect();
                                }

                            }

                        }

                    }else{

                        SOLogUtil.d(TAG,"isstart false || accesstoken is null");

                    }

                    // Interval example: a status_interval of 30 gives Thread.sleep(30000), so one
                    // heartbeat goes out about every 30 seconds plus the time the request takes.
                    try {

                        if(ParamUtil.getConfigModel() != null){

                            int statusInterval = ParamUtil.getConfigModel().getStatus_interval();
                            SOLogUtil.d(TAG,"interval: " + statusInterval);

                            Thread.sleep(statusInterval * 1000);

                        }else{

                            Thread.sleep(1000 * 10);
                            SOLogUtil.d(TAG,"interval: " + 60);

                        }

                    } catch (Exception e) {
                        e.printStackTrace();

                        // If the sleep throws, for example on interrupt, the loop waits 100
                        // seconds before the next round instead of retrying at once.
                        try {

                            Thread.sleep(100 * 1000);

                            SOLogUtil.e(TAG,"Exception: " + e.getMessage());

                        }catch (Exception ex){

                            ex.printStackTrace();
                            SOLogUtil.e(TAG,"Exception: " + e.getMessage());

                        }
                    }

                }

            }
        });

    }
}
