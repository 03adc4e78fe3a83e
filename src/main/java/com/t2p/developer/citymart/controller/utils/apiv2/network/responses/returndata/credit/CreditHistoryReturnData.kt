/*
 * Holds one page of a credit-history response as Gson maps it from keys such as PageNo and
 * TotalPage; since every property has a default, a missing key keeps that default.
 */
package com.t2p.developer.citymart.controller.utils.apiv2.network.responses.returndata.credit

import com.google.gson.annotations.SerializedName
import com.t2p.developer.citymart.model.CreditHistoriesModel

data class CreditHistoryReturnData(
    @SerializedName("PageSize") val pageSize: Int = 0,
    @SerializedName("PageNo") val pageNo: Int = 0,
    @SerializedName("TotalPage") val totalPage: Int = 0,
    @SerializedName("CreditHistories") val creditHistories: List<CreditHistoriesModel>? = emptyList(),
    @SerializedName("FilterType") val filterType: List<String>? = emptyList()
)
