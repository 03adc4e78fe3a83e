/*
 * Collects the sign-up user's name, gender, birthday and profile picture, prefilling the fields
 * from AppInstance.SignupInstance.AccountModel. The profile picture comes from the photo dialog
 * (gallery or camera), whose result goes to FragmentSignupResizeImage, or from a Facebook picture
 * URL. onResume shows SignupInstance.ProfileImageBitmap whenever it is set. Tapping sign up checks
 * the required fields and a minimum age measured against the stored server date.
 * toFragmentCreateSecurityPIN then writes the fields back into the account model and, through the
 * host SignUpMain, opens the next PIN page.
 */
package com.t2p.developer.citymart.views.signup;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.reginald.editspinner.EditSpinner;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import com.t2p.developer.citymart.R;
import com.t2p.developer.citymart.controller.AppInstance;
import com.t2p.developer.citymart.controller.utils.CustomProfileImage;
import com.t2p.developer.citymart.controller.utils.Util;
import com.t2p.developer.citymart.controller.utils.api.APIConnection;
import com.t2p.developer.citymart.controller.utils.dialog.DateDialog;
import com.t2p.developer.citymart.controller.utils.dialog.SelectPhotoDailog;

import java.io.ByteArrayOutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A single onClick serves this layout's buttons and also the gallery and take-photo buttons of the
 * photo dialog, picking the action by view id.
 */
public class FragmentSignUpAddUserDetails extends Fragment implements View.OnClickListener {

    Button back_btn;

    Button signup_btn;

    EditText firstname_input;

    EditText lastname_input;

    EditSpinner gender_input;

    EditSpinner birthday_input;

    RelativeLayout facebook_btn;

    TextView facebook_btn_text;

    ImageView profile_img;

    TextView profile_img_text;

    /**
     * Created once per view in setSelectPhotoModeDialog, with this fragment as the listener for
     * both of its buttons.
     */
    SelectPhotoDailog selectPhotoDailog;

    /**
     * The host activity, cast in onCreateView. Hosting this fragment in any other activity throws
     * ClassCastException there. Every page change goes through its setView.
     */
    SignUpMain signUpMain;

    /**
     * Request code given to requestPermissions for CAMERA and matched in
     * onRequestPermissionsResult.
     */
    final int REQUEST_CAMERA_STORAGE = 10;

    final int REQUEST_READ_STORAGE = 20;

    // Picasso holds its target weakly, so the fragment keeps the one loading the picture.
    Target profileImageTarget;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_signup_add_user_details, container, false);
        signUpMain = ((SignUpMain) getActivity());
        // initView must run first, because setSelectPhotoModeDialog and setEvent use the views it
        // looks up.
        initView(view);
        setSelectPhotoModeDialog();
        setEvent();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Running this in onResume picks up a bitmap stored in SignupInstance while another page
        // was showing. The null checks skip it when the view or activity is gone. The shown
        // picture is the CustomProfileImage transform of the bitmap, and the placeholder text is
        // hidden only when that transform returns a bitmap.
        if (AppInstance.SignupInstance.ProfileImageBitmap != null && profile_img != null && getActivity() != null && getActivity().getApplicationContext() != null) {
            Bitmap resizedImage = new CustomProfileImage(getActivity().getApplicationContext()).transform(AppInstance.SignupInstance.ProfileImageBitmap);
            if (resizedImage != null) {
                profile_img.setImageBitmap(resizedImage);
                profile_img_text.setVisibility(View.GONE);
            }
        }

    }

    private void initView(View view) {

        back_btn = view.findViewById(R.id.back_btn);
        signup_btn = view.findViewById(R.id.signup_btn);

        facebook_btn = view.findViewById(R.id.facebook_btn);

        firstname_input = view.findViewById(R.id.firstname_input);
        lastname_input = view.findViewById(R.id.lastname_input);
        gender_input = view.findViewById(R.id.gender_input);
        birthday_input = view.findViewById(R.id.birthday_input);

        facebook_btn_text = view.findViewById(R.id.facebook_btn_text);
        profile_img_text = view.findViewById(R.id.profile_img_text);

        profile_img = view.findViewById(R.id.profile_img);

        Util.initTypFaceRobotoMedium(gender_input);
        Util.initTypFaceRobotoMedium(birthday_input);

        // Restores values that toFragmentCreateSecurityPIN wrote earlier, so coming back to this
        // page keeps what was entered.
        firstname_input.setText(AppInstance.SignupInstance.AccountModel.getFirstName());
        lastname_input.setText(AppInstance.SignupInstance.AccountModel.getLastName());
        gender_input.setText(AppInstance.SignupInstance.AccountModel.getGenderForDisplay());
        birthday_input.setText(AppInstance.SignupInstance.AccountModel.getBirthdayForDisplayWithLocate());


    }

    private void setEvent() {

        back_btn.setOnClickListener(this);
        facebook_btn.setOnClickListener(this);
        signup_btn.setOnClickListener(this);
        profile_img.setOnClickListener(this);

        // The gender text chosen here, male or female in the current language, is what
        // toFragmentCreateSecurityPIN later saves as the gender.
        List<String> genderList = new ArrayList<>();
        genderList.add(getString(R.string.gender_male_text));
        genderList.add(getString(R.string.gender_female_text));

        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_dropdown_item, genderList);

        gender_input.setAdapter(arrayAdapter);

        // Both listeners open the date dialog. The first tap on an unfocused field only gives it
        // focus, and later taps arrive as clicks.
        birthday_input.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus)
                    onBirthdayAction(view);
            }
        });
        birthday_input.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBirthdayAction(view);
            }
        });
    }

    public void setProfileImage(String url) {
        // The Target is stored in profileImageTarget so that it isn't collected before loading
        // ends. Load failures and the placeholder callback do nothing.
        Picasso.with(AppInstance.getActivity()).load(url).into(profileImageTarget = new Target() {
            @Override
            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {

                if (profile_img != null && getActivity() != null && getActivity().getApplicationContext() != null) {

                    ByteArrayOutputStream stream = new ByteArrayOutputStream();
                    // PNG is lossless, so the quality value 90 has no effect. The Base64 string of
                    // these bytes is what gets stored as the profile image.
                    bitmap.compress(Bitmap.CompressFormat.PNG, 90, stream);
                    byte[] image = stream.toByteArray();
                    // Base64.DEFAULT inserts a line break every 76 output characters.
                    AppInstance.SignupInstance.ProfileImageString = Base64.encodeToString(image, Base64.DEFAULT);

                    Bitmap resizedImage = new CustomProfileImage(getActivity().getApplicationContext()).transform(bitmap);
                    if (resizedImage != null) {
                        profile_img.setImageBitmap(resizedImage);
                        profile_img_text.setVisibility(View.GONE);
                    }


                }


            }

            @Override
            public void onBitmapFailed(Drawable errorDrawable) {

            }

            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable) {

            }
        });

    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.back_btn:
                Util.hideKeybroad(getActivity());
                getActivity().onBackPressed();

                break;

            case R.id.facebook_btn:
                Util.hideKeybroad(getActivity());
                // The button toggles. With no Facebook token it asks the host to fetch Facebook
                // details. With a token it clears the token, all four fields and the picture, and
                // resets the button's text and background.
                if (AppInstance.SignupInstance.FaceBookToken == null) {
                    signUpMain.getDetailFromFacebook();
                } else {
                    AppInstance.SignupInstance.FaceBookToken = null;
                    firstname_input.setText("");
                    lastname_input.setText("");
                    gender_input.setText("");
                    birthday_input.setText("");
                    profile_img.setImageBitmap(null);
                    profile_img_text.setVisibility(View.VISIBLE);
                    facebook_btn_text.setText(getString(R.string.facebook_btn_text));
                    facebook_btn.setBackground(getActivity().getDrawable(R.drawable.facebook_btn_selector));
                }


                break;

            // Dismisses the dialog first, then opens the image picker with request code 0.
            // onActivityResult ignores the request code, so gallery and camera results take the
            // same path.
            case R.id.gallory_btn:
                selectPhotoDailog.dismiss();
                Intent intent = new Intent("android.intent.action.PICK",
                        android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

                startActivityForResult(intent, 0);
                break;


            case R.id.profile_img:
                selectPhotoDailog.show();
                break;

            case R.id.signup_btn:
                Util.hideKeybroad(getActivity());


                // The checks run in order: first name, then gender, then birthday, each showing
                // its own alert. The last name may be empty.
                if (firstname_input.getText().length() == 0) {
                    AppInstance.AlertDialog().showAlert(getString(R.string.firstname_input_incorrect));
                } else if (gender_input.getText().length() == 0) {
                    AppInstance.AlertDialog().showAlert(getString(R.string.gender_input_incorrect));
                } else if (birthday_input.getText().length() == 0) {
                    AppInstance.AlertDialog().showAlert(getString(R.string.birthday_input_incorrect));
                } else {

                    // The birthday text must match "dd MMM yyyy" in Util.getLocale(), or the
                    // birthday is asked for again. The server date is the part of SERVER_DATE_TIME
                    // before the first space, read as "yyyy-MM-dd".
                    SimpleDateFormat birthdayFormat = new SimpleDateFormat("dd MMM yyyy", Util.getLocale());
                    SimpleDateFormat serverDateFormat = new SimpleDateFormat("yyyy-MM-dd", Util.getLocale());

                    try {
                        // With no SERVER_DATE_TIME stored, the tap does nothing.
                        if (!AppInstance.getConfiguration().getString("SERVER_DATE_TIME", "").equals("")) {
                            Date birthDate = birthdayFormat.parse(birthday_input.getText().toString());
                            // Only the text before the first space is parsed. A value with no
                            // space is parsed whole.
                            Date currentDate = serverDateFormat.parse(AppInstance.getConfiguration().getString("SERVER_DATE_TIME", "").split(" ")[0]);
                            Calendar currentCal = Calendar.getInstance();
                            currentCal.setTime(currentDate);

                            Calendar birthDateCal = Calendar.getInstance();
                            birthDateCal.setTime(birthDate);
                            Integer minAge = getContext().getResources().getInteger(R.integer.minimum_age);

                            String status = "FAIL";
                            // The {{minimum_age}} placeholder in the message is replaced with the
                            // configured minimum age.
                            String message = getString(R.string.under_age_message).replace("{{minimum_age}}", String.valueOf(minAge));

                            // Age is compared field by field. Suppose minAge is 18. If the current
                            // year minus the birth year is below 18, the user is under age. If it
                            // is exactly 18, a later birth month fails. In the same month, a later
                            // birth day fails and the same day passes. A difference above 18
                            // always passes.
                            if (currentCal.get(Calendar.YEAR) - birthDateCal.get(Calendar.YEAR) < minAge) {
                                AppInstance.AlertDialog().showAlertWithIcon(message, status);
                            } else if (currentCal.get(Calendar.YEAR) - birthDateCal.get(Calendar.YEAR) == minAge) {
                                if (currentCal.get(Calendar.MONTH) < birthDateCal.get(Calendar.MONTH)) {
                                    AppInstance.AlertDialog().showAlertWithIcon(message, status);
                                } else if (currentCal.get(Calendar.MONTH) == birthDateCal.get(Calendar.MONTH)) {

                                    if (currentCal.get(Calendar.DATE) < birthDateCal.get(Calendar.DATE)) {
                                        AppInstance.AlertDialog().showAlertWithIcon(message, status);
                                    } else {
                                        toFragmentCreateSecurityPIN();
                                    }

                                } else {
                                    toFragmentCreateSecurityPIN();
                                }
                            } else {
                                toFragmentCreateSecurityPIN();
                            }
                        }
                    } catch (ParseException e) {
                        e.printStackTrace();
                        AppInstance.AlertDialog().showAlert(getString(R.string.birthday_input_incorrect));
                    }
                }
                break;
            // The dialog is dismissed before the camera permission check.
            case R.id.take_photo_btn:
                selectPhotoDailog.dismiss();
                checkPermissionCAMERA();
                break;
            default:
                break;
        }
    }

    private void setSelectPhotoModeDialog() {
        selectPhotoDailog = new SelectPhotoDailog();
        selectPhotoDailog.setGalloryBtnEvent(this);
        selectPhotoDailog.setTakePhotoBtnEvent(this);
    }

    public void toFragmentCreateSecurityPIN() {
        // The fields are saved before any call, so they stay in the account model even if the PIN
        // check below fails.
        AppInstance.SignupInstance.AccountModel.setFirstName(firstname_input.getText().toString());
        AppInstance.SignupInstance.AccountModel.setLastName(lastname_input.getText().toString());
        AppInstance.SignupInstance.AccountModel.setGender(gender_input.getText().toString());
        AppInstance.SignupInstance.AccountModel.setBirthDate(birthday_input.getText().toString());

        // With a card number, VerifyAccountPin is called with an empty second argument, and its
        // IsSetAccountPIN flag chooses between the existing-PIN page and the create-PIN page. With
        // no card number, the create-PIN page opens directly.
        if (AppInstance.SignupInstance.CardNumber != null && !AppInstance.SignupInstance.CardNumber.equals("")) {

            APIConnection.VerifyAccountPin(AppInstance.SignupInstance.CardNumber, "", new APIConnection.CallbackAPI() {
                @Override
                public void callbackAPI(String apiName, int status, String message, JSONObject data) {
                    // Status -50100 gets no alert and no navigation here. Any other status except
                    // 1 shows the message.
                    if (status != -50100) {

                        if (status == 1) {
                            try {
                                // A missing IsSetAccountPIN key is only logged, and the page stays
                                // where it is.
                                boolean isPinSet = data.getBoolean("IsSetAccountPIN");

                                if (isPinSet)
                                    signUpMain.setView(new FragmentSignUpConfirmExistingPIN());
                                else
                                    signUpMain.setView(new FragmentCreateSecurityPIN());

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else {
                            AppInstance.AlertDialog().showAlertWithIcon(message, "FAIL");
                        }
                    }

                }
            });


        } else {
            signUpMain.setView(new FragmentCreateSecurityPIN());
        }

    }

    /**
     * Reads picture.data.url, first_name, last_name, gender and birthday. A missing key stops at
     * that point: the fields already set keep their new values and the rest are left as they were.
     * The button text changes in either case, because that line sits outside the try.
     */
    public void setDetailsFromFacebook(JSONObject facebookDetail) {
        try {

            setProfileImage(facebookDetail.getJSONObject("picture").getJSONObject("data").getString("url"));
            firstname_input.setText(facebookDetail.getString("first_name"));
            lastname_input.setText(facebookDetail.getString("last_name"));
            // Gender is female unless the Facebook value is exactly "male".
            gender_input.setText(getString(R.string.gender_female_text));    // For default is Female

            if (facebookDetail.getString("gender").equals("male")) {
                gender_input.setText(getString(R.string.gender_male_text));
            }

            // The birthday is set as received. If it doesn't match "dd MMM yyyy", the sign-up tap
            // shows the birthday alert.
            birthday_input.setText(facebookDetail.getString("birthday"));

        } catch (JSONException e) {
            e.printStackTrace();
        }
        facebook_btn_text.setText(getString(R.string.setting_tab_unconnect_face));
    }

    private void onBirthdayAction(View view) {
        Util.hideKeybroad(getActivity());
        // The dialog is given the tapped field and is shown through the activity's framework
        // fragment manager, not the support one.
        DateDialog dateDialog = new DateDialog();
        dateDialog.setElement(view);
        dateDialog.show(getActivity().getFragmentManager().beginTransaction(), "DatePicker");
    }

    public void checkPermissionCAMERA() {

        // When the permission is missing, the request is made and capture waits for
        // onRequestPermissionsResult. When it is granted, a chooser for image capture opens at
        // once with SelectPhotoDailog.REQUEST_CAMERA.
        if (ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(getActivity(),
                    new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA_STORAGE);
        } else {
            startActivityForResult(Intent.createChooser(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), "Take a picture with"), SelectPhotoDailog.REQUEST_CAMERA);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        switch (requestCode) {
            case REQUEST_CAMERA_STORAGE: {
                // Capture starts only if the first result is granted. A denial does nothing.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // ACTION_IMAGE_CAPTURE
                    startActivityForResult(Intent.createChooser(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), "Take a picture with"), SelectPhotoDailog.REQUEST_CAMERA);
                }
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any OK result, whatever its request code, stores the returned intent in
        // SignupInstance.PhotoData and moves to the resize page. A cancelled result leaves the
        // page as it is.
        if (resultCode == Activity.RESULT_OK) {
            AppInstance.SignupInstance.PhotoData = data;
            signUpMain.setView(new FragmentSignupResizeImage());
        }
    }
}
