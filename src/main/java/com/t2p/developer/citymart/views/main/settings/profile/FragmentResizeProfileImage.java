/*
 * Reuses the sign-up crop screen, feeding it the photo Intent held in ProfileAndSettingInstance
 * and replacing what done and back do. Done sends the current image as Base64 to
 * UpdateProfileImageBase64 with the session's group token. On success it updates the session's
 * GROUP_IMG and the holder's bitmap, and confirming the alert goes back.
 */
package com.t2p.developer.citymart.views.main.settings.profile;

import android.content.Intent;
import android.graphics.Bitmap;
import android.util.Base64;
import android.view.View;

import com.t2p.developer.citymart.controller.AppInstance;
import com.t2p.developer.citymart.controller.utils.BitmapToByte;
import com.t2p.developer.citymart.controller.utils.api.APIConnection;
import com.t2p.developer.citymart.controller.utils.dialog.AlertDialog;
import com.t2p.developer.citymart.views.signup.FragmentSignupResizeImage;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows the photo picked on the edit-profile screen cut to a centred square. Done uploads it as the
 * profile picture, back drops it.
 */
public class FragmentResizeProfileImage extends FragmentSignupResizeImage {

    @Override
    protected Intent photoData() {
        return AppInstance.ProfileAndSettingInstance.PhotoData;
    }

    @Override
    protected void done() {
        // Captured so the callback stores the very bitmap that was sent, even if image changes
        // before the answer arrives.
        final Bitmap uploaded = image;
        // Base64.DEFAULT breaks the output into lines with newline characters.
        String imageString = Base64.encodeToString(BitmapToByte.getByte(uploaded), Base64.DEFAULT);
        APIConnection.UpdateProfileImageBase64(AppInstance.getSession().getString("GROUP_TOKEN", ""), imageString, new APIConnection.CallbackAPI() {
            @Override
            public void callbackAPI(String apiName, int code, String message, JSONObject data) {
                // -50100 returns with no alert or navigation; -18000 shows FAIL with the extra
                // true flag; any other code but 1 shows a plain FAIL alert.
                if (code == -50100) {
                    return;
                }
                if (code == 1) {
                    try {
                        // A missing StringData is only logged; the bitmap is still kept and the
                        // success alert still shown.
                        AppInstance.getSession().putString("GROUP_IMG", data.getString("StringData"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    AppInstance.ProfileAndSettingInstance.GroupImgBitmap = uploaded;
                    AppInstance.AlertDialog().showAlertWithIcon(message, "SUCCESS", new AlertDialog.SetEventAction() {
                        @Override
                        public void action(View view) {
                            goBack();
                        }
                    });
                } else if (code == -18000) {
                    AppInstance.AlertDialog().showAlertWithIcon(message, "FAIL", true);
                } else {
                    AppInstance.AlertDialog().showAlertWithIcon(message, "FAIL");
                }
            }
        });
    }

    /**
     * The photo has come back from the gallery or camera, so the camera flag set by the edit
     * screen is cleared.
     */
    @Override
    protected void goBack() {
        // Both are cleared before leaving, so a later visit to the edit screen starts without this
        // photo.
        AppInstance.isReturnFromCamera = false;
        AppInstance.ProfileAndSettingInstance.PhotoData = null;
        // getActivity() is null once the fragment is detached, e.g. when the alert is confirmed
        // after the screen has gone.
        if (getActivity() != null) {
            getActivity().onBackPressed();
        }
    }
}
