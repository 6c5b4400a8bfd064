// Stand-in for the DLC SDK.
package com.tencentcloudapi.dlc.v20210125.models;

public class CheckLockMetaDataRequest {

    private Long lockId;

    public Long getLockId() { return lockId; }
    public void setLockId(Long lockId) { this.lockId = lockId; }
}
