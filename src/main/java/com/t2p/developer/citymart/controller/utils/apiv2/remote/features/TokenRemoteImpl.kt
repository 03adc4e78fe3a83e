/*
 * Exposes Remotes for the token lookup and mobile-token update calls, each obtained through the
 * provide() inherited from RemoteImpl.
 */
package com.t2p.developer.citymart.controller.utils.apiv2.remote.features

import com.google.gson.JsonObject
import com.t2p.developer.citymart.controller.utils.apiv2.network.responses.ApiResponse
import com.t2p.developer.citymart.controller.utils.apiv2.remote.Remote
import com.t2p.developer.citymart.controller.utils.apiv2.remote.RemoteImpl

class TokenRemoteImpl : RemoteImpl() {

    fun provideGetTokenInfoRemote(): Remote<ApiResponse<JsonObject>> = provide()
    /**
     * Both providers return the same Remote type because both endpoints answer with
     * ApiResponse<JsonObject>, so only the method name tells them apart.
     */
    fun provideUpdateMobileTokenRemote(): Remote<ApiResponse<JsonObject>> = provide()
}
