/*
 * Gson model of an error body holding returnCode and returnMessage; the fields are private and
 * only read through getters, with the empty constructor for Gson to create it.
 */
package com.t2p.developer.citymart.controller.utils.apiv2.network.responses;

import com.google.gson.annotations.SerializedName;

/**
 * Body of a non-2xx v2 response.
 */
public class ErrorResponse {

    @SerializedName("returnCode")
    private int returnCode;

    @SerializedName("returnMessage")
    private String returnMsg;

    public ErrorResponse() {
    }

    public int getReturnCode() {
        return returnCode;
    }

    public String getReturnMsg() {
        return returnMsg;
    }
}
