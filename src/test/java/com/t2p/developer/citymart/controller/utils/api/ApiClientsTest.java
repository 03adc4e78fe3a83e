/*
 * Exercises the network clients against a local stub server, with FirstActivity launched before
 * each test. One test covers the APIConnection callback on a dead connection, the other the
 * Retrofit clients for a news detail and a rejected token. Each callback adds its arguments as a
 * row to answers. The assertions read the rows by index after Host.settle or settleUntil has run
 * the pending work.
 */
package com.t2p.developer.citymart.controller.utils.api;

import android.content.Intent;

import com.google.gson.JsonObject;
import com.t2p.developer.citymart.controller.utils.apiv2.ApiConnection;
import com.t2p.developer.citymart.controller.utils.apiv2.network.responses.ApiResponse;
import com.t2p.developer.citymart.controller.utils.apiv2.network.responses.ErrorResponse;
import com.t2p.developer.citymart.controller.utils.apiv2.remote.RemoteCallback;
import com.t2p.developer.citymart.controller.utils.apiv2.remote.RemoteHelper;
import com.t2p.developer.citymart.views.FirstActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import host.Host;
import retrofit2.Call;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ApiClientsTest {
    /**
     * Rows of callback arguments in order of arrival. Index 1 of a row holds the code.
     */
    private final List<Object[]> answers = new ArrayList<>();

    @Before
    public void start() throws Exception {
        Host.startServer();
        Host.launch(FirstActivity.class, new Intent(Intent.ACTION_MAIN));
    }

    @After
    public void stop() {
        Host.stopServer();
    }

    @Test
    public void failedConnectionGivesTheClientsAlertAndMinus50100() {
        // Stopping the server first makes the request fail to connect instead of getting an HTTP
        // error.
        Host.stopServer();
        APIConnection.GetTermAndCondition((api, code, message, data) -> answers.add(new Object[]{api, code, message}));
        // settle(0) runs the queued work, so the callback has fired before the assertions.
        Host.settle(0);
        assertEquals(-50100, answers.get(0)[1]);
        assertNotNull(ShadowDialog.getLatestDialog());

        ShadowDialog.reset();
        // After hideAlertOnce, the following failure shows no dialog, but its callback still
        // receives -50100.
        APIConnection.hideAlertOnce();
        APIConnection.GetTermAndCondition((api, code, message, data) -> answers.add(new Object[]{api, code, message}));
        Host.settle(0);
        assertEquals(-50100, answers.get(1)[1]);
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void newsDetailsKeepTheirDataAndAnExpiredTokenReachesOnError() throws Exception {
        // A synchronous Retrofit call on the test thread. The body's return data must still hold
        // its NewsHeaders key.
        APIRetrofitInterface.ResultResponse news = APIRetrofitInstance.getInstance().getRetrofitConnection()
                .create(APIRetrofitInterface.class).getNewsDetails("10", "1", "specialoffers", null).execute().body();
        assertTrue(news.getReturnData().toString(), news.getReturnData().toString().contains("\"NewsHeaders\""));

        // The stub rejects the token "expired". The answer comes through onError with HTTP 401,
        // and the ErrorResponse carries return code -18000.
        ApiConnection.getCardWithToken("expired", new RemoteCallback<ApiResponse<JsonObject>>() {
            public void onResponse(String api, int code, String message, ApiResponse<JsonObject> data) {
                answers.add(new Object[]{api, code, message});
            }

            public void onError(String api, Call<ApiResponse<JsonObject>> call, int code, ErrorResponse error) {
                answers.add(new Object[]{api, code, error.getReturnCode()});
            }

            public void onFailure(String api, Call<ApiResponse<JsonObject>> call, Throwable t, RemoteHelper<ApiResponse<JsonObject>> helper,
                                  RemoteCallback<ApiResponse<JsonObject>> callback) {
                answers.add(new Object[]{api, t});
            }
        });
        // Waits until any of the three callbacks adds a row. The row's values show which path ran.
        Host.settleUntil(() -> !answers.isEmpty());
        assertEquals(401, answers.get(0)[1]);
        assertEquals(-18000, answers.get(0)[2]);
    }
}
