/*
 * Runs the app-level requests: the version check, ID number prefixes, and terms and conditions.
 * Each method asks the app remote for a connector typed to its response and builds the Retrofit
 * call from the service. It then passes both, with a label, an empty JsonObject body and the
 * callback, to connect.
 */
package com.t2p.developer.citymart.controller.utils.apiv2.api.features;

import com.google.gson.JsonObject;
import com.t2p.developer.citymart.controller.utils.apiv2.network.responses.ApiResponse;
import com.t2p.developer.citymart.controller.utils.apiv2.network.responses.returndata.app.AppVersion;
import com.t2p.developer.citymart.controller.utils.apiv2.network.responses.returndata.app.IdNumberPrefixes;
import com.t2p.developer.citymart.controller.utils.apiv2.network.responses.returndata.app.TermAndCondition;
import com.t2p.developer.citymart.controller.utils.apiv2.network.services.features.AppService;
import com.t2p.developer.citymart.controller.utils.apiv2.remote.RemoteCallback;
import com.t2p.developer.citymart.controller.utils.apiv2.remote.features.AppRemoteImpl;
import com.t2p.developer.citymart.controller.utils.apiv2.utils.RequestHeaders;

public class AppApi {

    /**
     * Both fields are set once in the constructor and shared by every request this object makes.
     */
    private final AppService service;
    private final AppRemoteImpl remote;

    public AppApi(AppService service, AppRemoteImpl remote) {
        this.service = service;
        this.remote = remote;
    }

    /**
     * Only the version check passes RequestHeaders to its service call; the other two service
     * methods are called with no arguments.
     */
    public void checkAppVersion(RemoteCallback<ApiResponse<AppVersion>> callback) {
        remote.provideCheckAppVersionRemote().connect("CheckAppVersion",
                service.checkAppVersion(RequestHeaders.build()), new JsonObject(), callback);
    }

    public void getIdNumberPrefix(RemoteCallback<ApiResponse<IdNumberPrefixes>> callback) {
        remote.provideGetIdNumberPrefixRemote().connect("GetIdNumberPrefix",
                service.getIdNumberPrefix(), new JsonObject(), callback);
    }

    public void getTermAndCondition(RemoteCallback<ApiResponse<TermAndCondition>> callback) {
        // Terms and conditions have no dedicated remote, so the generic provide() is used with an
        // explicit type argument that matches the callback.
        remote.<ApiResponse<TermAndCondition>>provide().connect("GetTermAndCondition",
                service.getTermAndCondition(), new JsonObject(), callback);
    }
}
