/*
 * Wraps a single type string that Gson reads from key Type.
 */
package com.t2p.developer.citymart.controller.utils.apiv2.network.responses.returndata.app

import com.google.gson.annotations.SerializedName

data class Type(
    @SerializedName("Type")
    var type: String = ""
)
