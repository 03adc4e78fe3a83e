/*
 * Runs the credit history and credit balance queries. Each builds a URI with RequestUri from a
 * path plus name-value pairs and adds RequestHeaders. It passes the resulting Retrofit call,
 * together with an empty JsonObject and the callback, to a connector from the credit remote.
 */
package com.t2p.developer.citymart.controller.utils.apiv2.api.features;

import com.google.gson.JsonObject;
import com.t2p.developer.citymart.controller.utils.apiv2.network.responses.ApiResponse;
import com.t2p.developer.citymart.controller.utils.apiv2.network.responses.returndata.credit.CreditHistoryReturnData;
import com.t2p.developer.citymart.controller.utils.apiv2.network.responses.returndata.credit.CreditsBalanceReturnData;
import com.t2p.developer.citymart.controller.utils.apiv2.network.services.features.CreditService;
import com.t2p.developer.citymart.controller.utils.apiv2.remote.RemoteCallback;
import com.t2p.developer.citymart.controller.utils.apiv2.remote.features.CreditRemoteImpl;
import com.t2p.developer.citymart.controller.utils.apiv2.utils.RequestHeaders;
import com.t2p.developer.citymart.controller.utils.apiv2.utils.RequestUri;

public class CreditApi {

    private final CreditService service;
    private final CreditRemoteImpl remote;

    public CreditApi(CreditService service, CreditRemoteImpl remote) {
        this.service = service;
        this.remote = remote;
    }

    /**
     * All paging, filter and sort values arrive as strings and are passed through unchanged.
     * ApiConnection.getCreditsHistory reaches this method with the same argument order, minus its
     * flag.
     */
    public void getCreditsHistory(String cardToken, String creditTypes, String pageNo, String pageSize,
                                  String filterType, String sortKey, String month,
                                  RemoteCallback<ApiResponse<CreditHistoryReturnData>> callback) {
        // Query pairs follow the parameter order: CardToken, CreditTypes, PageNo, PageSize,
        // FilterType, SortKey, Month. A new parameter must therefore be added both to the
        // signature and to this list.
        remote.provideCreditsHistoryRemote().connect("GetCreditsHistory",
                service.getCreditHistories(RequestUri.build("/apiapp/credit/history",
                        "CardToken", cardToken,
                        "CreditTypes", creditTypes,
                        "PageNo", pageNo,
                        "PageSize", pageSize,
                        "FilterType", filterType,
                        "SortKey", sortKey,
                        "Month", month), RequestHeaders.build()),
                new JsonObject(), callback);
    }

    public void getCreditBalance(String groupToken, String cardToken, String filter,
                                 RemoteCallback<ApiResponse<CreditsBalanceReturnData>> callback) {
        // The balance query sends both a group token and a card token, along with Filter, under
        // the balance path.
        remote.provideCreditsBalanceRemote().connect("GetCreditBalance",
                service.getCreditBalance(RequestUri.build("/apiapp/credit/balance",
                        "GroupToken", groupToken,
                        "CardToken", cardToken,
                        "Filter", filter), RequestHeaders.build()),
                new JsonObject(), callback);
    }
}
