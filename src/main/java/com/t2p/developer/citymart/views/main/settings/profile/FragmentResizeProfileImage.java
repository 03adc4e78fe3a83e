package com.t2p.developer.citymart.views.main.settings.profile;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.t2p.developer.citymart.R;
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
public class FragmentResizeProfileImage extends Fragment implements View.OnClickListener {

    Button back_btn, done_btn;
    ImageView resize_img;
    Bitmap image;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_resize_image, container, false);

        back_btn = view.findViewById(R.id.back_btn);
        done_btn = view.findViewById(R.id.done_btn);
        resize_img = view.findViewById(R.id.resize_img);
        back_btn.setOnClickListener(this);
        done_btn.setOnClickListener(this);

        Bitmap photo = FragmentSignupResizeImage.loadPhoto(getActivity(), AppInstance.ProfileAndSettingInstance.PhotoData);
        if (photo != null) {
            image = FragmentSignupResizeImage.cropSquare(photo);
            resize_img.setImageBitmap(image);
        } else {
            done_btn.setEnabled(false);
            AppInstance.AlertDialog().showAlert(getString(R.string.error_comeback_later), new AlertDialog.SetEventAction() {
                @Override
                public void action(View view) {
                    goBack();
                }
            });
        }
        return view;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_btn:
                goBack();
                break;
            case R.id.done_btn:
                uploadImage();
                break;
        }
    }

    private void uploadImage() {
        final Bitmap uploaded = image;
        String imageString = Base64.encodeToString(BitmapToByte.getByte(uploaded), Base64.DEFAULT);
        APIConnection.UpdateProfileImageBase64(AppInstance.getSession().getString("GROUP_TOKEN", ""), imageString, new APIConnection.CallbackAPI() {
            @Override
            public void callbackAPI(String apiName, int code, String message, JSONObject data) {
                if (code == -50100) {
                    return;
                }
                if (code == 1) {
                    try {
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
    private void goBack() {
        AppInstance.isReturnFromCamera = false;
        AppInstance.ProfileAndSettingInstance.PhotoData = null;
        if (getActivity() != null) {
            getActivity().onBackPressed();
        }
    }
}
