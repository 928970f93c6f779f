/*
 * Splits a raw payment result on ';' and keeps the value of the part that starts with
 * resultStatus={. E.g. resultStatus={9000};memo={} gives 9000. Null or empty input, or no such
 * part, leaves it null, so the getter returns empty text.
 */
package com.valtavo.msdk.model;

import android.text.TextUtils;

/**
 * 支付宝支付结果: the resultStatus of "resultStatus={9000};memo={...};result={...}"
 **/
public class PayResultModel extends BaseModel {

    private String resultStatus;

    public PayResultModel(String rawResult) {
        if (TextUtils.isEmpty(rawResult)) {
            return;
        }
        for (String resultParam : rawResult.split(";")) {
            if (resultParam.startsWith("resultStatus={")) {
                resultStatus = getValue(resultParam, "resultStatus");
            }
        }
    }

    // 取 key={value} 中的 value
    private String getValue(String content, String key) {
        String prefix = key + "={";
        // The value runs to the last closing brace, so braces inside it survive; a later matching
        // part overwrites an earlier one.
        return content.substring(content.indexOf(prefix) + prefix.length(), content.lastIndexOf("}"));
    }

    public String getResultStatus() {
        return retString(resultStatus);
    }
}
