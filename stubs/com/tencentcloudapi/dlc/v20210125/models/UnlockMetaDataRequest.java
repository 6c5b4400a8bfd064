// Stand-in for the DLC SDK.
package com.tencentcloudapi.dlc.v20210125.models;

/**
 * Lacks the SDK's AbstractModel base and connection name getter.
 */
public class UnlockMetaDataRequest {

    private String datasourceConnectionName;
    private Long lockId;

    public void setDatasourceConnectionName(String datasourceConnectionName) { this.datasourceConnectionName = datasourceConnectionName; }
    public Long getLockId() { return lockId; }
    public void setLockId(Long lockId) { this.lockId = lockId; }
}
