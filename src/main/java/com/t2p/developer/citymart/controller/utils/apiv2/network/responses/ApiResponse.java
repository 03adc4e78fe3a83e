package com.t2p.developer.citymart.controller.utils.apiv2.network.responses;

import com.google.gson.annotations.SerializedName;

/**
 * Envelope of every v2 response: a return code (1 = success), a message and the typed data.
 */
public class ApiResponse<T> {

    @SerializedName("returnCode")
    private int returnCode;

    @SerializedName("returnMessage")
    private String returnMsg;

    @SerializedName("returnData")
    private T returnData;

    public int getReturnCode() {
        return returnCode;
    }

    public String getReturnMsg() {
        return returnMsg;
    }

    public T getReturnData() {
        return returnData;
    }
}
