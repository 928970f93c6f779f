// Stand-in for the startobj utility library (not available): reads the backend envelope
// {"errcode":N,"msg":"...","data":...}.
package com.startobj.util.http;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;

public class SOJsonMapper {

    /**
     * @return {msg, data 文本, errcode 文本}; 空响应返回空数组
     * @throws SOServertReturnErrorException errcode != 0 时, 消息为服务端的 msg
     */
    public static String[] fromJson(String body) throws SOServertReturnErrorException {
        if (body == null || TextUtils.isEmpty(body.trim())) {
            return new String[0];
        }
        JSONObject json = JSON.parseObject(body, Feature.OrderedField);
        int errcode = json.getIntValue("errcode");
        String msg = json.getString("msg");
        if (errcode != 0) {
            throw new SOServertReturnErrorException(msg);
        }
        return new String[]{msg, String.valueOf(json.get("data")), String.valueOf(errcode)};
    }
}
