// Stand-in for the DLC SDK.
package com.tencentcloudapi.dlc.v20210125.models;

public class DescribeDMSTableResponse extends DMSTable {

    private Asset asset;

    public Asset getAsset() { return asset; }
}
