// Stand-in for the DLC SDK.
package com.tencentcloudapi.dlc.v20210125.models;

public class KVPair {

    private String key;
    private String value;

    public String getKey() { return key; }
    public void setKey(String key) { this.key = key; }
    public String getValue() { return value; }
    public void setValue(String value) { this.value = value; }
}
