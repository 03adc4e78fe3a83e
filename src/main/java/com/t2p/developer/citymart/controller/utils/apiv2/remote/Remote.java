/*
 * Enqueues a Retrofit call, logs request and response details, and routes the outcome to a
 * RemoteCallback. A successful status goes to onResponse, any other status goes to onError with
 * the parsed error body, and a transport failure goes to onFailure together with the RemoteHelper.
 * RemoteImpl.provide wires that helper; a Remote built directly has a null helper until setHelper
 * is called.
 */
package com.t2p.developer.citymart.controller.utils.apiv2.remote;

import android.support.annotation.NonNull;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.t2p.developer.citymart.controller.utils.Logger;

import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import timber.log.Timber;

@SuppressWarnings("unchecked")
public class Remote<ResponseType> {

    private final String TAG = "CALLAPI_V2";

    private RemoteHelper<ResponseType> remoteHelper;
    private Logger gLogger = new Logger();

    public Remote() {

    }

    /**
     * A null call is ignored, so no callback ever fires for it. apiName must be non-null because
     * equals is called on it. The name "CheckApproveCode" suppresses all Logger output, though the
     * Timber lines still appear.
     */
    public void connect(String apiName, Call<ResponseType> call, JsonObject requestBody,
                        RemoteCallback<ResponseType> remoteCallback){
        if (null != call) {
            Callback<ResponseType> callback = initCallback(apiName, remoteCallback);

            //noinspection unchecked
            call.enqueue(callback);
            if (!apiName.equals("CheckApproveCode")) {
                gLogger.write(TAG+apiName);
                gLogger.write("End point : "+call.request().url().toString());

                // log a copy with the credentials masked
                JsonObject logBody = new JsonObject();
                // Only top-level entries are copied, so the mask below changes the copy and never
                // requestBody. Both keys are always set; for example, an empty body logs
                // {"Password":"xxxxx","Pin":"xxxxx"}.
                if (requestBody != null)
                    for (Map.Entry<String, JsonElement> entry : requestBody.entrySet())
                        logBody.add(entry.getKey(), entry.getValue());
                logBody.addProperty("Password", "xxxxx");
                logBody.addProperty("Pin", "xxxxx");

                gLogger.write("Request body " + apiName + " : " + logBody.toString());
            }
            Timber.tag(TAG).i("%s: Connecting...", apiName);
        }
    }

    public void reconnect(final String apiName, Call<ResponseType> call, RemoteCallback<ResponseType> remoteCallback){
        // A Retrofit Call can be enqueued only once, so the retry clones it into a fresh call for
        // the same request; enqueuing the original again would throw.
        Call<ResponseType> mCall = call.clone();
        Callback<ResponseType> callback = initCallback(apiName, remoteCallback);
        //noinspection unchecked
        mCall.enqueue(callback);
        Timber.tag(TAG).i("%s: Reconnecting...", apiName);
        gLogger.write(apiName + " : Reconnect");
    }

    private Callback<ResponseType> initCallback(final String apiName, final RemoteCallback<ResponseType> remoteCallback){
        return new Callback<ResponseType>() {
            @Override
            public void onResponse(@NonNull Call<ResponseType> call, @NonNull Response<ResponseType> response) {
                if (!apiName.equals("CheckApproveCode"))
                    gLogger.write("Response API "+apiName+" : "+ new Gson().toJson(response.body()));

                // Success means a status from 200 to 299. Anything else, such as 401 or 500, goes
                // to onError with the error body converted by ErrorHandler.
                if(response.isSuccessful()){
                    Timber.tag(TAG).i("%s: Success!!", apiName);
                    Timber.tag(TAG).i("%s: Response: %s", apiName, new Gson().toJson(response.body()));
                    remoteCallback.onResponse(apiName, response.code(), response.message(), response.body());
                } else {
                    Timber.tag(TAG).i("%s: Incomplete!!", apiName);
                    Timber.tag(TAG).i("%s: Response: %s", apiName, response);
                    remoteCallback.onError(apiName, call, response.code(), ErrorHandler.parseError(response.errorBody()));
                }
                // These lines read from the request actually sent, including the x-crm-signature
                // header, after the callback has already run.
                Timber.tag(TAG).i("%s: onResponse", apiName);
                Timber.tag(TAG).i("%s: Url: %s", apiName, response.raw().request().url());
                Timber.tag(TAG).i("%s: Signature: %s", apiName, response.raw().request().headers().get("x-crm-signature"));
                Timber.tag(TAG).i("%s: Content-Language: %s", apiName, response.raw().request().headers().get("Content-Language"));
                Timber.tag(TAG).i("%s: Content-Type: %s", apiName, response.raw().request().headers().get("Content-Type"));
                Timber.tag(TAG).i("%s: Method: %s", apiName, response.raw().request().method());
                Timber.tag(TAG).i("%s: Status: %s", apiName, response.message());
                Timber.tag(TAG).i("%s: %s", apiName, new Gson().toJson(response.body()));
            }

            @Override
            public void onFailure(@NonNull Call<ResponseType> call, @NonNull Throwable t) {
                Timber.tag(TAG).i("%s: Failure!!", apiName);
                Timber.tag(TAG).i("%s: Response: %s", apiName, call.toString());
                // The callback receives itself and the helper so it can call showReconnectDialog,
                // whose button retries through reconnect.
                remoteCallback.onFailure(apiName, call, t, getHelper(), remoteCallback);

                gLogger.write(TAG+apiName+" "+t.getMessage());
                t.printStackTrace();
            }
        };
    }

    public RemoteHelper<ResponseType> getHelper() {
        return remoteHelper;
    }

    public void setHelper(RemoteHelper<ResponseType> remoteHelper) {
        this.remoteHelper = remoteHelper;
    }

}
