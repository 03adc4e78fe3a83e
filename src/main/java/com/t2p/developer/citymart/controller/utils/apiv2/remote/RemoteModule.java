/*
 * Holds one lazily created module instance that hands out the feature remote implementations. Each
 * provide method builds a new object on every call; only the module itself is kept.
 */
package com.t2p.developer.citymart.controller.utils.apiv2.remote;

import com.t2p.developer.citymart.controller.utils.apiv2.remote.features.AppRemoteImpl;
import com.t2p.developer.citymart.controller.utils.apiv2.remote.features.CreditRemoteImpl;
import com.t2p.developer.citymart.controller.utils.apiv2.remote.features.GiftRemoteImpl;
import com.t2p.developer.citymart.controller.utils.apiv2.remote.features.NewsRemoteImpl;
import com.t2p.developer.citymart.controller.utils.apiv2.remote.features.TokenRemoteImpl;

public class RemoteModule {

    private static RemoteModule instance;

    private RemoteModule() {
    }

    /**
     * The second null check inside the lock stops two threads that both saw null from each
     * creating a module.
     */
    public static RemoteModule getInstance() {
        if (instance == null) {
            synchronized (RemoteModule.class) {
                if (instance == null) {
                    instance = new RemoteModule();
                }
            }
        }

        return instance;
    }

    /**
     * A fresh instance is returned per call, so callers needing shared state must keep their own
     * reference.
     */
    public AppRemoteImpl provideAppRemoteProvider(){
        return new AppRemoteImpl();
    }

    public CreditRemoteImpl provideCreditRemoteProvider(){
        return new CreditRemoteImpl();
    }

    public NewsRemoteImpl provideNewsRemoteProvider(){
        return new NewsRemoteImpl();
    }

    public TokenRemoteImpl provideTokenRemoteProvider(){
        return new TokenRemoteImpl();
    }

    public GiftRemoteImpl provideGiftRemoteProvider(){
        return new GiftRemoteImpl();
    }
}
