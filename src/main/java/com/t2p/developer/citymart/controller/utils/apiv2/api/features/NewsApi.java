/*
 * Fetches a page of news through the news service and the news remote. ApiConnection.getNewsList
 * also calls it, always with flag set to false.
 */
package com.t2p.developer.citymart.controller.utils.apiv2.api.features;

import com.google.gson.JsonObject;
import com.t2p.developer.citymart.controller.utils.apiv2.network.responses.ApiResponse;
import com.t2p.developer.citymart.controller.utils.apiv2.network.responses.returndata.news.NewsListReturnData;
import com.t2p.developer.citymart.controller.utils.apiv2.network.services.features.NewsService;
import com.t2p.developer.citymart.controller.utils.apiv2.remote.RemoteCallback;
import com.t2p.developer.citymart.controller.utils.apiv2.remote.features.NewsRemoteImpl;
import com.t2p.developer.citymart.controller.utils.apiv2.utils.RequestHeaders;
import com.t2p.developer.citymart.controller.utils.apiv2.utils.RequestUri;

public class NewsApi {

    private final NewsService service;
    private final NewsRemoteImpl remote;

    public NewsApi(NewsService service, NewsRemoteImpl remote) {
        this.service = service;
        this.remote = remote;
    }

    /**
     * The meaning of flag is not known; it is accepted and not used.
     */
    public void getNewsList(String cardToken, String pageSize, String pageNo, String type, boolean flag,
                            RemoteCallback<ApiResponse<NewsListReturnData>> callback) {
        // The URI names differ from the parameter names: type is sent as includes and cardToken as
        // Token. PageSize also comes before PageNo, the reverse of the credit history order.
        remote.provideNewsListRemote().connect("GetNewsList",
                service.getNewsList(RequestUri.build("/apiapp/news",
                        "PageSize", pageSize,
                        "PageNo", pageNo,
                        "includes", type,
                        "Token", cardToken), RequestHeaders.build()),
                new JsonObject(), callback);
    }
}
