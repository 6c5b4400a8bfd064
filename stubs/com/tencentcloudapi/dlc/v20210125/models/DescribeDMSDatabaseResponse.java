// Stand-in for the DLC SDK.
package com.tencentcloudapi.dlc.v20210125.models;

/**
 * Getters only here; the SDK's response also has setters and a RequestId.
 */
public class DescribeDMSDatabaseResponse {

    private String name;
    private Asset asset;
    private String location;

    public String getName() { return name; }
    public Asset getAsset() { return asset; }
    public String getLocation() { return location; }
}
