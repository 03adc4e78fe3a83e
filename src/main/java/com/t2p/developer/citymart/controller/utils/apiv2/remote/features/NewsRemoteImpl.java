/*
 * Offers one typed accessor for the news list. It returns the inherited provide() result, and the
 * declared return type sets NewsListReturnData as the Remote's payload.
 */
package com.t2p.developer.citymart.controller.utils.apiv2.remote.features;

import com.t2p.developer.citymart.controller.utils.apiv2.network.responses.ApiResponse;
import com.t2p.developer.citymart.controller.utils.apiv2.network.responses.returndata.news.NewsListReturnData;
import com.t2p.developer.citymart.controller.utils.apiv2.remote.Remote;
import com.t2p.developer.citymart.controller.utils.apiv2.remote.RemoteImpl;

public class NewsRemoteImpl extends RemoteImpl {
    public NewsRemoteImpl() {
    }

    public Remote<ApiResponse<NewsListReturnData>> provideNewsListRemote() {
        return provide();
    }
}
