package com.valtavo.msdk.model;

import java.util.HashMap;

/**
 * 队列请求实体: url, params, tag, times (ms when created), count (attempts so far)
 **/
public class RequestModel extends BaseModel {

    private String url;
    private HashMap<String, String> params;
    private String tag;
    private long times;
    private int count;

    /**
     * Keeps its own copy of params: ParamUtil.getCommonParams hands out one shared map that the
     * next call clears.
     */
    public RequestModel(String url, HashMap<String, String> params, String tag, long times, int count) {
        this.url = url;
        this.params = new HashMap<>(params);
        this.tag = tag;
        this.times = times;
        this.count = count;
    }

    public String getUrl() {
        return retString(url);
    }

    public HashMap<String, String> getParams() {
        return params;
    }

    public String getTag() {
        return retString(tag);
    }

    public long getTimes() {
        return times;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
