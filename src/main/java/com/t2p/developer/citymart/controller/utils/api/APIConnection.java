package com.t2p.developer.citymart.controller.utils.api;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import com.t2p.developer.citymart.BuildConfig;
import com.t2p.developer.citymart.R;
import com.t2p.developer.citymart.controller.AppInstance;
import com.t2p.developer.citymart.controller.utils.GetUdid;
import com.t2p.developer.citymart.controller.utils.Session;
import com.t2p.developer.citymart.controller.utils.dialog.AlertDialog;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The v1 client: every request is POST apiapp/v1/{ApiName} with a JSON body, answered with
 * {"returnCode", "returnMessage", "returnData"}. Results reach the callbacks on the main thread.
 */
public class APIConnection {

    private static final int CONNECTION_ERROR = -50100;

    private static final String SECRET_KEY = "YOUR_SECRET_KEY";
    private static final String CONTENT_TYPE = "application/json";
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    private static final List<Call<ResponseBody>> runningCalls = new ArrayList<>();
    private static APIRetrofitInterface service;
    private static boolean hideAlertNext;

    public interface CallbackAPI {
        void callbackAPI(String apiName, int code, String message, JSONObject data);
    }

    public interface CallbackAPIImage {
        void callbackAPIImage(String apiName, Bitmap image);
    }

    public static String getHost() {
        return BuildConfig.SERVER_HOST;
    }

    /** The next request shows no alert of its own when it cannot reach the server. */
    public static synchronized void hideAlertOnce() {
        hideAlertNext = true;
    }

    /** Cancels the requests in flight; their callbacks do not fire. */
    public static void cancelTask() {
        synchronized (runningCalls) {
            for (Call<ResponseBody> call : runningCalls) {
                call.cancel();
            }
            runningCalls.clear();
        }
    }

    public static void PhoneLogin(String phoneNumber, String password, boolean isRemember, CallbackAPI callback) {
        request("PhoneLogin", callback, "PhoneNumber", phoneNumber, "Password", password, "IsRemember", isRemember);
    }

    public static void FacebookLogin(String facebookToken, CallbackAPI callback) {
        request("FacebookLogin", callback, "FacebookToken", facebookToken);
    }

    public static void CardValidate(String groupToken, String cardNumber, String identityNumber, String passportNumber, CallbackAPI callback) {
        request("CardValidate", callback, "GroupToken", groupToken, "CardNumber", cardNumber,
                "IdentityNumber", identityNumber, "PassportNumber", passportNumber);
    }

    public static void UpdateMobileToken(String groupToken, CallbackAPI callback) {
        request("UpdateMobileToken", callback, "GroupToken", groupToken, "MobileToken", GetUdid.getMacAddr(), "Platform", "Android");
    }

    public static void GetNewsList(String token, String pageSize, String pageNo, String includes, CallbackAPI callback) {
        enqueue("GetNewsList", service().getNewsList(pageSize, pageNo, includes, token), callback);
    }

    public static void PINRecovery(String groupToken, CallbackAPI callback) {
        request("PINRecovery", callback, "GroupToken", groupToken);
    }

    public static void ValidatePIN(String groupToken, String pin, CallbackAPI callback) {
        request("ValidatePIN", callback, "GroupToken", groupToken, "Pin", pin);
    }

    public static void ForceUpdatePIN(String newPin, CallbackAPI callback) {
        request("ForceUpdatePIN", callback, "GroupToken", sessionGroupToken(), "NewPin", newPin);
    }

    public static void ForceUpdatePassword(String newPassword, CallbackAPI callback) {
        request("ForceUpdatePassword", callback, "GroupToken", sessionGroupToken(), "NewPassword", newPassword);
    }

    public static void GetTermAndCondition(CallbackAPI callback) {
        request("GetTermAndCondition", callback);
    }

    public static void PasswordRecovery(String accountField, String accountValue, CallbackAPI callback) {
        request("PasswordRecovery", callback, "AccountField", accountField, "AccountValue", accountValue);
    }

    public static void PasswordReset(String reference, String newPassword, CallbackAPI callback) {
        request("PasswordReset", callback, "Reference", reference, "NewPassword", newPassword);
    }

    public static void NRCNumberValidate(String identityNumber, CallbackAPI callback) {
        request("NRCNumberValidate", callback, "IdentityNumber", identityNumber);
    }

    public static void PassportNumberValidate(String passportNumber, CallbackAPI callback) {
        request("PassportNumberValidate", callback, "PassportNumber", passportNumber);
    }

    public static void PhoneNumberValidate(String phoneNumber, CallbackAPI callback) {
        request("PhoneNumberValidate", callback, "PhoneNumber", phoneNumber);
    }

    public static void OTPCreate(String action, String sendTo, CallbackAPI callback) {
        request("OTPCreate", callback, "Action", action, "SendTo", sendTo);
    }

    public static void OTPVerify(String token, String action, String otpRef, String signature, String otp, CallbackAPI callback) {
        request("OTPVerify", callback, "Token", token, "Action", action, "OTPRef", otpRef, "Signature", signature, "OTP", otp);
    }

    public static void VerifyAccountPin(String cardNumber, String pin, CallbackAPI callback) {
        request("VerifyAccountPin", callback, "CardNumber", cardNumber, "Pin", pin);
    }

    public static void CardActivate(boolean isAcceptTerms, String cardNumber, String registerType, String facebookToken,
                                    String password, String pin, String reference, String firstName, String lastName,
                                    String birthDate, String gender, String identityNumber, String passportNumber,
                                    String primaryPhoneNumber, String primaryPhoneType, String emailAddress,
                                    CallbackAPI callback) {
        request("CardActivate", callback, "IsAcceptTerms", isAcceptTerms, "CardNumber", cardNumber,
                "RegisterType", registerType, "FacebookToken", facebookToken, "Password", password, "Pin", pin,
                "Reference", reference, "FirstName", firstName, "LastName", lastName, "BirthDate", birthDate,
                "Gender", gender, "IdentityNumber", identityNumber, "PassportNumber", passportNumber,
                "PrimaryPhoneNumber", primaryPhoneNumber, "PrimaryPhoneType", primaryPhoneType,
                "EmailAddress", emailAddress);
    }

    public static void UpdateProfileImageBase64(String groupToken, String imageBase64, CallbackAPI callback) {
        request("UpdateProfileImageBase64", callback, "GroupToken", groupToken, "ImageBase64", imageBase64);
    }

    public static void UpdateUsePinAccountOnPOS(String groupToken, boolean isUsePin, CallbackAPI callback) {
        request("UpdateUsePinAccountOnPOS", callback, "GroupToken", groupToken, "IsUsePin", isUsePin);
    }

    public static void GetAllowCardUsageStatus(String cardToken, CallbackAPI callback) {
        request("GetAllowCardUsageStatus", callback, "CardToken", cardToken);
    }

    public static void UpdateAllowCardUsageStatus(String cardToken, String cardNumber, boolean isAllowCardPresent,
                                                  boolean isApplyAll, CallbackAPI callback) {
        request("UpdateAllowCardUsageStatus", callback, "CardToken", cardToken, "CardNumber", cardNumber,
                "IsAllowCardPresent", isAllowCardPresent, "IsApplyAll", isApplyAll);
    }

    public static void GetPointExpiryList(String cardToken, String creditCode, String pageNo, String pageSize, CallbackAPI callback) {
        request("GetPointExpiryList", callback, "CardToken", cardToken, "CreditCode", creditCode,
                "PageNo", pageNo, "PageSize", pageSize);
    }

    public static void GetHistoryByMonth(String cardToken, String creditTypes, String monthCount, String filterType, CallbackAPI callback) {
        request("GetHistoryByMonth", callback, "CardToken", cardToken, "CreditTypes", creditTypes,
                "MonthCount", monthCount, "FilterType", filterType);
    }

    public static void ReceiveGift(String cardToken, String shopCartID, String approveCode, String shopCartRef, CallbackAPI callback) {
        request("ReceiveGift", callback, "CardToken", cardToken, "ShopCartID", shopCartID,
                "ApproveCode", approveCode, "ShopCartRef", shopCartRef);
    }

    public static void ActivateSpecialCard(boolean isActivate, String groupToken, String cardSpecialOfferID,
                                           String validateKey, String validateValue, String validateKey2,
                                           String validateValue2, CallbackAPI callback) {
        request("ActivateSpecialCard", callback, "IsActivate", isActivate, "GroupToken", groupToken,
                "CardSpecialOfferID", cardSpecialOfferID, "ValidateKey", validateKey, "ValidateValue", validateValue,
                "ValidateKey2", validateKey2, "ValidateValue2", validateValue2);
    }

    public static void SerialVerify(String cardNumber, String serialNumber, CallbackAPI callback) {
        request("SerialVerify", callback, "CardNumber", cardNumber, "SerialNumber", serialNumber);
    }

    public static void AddNewCard(String groupToken, String cardNumber, String cardKind, String inputKey,
                                  String inputValue, CallbackAPI callback) {
        request("AddNewCard", callback, "GroupToken", groupToken, "CardNumber", cardNumber, "CardKind", cardKind,
                "InputKey", inputKey, "InputValue", inputValue);
    }

    public static void GetCreditsHistory(String cardToken, String creditTypes, String pageNo, String pageSize,
                                         String filterType, String sortKey, String month, CallbackAPI callback) {
        request("GetCreditsHistory", callback, "CardToken", cardToken, "CreditTypes", creditTypes, "PageNo", pageNo,
                "PageSize", pageSize, "FilterType", filterType, "SortKey", sortKey, "Month", month);
    }

    public static void GetNewsDetail(String token, Integer newsID, String format, CallbackAPI callback) {
        request("GetNewsDetail", callback, "Token", token, "NewsID", newsID, "Format", format);
    }

    public static void GiftPurchasing(String cardToken, String pin, String receiverPhoneNumber, String receiverCardNumber,
                                      String shopProductID, String senderName, String receiverName, String senderMessage,
                                      CallbackAPI callback) {
        request("GiftPurchasing", callback, "CardToken", cardToken, "Pin", pin,
                "ReceiverPhoneNumber", receiverPhoneNumber, "ReceiverCardNumber", receiverCardNumber,
                "ShopProductID", shopProductID, "SenderName", senderName, "ReceiverName", receiverName,
                "SenderMessage", senderMessage);
    }

    public static void GiftPay(String cardToken, String paymentRequest, int paymentTime, String paymentReference1,
                               String paymentReference2, String mode, CallbackAPI callback) {
        request("GiftPay", callback, "CardToken", cardToken, "PaymentRequest", paymentRequest,
                "PaymentTime", paymentTime, "PaymentReference1", paymentReference1,
                "PaymentReference2", paymentReference2, "Mode", mode);
    }

    public static void GiftHistoryList(String cardToken, String filterType, String pageNo, String pageSize, CallbackAPI callback) {
        request("GiftHistoryList", callback, "CardToken", cardToken, "FilterType", filterType,
                "PageNo", pageNo, "PageSize", pageSize);
    }

    public static void GetGiftListForShopCategoryID(String filterType, CallbackAPI callback) {
        request("GetGiftListForShopCategoryID", callback, "FilterType", filterType);
    }

    public static void GetShopLocation(int version, int systemBrandID, int languageID, String mode, CallbackAPI callback) {
        request("GetShopLocation", callback, "Version", version, "SystemBrandID", systemBrandID,
                "LanguageID", languageID, "Mode", mode);
    }

    public static void CheckApproveCode(String cardToken, String approveRef, String approveCode, CallbackAPI callback) {
        request("CheckApproveCode", callback, "CardToken", cardToken, "ApproveRef", approveRef, "ApproveCode", approveCode);
    }

    public static void GenerateApproveCode(String cardToken, String channel, String action, CallbackAPI callback) {
        request("GenerateApproveCode", callback, "CardToken", cardToken, "Channel", channel, "Action", action);
    }

    public static void PayInApp(String cardToken, String approveCode, String creditCode1, String creditAmount1,
                                String creditCode2, String creditAmount2, CallbackAPI callback) {
        request("PayInApp", callback, "CardToken", cardToken, "ApproveCode", approveCode,
                "CreditCode1", creditCode1, "CreditAmount1", creditAmount1,
                "CreditCode2", creditCode2, "CreditAmount2", creditAmount2);
    }

    /** The server answers with the PNG of a QR code holding the given string. */
    public static void GenerateQRcode(String cardToken, String stringData, final CallbackAPIImage callback) {
        final String apiName = "GenerateQRcode";
        final boolean hideAlert = takeHideAlert();
        String body = body("CardToken", cardToken, "StringData", stringData).toString();
        final Call<ResponseBody> call = service().request(apiName, headers(body), RequestBody.create(JSON, body));
        start(call);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> c, Response<ResponseBody> response) {
                Bitmap image = null;
                if (response.isSuccessful() && response.body() != null) {
                    try {
                        byte[] bytes = response.body().bytes();
                        image = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                final Bitmap result = image;
                deliver(call, new Runnable() {
                    @Override
                    public void run() {
                        if (result != null) {
                            callback.callbackAPIImage(apiName, result);
                        } else if (!hideAlert) {
                            showConnectionError();
                        }
                    }
                });
            }

            @Override
            public void onFailure(Call<ResponseBody> c, Throwable t) {
                deliver(call, new Runnable() {
                    @Override
                    public void run() {
                        if (!hideAlert) {
                            showConnectionError();
                        }
                    }
                });
            }
        });
    }

    public static void GetPhone(String cardToken, String phoneType, CallbackAPI callback) {
        request("GetPhone", callback, "CardToken", cardToken, "PhoneType", phoneType);
    }

    public static void UpdatePhone(String cardToken, String contactPhoneID, boolean isPrimary, boolean isPhoneNumberVerify,
                                   CallbackAPI callback) {
        request("UpdatePhone", callback, "CardToken", cardToken, "ContactPhoneID", contactPhoneID,
                "IsPrimary", isPrimary, "IsPhoneNumberVerify", isPhoneNumberVerify);
    }

    public static void DeletePhone(String cardToken, String contactPhoneID, CallbackAPI callback) {
        request("DeletePhone", callback, "CardToken", cardToken, "ContactPhoneID", contactPhoneID);
    }

    public static void CreatePhone(String cardToken, String phoneNumber, boolean isPrimary, boolean isPhoneNumberVerify,
                                   String reference, CallbackAPI callback) {
        request("CreatePhone", callback, "CardToken", cardToken, "PhoneNumber", phoneNumber, "IsPrimary", isPrimary,
                "IsPhoneNumberVerify", isPhoneNumberVerify, "Reference", reference);
    }

    public static void UpdateProfile(String cardToken, String firstName, String lastName, String birthDate, String gender,
                                     CallbackAPI callback) {
        request("UpdateProfile", callback, "CardToken", cardToken, "FirstName", firstName, "LastName", lastName,
                "BirthDate", birthDate, "Gender", gender);
    }

    public static void UpdatePIN(String groupToken, String pin, String newPin, CallbackAPI callback) {
        request("UpdatePIN", callback, "GroupToken", groupToken, "Pin", pin, "NewPin", newPin);
    }

    public static void UpdatePassword(String groupToken, String password, String newPassword, CallbackAPI callback) {
        request("UpdatePassword", callback, "GroupToken", groupToken, "Password", password, "NewPassword", newPassword);
    }

    public static void VerifyPassword(String groupToken, String password, CallbackAPI callback) {
        request("VerifyPassword", callback, "GroupToken", groupToken, "Password", password);
    }

    public static void CheckFacebookAccountIsAvailable(String facebookToken, CallbackAPI callback) {
        request("CheckFacebookAccountIsAvailable", callback, "FacebookToken", facebookToken);
    }

    public static void FacebookMapping(String groupToken, String facebookToken, CallbackAPI callback) {
        request("FacebookMapping", callback, "GroupToken", groupToken, "FacebookToken", facebookToken);
    }

    public static void UnMapFacebook(String groupToken, CallbackAPI callback) {
        request("UnMapFacebook", callback, "GroupToken", groupToken);
    }

    /** Sends the text of the activity log file under the given reference. */
    public static void UploadActivityLog(File logFile, String reference, CallbackAPI callback) {
        StringBuilder logData = new StringBuilder();
        if (logFile != null && logFile.exists()) {
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(logFile), "UTF-8"))) {
                String line;
                while ((line = reader.readLine()) != null) {
                    logData.append(line).append('\n');
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        request("UploadActivityLog", callback, "Reference", reference,
                "FileName", logFile == null ? "" : logFile.getName(), "LogData", logData.toString());
    }

    private static void request(String apiName, CallbackAPI callback, Object... keysAndValues) {
        String body = body(keysAndValues).toString();
        enqueue(apiName, service().request(apiName, headers(body), RequestBody.create(JSON, body)), callback);
    }

    private static void enqueue(final String apiName, final Call<ResponseBody> call, final CallbackAPI callback) {
        final boolean hideAlert = takeHideAlert();
        start(call);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> c, Response<ResponseBody> response) {
                JSONObject envelope = null;
                try {
                    ResponseBody responseBody = response.isSuccessful() ? response.body() : response.errorBody();
                    if (responseBody != null) {
                        envelope = new JSONObject(responseBody.string());
                    }
                } catch (IOException | JSONException e) {
                    e.printStackTrace();
                }
                if (envelope == null) {
                    failed(apiName, call, callback, hideAlert);
                    return;
                }
                final int code = envelope.optInt("returnCode");
                final String message = envelope.isNull("returnMessage") ? "" : envelope.optString("returnMessage");
                JSONObject data = envelope.optJSONObject("returnData");
                final JSONObject returnData = data == null ? new JSONObject() : data;
                deliver(call, new Runnable() {
                    @Override
                    public void run() {
                        callback.callbackAPI(apiName, code, message, returnData);
                    }
                });
            }

            @Override
            public void onFailure(Call<ResponseBody> c, Throwable t) {
                failed(apiName, call, callback, hideAlert);
            }
        });
    }

    private static void failed(final String apiName, Call<ResponseBody> call, final CallbackAPI callback, final boolean hideAlert) {
        deliver(call, new Runnable() {
            @Override
            public void run() {
                if (!hideAlert) {
                    showConnectionError();
                }
                callback.callbackAPI(apiName, CONNECTION_ERROR, connectionErrorMessage(), new JSONObject());
            }
        });
    }

    private static void deliver(final Call<ResponseBody> call, final Runnable result) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                synchronized (runningCalls) {
                    if (call.isCanceled() || !runningCalls.remove(call)) {
                        return;
                    }
                }
                result.run();
            }
        });
    }

    /** Whether a request sent is still waiting for its answer to be handled on the main thread. */
    public static boolean hasCallsInFlight() {
        synchronized (runningCalls) {
            return !runningCalls.isEmpty();
        }
    }

    private static void start(Call<ResponseBody> call) {
        synchronized (runningCalls) {
            runningCalls.add(call);
        }
    }

    private static synchronized boolean takeHideAlert() {
        boolean hide = hideAlertNext;
        hideAlertNext = false;
        return hide;
    }

    private static void showConnectionError() {
        AppInstance.AlertDialog().showAlertWithIcon(connectionErrorMessage(), AlertDialog.FAIL);
    }

    private static String connectionErrorMessage() {
        return AppInstance.getActivity().getString(R.string.reconnect_text);
    }

    private static String sessionGroupToken() {
        return AppInstance.getSession().getString(Session.GROUP_TOKEN, "");
    }

    private static synchronized APIRetrofitInterface service() {
        if (service == null) {
            service = APIRetrofitInstance.getInstance().getRetrofitConnection().create(APIRetrofitInterface.class);
        }
        return service;
    }

    private static Map<String, String> headers(String payload) {
        String nonce = UUID.randomUUID().toString();
        Map<String, String> headers = new HashMap<>();
        headers.put("Authorization", "Basic " + Encyption.getAuthorization().trim());
        headers.put("x-crm-nonce", nonce);
        headers.put("x-crm-signature", Encyption.getSignature(payload, "POST", nonce, CONTENT_TYPE, SECRET_KEY, ""));
        return headers;
    }

    private static JSONObject body(Object... keysAndValues) {
        JSONObject body = new JSONObject();
        try {
            for (int i = 0; i + 1 < keysAndValues.length; i += 2) {
                body.put((String) keysAndValues[i], keysAndValues[i + 1] == null ? "" : keysAndValues[i + 1]);
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return body;
    }
}
