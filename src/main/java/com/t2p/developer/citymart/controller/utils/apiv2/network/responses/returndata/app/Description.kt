/*
 * Code and text pair that Gson fills from JSON; each State carries a list of these.
 */
package com.t2p.developer.citymart.controller.utils.apiv2.network.responses.returndata.app

import com.google.gson.annotations.SerializedName

data class Description(
    @SerializedName("Code")
    var code: String = "",
    @SerializedName("Description")
    var description: String = ""
)
