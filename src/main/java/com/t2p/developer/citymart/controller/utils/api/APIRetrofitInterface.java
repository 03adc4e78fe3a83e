/*
 * Declares the server endpoints for Retrofit: a news listing returned as a raw body, a generic
 * POST to apiapp/v1/{api} with caller-supplied headers and body, and a news query that Gson parses
 * into ResultResponse. Paging values and the token travel as string query parameters.
 */
package com.t2p.developer.citymart.controller.utils.api;

import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;

import java.util.Map;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.HeaderMap;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface APIRetrofitInterface {
    @GET("apiapp/news")
    Call<ResponseBody> getNewsList(@Query("PageSize") String page_size,
                                     @Query("PageNo") String page_no,
                                     @Query("includes") String includes_filter,
                                     @Query("Token") String card_token);

    /**
     * Retrofit substitutes the api argument into {api}, URL-encoding it by default.
     */
    @POST("apiapp/v1/{api}")
    Call<ResponseBody> request(@Path("api") String api, @HeaderMap Map<String, String> headers, @Body RequestBody body);

    /**
     * Same path and query parameters as getNewsList; only the response type differs.
     */
    @GET("apiapp/news")
    Call<ResultResponse> getNewsDetails(@Query("PageSize") String page_size,
                                     @Query("PageNo") String page_no,
                                     @Query("includes") String includes_filter,
                                     @Query("Token") String card_token);


    /**
     * Maps the returnCode, returnMessage and returnData JSON keys. returnData stays a JsonObject
     * for the caller to read further, and keys absent from the response leave 0 or null.
     */
    class ResultResponse {
        @SerializedName("returnCode")
        private int return_code;

        @SerializedName("returnMessage")
        private String return_msg;

        @SerializedName("returnData")
        private JsonObject return_data;

        public int getReturnCode() {
            return return_code;
        }

        public String getReturnMsg() {
            return return_msg;
        }

        public JsonObject getReturnData() {
            return return_data;
        }
    }
}
