package com.valtavo.msdk.model;

import java.io.Serializable;

/**
 * 广播实体 (ConfigModel 的 broadcast 列表)
 **/
public class BroadcastModel extends BaseModel implements Serializable {

    public BroadcastModel() {
    }
}
