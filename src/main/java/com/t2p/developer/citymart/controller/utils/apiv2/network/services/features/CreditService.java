/*
 * Declares the Retrofit calls for credit balance, credit history and generic JSON GET/POST. None
 * has a fixed path. Each takes its full endpoint through @Url, which replaces the base URL, along
 * with per-call headers.
 */
package com.t2p.developer.citymart.controller.utils.apiv2.network.services.features;

import com.google.gson.JsonObject;
import com.t2p.developer.citymart.controller.utils.apiv2.network.responses.ApiResponse;
import com.t2p.developer.citymart.controller.utils.apiv2.network.responses.returndata.credit.CreditHistoryReturnData;
import com.t2p.developer.citymart.controller.utils.apiv2.network.responses.returndata.credit.CreditsBalanceReturnData;

import java.net.URI;
import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.HeaderMap;
import retrofit2.http.POST;
import retrofit2.http.Url;

public interface CreditService {

    @GET
    Call<ApiResponse<CreditsBalanceReturnData>> getCreditBalance(@Url URI endPoint, @HeaderMap Map<String, String> header);

    @GET
    Call<ApiResponse<CreditHistoryReturnData>> getCreditHistories(@Url URI endPoint, @HeaderMap Map<String, String> header);

    /**
     * The generic variants leave the payload as a JsonObject inside ApiResponse, for endpoints
     * without a typed return class.
     */
    @GET
    Call<ApiResponse<JsonObject>> requestGET(@Url URI url, @HeaderMap Map<String, String> headers);

    @POST
    Call<ApiResponse<JsonObject>> requestPOST(@Url URI url, @HeaderMap Map<String, String> headers, @Body JsonObject body);
}
