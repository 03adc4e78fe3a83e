/*
 * Groups the State and Type lists from one JSON object; absent keys leave empty lists.
 */
package com.t2p.developer.citymart.controller.utils.apiv2.network.responses.returndata.app

import com.google.gson.annotations.SerializedName

data class IdNumberPrefixes(
    @SerializedName("State")
    var states: List<State> = listOf(),
    @SerializedName("Type")
    var types: List<Type> = listOf()
)
