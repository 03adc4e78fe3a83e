package com.t2p.developer.citymart.controller.utils.apiv2.network.responses.returndata.app;

import com.google.gson.annotations.SerializedName;

public class TermAndCondition {

    @SerializedName("Details")
    private String details;
}
