/*
 * Holds one approve-code record that Gson reads from a JSON response, matching each field to the
 * key named in its SerializedName annotation; every value stays the raw string sent.
 */
package com.t2p.developer.citymart.controller.utils.apiv2.network.responses.returndata.app

import com.google.gson.annotations.SerializedName

class ApproveCode {
    @SerializedName("ApproveRef")
    val approveRef: String? = ""

    @SerializedName("ApproveCode")
    val approveCode: String? = ""

    @SerializedName("ApproveStatus")
    val approveStatus: String? = ""

    @SerializedName("ApproveCodeImage")
    val approveCodeImage: String? = ""

    @SerializedName("ApproveCodeImageString")
    val approveCodeImageString: String? = ""

    @SerializedName("RequestActionType")
    val requestActionType: String? = ""

    @SerializedName("RequestCommand")
    val requestCommand: String? = ""

    /**
     * Date and time arrive as two separate unparsed strings; nothing here joins or checks them.
     */
    @SerializedName("ExpireDate")
    val expireDate: String? = ""

    @SerializedName("ExpireTime")
    val expireTime: String? = ""
}
