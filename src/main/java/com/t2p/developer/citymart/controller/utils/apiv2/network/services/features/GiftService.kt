/*
 * Declares the Retrofit endpoint that pages through the gifts received on one card, returning a
 * Call that the caller must execute or enqueue itself.
 */
package com.t2p.developer.citymart.controller.utils.apiv2.network.services.features

import com.t2p.developer.citymart.controller.utils.apiv2.network.responses.ApiResponse
import com.t2p.developer.citymart.controller.utils.apiv2.network.responses.returndata.gitf.GiftReceiveReturnData
import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.HeaderMap
import retrofit2.http.Path
import retrofit2.http.Query

interface GiftService {

    /**
     * cardToken fills the path segment, while filter and paging travel as query strings, so
     * callers convert page numbers to String; the header map is sent with each request.
     */
    @GET("/apiapp/gift/{cardToken}/receive")
    fun getGiftReceiveList(
        @Path("cardToken") cardToken: String,
        @Query("FilterType") filterType: String,
        @Query("PageNo") pageNo: String,
        @Query("PageSize") pageSize: String,
        @HeaderMap header: Map<String, String>
    ): Call<ApiResponse<GiftReceiveReturnData>>
}
