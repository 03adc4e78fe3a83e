/*
 * Spend screen with eight top-up tiles and a test button, plus helper methods that exercise the
 * backend API and hashing. onCreateView inflates the layout and finds the views in initView. Only
 * then does it register this fragment as their click listener, because setActionEvent dereferences
 * the fields that initView fills. Every tile click shows a "Coming Soon" alert, and the test
 * button does nothing. apiExample chains two requests through shared AppInstance state,
 * apiExampleV2 starts three independent ones, and testHash builds and logs a hashed map locally.
 */
package com.t2p.developer.citymart.views.main.spend;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.AppCompatImageView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.t2p.developer.citymart.R;
import com.t2p.developer.citymart.controller.AppInstance;
import com.t2p.developer.citymart.controller.utils.BitmapToByte;
import com.t2p.developer.citymart.controller.utils.Configuration;
import com.t2p.developer.citymart.controller.utils.Hash;
import com.t2p.developer.citymart.controller.utils.apiv2.ApiConnection;
import com.t2p.developer.citymart.controller.utils.apiv2.api.ApiModule;
import com.t2p.developer.citymart.controller.utils.apiv2.api.features.AppApi;
import com.t2p.developer.citymart.controller.utils.apiv2.api.features.CreditApi;
import com.t2p.developer.citymart.controller.utils.apiv2.api.features.NewsApi;
import com.t2p.developer.citymart.controller.utils.apiv2.network.NetworkModule;
import com.t2p.developer.citymart.controller.utils.apiv2.network.responses.ApiResponse;
import com.t2p.developer.citymart.controller.utils.apiv2.network.responses.ErrorResponse;
import com.t2p.developer.citymart.controller.utils.apiv2.network.responses.returndata.app.ApproveCode;
import com.t2p.developer.citymart.controller.utils.apiv2.network.responses.returndata.app.TermAndCondition;
import com.t2p.developer.citymart.controller.utils.apiv2.network.responses.returndata.credit.CreditHistoryReturnData;
import com.t2p.developer.citymart.controller.utils.apiv2.network.responses.returndata.news.NewsListReturnData;
import com.t2p.developer.citymart.controller.utils.apiv2.remote.RemoteCallback;
import com.t2p.developer.citymart.controller.utils.apiv2.remote.RemoteHelper;
import com.t2p.developer.citymart.controller.utils.apiv2.remote.RemoteModule;
import com.t2p.developer.citymart.model.AccountApp;
import com.t2p.developer.citymart.model.AccountAppSettings;
import com.t2p.developer.citymart.views.main.MainView;

import java.util.HashMap;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Retrofit;

import timber.log.Timber;

public class FragmentSpendMain extends Fragment implements View.OnClickListener{
    /**
     * Hosting activity, cast in onCreateView.
     */
    MainView mainView;

    RelativeLayout topup_list_item_1, topup_list_item_2, topup_list_item_3, topup_list_item_4,
            topup_list_item_5, topup_list_item_6, topup_list_item_7, topup_list_item_8;

    /**
     * Test button; onClick treats its click as a no-op, and testHash writes a digest into it.
     */
    TextView test_btn;
    /**
     * Target image view for the QR code that apiExample loads.
     */
    AppCompatImageView test_qrcode;


    /**
     * Factory returning a fresh fragment with no arguments.
     */
    public static Fragment getNewInstance() {
        return new FragmentSpendMain();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_spend_main,container,false);
        // The cast throws ClassCastException unless the hosting activity implements MainView.
        mainView = (MainView) getActivity();
        initView(v);
        setActionEvent();

        return v;

    }


    private void initView(View v) {
        // Each id must exist in fragment_spend_main; otherwise findViewById returns null and
        // setActionEvent fails on it.
        topup_list_item_1 = (RelativeLayout) v.findViewById(R.id.topup_list_item_1);
        topup_list_item_2 = (RelativeLayout) v.findViewById(R.id.topup_list_item_2);
        topup_list_item_3 = (RelativeLayout) v.findViewById(R.id.topup_list_item_3);
        topup_list_item_4 = (RelativeLayout) v.findViewById(R.id.topup_list_item_4);
        topup_list_item_5 = (RelativeLayout) v.findViewById(R.id.topup_list_item_5);
        topup_list_item_6 = (RelativeLayout) v.findViewById(R.id.topup_list_item_6);
        topup_list_item_7 = (RelativeLayout) v.findViewById(R.id.topup_list_item_7);
        topup_list_item_8 = (RelativeLayout) v.findViewById(R.id.topup_list_item_8);

        test_btn = (TextView) v.findViewById(R.id.test_btn);
        test_qrcode = (AppCompatImageView) v.findViewById(R.id.test_qrcode);
    }

    private void setActionEvent() {
        // All nine views share this fragment as their listener, and onClick tells them apart by
        // view id.
        topup_list_item_1.setOnClickListener(this);
        topup_list_item_2.setOnClickListener(this);
        topup_list_item_3.setOnClickListener(this);
        topup_list_item_4.setOnClickListener(this);
        topup_list_item_5.setOnClickListener(this);
        topup_list_item_6.setOnClickListener(this);
        topup_list_item_7.setOnClickListener(this);
        topup_list_item_8.setOnClickListener(this);

        test_btn.setOnClickListener(this);
    }

    /**
     * Requests an approve code for the current card, then fetches that code's QR image and shows
     * it in test_qrcode. The second request needs the reference and code stored from the first
     * response, so it starts only inside the first callback. Reads
     * AppInstance.CardFragmentInstance.currentCard, which must already be set.
     */
    public void apiExample() {
        ApiConnection.getGenerateApproveCode(AppInstance.CardFragmentInstance.currentCard.getToken(), "Online", "CardUsage", true, new RemoteCallback<ApiResponse<ApproveCode>>() {
            @Override
            public void onResponse(String requestTag, int code, String message, ApiResponse<ApproveCode> response) {
                Timber.i(response.getReturnData().toString());

                // Copies each returned field into the shared AppInstance.ApproveCodeInstance; the
                // QR request below reads approveRef and approveCode back from there.
                AppInstance.ApproveCodeInstance.approveRef = response.getReturnData().getApproveRef();
                AppInstance.ApproveCodeInstance.approveCode = response.getReturnData().getApproveCode();
                AppInstance.ApproveCodeInstance.requestActionType = response.getReturnData().getRequestActionType();
                AppInstance.ApproveCodeInstance.requestCommand = response.getReturnData().getRequestCommand();
                AppInstance.ApproveCodeInstance.expireDate = response.getReturnData().getExpireDate();
                AppInstance.ApproveCodeInstance.approveStatus = response.getReturnData().getApproveStatus();
                AppInstance.ApproveCodeInstance.approveCodeImage = response.getReturnData().getApproveCodeImage();
                ApiConnection.getQRCodeImage(AppInstance.CardFragmentInstance.currentCard.getToken(), AppInstance.ApproveCodeInstance.approveRef, AppInstance.ApproveCodeInstance.approveCode, "Card", true, new RemoteCallback<ResponseBody>() {
                    @Override
                    public void onResponse(String requestTag, int code, String message, ResponseBody response) {
                        // Decodes the raw response body into a Bitmap, then BitmapToByte turns it
                        // back into bytes for Glide, which scales the image to fit the view.
                        Bitmap bm = BitmapFactory.decodeStream(response.byteStream());
                        Glide.with(getContext()).load(BitmapToByte.getByte(bm)).asBitmap().fitCenter().into(test_qrcode);
                        Timber.i(bm.toString());
                    }
                    @Override
                    public void onFailure(String requestTag, Call<ResponseBody> call, Throwable t, RemoteHelper<ResponseBody> helper, RemoteCallback<ResponseBody> caller) {
                        // Network failures hand the request tag, call and callback to the helper's
                        // reconnect dialog.
                        helper.showReconnectDialog(getContext(),requestTag,call, caller);
                    }
                    @Override
                    public void onError(String requestTag, Call<ResponseBody> call, int errorType, ErrorResponse errorResponse) {

                    }
                });
            }
            @Override
            public void onFailure(String requestTag, Call<ApiResponse<ApproveCode>> call, Throwable t, RemoteHelper<ApiResponse<ApproveCode>> helper, RemoteCallback<ApiResponse<ApproveCode>> caller) {
                helper.showReconnectDialog(getContext(),requestTag,call, caller);
            }
            @Override
            public void onError(String requestTag, Call<ApiResponse<ApproveCode>> call, int errorType, ErrorResponse errorResponse) {

            }
        });
    }

    /**
     * Builds the API objects by hand from the singleton modules. One Retrofit instance backs the
     * app, credit and news services, and each service is paired with its own remote provider. The
     * three requests then start one after another, and none waits on another's result.
     */
    public void apiExampleV2() {
        ApiModule apiModule = ApiModule.getInstance();
        NetworkModule networkModule = NetworkModule.getInstance();
        RemoteModule remoteModule = RemoteModule.getInstance();
        Retrofit retrofit = networkModule.provideRetrofit();

        final AppApi app = apiModule.provideAppApi(networkModule.provideAppService(retrofit), remoteModule.provideAppRemoteProvider());
        final CreditApi credit = apiModule.provideCreditApi(networkModule.provideCreditService(retrofit), remoteModule.provideCreditRemoteProvider());
        final NewsApi news = apiModule.provideNewsApi(networkModule.provideNewsService(retrofit), remoteModule.provideNewsRemoteProvider());

        app.getTermAndCondition(new RemoteCallback<ApiResponse<TermAndCondition>>() {
            @Override
            public void onResponse(String requestTag, int code, String message, ApiResponse<TermAndCondition> response) {

            }

            @Override
            public void onFailure(String requestTag, Call<ApiResponse<TermAndCondition>> call, Throwable t, RemoteHelper<ApiResponse<TermAndCondition>> helper, RemoteCallback<ApiResponse<TermAndCondition>> caller) {
                helper.showReconnectDialog(getContext(),requestTag,call, caller);
            }

            @Override
            public void onError(String requestTag, Call<ApiResponse<TermAndCondition>> call, int errorType, ErrorResponse errorResponse) {

            }
        });

        // Asks for CITYCASH and CITYPOINT history for the current card; the credit types go in as
        // one comma-separated string.
        credit.getCreditsHistory(AppInstance.CardFragmentInstance.currentCard.getToken(), "CITYCASH,CITYPOINT", "1", "3", "all", "RequestID", "", new RemoteCallback<ApiResponse<CreditHistoryReturnData>>() {
            @Override
            public void onResponse(String requestTag, int code, String message, ApiResponse<CreditHistoryReturnData> response) {
                // History is logged as JSON only when the return code is 1; other codes produce no
                // output.
                if (response.getReturnCode() == 1) {
                    Gson gson = new Gson();

                    Timber.i(gson.toJson(response.getReturnData().getCreditHistories()));
                }
            }

            @Override
            public void onFailure(String requestTag, Call<ApiResponse<CreditHistoryReturnData>> call, Throwable t, RemoteHelper<ApiResponse<CreditHistoryReturnData>> helper, RemoteCallback<ApiResponse<CreditHistoryReturnData>> caller) {
                helper.showReconnectDialog(getContext(),requestTag,call, caller);
            }

            @Override
            public void onError(String requestTag, Call<ApiResponse<CreditHistoryReturnData>> call, int errorType, ErrorResponse errorResponse) {

            }
        });

        news.getNewsList(AppInstance.CardFragmentInstance.currentCard.getToken(), "10", "1", "", true, new RemoteCallback<ApiResponse<NewsListReturnData>>() {
            @Override
            public void onResponse(String requestTag, int code, String message, ApiResponse<NewsListReturnData> response) {
                Gson gson = new Gson();
                // Logs the offer list as JSON without checking the return code.
                Timber.i(gson.toJson(response.getReturnData().getOfferList()));
            }

            @Override
            public void onFailure(String requestTag, Call<ApiResponse<NewsListReturnData>> call, Throwable t, RemoteHelper<ApiResponse<NewsListReturnData>> helper, RemoteCallback<ApiResponse<NewsListReturnData>> caller) {
                helper.showReconnectDialog(getContext(),requestTag,call, caller);
            }

            @Override
            public void onError(String requestTag, Call<ApiResponse<NewsListReturnData>> call, int errorType, ErrorResponse errorResponse) {

            }
        });
    }

    /**
     * Hashes two strings that differ only in a trailing digit with SHA-256 and shows the first
     * digest on the test button. It then logs a map that stores the same account JSON under both
     * digests.
     */
    private void testHash() {
        String hashKey1 = Hash.sha("Hello World 12345678", "SHA-256");
        String hashKey2 = Hash.sha("Hello World 123456789", "SHA-256");

        test_btn.setText(hashKey1);

        AccountAppSettings s = new AccountAppSettings();
        s.setFingerprintSettings(true);
        s.setSecuritySettings(Configuration.LOW_SECURITY);
        // The account wraps settings with fingerprint enabled and the low security level.
        AccountApp a = new AccountApp(s);

        Gson g = new Gson();
        String json = g.toJson(a);

        try {
            // Reparsing the Gson output through JSONObject can throw JSONException, which is
            // caught and printed. On success the map holds one entry per digest.
            JSONObject obj = new JSONObject(json);
            HashMap<String, Object> m = new HashMap<>();
            m.put(hashKey1,obj.toString());
            m.put(hashKey2,obj.toString());
            Timber.i(m.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }



    }

    @Override
    public void onClick(View v) {
        // The test button is a no-op here; every other view registered in setActionEvent, meaning
        // the eight tiles, reaches the default branch.
        switch (v.getId()) {
            case R.id.test_btn:
                break;

            default:
                // Uses the shared alert helper from AppInstance to show the placeholder message.
                AppInstance.AlertDialog().showAlert("Coming Soon");
                break;

        }

    }

}
