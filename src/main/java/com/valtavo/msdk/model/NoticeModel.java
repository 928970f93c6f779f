package com.valtavo.msdk.model;

import java.io.Serializable;

/**
 * 通知实体 (ConfigModel 的 notice 列表)
 **/
public class NoticeModel extends BaseModel implements Serializable {

    public NoticeModel() {
    }
}
