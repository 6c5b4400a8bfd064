// Stand-in for the DLC SDK.
package com.tencentcloudapi.dlc.v20210125.models;

/**
 * Unlike the SDK class, this stub extends no AbstractModel and has no getters for lock level,
 * operation type or either flag.
 */
public class LockComponentInfo {

    private String dbName;
    private String tableName;
    private String partition;
    private String lockType;
    private String lockLevel;
    private String dataOperationType;
    private Boolean isAcid;
    private Boolean isDynamicPartitionWrite;

    public String getDbName() { return dbName; }
    public void setDbName(String dbName) { this.dbName = dbName; }
    public String getTableName() { return tableName; }
    public void setTableName(String tableName) { this.tableName = tableName; }
    public String getPartition() { return partition; }
    public void setPartition(String partition) { this.partition = partition; }
    public String getLockType() { return lockType; }
    public void setLockType(String lockType) { this.lockType = lockType; }
    public void setLockLevel(String lockLevel) { this.lockLevel = lockLevel; }
    public void setDataOperationType(String dataOperationType) { this.dataOperationType = dataOperationType; }
    public void setIsAcid(Boolean isAcid) { this.isAcid = isAcid; }
    public void setIsDynamicPartitionWrite(Boolean isDynamicPartitionWrite) { this.isDynamicPartitionWrite = isDynamicPartitionWrite; }
}
