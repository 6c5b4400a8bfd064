// Stand-in for the DLC SDK.
package com.tencentcloudapi.dlc.v20210125.models;

/**
 * Unlike the SDK, name, type, view texts, columns, partition keys and asset here have setters but
 * no getters.
 */
public class AlterDMSTableRequest {

    private String dbName;
    private String name;
    private String currentDbName;
    private String currentName;
    private String type;
    private String viewExpandedText;
    private String viewOriginalText;
    private DMSColumn[] columns;
    private DMSColumn[] partitionKeys;
    private Asset asset;

    public String getDbName() { return dbName; }
    public void setDbName(String dbName) { this.dbName = dbName; }
    public void setName(String name) { this.name = name; }
    public String getCurrentDbName() { return currentDbName; }
    public void setCurrentDbName(String currentDbName) { this.currentDbName = currentDbName; }
    public String getCurrentName() { return currentName; }
    public void setCurrentName(String currentName) { this.currentName = currentName; }
    public void setType(String type) { this.type = type; }
    public void setViewExpandedText(String viewExpandedText) { this.viewExpandedText = viewExpandedText; }
    public void setViewOriginalText(String viewOriginalText) { this.viewOriginalText = viewOriginalText; }
    public void setColumns(DMSColumn[] columns) { this.columns = columns; }
    public void setPartitionKeys(DMSColumn[] partitionKeys) { this.partitionKeys = partitionKeys; }
    public void setAsset(Asset asset) { this.asset = asset; }
}
