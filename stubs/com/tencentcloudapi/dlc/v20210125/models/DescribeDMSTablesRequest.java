// Stand-in for the DLC SDK.
package com.tencentcloudapi.dlc.v20210125.models;

public class DescribeDMSTablesRequest {

    private String dbName;
    private String pattern;

    public String getDbName() { return dbName; }
    public void setDbName(String dbName) { this.dbName = dbName; }
    public String getPattern() { return pattern; }
    public void setPattern(String pattern) { this.pattern = pattern; }
}
