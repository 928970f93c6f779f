package com.valtavo.msdk.custom.json;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * JSONObject with a string getter that never fails
 */
public class XPJSONObject extends JSONObject {

    public XPJSONObject(String json) throws JSONException {
        super(json);
    }

    /**
     * 取字符串, 不存在或为 null 时返回 ""
     */
    public String getStringDef(String key) {
        return isNull(key) ? "" : optString(key);
    }
}
