// Stand-in for the DLC SDK.
package com.tencentcloudapi.dlc.v20210125.models;

public class DescribeDMSTableRequest {

    private String dbName;
    private String name;

    public String getDbName() { return dbName; }
    public void setDbName(String dbName) { this.dbName = dbName; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
}
