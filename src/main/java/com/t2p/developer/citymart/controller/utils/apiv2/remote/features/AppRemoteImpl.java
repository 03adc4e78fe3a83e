/*
 * Exposes three typed accessors for app-level calls: version check, ID number prefixes and
 * approve-code generation. Each method returns the inherited provide() result, and its declared
 * return type fixes which ApiResponse payload the Remote carries. Adding an endpoint here means
 * adding one more such method.
 */
package com.t2p.developer.citymart.controller.utils.apiv2.remote.features;

import com.t2p.developer.citymart.controller.utils.apiv2.network.responses.ApiResponse;
import com.t2p.developer.citymart.controller.utils.apiv2.network.responses.returndata.app.AppVersion;
import com.t2p.developer.citymart.controller.utils.apiv2.network.responses.returndata.app.ApproveCode;
import com.t2p.developer.citymart.controller.utils.apiv2.network.responses.returndata.app.IdNumberPrefixes;
import com.t2p.developer.citymart.controller.utils.apiv2.remote.Remote;
import com.t2p.developer.citymart.controller.utils.apiv2.remote.RemoteImpl;

public class AppRemoteImpl extends RemoteImpl {
    public AppRemoteImpl() {
    }

    public Remote<ApiResponse<AppVersion>> provideCheckAppVersionRemote() {
        return provide();
    }

    public Remote<ApiResponse<IdNumberPrefixes>> provideGetIdNumberPrefixRemote() {
        return provide();
    }

    public Remote<ApiResponse<ApproveCode>> provideGenerateApproveCodeRemote() {
        return provide();
    }
}
