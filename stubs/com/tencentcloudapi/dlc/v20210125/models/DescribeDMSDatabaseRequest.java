// Stand-in for the DLC SDK.
package com.tencentcloudapi.dlc.v20210125.models;

public class DescribeDMSDatabaseRequest {

    private String name;

    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
}
