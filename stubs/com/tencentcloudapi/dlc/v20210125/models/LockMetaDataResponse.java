// Stand-in for the DLC SDK.
package com.tencentcloudapi.dlc.v20210125.models;

/**
 * Lacks the SDK's AbstractModel base and RequestId.
 */
public class LockMetaDataResponse {

    private Long lockId;
    private String lockState;

    public Long getLockId() { return lockId; }
    public void setLockId(Long lockId) { this.lockId = lockId; }
    public String getLockState() { return lockState; }
    public void setLockState(String lockState) { this.lockState = lockState; }
}
