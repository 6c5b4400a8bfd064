// Stand-in for the DLC SDK.
package com.tencentcloudapi.dlc.v20210125.models;

/**
 * Unlike the SDK response, lacks getRequestId.
 */
public class DescribeDatabasesResponse {

    private DatabaseInfo[] databaseList;
    private Long totalCount;

    public DatabaseInfo[] getDatabaseList() { return databaseList; }
    public void setDatabaseList(DatabaseInfo[] databaseList) { this.databaseList = databaseList; }
    public Long getTotalCount() { return totalCount; }
    public void setTotalCount(Long totalCount) { this.totalCount = totalCount; }
}
