// Stand-in for the DLC SDK.
package com.tencentcloudapi.dlc.v20210125.models;

public class DescribeDatabasesRequest {

    private String datasourceConnectionName;
    private Long limit;
    private Long offset;

    /**
     * The stub client never reads this, while the SDK sends it to the service.
     */
    public void setDatasourceConnectionName(String datasourceConnectionName) { this.datasourceConnectionName = datasourceConnectionName; }
    public Long getLimit() { return limit; }
    public void setLimit(Long limit) { this.limit = limit; }
    public Long getOffset() { return offset; }
    public void setOffset(Long offset) { this.offset = offset; }
}
