/*
 * Turns the error body of a non-successful response into an ErrorResponse, using the converter
 * registered on the Retrofit instance from NetworkModule.
 */
package com.t2p.developer.citymart.controller.utils.apiv2.remote;

import com.t2p.developer.citymart.controller.utils.apiv2.network.NetworkModule;
import com.t2p.developer.citymart.controller.utils.apiv2.network.responses.ErrorResponse;

import java.io.IOException;
import java.lang.annotation.Annotation;

import okhttp3.ResponseBody;

import retrofit2.Converter;

public class ErrorHandler {

    public static ErrorResponse parseError(ResponseBody errorBody){
        ErrorResponse error;
        Converter<ResponseBody, ErrorResponse> converter =
                NetworkModule.getInstance().provideRetrofit().responseBodyConverter(ErrorResponse.class, new Annotation[0]);
        try {
            error = converter.convert(errorBody);
        } catch (IOException e) {
            return new ErrorResponse();
        }
        return error;
    }
}
