// Stand-in for the DLC SDK.
package com.tencentcloudapi.dlc.v20210125.models;

/**
 * Unlike the SDK, lacks setDescription and getCatalog.
 */
public class Asset {

    private String description;
    private KVPair[] params;
    private String owner;
    private String catalog;

    public String getDescription() { return description; }
    public KVPair[] getParams() { return params; }
    public void setParams(KVPair[] params) { this.params = params; }
    public String getOwner() { return owner; }
    public void setOwner(String owner) { this.owner = owner; }
    public void setCatalog(String catalog) { this.catalog = catalog; }
}
