// Stand-in for the DLC SDK.
package com.tencentcloudapi.dlc.v20210125.models;

/**
 * Unlike the SDK class, it lacks AbstractModel and getters for the transaction id, connection,
 * hostname and agent info.
 */
public class LockMetaDataRequest {

    private Long txnId;
    private String datasourceConnectionName;
    private String hostname;
    private String agentInfo;
    private LockComponentInfo[] lockComponentList;

    public void setTxnId(Long txnId) { this.txnId = txnId; }
    public void setDatasourceConnectionName(String datasourceConnectionName) { this.datasourceConnectionName = datasourceConnectionName; }
    public void setHostname(String hostname) { this.hostname = hostname; }
    public void setAgentInfo(String agentInfo) { this.agentInfo = agentInfo; }
    public LockComponentInfo[] getLockComponentList() { return lockComponentList; }
    public void setLockComponentList(LockComponentInfo[] lockComponentList) { this.lockComponentList = lockComponentList; }
}
