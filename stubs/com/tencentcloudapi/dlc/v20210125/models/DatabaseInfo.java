// Stand-in for the DLC SDK.
package com.tencentcloudapi.dlc.v20210125.models;

public class DatabaseInfo {

    private String databaseName;

    public String getDatabaseName() { return databaseName; }
    public void setDatabaseName(String databaseName) { this.databaseName = databaseName; }
}
