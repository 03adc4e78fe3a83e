/*
 * Declares the Retrofit calls for the news list, news details and generic JSON GET/POST, each
 * addressed by a caller-supplied full URL with per-call headers.
 */
package com.t2p.developer.citymart.controller.utils.apiv2.network.services.features;

import com.google.gson.JsonObject;
import com.t2p.developer.citymart.controller.utils.apiv2.network.responses.ApiResponse;
import com.t2p.developer.citymart.controller.utils.apiv2.network.responses.returndata.news.NewsListReturnData;

import java.net.URI;
import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.HeaderMap;
import retrofit2.http.POST;
import retrofit2.http.Url;

public interface NewsService {

    @GET
    Call<ApiResponse<NewsListReturnData>> getNewsList(@Url URI endPoint, @HeaderMap Map<String, String> header);

    /**
     * Unlike the list, details come back untyped, so the caller picks fields out by key.
     */
    @GET
    Call<ApiResponse<JsonObject>> getNewsDetails(@Url URI endPoint, @HeaderMap Map<String, String> header);

    @GET
    Call<ApiResponse<JsonObject>> requestGET(@Url URI url, @HeaderMap Map<String, String> headers);

    @POST
    Call<ApiResponse<JsonObject>> requestPOST(@Url URI url, @HeaderMap Map<String, String> headers, @Body JsonObject body);
}
