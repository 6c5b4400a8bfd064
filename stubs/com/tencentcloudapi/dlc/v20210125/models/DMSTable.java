// Stand-in for the DLC SDK.
package com.tencentcloudapi.dlc.v20210125.models;

/**
 * Getters only here; the SDK's DMSTable also has setters and more fields.
 */
public class DMSTable {

    private String dbName;
    private String name;
    private String type;
    private String viewOriginalText;
    private String viewExpandedText;
    private DMSColumn[] columns;
    private DMSSds sds;
    private DMSColumn[] partitionKeys;

    public String getDbName() { return dbName; }
    public String getName() { return name; }
    public String getType() { return type; }
    public String getViewOriginalText() { return viewOriginalText; }
    public String getViewExpandedText() { return viewExpandedText; }
    public DMSColumn[] getColumns() { return columns; }
    public DMSSds getSds() { return sds; }
    public DMSColumn[] getPartitionKeys() { return partitionKeys; }
}
