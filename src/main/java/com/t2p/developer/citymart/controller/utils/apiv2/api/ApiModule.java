/*
 * Creates feature API objects, each pairing a Retrofit service with the remote of the same
 * feature. The module itself is a lazily created singleton reached through getInstance. Its
 * provider methods hold no state and return a new API object on every call, so callers that want
 * reuse must keep the returned object themselves.
 */
package com.t2p.developer.citymart.controller.utils.apiv2.api;

import com.t2p.developer.citymart.controller.utils.apiv2.api.features.AppApi;
import com.t2p.developer.citymart.controller.utils.apiv2.api.features.CreditApi;
import com.t2p.developer.citymart.controller.utils.apiv2.api.features.GiftApi;
import com.t2p.developer.citymart.controller.utils.apiv2.api.features.NewsApi;
import com.t2p.developer.citymart.controller.utils.apiv2.api.features.TokenApi;
import com.t2p.developer.citymart.controller.utils.apiv2.network.services.features.AppService;
import com.t2p.developer.citymart.controller.utils.apiv2.network.services.features.CreditService;
import com.t2p.developer.citymart.controller.utils.apiv2.network.services.features.GiftService;
import com.t2p.developer.citymart.controller.utils.apiv2.network.services.features.NewsService;
import com.t2p.developer.citymart.controller.utils.apiv2.network.services.features.TokenService;
import com.t2p.developer.citymart.controller.utils.apiv2.remote.features.AppRemoteImpl;
import com.t2p.developer.citymart.controller.utils.apiv2.remote.features.CreditRemoteImpl;
import com.t2p.developer.citymart.controller.utils.apiv2.remote.features.GiftRemoteImpl;
import com.t2p.developer.citymart.controller.utils.apiv2.remote.features.NewsRemoteImpl;
import com.t2p.developer.citymart.controller.utils.apiv2.remote.features.TokenRemoteImpl;

/**
 * Builds each feature API from its Retrofit service and its feature remote.
 */
public class ApiModule {

    /**
     * Null until the first getInstance call creates the one shared module.
     */
    private static ApiModule instance;

    private ApiModule() {
    }

    public static ApiModule getInstance() {
        // The outer check skips the lock once the instance exists. The inner check, made while
        // holding the class lock, stops two threads that both saw null from each creating a
        // module.
        if (instance == null) {
            synchronized (ApiModule.class) {
                if (instance == null) {
                    instance = new ApiModule();
                }
            }
        }
        return instance;
    }

    /**
     * Nothing is cached: two calls with the same service and remote give two distinct AppApi
     * objects, and the same holds for every provider below.
     */
    public AppApi provideAppApi(AppService service, AppRemoteImpl remote) {
        return new AppApi(service, remote);
    }

    public CreditApi provideCreditApi(CreditService service, CreditRemoteImpl remote) {
        return new CreditApi(service, remote);
    }

    public NewsApi provideNewsApi(NewsService service, NewsRemoteImpl remote) {
        return new NewsApi(service, remote);
    }

    public GiftApi provideGiftApi(GiftService service, GiftRemoteImpl remote) {
        return new GiftApi(service, remote);
    }

    public TokenApi provideTokenApi(TokenService service, TokenRemoteImpl remote) {
        return new TokenApi(service, remote);
    }
}
