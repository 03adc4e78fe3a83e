/*
 * Hosts the profile and settings screens as fragments, links a Facebook account to the signed-in
 * user, and starts gallery or camera picks for profile pictures. onCreate creates the Facebook
 * CallbackManager, shows FragmentProfileAndSetting through AppFragmentManager and registers the
 * login callback. A login result comes back through onActivityResult to that callback, which
 * stores the token and asks the API whether the account is available. callbackAPI then maps the
 * account to the session's group token and refreshes the Facebook text on the fragment on top.
 * Back presses pop fragments until none are left, after which MainView is started and this
 * activity finishes.
 */
package com.t2p.developer.citymart.views.main.settings;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.widget.FrameLayout;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.t2p.developer.citymart.R;
import com.t2p.developer.citymart.controller.AppInstance;
import com.t2p.developer.citymart.controller.utils.api.APIConnection;
import com.t2p.developer.citymart.controller.utils.dialog.SelectPhotoDailog;
import com.t2p.developer.citymart.controller.utils.navigation.AppFragmentManager;
import com.t2p.developer.citymart.views.main.MainView;
import com.t2p.developer.citymart.views.main.settings.profile.FragmentEditProfile;

import java.util.Arrays;

import org.json.JSONObject;

public class ProfileAndSettingsMain extends AppCompatActivity implements APIConnection.CallbackAPI {


    /**
     * Request code for the camera permission prompt, matched again in onRequestPermissionsResult.
     */
    final int REQUEST_CAMERA_STORAGE = 10;
    final int REQUEST_READ_STORAGE = 20;
    FrameLayout fragment_container;

    AppFragmentManager appFragmentManager;
    CallbackManager callbackManager;
    /**
     * Kept from the login success so that callbackAPI can send it in FacebookMapping once the
     * availability check answers.
     */
    String facebook_token;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must exist before setFacebookCallback registers with it and before any result reaches
        // onActivityResult, which forwards every result to it.
        callbackManager = CallbackManager.Factory.create();

        setContentView(R.layout.profile_and_settings_main);
        AppInstance.setActivity(this);

        initView();
        appFragmentManager = new AppFragmentManager();
        setView();

        setFacebookCallback();
    }

    private void initView() {
        fragment_container = (FrameLayout) findViewById(R.id.fragment_container);
    }

    private void setView() {
        appFragmentManager.setFragment(new FragmentProfileAndSetting());
    }

    public void setView(Fragment fragment) {
        appFragmentManager.setFragment(fragment);
    }

    public void clearViewAndSetView(Fragment fragment) {
        appFragmentManager.clearView();
        setView(fragment);
    }

    public void connectToFacebook() {
        // Asks for profile, email and birthday read permissions; the outcome comes back through
        // onActivityResult to the callback registered in setFacebookCallback.
        LoginManager.getInstance().logInWithReadPermissions(this, Arrays.asList("public_profile","email","user_birthday"));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result goes to the Facebook CallbackManager first, which picks out the login
        // result by its request code; picture results are passed on below.
        callbackManager.onActivityResult(requestCode, resultCode, data);
        // The pictures this activity asked for (gallery 0, camera 25200) go to the screen on top,
        // which takes them on to the resize screen.
        if (requestCode == 0 || requestCode == SelectPhotoDailog.REQUEST_CAMERA) {
            appFragmentManager.getCurrentFragment().onActivityResult(requestCode, resultCode, data);
        }
    }

    private void setFacebookCallback(){
        LoginManager.getInstance().registerCallback(callbackManager,
                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        // The token is stored in the field and in AppInstance.SignupInstance
                        // before the availability check, so callbackAPI can use it when the answer
                        // arrives.
                        facebook_token = loginResult.getAccessToken().getToken();

                        AppInstance.SignupInstance.FaceBookToken = facebook_token;

                        APIConnection.CheckFacebookAccountIsAvailable(facebook_token,ProfileAndSettingsMain.this);
                    }

                    // Cancel and error are ignored, so the user stays on the current screen and
                    // sees no alert.
                    @Override
                    public void onCancel() {
                    }

                    @Override
                    public void onError(FacebookException exception) {
                    }

                });
    }

    /**
     * No permission check happens here. The picker starts directly with request code 0, and
     * onActivityResult hands the picture to the screen on top.
     */
    public void checkPermissionREAD() {
        Intent i = new Intent(
                Intent.ACTION_PICK,
                android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

        startActivityForResult(i, 0);
    }

    public void checkPermissionCAMERA() {
        // Without camera permission the prompt goes out and the camera starts later from
        // onRequestPermissionsResult once it is granted; with permission the chooser opens at
        // once.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {

            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.CAMERA},
                    REQUEST_CAMERA_STORAGE);
        } else {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            startActivityForResult(Intent.createChooser(intent, "Take a picture with"),SelectPhotoDailog.REQUEST_CAMERA);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Check Permission status of Camera
        if (requestCode == REQUEST_CAMERA_STORAGE) {
            // An empty grantResults array, as after an interrupted prompt, or a denial does
            // nothing, so the user has to tap again.
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED)  {

                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // Start camera
                startActivityForResult(Intent.createChooser(intent, "Take a picture with"),SelectPhotoDailog.REQUEST_CAMERA);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // The manager pops first; only when nothing is left does the activity return to MainView
        // and finish, instead of closing to whatever lay beneath it.
        appFragmentManager.OnBackPressed();
        if (appFragmentManager.isEmpty()) {
            Intent intent = new Intent(ProfileAndSettingsMain.this, MainView.class);
            startActivity(intent);
            finish();
        }
    }

    @Override
    public void callbackAPI(String APIName, int responseCode, String responseDescription, JSONObject response) {
        switch (APIName){
            case "CheckFacebookAccountIsAvailable":
                // A -50100 result leaves this case without an alert from here; code 1 goes on to
                // map the account, and any other code shows its description as a failure.
                if(responseCode != -50100) {
                    //กรณี เป็น facebook account ยัง ไม่ผูก
                    if (responseCode == 1) {

                        // Maps the Facebook token to the session's GROUP_TOKEN, which is an empty
                        // string when none is stored.
                        APIConnection.FacebookMapping(AppInstance.getSession().getString("GROUP_TOKEN", ""), facebook_token, ProfileAndSettingsMain.this);

                    } else {
                        AppInstance.AlertDialog().showAlertWithIcon(responseDescription, "FAIL");
                    }
                }
                break;
            case "FacebookMapping":
                if(responseCode != -50100) {
                    if (responseCode == 1) {
                        // Saved in the session before the screen on top is refreshed and the
                        // success alert is shown.
                        AppInstance.getSession().putBoolean("HAS_FACEBOOK_ACCOUNT",true);

                        // The top fragment is treated as FragmentEditProfile whenever it is not
                        // FragmentProfileAndSetting.
                        if(appFragmentManager.getCurrentFragment().getClass().equals(FragmentProfileAndSetting.class)){
                            ((FragmentProfileAndSetting) appFragmentManager.getCurrentFragment()).setFacebookText();
                        }else{
                            ((FragmentEditProfile) appFragmentManager.getCurrentFragment()).setFacebookText();
                        }

                        AppInstance.AlertDialog().showAlertWithIcon(responseDescription,"SUCCESS");
                    } else if (responseCode == -18000) {
                        AppInstance.AlertDialog().showAlertWithIcon(responseDescription, "FAIL", true);

                    } else {
                        AppInstance.AlertDialog().showAlertWithIcon(responseDescription, "FAIL");
                    }
                }
                break;
        }
    }
}
