// Stand-in for the DLC SDK.
package com.tencentcloudapi.dlc.v20210125.models;

public class DMSColumn {

    private String name;
    private String type;
    private String description;
    private Boolean isPartition;

    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getType() { return type; }
    public void setType(String type) { this.type = type; }
    public String getDescription() { return description; }
    public void setDescription(String description) { this.description = description; }
    public Boolean getIsPartition() { return isPartition; }
    public void setIsPartition(Boolean isPartition) { this.isPartition = isPartition; }
}
