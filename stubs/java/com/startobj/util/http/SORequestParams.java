// Stand-in for the startobj utility library (not available): a url with its parameters.
package com.startobj.util.http;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

public class SORequestParams {
    private final String mUrl;
    private final Map<String, Object> mParams = new LinkedHashMap<>();

    public SORequestParams(String url, Map<String, ?> params) {
        mUrl = url;
        if (params != null) {
            mParams.putAll(params);
        }
    }

    public String getUrl() {
        return mUrl;
    }

    // k=v&... 按 UTF-8 编码, null 值为空
    public String getParamsStr() {
        StringBuilder sb = new StringBuilder();
        try {
            for (Map.Entry<String, Object> entry : mParams.entrySet()) {
                if (sb.length() > 0) {
                    sb.append('&');
                }
                Object value = entry.getValue();
                sb.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                        .append(value == null ? "" : URLEncoder.encode(String.valueOf(value), "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        return sb.toString();
    }
}
