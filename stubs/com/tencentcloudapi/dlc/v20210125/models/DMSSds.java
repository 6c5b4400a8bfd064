// Stand-in for the DLC SDK.
package com.tencentcloudapi.dlc.v20210125.models;

/**
 * Getters only here; the SDK's DMSSds also has setters and more fields.
 */
public class DMSSds {

    private String location;
    private String inputFormat;
    private String outputFormat;
    private Boolean compressed;

    public String getLocation() { return location; }
    public String getInputFormat() { return inputFormat; }
    public String getOutputFormat() { return outputFormat; }
    public Boolean getCompressed() { return compressed; }
}
