// Stand-in for the DLC SDK.
package com.tencentcloudapi.dlc.v20210125.models;

public class ReportHeartbeatMetaDataResponse {
}
