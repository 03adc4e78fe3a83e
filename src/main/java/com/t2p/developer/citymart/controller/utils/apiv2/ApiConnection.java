/*
 * Offers static entry points that each build a v2 request and hand it to a remote for execution,
 * so the caller keeps no object of its own. Every method first takes the NetworkModule singleton
 * and asks it for a Retrofit instance, and from that a feature service. Credit history and news go
 * through a feature API that ApiModule builds on each call. The card, approve-code and QR-code
 * requests skip that layer and call connect on a remote from RemoteModule directly. connect always
 * receives a label, the prepared call, a JsonObject body and the caller's callback, and results
 * reach the caller only through that callback.
 */
package com.t2p.developer.citymart.controller.utils.apiv2;

import com.google.gson.JsonObject;
import com.t2p.developer.citymart.controller.utils.apiv2.api.ApiModule;
import com.t2p.developer.citymart.controller.utils.apiv2.network.NetworkModule;
import com.t2p.developer.citymart.controller.utils.apiv2.network.responses.ApiResponse;
import com.t2p.developer.citymart.controller.utils.apiv2.network.responses.returndata.app.ApproveCode;
import com.t2p.developer.citymart.controller.utils.apiv2.network.responses.returndata.credit.CreditHistoryReturnData;
import com.t2p.developer.citymart.controller.utils.apiv2.network.responses.returndata.news.NewsListReturnData;
import com.t2p.developer.citymart.controller.utils.apiv2.remote.RemoteCallback;
import com.t2p.developer.citymart.controller.utils.apiv2.remote.RemoteModule;
import com.t2p.developer.citymart.controller.utils.apiv2.utils.RequestHeaders;
import com.t2p.developer.citymart.controller.utils.apiv2.utils.RequestUri;

import okhttp3.ResponseBody;

/**
 * Static v2 requests for callers that hold no feature API. The meaning of the boolean flag
 * arguments is not known; they are accepted and not used.
 */
public class ApiConnection {

    /**
     * Sends a GET to the account cards path with GroupToken as its only query pair. Since a GET
     * carries no body, connect is given a new empty JsonObject for its body argument.
     */
    public static void getCardWithToken(String groupToken, RemoteCallback<ApiResponse<JsonObject>> callback) {
        NetworkModule network = NetworkModule.getInstance();
        // The explicit type argument on provide() fixes the remote's result type to
        // ApiResponse<JsonObject>, so it lines up with the callback's type.
        RemoteModule.getInstance().provideTokenRemoteProvider().<ApiResponse<JsonObject>>provide().connect("CardGetWithToken",
                network.provideTokenService(network.provideRetrofit()).requestGET(
                        RequestUri.build("/apiapp/account/cards", "GroupToken", groupToken), RequestHeaders.build()),
                new JsonObject(), callback);
    }

    public static void getCreditsHistory(String cardToken, String creditTypes, String pageNo, String pageSize,
                                         String filterType, String sortKey, String month, boolean flag,
                                         RemoteCallback<ApiResponse<CreditHistoryReturnData>> callback) {
        NetworkModule network = NetworkModule.getInstance();
        // A new CreditApi is built on every call from a fresh credit service and the credit
        // remote. It receives all arguments except flag, in the same order.
        ApiModule.getInstance().provideCreditApi(network.provideCreditService(network.provideRetrofit()),
                RemoteModule.getInstance().provideCreditRemoteProvider())
                .getCreditsHistory(cardToken, creditTypes, pageNo, pageSize, filterType, sortKey, month, callback);
    }

    public static void getGenerateApproveCode(String cardToken, String channel, String action, boolean flag,
                                              RemoteCallback<ApiResponse<ApproveCode>> callback) {
        // The three values go into a JSON body under the keys CardToken, Channel and Action. Gson
        // stores a null argument as JSON null rather than dropping the key. The same body object
        // is passed both to the service call and to connect.
        JsonObject body = new JsonObject();
        body.addProperty("CardToken", cardToken);
        body.addProperty("Channel", channel);
        body.addProperty("Action", action);

        NetworkModule network = NetworkModule.getInstance();
        RemoteModule.getInstance().provideAppRemoteProvider().provideGenerateApproveCodeRemote().connect("GenerateApproveCode",
                network.provideAppService(network.provideRetrofit()).generateApproveCode(RequestHeaders.build(), body),
                body, callback);
    }

    public static void getNewsList(String cardToken, String pageSize, String pageNo, String type,
                                   RemoteCallback<ApiResponse<NewsListReturnData>> callback) {
        NetworkModule network = NetworkModule.getInstance();
        // NewsApi's own boolean argument is always passed as false from here.
        ApiModule.getInstance().provideNewsApi(network.provideNewsService(network.provideRetrofit()),
                RemoteModule.getInstance().provideNewsRemoteProvider())
                .getNewsList(cardToken, pageSize, pageNo, type, false, callback);
    }

    /**
     * The body is the PNG of the QR code.
     */
    public static void getQRCodeImage(String cardToken, String approveRef, String approveCode, String type, boolean flag,
                                      RemoteCallback<ResponseBody> callback) {
        NetworkModule network = NetworkModule.getInstance();
        // Unlike the other methods, the callback gets the raw ResponseBody instead of an
        // ApiResponse wrapper. The query pairs go in the order CardToken, ApproveRef, ApproveCode,
        // Type, and flag is dropped.
        RemoteModule.getInstance().provideAppRemoteProvider().<ResponseBody>provide().connect("GetQRCodeImage",
                network.provideAppService(network.provideRetrofit()).getQRCodeImage(
                        RequestUri.build("/apiapp/card/qrcode",
                                "CardToken", cardToken,
                                "ApproveRef", approveRef,
                                "ApproveCode", approveCode,
                                "Type", type), RequestHeaders.build()),
                new JsonObject(), callback);
    }
}
