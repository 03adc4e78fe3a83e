/*
 * Builds one Retrofit lazily, with a 10-second connect timeout, retry on connection failure, Gson
 * conversion and the build's server host as base URL, and creates the feature service interfaces
 * from a Retrofit passed in. Callers take the singleton from getInstance, call provideRetrofit,
 * then hand its result to the provide method of the service they need.
 */
package com.t2p.developer.citymart.controller.utils.apiv2.network;

import android.os.Handler;
import android.os.Looper;

import com.t2p.developer.citymart.BuildConfig;
import com.t2p.developer.citymart.controller.utils.apiv2.network.services.features.AppService;
import com.t2p.developer.citymart.controller.utils.apiv2.network.services.features.CreditService;
import com.t2p.developer.citymart.controller.utils.apiv2.network.services.features.GiftService;
import com.t2p.developer.citymart.controller.utils.apiv2.network.services.features.NewsService;
import com.t2p.developer.citymart.controller.utils.apiv2.network.services.features.TokenService;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Owns the one Retrofit instance of the v2 layer. Results are delivered on the main thread.
 */
public class NetworkModule {

    private static NetworkModule instance;

    private Retrofit retrofit;

    private NetworkModule() {
    }

    /**
     * Double-checked: the lock is taken only while the instance is still null, and the inner check
     * stops two threads that both saw null from each creating one.
     */
    public static NetworkModule getInstance() {
        if (instance == null) {
            synchronized (NetworkModule.class) {
                if (instance == null) {
                    instance = new NetworkModule();
                }
            }
        }
        return instance;
    }

    /**
     * Synchronized so two first callers can't each build a client; every later call returns the
     * same Retrofit.
     */
    public synchronized Retrofit provideRetrofit() {
        if (retrofit == null) {
            OkHttpClient okHttpClient = new OkHttpClient.Builder()
                    .connectTimeout(10 * 1000, TimeUnit.MILLISECONDS)
                    .retryOnConnectionFailure(true)
                    .build();
            Handler mainHandler = new Handler(Looper.getMainLooper());

            // The '/' is appended because Retrofit rejects a base URL that doesn't end in one, and
            // relative endpoint paths resolve under it.
            retrofit = new Retrofit.Builder()
                    .baseUrl(BuildConfig.SERVER_HOST + "/")
                    .addConverterFactory(GsonConverterFactory.create())
                    .client(okHttpClient)
                    .callbackExecutor(mainHandler::post)
                    .build();
        }
        return retrofit;
    }

    /**
     * Each service method uses the Retrofit it is given, not the held one, so callers pass in the
     * result of provideRetrofit themselves.
     */
    public AppService provideAppService(Retrofit retrofit) {
        return retrofit.create(AppService.class);
    }

    public CreditService provideCreditService(Retrofit retrofit) {
        return retrofit.create(CreditService.class);
    }

    public NewsService provideNewsService(Retrofit retrofit) {
        return retrofit.create(NewsService.class);
    }

    public GiftService provideGiftService(Retrofit retrofit) {
        return retrofit.create(GiftService.class);
    }

    public TokenService provideTokenService(Retrofit retrofit) {
        return retrofit.create(TokenService.class);
    }
}
