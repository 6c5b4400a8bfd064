// Stand-in for the DLC SDK.
package com.tencentcloudapi.dlc.v20210125.models;

public class DMSTableInfo {

    private DMSTable table;
    private Asset asset;

    public DMSTable getTable() { return table; }
    public Asset getAsset() { return asset; }
}
