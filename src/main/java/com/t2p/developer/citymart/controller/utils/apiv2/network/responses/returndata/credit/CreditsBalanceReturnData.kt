/*
 * Wraps the Credits array of a balance response, and an absent key leaves an empty list.
 */
package com.t2p.developer.citymart.controller.utils.apiv2.network.responses.returndata.credit

import com.google.gson.annotations.SerializedName
import com.t2p.developer.citymart.model.CreditsModel

data class CreditsBalanceReturnData(
    @SerializedName("Credits") val credits: List<CreditsModel> = emptyList()
)
