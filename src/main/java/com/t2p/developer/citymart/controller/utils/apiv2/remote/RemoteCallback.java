/*
 * Receives one of three outcomes from Remote: a 2xx body, a non-2xx status with its parsed error,
 * or a transport failure together with what is needed to retry.
 */
package com.t2p.developer.citymart.controller.utils.apiv2.remote;

import com.t2p.developer.citymart.controller.utils.apiv2.network.responses.ErrorResponse;

import retrofit2.Call;

public interface RemoteCallback<T> {
    void onResponse(String apiName, int responseCode, String responseMessage, T data);
    void onError(String apiName, Call<T> call, int errorCode, ErrorResponse error);
    void onFailure(String apiName, Call<T> call, Throwable t, RemoteHelper<T> helper, RemoteCallback<T> remoteCallback);
}
