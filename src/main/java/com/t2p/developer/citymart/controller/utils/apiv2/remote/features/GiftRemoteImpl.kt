/*
 * Exposes a Remote typed for the gift-receive response, obtained through the provide() inherited
 * from RemoteImpl, so GiftService results reach callers as ApiResponse<GiftReceiveReturnData>.
 */
package com.t2p.developer.citymart.controller.utils.apiv2.remote.features

import com.t2p.developer.citymart.controller.utils.apiv2.network.responses.ApiResponse
import com.t2p.developer.citymart.controller.utils.apiv2.network.responses.returndata.gitf.GiftReceiveReturnData
import com.t2p.developer.citymart.controller.utils.apiv2.remote.Remote
import com.t2p.developer.citymart.controller.utils.apiv2.remote.RemoteImpl

class GiftRemoteImpl : RemoteImpl() {

    fun provideGetGiftReceiveRemote(): Remote<ApiResponse<GiftReceiveReturnData>> = provide()

}
