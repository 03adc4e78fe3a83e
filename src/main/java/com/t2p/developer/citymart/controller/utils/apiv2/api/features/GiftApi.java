/*
 * Fetches the list of received gifts for a card through the gift service and the gift remote, with
 * results delivered only through the callback.
 */
package com.t2p.developer.citymart.controller.utils.apiv2.api.features;

import com.google.gson.JsonObject;
import com.t2p.developer.citymart.controller.utils.apiv2.network.responses.ApiResponse;
import com.t2p.developer.citymart.controller.utils.apiv2.network.responses.returndata.gitf.GiftReceiveReturnData;
import com.t2p.developer.citymart.controller.utils.apiv2.network.services.features.GiftService;
import com.t2p.developer.citymart.controller.utils.apiv2.remote.RemoteCallback;
import com.t2p.developer.citymart.controller.utils.apiv2.remote.features.GiftRemoteImpl;
import com.t2p.developer.citymart.controller.utils.apiv2.utils.RequestHeaders;

public class GiftApi {

    private final GiftService service;
    private final GiftRemoteImpl remote;

    public GiftApi(GiftService service, GiftRemoteImpl remote) {
        this.service = service;
        this.remote = remote;
    }

    /**
     * Unlike the credit and news APIs, no RequestUri is built here. The four values go straight to
     * the service method, so their query names and path are set by the GiftService declaration,
     * not by this class.
     */
    public void getGiftReceiveList(String cardToken, String filterType, String pageNo, String pageSize,
                                   RemoteCallback<ApiResponse<GiftReceiveReturnData>> callback) {
        remote.provideGetGiftReceiveRemote().connect("GetGiftReceiveList",
                service.getGiftReceiveList(cardToken, filterType, pageNo, pageSize, RequestHeaders.build()),
                new JsonObject(), callback);
    }
}
