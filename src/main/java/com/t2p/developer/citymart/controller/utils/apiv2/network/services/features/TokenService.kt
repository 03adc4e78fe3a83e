/*
 * Declares Retrofit account endpoints for looking up a group token and registering a mobile token,
 * plus generic POST and GET calls whose address the caller supplies. Every method answers with an
 * ApiResponse wrapping a raw JsonObject, leaving field parsing to the caller.
 */
package com.t2p.developer.citymart.controller.utils.apiv2.network.services.features

import com.google.gson.JsonObject
import com.t2p.developer.citymart.controller.utils.apiv2.network.responses.ApiResponse
import java.net.URI
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.HeaderMap
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Url

interface TokenService {

    @GET("/apiapp/account/gettoken/{groupToken}")
    fun getTokenInfo(
        @Path("groupToken") groupToken: String,
        @HeaderMap header: Map<String, String>
    ): Call<ApiResponse<JsonObject>>

    @POST("/apiapp/account/mobiletokenarn")
    fun updateMobileToken(
        @HeaderMap header: Map<String, String>,
        @Body body: JsonObject
    ): Call<ApiResponse<JsonObject>>

    @POST
    fun requestPOST(
        @Url url: URI,
        @HeaderMap header: Map<String, String>,
        @Body body: JsonObject
    ): Call<ApiResponse<JsonObject>>

    @GET
    fun requestGET(
        @Url url: URI,
        @HeaderMap header: Map<String, String>
    ): Call<ApiResponse<JsonObject>>
}
