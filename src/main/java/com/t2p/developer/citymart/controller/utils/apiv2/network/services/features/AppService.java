/*
 * Declares the Retrofit endpoints for app-level data: version check, ID-number prefixes, terms,
 * approve-code generation, generic JSON GET/POST and a raw QR image fetch. Each method returns an
 * unexecuted Call that the caller must enqueue or execute. Typed replies arrive wrapped in
 * ApiResponse.
 */
package com.t2p.developer.citymart.controller.utils.apiv2.network.services.features;

import com.google.gson.JsonObject;
import com.t2p.developer.citymart.controller.utils.apiv2.network.responses.ApiResponse;
import com.t2p.developer.citymart.controller.utils.apiv2.network.responses.returndata.app.AppVersion;
import com.t2p.developer.citymart.controller.utils.apiv2.network.responses.returndata.app.ApproveCode;
import com.t2p.developer.citymart.controller.utils.apiv2.network.responses.returndata.app.IdNumberPrefixes;
import com.t2p.developer.citymart.controller.utils.apiv2.network.responses.returndata.app.TermAndCondition;

import java.net.URI;
import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.HeaderMap;
import retrofit2.http.POST;
import retrofit2.http.Url;

public interface AppService {

    /**
     * The leading slash makes Retrofit resolve this path against the host of the base URL and drop
     * any path the base URL has.
     */
    @GET("/apiapp/checkversion")
    Call<ApiResponse<AppVersion>> checkAppVersion(@HeaderMap Map<String, String> header);

    @GET("/apiapp/account/idnumber/prefix")
    Call<ApiResponse<IdNumberPrefixes>> getIdNumberPrefix();

    @GET("/apiapp/terms")
    Call<ApiResponse<TermAndCondition>> getTermAndCondition();

    @POST("/apiapp/card/getapprovecode")
    Call<ApiResponse<ApproveCode>> generateApproveCode(@HeaderMap Map<String, String> header, @Body JsonObject body);

    @GET
    Call<ApiResponse<JsonObject>> requestGET(@Url URI url, @HeaderMap Map<String, String> headers);

    @POST
    Call<ApiResponse<JsonObject>> requestPOST(@Url URI url, @HeaderMap Map<String, String> headers, @Body JsonObject body);


    /**
     * No converter is applied, so the caller reads the image bytes from the raw body.
     */
    @GET
    Call<ResponseBody> getQRCodeImage(@Url URI endPoint, @HeaderMap Map<String, String> header);
}
