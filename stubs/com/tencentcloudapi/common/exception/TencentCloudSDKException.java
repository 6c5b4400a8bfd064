// Stand-in for the DLC SDK.
package com.tencentcloudapi.common.exception;

public class TencentCloudSDKException extends Exception {

    private final String errorCode;

    /**
     * Here the second argument is the error code; the SDK's two-argument constructor takes a
     * request id instead.
     */
    public TencentCloudSDKException(String message, String errorCode) {
        super(message);
        this.errorCode = errorCode;
    }

    public String getErrorCode() { return errorCode; }
}
