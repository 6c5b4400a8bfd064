// Stand-in for the DLC SDK.
package com.tencentcloudapi.dlc.v20210125.models;

/**
 * Unlike the SDK, lacks getRequestId.
 */
public class DescribeDMSTablesResponse {

    private DMSTableInfo[] tableList;

    public DMSTableInfo[] getTableList() { return tableList; }
    public void setTableList(DMSTableInfo[] tableList) { this.tableList = tableList; }
}
