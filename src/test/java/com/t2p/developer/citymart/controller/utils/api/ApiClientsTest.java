package com.t2p.developer.citymart.controller.utils.api;

import android.content.Intent;

import com.google.gson.JsonObject;
import com.t2p.developer.citymart.controller.utils.apiv2.api.ApiModule;
import com.t2p.developer.citymart.controller.utils.apiv2.api.features.CreditApi;
import com.t2p.developer.citymart.controller.utils.apiv2.api.features.TokenApi;
import com.t2p.developer.citymart.controller.utils.apiv2.network.NetworkModule;
import com.t2p.developer.citymart.controller.utils.apiv2.network.responses.ApiResponse;
import com.t2p.developer.citymart.controller.utils.apiv2.network.responses.ErrorResponse;
import com.t2p.developer.citymart.controller.utils.apiv2.network.responses.returndata.credit.CreditsBalanceReturnData;
import com.t2p.developer.citymart.controller.utils.apiv2.remote.RemoteCallback;
import com.t2p.developer.citymart.controller.utils.apiv2.remote.RemoteHelper;
import com.t2p.developer.citymart.controller.utils.apiv2.remote.RemoteModule;
import com.t2p.developer.citymart.views.FirstActivity;

import org.json.JSONObject;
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

    private JSONObject login() throws Exception {
        APIConnection.PhoneLogin("+959111111111", "pass1234", true, (api, code, message, data) -> answers.add(new Object[]{api, code, data}));
        Host.settle(0);
        assertEquals("PhoneLogin", answers.get(0)[0]);
        assertEquals(1, answers.get(0)[1]);
        return (JSONObject) answers.get(0)[2];
    }

    @Test
    public void v1LoginAnswersTheMembersCards() throws Exception {
        JSONObject data = login();
        assertEquals("6009000000000001", data.getJSONArray("CardTokens").getJSONObject(0).getString("CardNumber"));
        assertTrue(data.getString("GroupToken").length() > 0);
    }

    @Test
    public void v2BalanceIsWhatTheServerHolds() throws Exception {
        String groupToken = login().getString("GroupToken");
        CreditApi creditApi = ApiModule.getInstance().provideCreditApi(
                NetworkModule.getInstance().provideCreditService(NetworkModule.getInstance().provideRetrofit()),
                RemoteModule.getInstance().provideCreditRemoteProvider());
        List<ApiResponse<CreditsBalanceReturnData>> got = new ArrayList<>();
        creditApi.getCreditBalance(groupToken, "", "credit_with_account", new Answer<ApiResponse<CreditsBalanceReturnData>>() {
            @Override
            public void onResponse(String apiName, int responseCode, String responseMessage, ApiResponse<CreditsBalanceReturnData> data) {
                got.add(data);
            }
        });
        Host.settle(0);
        assertEquals(1, got.get(0).getReturnCode());
        assertEquals(2, got.get(0).getReturnData().getCredits().size());
    }

    @Test
    public void v2UnknownTokenIsAnErrorAnswerParsedByErrorHandler() {
        TokenApi tokenApi = ApiModule.getInstance().provideTokenApi(
                NetworkModule.getInstance().provideTokenService(NetworkModule.getInstance().provideRetrofit()),
                RemoteModule.getInstance().provideTokenRemoteProvider());
        List<ErrorResponse> errors = new ArrayList<>();
        tokenApi.getTokenInfo("no-such-token", new Answer<ApiResponse<JsonObject>>() {
            @Override
            public void onError(String apiName, Call<ApiResponse<JsonObject>> call, int errorCode, ErrorResponse error) {
                errors.add(error);
            }
        });
        Host.settle(0);
        assertEquals(-18000, errors.get(0).getReturnCode());
    }

    @Test
    public void v1UnknownTokenAnswersMinus18000() {
        APIConnection.ValidatePIN("no-such-token", "123456", (api, code, message, data) -> answers.add(new Object[]{api, code, message}));
        Host.settle(0);
        assertEquals(-18000, answers.get(0)[1]);
    }

    @Test
    public void failedConnectionGivesTheClientsAlertAndMinus50100() {
        Host.stopServer();
        APIConnection.GetTermAndCondition((api, code, message, data) -> answers.add(new Object[]{api, code, message}));
        Host.settle(0);
        assertEquals(-50100, answers.get(0)[1]);
        assertNotNull(ShadowDialog.getLatestDialog());

        ShadowDialog.reset();
        APIConnection.hideAlertOnce();
        APIConnection.GetTermAndCondition((api, code, message, data) -> answers.add(new Object[]{api, code, message}));
        Host.settle(0);
        assertEquals(-50100, answers.get(1)[1]);
        assertNull(ShadowDialog.getLatestDialog());
    }

    /** A RemoteCallback that fails the test on any path it does not override. */
    private static class Answer<T> implements RemoteCallback<T> {
        @Override
        public void onResponse(String apiName, int responseCode, String responseMessage, T data) {
            throw new AssertionError("response " + responseCode);
        }

        @Override
        public void onError(String apiName, Call<T> call, int errorCode, ErrorResponse error) {
            throw new AssertionError("error " + errorCode);
        }

        @Override
        public void onFailure(String apiName, Call<T> call, Throwable t, RemoteHelper<T> helper, RemoteCallback<T> remoteCallback) {
            throw new AssertionError(t);
        }
    }
}
