/*
 * Carries the GiftReceives array that GiftService returns inside ApiResponse when listing received
 * gifts.
 */
package com.t2p.developer.citymart.controller.utils.apiv2.network.responses.returndata.gitf

import com.google.gson.annotations.SerializedName
import com.t2p.developer.citymart.model.GiftReceivesModel

data class GiftReceiveReturnData(
    @SerializedName("GiftReceives") val giftReceives: List<GiftReceivesModel>
)
