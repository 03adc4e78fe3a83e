/*
 * Gives two typed accessors for credit data, one for credit history and one for credit balance.
 * Both return the inherited provide() result, and the declared return type alone decides whether
 * the Remote carries CreditHistoryReturnData or CreditsBalanceReturnData.
 */
package com.t2p.developer.citymart.controller.utils.apiv2.remote.features;

import com.t2p.developer.citymart.controller.utils.apiv2.network.responses.ApiResponse;
import com.t2p.developer.citymart.controller.utils.apiv2.network.responses.returndata.credit.CreditHistoryReturnData;
import com.t2p.developer.citymart.controller.utils.apiv2.network.responses.returndata.credit.CreditsBalanceReturnData;
import com.t2p.developer.citymart.controller.utils.apiv2.remote.Remote;
import com.t2p.developer.citymart.controller.utils.apiv2.remote.RemoteImpl;

public class CreditRemoteImpl extends RemoteImpl {
    public CreditRemoteImpl() {
    }

    public Remote<ApiResponse<CreditHistoryReturnData>> provideCreditsHistoryRemote() {
        return provide();
    }

    public Remote<ApiResponse<CreditsBalanceReturnData>> provideCreditsBalanceRemote() {
        return provide();
    }
}
