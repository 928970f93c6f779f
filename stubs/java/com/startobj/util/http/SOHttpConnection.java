// Stand-in for the startobj utility library (not available): HTTP GET (parameters in the query)
// and POST (parameters in an application/x-www-form-urlencoded body) on a background thread,
// callbacks on the main looper.
package com.startobj.util.http;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.startobj.util.log.SOLogUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class SOHttpConnection {
    private static final String TAG = SOHttpConnection.class.getName();
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "SOHttpConnection");
            thread.setDaemon(true);
            return thread;
        }
    });

    public static void get(Context context, final SORequestParams params,
                           final SOCallBack.SOCommonCallBack<String> callBack) {
        String paramsStr = params.getParamsStr();
        String url = TextUtils.isEmpty(paramsStr) ? params.getUrl()
                : params.getUrl() + (params.getUrl().contains("?") ? "&" : "?") + paramsStr;
        send("GET", url, null, params, callBack);
    }

    public static void post(Context context, final SORequestParams params,
                            final SOCallBack.SOCommonCallBack<String> callBack) {
        send("POST", params.getUrl(), params.getParamsStr(), params, callBack);
    }

    // form != null: sent as the request body
    private static void send(final String method, final String url, final String form,
                             final SORequestParams params, final SOCallBack.SOCommonCallBack<String> callBack) {
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                int code = -1;
                String body = null;
                IOException error = null;
                try {
                    HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                    conn.setRequestMethod(method);
                    conn.setUseCaches(false);
                    conn.setConnectTimeout(10 * 1000);
                    conn.setReadTimeout(10 * 1000);
                    if (form != null) {
                        conn.setDoOutput(true);
                        conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                        try (OutputStream os = conn.getOutputStream()) {
                            os.write(form.getBytes(StandardCharsets.UTF_8));
                        }
                    }
                    code = conn.getResponseCode();
                    if (code == HttpURLConnection.HTTP_OK) {
                        body = read(conn.getInputStream());
                    }
                    conn.disconnect();
                } catch (IOException e) {
                    error = e;
                }
                SOLogUtil.d(TAG, method + " " + params.getUrl() + " -> " + (error != null ? error.toString() : code));
                final int fCode = code;
                final String fBody = body;
                final IOException fError = error;
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (fError != null) {
                                callBack.onHttpError(fError, false);
                            } else if (fCode != HttpURLConnection.HTTP_OK) {
                                callBack.onCodeError(new SOCallBack.CodeErrorException("HTTP " + fCode));
                            } else {
                                try {
                                    callBack.onSuccess(fBody);
                                } catch (Throwable e) {
                                    callBack.onHttpError(e, true);
                                }
                            }
                        } finally {
                            callBack.onFinished();
                        }
                    }
                });
            }
        });
    }

    private static String read(InputStream is) throws IOException {
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int len;
            while ((len = is.read(buffer)) != -1) {
                bos.write(buffer, 0, len);
            }
            return new String(bos.toByteArray(), StandardCharsets.UTF_8);
        } finally {
            is.close();
        }
    }
}
