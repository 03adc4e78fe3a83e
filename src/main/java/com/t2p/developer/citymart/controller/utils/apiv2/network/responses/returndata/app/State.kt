/*
 * One state entry with its key and descriptions; the JSON key Description maps to a list, not
 * text.
 */
package com.t2p.developer.citymart.controller.utils.apiv2.network.responses.returndata.app

import com.google.gson.annotations.SerializedName

data class State(
    @SerializedName("State")
    var state: String = "",
    @SerializedName("SysKey")
    var sysKey: String = "",
    @SerializedName("Description")
    var descriptions: List<Description> = listOf()
)
