/*
 * Runs the launch screen. On creation it clears the login flag, applies the saved language, stores
 * the installed version with an A prefix and prints it with the server code. Each resume waits two
 * seconds and then asks the server for the app version. A forced update to a newer version stops
 * the flow at an update alert; otherwise the server time is stored, ID number prefixes are
 * requested and checkSession runs. checkSession sends users without a GROUP_TOKEN to
 * MemberOrSignup. Otherwise it either restores the card session through getCardWithToken and picks
 * a PIN or login-status route from SECURITY_SETTING, or goes straight to gotoSignUpMain when
 * IS_LOGIN is set. gotoSignUpMain opens the route only after the token is confirmed. As a
 * Foreground listener it also sends logged-in HIGH security users to PIN entry on return and
 * records a stop time on leaving.
 */
package com.t2p.developer.citymart.views;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.t2p.developer.citymart.R;
import com.t2p.developer.citymart.config.AppConfigs;
import com.t2p.developer.citymart.controller.AppInstance;
import com.t2p.developer.citymart.controller.utils.AccountAppController;
import com.t2p.developer.citymart.controller.utils.Foreground;
import com.t2p.developer.citymart.controller.utils.Util;
import com.t2p.developer.citymart.controller.utils.apiv2.ApiConnection;
import com.t2p.developer.citymart.controller.utils.apiv2.api.ApiModule;
import com.t2p.developer.citymart.controller.utils.apiv2.api.features.AppApi;
import com.t2p.developer.citymart.controller.utils.apiv2.api.features.TokenApi;
import com.t2p.developer.citymart.controller.utils.apiv2.network.NetworkModule;
import com.t2p.developer.citymart.controller.utils.apiv2.network.responses.ApiResponse;
import com.t2p.developer.citymart.controller.utils.apiv2.network.responses.ErrorResponse;
import com.t2p.developer.citymart.controller.utils.apiv2.network.responses.returndata.app.AppVersion;
import com.t2p.developer.citymart.controller.utils.apiv2.network.responses.returndata.app.IdNumberPrefixes;
import com.t2p.developer.citymart.controller.utils.apiv2.network.responses.returndata.app.State;
import com.t2p.developer.citymart.controller.utils.apiv2.network.responses.returndata.app.Type;
import com.t2p.developer.citymart.controller.utils.apiv2.remote.RemoteCallback;
import com.t2p.developer.citymart.controller.utils.apiv2.remote.RemoteHelper;
import com.t2p.developer.citymart.controller.utils.apiv2.remote.RemoteModule;
import com.t2p.developer.citymart.controller.utils.dialog.ProgressBarDialog;
import com.t2p.developer.citymart.views.signup.SignUpMain;

import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;

import static com.t2p.developer.citymart.controller.utils.Configuration.HIGH_SECURITY;
import static com.t2p.developer.citymart.controller.utils.Configuration.MID_SECURITY;

public class FirstActivity extends AppCompatActivity implements Foreground.Listener{

    /**
     * Both API objects are built in initApi from onCreate. checkAppVersion and gotoSignUpMain use
     * them, so they must exist before onResume schedules the check.
     */
    private AppApi appApi;
    private TokenApi tokenApi;

    private Gson gson;

    public FirstActivity() {
        // One Gson instance serves the prefix lists serialized in getIdNumberPrefix.
        this.gson = new Gson();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.first_activity);
        initApi();
        Foreground.init(this.getApplication());
        // Registers this activity for the onBecameForeground and onBecameBackground callbacks
        // below.
        Foreground.get().addListener(this);
        AppInstance.setActivity(this);
        // Cleared on every creation, so a stored session is not treated as logged in until
        // checkSession and getCardWithToken have restored it.
        AppInstance.getSession().putBoolean("IS_LOGIN", false);
        AppInstance.getConfiguration().putBoolean("FIRST_LAUNCH", true);
        AppInstance.countryCodeMap = Util.getCountryCodeMap();
        Configuration configuration = new Configuration();
        // The saved LANGUAGE code picks the locale. An unset value falls back to the default
        // language's code, and any code not listed, for example fr, ends in the default branch
        // with the default language's locale.
        String code = AppInstance.getConfiguration().getString("LANGUAGE", AppConfigs.LanguageConfigs.Companion.getDefault().getCode());
        switch (code){
            case "en":
                configuration.setLocale(Locale.ENGLISH);
                this.getResources().updateConfiguration(configuration,null);
                break;
            case "my-z":
                configuration.setLocale(new Locale("tr"));
                this.getResources().updateConfiguration(configuration, null);
                break;
            case "my-u":
                configuration.setLocale(new Locale("my"));
                this.getResources().updateConfiguration(configuration,null);
                break;
            default:
                configuration.setLocale(AppConfigs.LanguageConfigs.Companion.getDefault().getLocale());
                this.getResources().updateConfiguration(configuration,null);
                break;
        }

        try {
            // The version name is stored with a leading A, so x.y.z becomes Ax.y.z;
            // checkAppVersion strips that first character before comparing.
            AppInstance.getConfiguration().putString("APPVERSION","A"+this.getPackageManager().getPackageInfo(this.getPackageName(),0).versionName);

        } catch (PackageManager.NameNotFoundException e) {
            // If the package lookup fails, nothing is written here, so later reads get whatever
            // was stored before or their defaults.
            e.printStackTrace();
        }
        TextView copy_right = findViewById(R.id.copy_right_text);
        String txt = "copyright © 2018 City rewards app version {{versioncode}} server {{servercode}}";
        // The stored value keeps its A prefix in the shown text; the 1.0.0 default applies only
        // when APPVERSION has never been stored.
        txt = txt.replace("{{versioncode}}",AppInstance.getConfiguration().getString("APPVERSION","1.0.0"));
        txt = txt.replace("{{servercode}}",Util.getServerCode());
        copy_right.setText(txt);
    }

    private void initApi(){
        // Each API pairs a service built from provideRetrofit() with its own remote provider.
        this.appApi = ApiModule.getInstance().provideAppApi(
                NetworkModule.getInstance().provideAppService(
                        NetworkModule.getInstance().provideRetrofit()
                ),
                RemoteModule.getInstance().provideAppRemoteProvider()
        );

        this.tokenApi = ApiModule.getInstance().provideTokenApi(
                NetworkModule.getInstance().provideTokenService(
                        NetworkModule.getInstance().provideRetrofit()
                ),
                RemoteModule.getInstance().provideTokenRemoteProvider()
        );
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Every resume schedules a fresh check 2000 ms later, so coming back to this screen
        // repeats the whole version and session flow.
        new Handler().postDelayed(this::checkAppVersion,2000);
    }

    public void checkAppVersion(){
        this.appApi.checkAppVersion(new RemoteCallback<ApiResponse<AppVersion>>() {
            @Override
            public void onResponse(String apiName, int responseCode, String responseMessage, ApiResponse<AppVersion> apiResponse) {
                // Stays false unless a forced update is flagged and the server version is newer;
                // only then is the session flow skipped.
                boolean needToUpdate = false;
                switch (apiResponse.getReturnCode()) {
                    case 1:
                        AppVersion appVersion = apiResponse.getReturnData();
                        // A return code of 1 with no data does nothing: no alert and no
                        // navigation.
                        if (appVersion != null) {
                            if (appVersion.isForceUpdate()) {
                                String serverVersion = appVersion.getCurrentVersion();
                                // Parts are compared left to right. Server 1.2.0 against app 1.1.5
                                // finds 1 = 1, then 2 > 1 sets needToUpdate, and the later 0 < 5
                                // only breaks without clearing it. Server 1.0.5 against 1.1.0
                                // breaks at 0 < 1 with needToUpdate still false.
                                String[] serverVersionParts = serverVersion.split("\\.");
                                String appVer = AppInstance.getConfiguration().getString("APPVERSION", "A1.0.0");
                                // Drops the A added in onCreate; the default A1.0.0 has the same
                                // shape and becomes 1.0.0.
                                appVer = appVer.substring(1);
                                String[] appVersionParts = appVer.split("\\.");
                                // Versions without exactly three dot-separated parts on either
                                // side are not compared, so no update is forced. A non-numeric
                                // part makes Integer.parseInt throw NumberFormatException.
                                if (serverVersionParts.length == 3 && appVersionParts.length == 3) {
                                    for (int i = 0; i < serverVersionParts.length; i++) {
                                        if (Integer.parseInt(serverVersionParts[i]) > Integer.parseInt(appVersionParts[i])) {
                                            needToUpdate = true;
                                        } else if (Integer.parseInt(serverVersionParts[i]) < Integer.parseInt(appVersionParts[i])) {
                                            break;
                                        }
                                    }
                                }
                                if (needToUpdate) {
                                    if (appVersion.getUrl() != null) {
                                        String url = appVersion.getUrl();
                                        // The alert's click handler opens the URL with an
                                        // ACTION_VIEW intent. This activity stays open and the
                                        // session flow never starts.
                                        AppInstance.AlertDialog().showAlert(getString(R.string.force_update_app_text), view -> {
                                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                                            startActivity(intent);
                                        });
                                    } else {
                                        AppInstance.AlertDialog().showAlert("Link is not Available.");
                                    }

                                } else {
                                    //Go To CheckSession
                                    needToUpdate = false;
                                }
                            } else {
                                //Go To CheckSession
                                needToUpdate = false;
                            }

                            if (!needToUpdate) {
                                // Storing the server time, requesting prefixes and checking the
                                // session happen only on this path. checkSession is called right
                                // after the prefix request is started, without waiting for its
                                // callback.
                                AppInstance.getConfiguration().putString("SERVER_DATE_TIME", appVersion.getCurrentSeverTime());
                                getIdNumberPrefix();
                                checkSession();
                            }
                        }
                        break;
                    default:
                        // Any return code other than 1 only shows the server message; no session
                        // check follows.
                        AppInstance.AlertDialog().showAlert(apiResponse.getReturnMsg());
                        break;
                }
            }

            @Override
            public void onError(String apiName, Call<ApiResponse<AppVersion>> call, int responseCode, ErrorResponse errorResponse) {
                // A server error only shows its message, and the launch flow stops here.
                AppInstance.AlertDialog().showAlert(errorResponse.getReturnMsg());
            }

            @Override
            public void onFailure(String apiName, Call<ApiResponse<AppVersion>> call, Throwable t, RemoteHelper<ApiResponse<AppVersion>> remoteHelper, RemoteCallback<ApiResponse<AppVersion>> callback) {
                // The reconnect dialog gets the original call and this same callback, so a retry
                // lands back in these handlers. The dialog is not shown once the activity is
                // finishing.
                if(!isFinishing()){
                    remoteHelper.showReconnectDialog(getApplicationContext(),apiName,call,callback);
                }
            }
        });
    }

    final void getIdNumberPrefix(){
        this.appApi.getIdNumberPrefix(new RemoteCallback<ApiResponse<IdNumberPrefixes>>() {
            @Override
            public void onResponse(String apiName, int responseCode, String responseMessage, ApiResponse<IdNumberPrefixes> apiResponse) {
                switch (apiResponse.getReturnCode()){
                    case 1:
                        IdNumberPrefixes prefixes = apiResponse.getReturnData();
                        if(prefixes != null){
                            // Both lists are written as JSON using TypeTokens for List<State> and
                            // List<Type>, so they can be read back with the same generic types. If
                            // the prefix data is null, earlier stored values stay untouched.
                            AppInstance.getConfiguration().putString("NRCPREFIX_STATE", gson.toJson(prefixes.getStates(),new TypeToken<List<State>>(){}.getType()));
                            AppInstance.getConfiguration().putString("NRCPREFIX_TYPE", gson.toJson(prefixes.getTypes(),new TypeToken<List<Type>>(){}.getType()));
                        }
                        return;
                    default:
                        // A non-1 code only shows an alert; the session check started alongside
                        // this request is not affected.
                        AppInstance.AlertDialog().showAlert(apiResponse.getReturnMsg());
                        return;
                }
            }

            @Override
            public void onError(String apiName, Call<ApiResponse<IdNumberPrefixes>> call, int responseCode, ErrorResponse errorResponse) {
                AppInstance.AlertDialog().showAlert(errorResponse.getReturnMsg());
            }

            @Override
            public void onFailure(String apiName, Call<ApiResponse<IdNumberPrefixes>> call, Throwable t, RemoteHelper<ApiResponse<IdNumberPrefixes>> remoteHelper, RemoteCallback<ApiResponse<IdNumberPrefixes>> callback) {
                if(!isFinishing()){
                    remoteHelper.showReconnectDialog(getApplicationContext(),apiName,call,callback);
                }
            }
        });
    }

    /**
     * Chooses the next screen from stored session data only: the GROUP_TOKEN string and the
     * IS_LOGIN flag that onCreate cleared.
     */
    final void checkSession(){
        //If User doesn't login or never logged in before
        if (AppInstance.getSession().getString("GROUP_TOKEN", "").equals("")) {
            startActivity(new Intent(getApplicationContext(), MemberOrSignup.class));
            // finish() removes the launch screen, so Back does not return to it.
            finish();
            return;
        }
        //If session is existing but is_login status is false
        if (!AppInstance.getSession().getBoolean("IS_LOGIN", false))
            getCardWithToken(AppInstance.getSession().getString("GROUP_TOKEN", ""));
        else
            gotoSignUpMain("checkloginstatus");
    }

    /**
     * Restores the stored login from the card data returned for the group token, then routes by
     * SECURITY_SETTING.
     */
    private void getCardWithToken(String token){
        ApiConnection.getCardWithToken(token, new RemoteCallback<ApiResponse<JsonObject>>() {
            @Override
            public void onResponse(String apiName, int responseCode, String responseMessage, ApiResponse<JsonObject> apiResponse) {
                switch (apiResponse.getReturnCode()) {
                    case 1:
                        // The return data is turned into text with String.valueOf and reparsed as
                        // an org.json JSONObject. A parse failure shows a FAIL alert and navigates
                        // nowhere.
                        try {
                            //Create Session for User Log in
                            AppInstance.getSession().setLoginData(new JSONObject(String.valueOf(apiResponse.getReturnData())));
                            //build temp cards list for use
                            AppInstance.getSession().setCardsFromStorage();
                            //resume the account of the current card
                            AccountAppController.resume(AppInstance.CardFragmentInstance.currentCard.getAccountModel());
                            // SECURITY_SETTING defaults to MID when unset. HIGH always asks for
                            // the PIN, MID asks for it only when isAppStopTimeMore() is true, and
                            // any other value goes to checkloginstatus.
                            if (AppInstance.getConfiguration().getInt("SECURITY_SETTING", MID_SECURITY) == HIGH_SECURITY) {
                                gotoSignUpMain("pinaccess");
                            } else {
                                if (AppInstance.getConfiguration().getInt("SECURITY_SETTING", MID_SECURITY) == MID_SECURITY) {
                                    if (AppInstance.getConfiguration().isAppStopTimeMore())
                                        gotoSignUpMain("pinaccess");
                                    else
                                        gotoSignUpMain("checkloginstatus");
                                } else {
                                    gotoSignUpMain("checkloginstatus");
                                }
                            }
                        } catch (JSONException e) {
                            AppInstance.AlertDialog().showAlertWithIcon("", "FAIL");
                            e.printStackTrace();
                        }
                        break;
                    // Only -18000 passes true to the alert, here and in onError alike.
                    case -18000:
                        AppInstance.AlertDialog().showAlertWithIcon(apiResponse.getReturnMsg(), "FAIL", true);
                        break;
                    default:
                        AppInstance.AlertDialog().showAlertWithIcon(apiResponse.getReturnMsg(), "FAIL");
                        break;
                }
            }

            @Override
            public void onError(String apiName, Call<ApiResponse<JsonObject>> call, int responseCode, ErrorResponse errorResponse) {
                int errorCode = errorResponse.getReturnCode();
                if (errorCode == -18000){
                    AppInstance.AlertDialog().showAlertWithIcon(errorResponse.getReturnMsg(), "FAIL", true);
                } else {
                    AppInstance.AlertDialog().showAlertWithIcon(errorResponse.getReturnMsg(), "FAIL");
                }
            }

            @Override
            public void onFailure(String apiName, Call<ApiResponse<JsonObject>> call, Throwable t, RemoteHelper<ApiResponse<JsonObject>> remoteHelper, RemoteCallback<ApiResponse<JsonObject>> callback) {
                if(!isFinishing()){
                    remoteHelper.showReconnectDialog(getApplicationContext(),apiName,call,callback);
                }
            }
        });
    }

    private void gotoSignUpMain(String command){
        // Navigation happens only after the token check returns code 1. An error answer logs out
        // as any other code does, and a failed call offers to reconnect.
        this.tokenApi.getTokenInfo(AppInstance.getSession().getString("GROUP_TOKEN", ""), new RemoteCallback<ApiResponse<JsonObject>>() {
            @Override
            public void onResponse(String apiName, int responseCode, String responseMessage, ApiResponse<JsonObject> apiResponse) {
                switch (apiResponse.getReturnCode()) {
                    case 1:
                        // FirstActivity.this is needed because a bare this here is the anonymous
                        // callback, not a Context.
                        Intent intent = new Intent(FirstActivity.this, SignUpMain.class);
                        // The command, pinaccess or checkloginstatus, is passed to SignUpMain as
                        // the goto extra.
                        intent.putExtra("goto", command);
                        startActivity(intent);
                        finish();
                        break;
                    default:
                        AppInstance.AlertDialog().showAlert(apiResponse.getReturnMsg(), true);
                        break;
                }
            }

            @Override
            public void onError(String apiName, Call<ApiResponse<JsonObject>> call, int responseCode, ErrorResponse errorResponse) {
                AppInstance.AlertDialog().showAlert(errorResponse.getReturnMsg(), true);
            }

            @Override
            public void onFailure(String apiName, Call<ApiResponse<JsonObject>> call, Throwable t, RemoteHelper<ApiResponse<JsonObject>> remoteHelper, RemoteCallback<ApiResponse<JsonObject>> callback) {
                if(!isFinishing()){
                    remoteHelper.showReconnectDialog(getApplicationContext(),apiName,call,callback);
                }
            }
        });
    }

    @Override
    public void onBecameForeground() {
        AppInstance.getLogger().write("Application onBecameForeground");
        Log.i("TEST ","onBecameForeground");
        // Only a session with a non-empty GROUP_TOKEN, IS_LOGIN set and HIGH security triggers the
        // PIN redirect; every other setting does nothing on return.
        if (AppInstance.getConfiguration().getInt("SECURITY_SETTING", MID_SECURITY) == HIGH_SECURITY && !AppInstance.getSession().getString("GROUP_TOKEN", "").equals("") && AppInstance.getSession().getBoolean("IS_LOGIN", false)) {
            // Skipped when returning from the camera or while the PIN screen is already showing,
            // so neither case opens a second PIN screen.
            if (!AppInstance.isReturnFromCamera && !AppInstance.pinAccessIsAppear) {
                ProgressBarDialog dialogFragment = new ProgressBarDialog();
                dialogFragment.showProgress();
                // The PIN screen opens after one second of progress display. Inside the lambda,
                // this still means the activity, unlike in the anonymous callbacks above.
                new Handler().postDelayed(() -> {
                    dialogFragment.hideProgress();
                    Intent intent = new Intent(this, SignUpMain.class);
                    intent.putExtra("goto", "pinaccess");
                    startActivity(intent);
                    finish();
                }, 1000);
            }
        }
    }

    @Override
    public void onBecameBackground() {
        AppInstance.getLogger().write("Application onBecameBackground");
        // When needToSetSecurityBack is set, leaving the foreground drops SECURITY_SETTING to MID,
        // which changes the route chosen on the next start or return.
        if (AppInstance.needToSetSecurityBack)
            AppInstance.getConfiguration().putInt("SECURITY_SETTING", MID_SECURITY);
        // The stop time is written only when GROUP_TOKEN is non-empty and IS_LOGIN is true;
        // otherwise the previously stored time is kept.
        if (!AppInstance.getSession().getString("GROUP_TOKEN", "").equals("")){
            if (AppInstance.getSession().getBoolean("IS_LOGIN", false))
                AppInstance.getConfiguration().setAppStopDateTime();
        }
    }
}
