/*
 * Fetches token details for a group token through the v2 layer. TokenService builds the call with
 * headers made on the spot, and the remote from TokenRemoteImpl runs it under the tag
 * "GetTokenInfo", handing the typed answer to the caller's callback.
 */
package com.t2p.developer.citymart.controller.utils.apiv2.api.features;

import com.google.gson.JsonObject;
import com.t2p.developer.citymart.controller.utils.apiv2.network.responses.ApiResponse;
import com.t2p.developer.citymart.controller.utils.apiv2.network.services.features.TokenService;
import com.t2p.developer.citymart.controller.utils.apiv2.remote.RemoteCallback;
import com.t2p.developer.citymart.controller.utils.apiv2.remote.features.TokenRemoteImpl;
import com.t2p.developer.citymart.controller.utils.apiv2.utils.RequestHeaders;

public class TokenApi {

    private final TokenService service;
    private final TokenRemoteImpl remote;

    public TokenApi(TokenService service, TokenRemoteImpl remote) {
        this.service = service;
        this.remote = remote;
    }

    /**
     * Headers are built anew for each call, so every request carries its own nonce, request id and
     * timestamp; a new empty JsonObject goes along as the third argument.
     */
    public void getTokenInfo(String groupToken, RemoteCallback<ApiResponse<JsonObject>> callback) {
        remote.provideGetTokenInfoRemote().connect("GetTokenInfo",
                service.getTokenInfo(groupToken, RequestHeaders.build()), new JsonObject(), callback);
    }
}
