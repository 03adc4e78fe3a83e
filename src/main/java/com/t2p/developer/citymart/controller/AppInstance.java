/*
 * Holds process-wide static state: the current activity, helpers built lazily from it, a card
 * reload that refreshes the stored login data, and nested holders whose public static fields let
 * screens pass values to one another. setActivity must run before the activity-based getters
 * (getSession, getConfiguration, AlertDialog and getApplicationContext) and before reloadCardData,
 * because they all read the activity. Those helpers are cached until setActivity receives a
 * different activity, and the next getter call then rebuilds them against it. Nothing here
 * synchronises access to these fields.
 */
package com.t2p.developer.citymart.controller;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.design.widget.BottomNavigationView;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.google.gson.JsonObject;
import com.t2p.developer.citymart.R;
import com.t2p.developer.citymart.controller.utils.Configuration;
import com.t2p.developer.citymart.controller.utils.Logger;
import com.t2p.developer.citymart.controller.utils.Session;
import com.t2p.developer.citymart.controller.utils.apiv2.ApiConnection;
import com.t2p.developer.citymart.controller.utils.apiv2.network.responses.ApiResponse;
import com.t2p.developer.citymart.controller.utils.apiv2.network.responses.ErrorResponse;
import com.t2p.developer.citymart.controller.utils.apiv2.remote.RemoteCallback;
import com.t2p.developer.citymart.controller.utils.apiv2.remote.RemoteHelper;
import com.t2p.developer.citymart.model.AccountContactPhonesModel;
import com.t2p.developer.citymart.model.AccountModel;
import com.t2p.developer.citymart.model.CardModel;
import com.t2p.developer.citymart.model.CardSpecialModel;
import com.t2p.developer.citymart.model.CreditExpireModel;
import com.t2p.developer.citymart.model.CreditHistoriesModel;
import com.t2p.developer.citymart.model.HistoryDetailsModel;
import com.t2p.developer.citymart.model.HistoryMonthModel;
import com.t2p.developer.citymart.model.NewsHeadersModel;
import com.t2p.developer.citymart.model.SocialContacts;
import com.t2p.developer.citymart.model.SocialNotification;

import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;

/**
 * Global app state: the current activity, the shared Session/Configuration/Logger/AlertDialog
 * built on it, and one static holder per screen group.
 */
public class AppInstance {

    /**
     * Handed to AppinstanceCallback.onCardReloaded for a missing network or an unanswered request,
     * so the receiver can tell it apart from the server return codes that reloadCardData passes
     * through unchanged.
     */
    public static final int NO_DATA_CONNECTION = -8888;

    /**
     * The activity that every lazy helper below is built with; it is null until setActivity is
     * first called.
     */
    private static AppCompatActivity activity;
    private static Session session;
    private static Configuration configuration;
    /**
     * Built without the activity, so unlike the other three helpers it is not cleared by
     * setActivity and is kept for the life of the process.
     */
    private static Logger logger;
    /**
     * The app's own dialog wrapper, cached per activity in the same way as session and
     * configuration.
     */
    private static com.t2p.developer.citymart.controller.utils.dialog.AlertDialog alertDialog;

    /**
     * These fields and those of the nested holders start at Java defaults (null, 0 or false)
     * unless initialised, and keep whatever a screen last assigned until something overwrites
     * them.
     */
    public static Map<String, String> countryCodeMap;
    public static boolean needToSetSecurityBack;
    public static boolean pinAccessIsAppear;
    public static boolean isReturnFromCamera;
    public static String OTPRef;
    public static String OTPSendTo;
    public static String OTPSignature;

    /**
     * A new activity gets its own Session, Configuration and AlertDialog: a Dialog belongs to the
     * window of the activity it was made with.
     */
    public static void setActivity(AppCompatActivity currentActivity) {
        // This is a reference comparison. Passing the same activity again keeps the cached
        // helpers, while any other activity, including a recreated instance of the same screen,
        // drops all three.
        if (currentActivity != activity) {
            session = null;
            configuration = null;
            alertDialog = null;
        }
        // Assigned after the reset, so the helpers are rebuilt lazily against this activity on
        // their next use rather than during this call.
        activity = currentActivity;
    }

    public static AppCompatActivity getActivity() {
        return activity;
    }

    public static Context getApplicationContext() {
        // This goes through the current activity, so setActivity must already have run.
        return activity.getApplicationContext();
    }

    /**
     * The session is created on first use after each activity change, using the activity current
     * at that moment. A reference kept across an activity change still points at the old
     * activity's Session.
     */
    public static Session getSession() {
        if (session == null) {
            session = new Session(activity);
        }
        return session;
    }

    public static Configuration getConfiguration() {
        if (configuration == null) {
            configuration = new Configuration(activity);
        }
        return configuration;
    }

    public static Logger getLogger() {
        if (logger == null) {
            logger = new Logger();
        }
        return logger;
    }

    public static com.t2p.developer.citymart.controller.utils.dialog.AlertDialog AlertDialog() {
        if (alertDialog == null) {
            alertDialog = new com.t2p.developer.citymart.controller.utils.dialog.AlertDialog(activity);
        }
        return alertDialog;
    }

    /**
     * Fetches the cards of the stored group token again and rebuilds the card list. The callback
     * gets the server's return code and message, or NO_DATA_CONNECTION when the request cannot
     * go out or gets no answer.
     */
    public static void reloadCardData(final AppinstanceCallback callback) {
        // Checked first so that no request is made while offline. The callback then gets
        // NO_DATA_CONNECTION with the reconnect text, the same as when a request gets no answer.
        if (!isDataConnected()) {
            notifyReloaded(callback, NO_DATA_CONNECTION, activity.getString(R.string.reconnect_text));
            return;
        }
        // The group token comes from the session, with an empty default when none is stored.
        ApiConnection.getCardWithToken(getSession().getString(Session.GROUP_TOKEN, ""), new RemoteCallback<ApiResponse<JsonObject>>() {
            @Override
            public void onResponse(String apiName, int responseCode, String responseMessage, ApiResponse<JsonObject> data) {
                // Only return code 1 refreshes the stored data. Any other code leaves the session
                // as it was, but the server's code and message still reach the callback.
                if (data.getReturnCode() == 1) {
                    try {
                        // returnData is turned into text and parsed again, because setLoginData
                        // takes an org.json JSONObject while the response carries a Gson
                        // JsonObject. setCardsFromStorage then rebuilds the card list from what
                        // was just stored, so it must come second.
                        getSession().setLoginData(new JSONObject(String.valueOf(data.getReturnData())));
                        getSession().setCardsFromStorage();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                notifyReloaded(callback, data.getReturnCode(), data.getReturnMsg());
            }

            @Override
            public void onError(String apiName, Call<ApiResponse<JsonObject>> call, int errorCode, ErrorResponse error) {
                // An error answer carries its own return code and message, and both are passed on
                // unchanged.
                notifyReloaded(callback, error.getReturnCode(), error.getReturnMsg());
            }

            @Override
            public void onFailure(String apiName, Call<ApiResponse<JsonObject>> call, Throwable t, RemoteHelper<ApiResponse<JsonObject>> helper, RemoteCallback<ApiResponse<JsonObject>> remoteCallback) {
                // A request that gets no answer is reported the same way as being offline.
                notifyReloaded(callback, NO_DATA_CONNECTION, activity.getString(R.string.reconnect_text));
            }
        });
    }

    /**
     * A null callback is allowed, for callers that only want the session refreshed.
     */
    private static void notifyReloaded(AppinstanceCallback callback, int code, String message) {
        if (callback != null) {
            callback.onCardReloaded(code, message);
        }
    }

    /**
     * This is true only when the system reports an active network that is connected; a missing
     * ConnectivityManager counts as offline.
     */
    private static boolean isDataConnected() {
        ConnectivityManager manager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = manager != null ? manager.getActiveNetworkInfo() : null;
        return networkInfo != null && networkInfo.isConnected();
    }

    /**
     * Receives the outcome of reloadCardData, either a server return code or NO_DATA_CONNECTION.
     */
    public interface AppinstanceCallback {
        void onCardReloaded(int code, String message);
    }

    /**
     * Holds values gathered across the sign-up screens. Nothing in this class clears them, so a
     * later sign-up sees the previous one's values until they are overwritten.
     */
    public static class SignupInstance {
        public static AccountModel AccountModel;
        public static String CardNumber;
        public static String FaceBookToken;
        public static boolean IsHasReward;
        public static String PassWord;
        public static Intent PhotoData;
        public static Bitmap ProfileImageBitmap;
        public static String ProfileImageString;
        public static String Reference;
        // The login screen opens on its login tab unless a card scan asked for the card tab.
        public static boolean loginState = true;
        public static String registerWith;
    }

    public static class ProfileAndSettingInstance {
        public static AccountModel AccountModel;
        public static Bitmap GroupImgBitmap;
        public static boolean IsGetSettingFromServer;
        public static boolean IsSetAccountPIN;
        public static Intent PhotoData;
        public static List<AccountContactPhonesModel> accountContactPhonesModels;
        public static AccountContactPhonesModel accountContactPrimaryPhonesModels;
        public static AccountContactPhonesModel currentContactPhoneSeleted;
        public static String currentPIN;
        public static String currentPassword;
        public static boolean verifyFromContactlist;
    }

    /**
     * IsCheckGift starts true; the other fields keep Java defaults until a screen fills them.
     */
    public static class CardFragmentInstance {
        public static List<CardModel> Cards;
        public static List<CardSpecialModel> CardSpecials;
        public static CardModel currentCard;
        public static int currentCardPosition;
        public static boolean IsAllowCardPresent;
        public static boolean IsCheckGift = true;
        public static boolean IsNoDataConnection;
        public static boolean ShowSpecialCard;
        public static List<CreditHistoriesModel> creditHistoriesModels;
    }

    /**
     * The paging counters here, and in the other holders that have them, start at 0 until a screen
     * sets them.
     */
    public static class HistoryInstance {
        public static HistoryMonthModel CurrenthistoryMonthModel;
        public static HistoryDetailsModel HistoryDetailsModel;
        public static List<HistoryMonthModel> HistoryMonthModels;
        public static int PageNo;
        public static int PageSize;
        public static int TotalPage;
        public static List<CreditHistoriesModel> creditHistoriesModels;
    }

    public static class SocialInstance {
        public static int PageNo;
        public static int PageSize;
        public static int TotalPage;
        public static List<SocialContacts> socialContactsList;
        public static List<SocialNotification> socialNotificationList;
    }

    public static class ApproveCodeInstance {
        public static String ApproveCodeImageString;
        public static String approveCode;
        public static String approveCodeImage;
        public static String approveRef;
        public static String approveStatus;
        public static String expireDate;
        public static long expireTime;
        public static String requestActionType;
        public static String requestCommand;
    }

    public static class MainViewInstance {
        public static int CurrentTap;
        public static int GotoTab;
        public static boolean ForceAddCard;
        public static boolean ForceTopUp;
        public static View FragmentContainer;
        public static List<? extends View> bar_colors;
        public static BottomNavigationView bottom_nav_view;
    }

    public static class ForgetPasswordInstance {
        public static String AccountField;
        public static String AccountValue;
        public static String Action;
        public static String OTPRef;
        public static String Reference;
        public static String Signature;
        public static String Token;
        public static String send_to;
    }

    public static class ForgetPINInstance {
        public static String Action;
        public static String OTPRef;
        public static String Signature;
        public static String Token;
        public static String send_to;
    }

    public static class NewsHighlightInstance {
        public static String ImageUrl;
        public static List<NewsHeadersModel> NewsHeaders;
        public static int PageNo;
        public static int PageSize;
        public static int TotalPage;
    }

    public static class PointExpireInstance {
        public static int PageNo;
        public static int PageSize;
        public static int TotalPage;
        public static List<CreditExpireModel> creditExpireModels;
    }

    public static class OffersInstance {
        public static Boolean AllowsShowTooltip = true;
        public static int PageNo;
    }

    public static class AddNewCardInstance {
        public static String CardNumber;
        public static String SerialNumber;
    }
}
