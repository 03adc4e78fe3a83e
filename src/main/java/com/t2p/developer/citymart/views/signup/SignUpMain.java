/*
 * Keeps a stack of screens through AppFragmentManager and picks the first one from the "goto"
 * extra, with login as the default. Screens call the setView variants to push, replace or clear
 * entries, and call checkLoginStatus to choose the next forced step or move on to MainView.
 * Facebook results reach the CallbackManager through onActivityResult and go to whichever
 * Facebook-aware screen is on top. Back first lets a PIN screen in its confirming state step back,
 * then pops the stack. Once the stack stays empty, the activity finishes, reopening the welcome
 * screen for some routes.
 */
package com.t2p.developer.citymart.views.signup;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.widget.FrameLayout;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.gson.Gson;
import com.t2p.developer.citymart.R;
import com.t2p.developer.citymart.controller.AppInstance;
import com.t2p.developer.citymart.controller.utils.Util;
import com.t2p.developer.citymart.controller.utils.navigation.AppFragmentManager;
import com.t2p.developer.citymart.model.AccountModel;
import com.t2p.developer.citymart.views.FragmentLoginOrSignupWithCard;
import com.t2p.developer.citymart.views.FragmentPINAccess;
import com.t2p.developer.citymart.views.FragmentTermAndConditions;
import com.t2p.developer.citymart.views.MemberOrSignup;
import com.t2p.developer.citymart.views.forceupdate.FragmentForceUpdatePIN;
import com.t2p.developer.citymart.views.forceupdate.FragmentForceUpdatePassword;
import com.t2p.developer.citymart.views.forceupdate.FragmentTermRenew;
import com.t2p.developer.citymart.views.forget.password.FragmentForgetPasswordInputAccount;
import com.t2p.developer.citymart.views.forget.pin.FragmentForgetPIN;
import com.t2p.developer.citymart.views.main.MainView;

import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Host of the sign-up, login, PIN access, forgotten password/PIN and forced-update screens. The
 * intent extra "goto" picks the first screen.
 */
public class SignUpMain extends AppCompatActivity {

    FrameLayout fragment_container;
    AppFragmentManager appFragmentManager;
    /**
     * Receives activity results in onActivityResult. The login callback is registered against this
     * same manager.
     */
    CallbackManager callbackManager;
    /**
     * Stops a second callback from being registered on LoginManager when the Facebook entry points
     * are used more than once in this activity.
     */
    boolean isFacebookCallbackSet = false;
    /**
     * Kept after onCreate because leave reads it to decide whether to reopen the welcome screen.
     */
    String gotoView;

    /**
     * True while a PIN screen waits for the second, confirming entry.
     */
    public boolean confirm_state = false;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        callbackManager = CallbackManager.Factory.create();

        setContentView(R.layout.activity_signup_main);
        AppInstance.setActivity(this);

        fragment_container = findViewById(R.id.fragment_container);
        appFragmentManager = new AppFragmentManager();

        // A new account is created only when none exists, so an account already in the shared
        // sign-up state is kept.
        if (AppInstance.SignupInstance.AccountModel == null) {
            AppInstance.SignupInstance.AccountModel = new AccountModel();
        }

        gotoView = getIntent().getStringExtra("goto");
        // With no extra, both this switch and leave treat the launch as the login route.
        if (gotoView == null) {
            gotoView = "login";
        }

        switch (gotoView) {
            case "signup":
                setView(new FragmentTermAndConditions());
                break;
            case "hotline":
                // The hotline route pushes no screen, because callHotline finishes this activity.
                callHotline();
                break;
            case "pinaccess":
                // leave resets this flag when the activity finishes through back.
                AppInstance.pinAccessIsAppear = true;
                setView(FragmentPINAccess.getNewInstance());
                break;
            case "checkloginstatus":
                checkLoginStatus();
                break;
            case "pinotp":
                // The PIN access screen goes into the manager's list before the forgotten-PIN
                // screen is set.
                appFragmentManager.addFragmentinArray(FragmentPINAccess.getNewInstance());
                setView(new FragmentForgetPIN());
                break;
            case "forgetPassword":
                // The login screen goes into the manager's list before the forgotten-password
                // screen is set.
                appFragmentManager.addFragmentinArray(new FragmentLoginOrSignupWithCard());
                setView(new FragmentForgetPasswordInputAccount());
                break;
            case "login":
            default:
                setView(new FragmentLoginOrSignupWithCard());
                break;
        }
    }

    /**
     * The welcome screen's help button: the phone dialer with the hotline number, over the
     * welcome screen again.
     */
    private void callHotline() {
        // The welcome screen starts first, so it is what remains once the dialer closes and this
        // activity has finished.
        startActivity(new Intent(this, MemberOrSignup.class));
        // On a device without a dialer, ActivityNotFoundException is only logged, and the activity
        // still finishes.
        try {
            startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + getString(R.string.hotline_number))));
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
        finish();
    }

    public void setView(Fragment fragment) {
        appFragmentManager.setFragment(fragment);
    }

    /**
     * Removes removeCount fragments before pushing the new one.
     */
    public void setView(Fragment fragment, int removeCount) {
        // Removal happens before the push, so the count refers to screens already on the stack and
        // not to the new one.
        appFragmentManager.removeView(removeCount);
        appFragmentManager.setFragment(fragment);
    }

    public void clearFragmentAndSetView(Fragment fragment) {
        // Used for the forced steps in checkLoginStatus, so back from them cannot reach earlier
        // screens.
        appFragmentManager.clearView();
        appFragmentManager.setFragment(fragment);
    }

    public void removeView(int count) {
        appFragmentManager.removeView(count);
    }

    /**
     * After a login or PIN check: renewed terms, a forced new password and a forced new PIN come
     * first, in that order, each as the only screen left; then the main view.
     */
    public void checkLoginStatus() {
        // This first key is tested for false, while the other two act only when true. Example: a
        // session with none of the flags set goes to FragmentTermRenew, not to MainView.
        if (!AppInstance.getSession().getBoolean("IS_RENEWS_TERMS", false)) {
            clearFragmentAndSetView(new FragmentTermRenew());
        } else if (AppInstance.getSession().getBoolean("IS_FORCE_UPDATE_PASSWORD", false)) {
            clearFragmentAndSetView(new FragmentForceUpdatePassword());
        } else if (AppInstance.getSession().getBoolean("IS_FORCE_UPDATE_PIN", false)) {
            // Reset so the forced PIN screen starts on its first entry and back is not diverted by
            // a confirming state left over from before.
            confirm_state = false;
            clearFragmentAndSetView(new FragmentForceUpdatePIN());
        } else {
            // Finishing takes this activity off the back stack once MainView is started.
            startActivity(new Intent(this, MainView.class));
            finish();
        }
    }

    /**
     * Facebook login for FragmentLoginOrSignupWithCard; the token goes to its onFacebookCallback.
     */
    public void loginWithFacebook() {
        setFacebookCallback();
        LoginManager.getInstance().logInWithReadPermissions(this, Arrays.asList("public_profile", "email", "user_birthday"));
    }

    /**
     * Facebook login for FragmentSignUpAddUserDetails; the profile goes to its
     * setDetailsFromFacebook.
     */
    public void getDetailFromFacebook() {
        // Both entry points ask for the same permissions. Which screen the result serves is
        // decided later in onFacebookLogin from the screen on top, not from the method that was
        // called.
        setFacebookCallback();
        LoginManager.getInstance().logInWithReadPermissions(this, Arrays.asList("public_profile", "email", "user_birthday"));
    }

    private void setFacebookCallback() {
        if (isFacebookCallbackSet) {
            return;
        }
        isFacebookCallbackSet = true;
        // Registered once per activity instance. A recreated activity has a fresh flag and
        // CallbackManager, so it registers again.
        LoginManager.getInstance().registerCallback(callbackManager,
                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        onFacebookLogin(loginResult.getAccessToken());
                    }

                    // A cancelled login does nothing.
                    @Override
                    public void onCancel() {
                    }

                    @Override
                    public void onError(FacebookException exception) {
                        AppInstance.AlertDialog().showAlertWithIcon(exception.getMessage(), "FAIL");
                    }
                });
    }

    private void onFacebookLogin(final AccessToken accessToken) {
        // The target is the screen on top when the login returns. On any other screen the token is
        // dropped.
        Fragment current = appFragmentManager.getCurrentFragment();
        if (current instanceof FragmentLoginOrSignupWithCard) {
            ((FragmentLoginOrSignupWithCard) current).onFacebookCallback(accessToken.getToken(), null);
        } else if (current instanceof FragmentSignUpAddUserDetails) {
            GraphRequest request = GraphRequest.newMeRequest(accessToken, new GraphRequest.GraphJSONObjectCallback() {
                @Override
                public void onCompleted(JSONObject object, GraphResponse response) {
                    // Read again after the asynchronous Graph request, because the user may have
                    // left the details screen meanwhile.
                    Fragment fragment = appFragmentManager.getCurrentFragment();
                    if (object == null || !(fragment instanceof FragmentSignUpAddUserDetails)) {
                        return;
                    }
                    // The token is stored only once a profile has arrived and the details screen
                    // is still on top.
                    AppInstance.SignupInstance.FaceBookToken = accessToken.getToken();
                    // The form reads the birthday as "dd MMM yyyy"; Facebook sends "MM/dd/yyyy".
                    if (object.has("birthday")) {
                        // If the JSON read or write throws, the error is logged and the birthday
                        // is passed on as Facebook sent it.
                        try {
                            object.put("birthday", Util.setDateFormat(object.getString("birthday"), "MM/dd/yyyy", "dd MMM yyyy"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    ((FragmentSignUpAddUserDetails) fragment).setDetailsFromFacebook(object);
                }
            });
            Bundle parameters = new Bundle();
            // A single Graph call also brings the large profile picture.
            parameters.putString("fields", "id,first_name,last_name,email,gender,birthday,picture.type(large)");
            request.setParameters(parameters);
            request.executeAsync();
        }
    }

    /**
     * Fills the sign-up account from the "Account" of a CardValidate answer.
     */
    public void setAccountDetail(JSONObject data) {
        try {
            // Replaces the whole account object. If "Account" is missing, the error is logged and
            // the previous account stays.
            AppInstance.SignupInstance.AccountModel = new Gson().fromJson(data.getJSONObject("Account").toString(), AccountModel.class);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Without this forwarding, the Facebook SDK cannot deliver onSuccess, onCancel or onError
        // to the registered callback.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Fragments ask for the camera through the activity, so the answer is passed on to the screen
     * showing.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the screen on top receives the answer. A screen that asked and was then covered
        // does not.
        Fragment current = appFragmentManager.getCurrentFragment();
        if (current != null) {
            current.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onBackPressed() {
        Fragment current = appFragmentManager.getCurrentFragment();
        // On the confirming entry of a new PIN, back returns to the first entry.
        if (confirm_state && current instanceof FragmentCreateSecurityPIN) {
            ((FragmentCreateSecurityPIN) current).backToCreatePIN();
            return;
        }
        // Both PIN-creating screens share confirm_state, which is kept on this activity and reset
        // in checkLoginStatus before the forced PIN screen.
        if (confirm_state && current instanceof FragmentForceUpdatePIN) {
            ((FragmentForceUpdatePIN) current).backToCreatePIN();
            return;
        }

        // Pops the top screen. The emptiness check comes right after it.
        appFragmentManager.OnBackPressed();

        // Decided after the caller has run on: a screen that goes back and then on at once
        // (FragmentForceUpdatePassword) leaves the stack filled again.
        if (appFragmentManager.isEmpty()) {
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    // Checked again because the stack may have been refilled before this runs.
                    // isFinishing avoids calling leave once the activity is already finishing.
                    if (appFragmentManager.isEmpty() && !isFinishing()) {
                        leave();
                    }
                }
            });
        }
    }

    private void leave() {
        AppInstance.pinAccessIsAppear = false;
        // Only these routes reopen the welcome screen. The other routes simply finish.
        switch (gotoView) {
            case "signup":
            case "login":
            case "forgetPassword":
                startActivity(new Intent(this, MemberOrSignup.class));
                break;
        }
        finish();
    }
}
