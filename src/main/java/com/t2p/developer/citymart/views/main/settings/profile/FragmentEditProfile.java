/*
 * Shows an editable profile screen: names, gender, birthday, a masked identity or passport number,
 * the profile picture and a Facebook link button. initView copies the current card's account model
 * into AppInstance.ProfileAndSettingInstance.AccountModel and fills the views from it, and
 * updateProfile later compares the fields against that same model. Every edit path is gated by
 * isPINaccessVerify, which starts false and is set true only by a successful PIN dialog. A picked
 * or captured photo is stored in ProfileAndSettingInstance.PhotoData before the screen switches to
 * FragmentResizeProfileImage, and changed name or gender fields are sent to the server from
 * onStop.
 */
package com.t2p.developer.citymart.views.main.settings.profile;

import android.Manifest;
import android.annotation.SuppressLint;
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
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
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
import com.t2p.developer.citymart.controller.utils.dialog.PINAccessDialog;
import com.t2p.developer.citymart.controller.utils.dialog.SelectPhotoDailog;
import com.t2p.developer.citymart.views.main.settings.ProfileAndSettingsMain;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import timber.log.Timber;

/**
 * Acts as the click listener for its own buttons and for the photo dialog's buttons, and as the
 * focus listener for the two name fields.
 */
public class FragmentEditProfile extends Fragment implements View.OnClickListener , View.OnFocusChangeListener{

    //view
    EditText edittext_hide;
    Button back_btn;
    ImageView profile_img;
    TextView profile_img_text;
    RelativeLayout profile_img_view;
    TextView nrc_title_text;
    TextView nrc_text;
    EditText firstname_input;
    EditText lastname_input;
    EditSpinner gender_input;
    EditText birthday_input;
    RelativeLayout facebook_btn;
    TextView facebook_btn_text;

    //dialog
    SelectPhotoDailog selectPhotoDailog;

    //global variable
    ProfileAndSettingsMain profileAndSettingsMain;

    //set pin access flag
    boolean isPINaccessVerify = false;

    /**
     * Request code for the camera permission request, matched again in onRequestPermissionsResult.
     */
    final int REQUEST_CAMERA_STORAGE = 10 ;
    final int REQUEST_READ_STORAGE = 20 ;



    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View v = inflater.inflate(R.layout.fragment_edit_profile,container, false);

        // The cast requires the host activity to be ProfileAndSettingsMain; the reference is used
        // later for connectToFacebook and setView.
        profileAndSettingsMain = (ProfileAndSettingsMain) getActivity();
        
        // initView must run before setProfileImage and setEvent, because both use the view fields
        // it assigns.
        initView(v);
        setProfileImage();
        setSelectPhotoModeDialog();
        setEvent();
        return v;
    }

    private void initView(View v) {
        back_btn = v.findViewById(R.id.back_btn);
        profile_img = v.findViewById(R.id.profile_img);
        profile_img_view = v.findViewById(R.id.profile_img_view);
        profile_img_text = v.findViewById(R.id.profile_img_text);
        nrc_title_text = v.findViewById(R.id.nrc_title_text);
        nrc_text = v.findViewById(R.id.nrc_text);
        firstname_input = v.findViewById(R.id.firstname_input);
        lastname_input = v.findViewById(R.id.lastname_input);
        gender_input = v.findViewById(R.id.gender_input);
        birthday_input = v.findViewById(R.id.birthday_input);
        facebook_btn = v.findViewById(R.id.facebook_btn);
        facebook_btn_text = v.findViewById(R.id.facebook_btn_text);
        edittext_hide = v.findViewById(R.id.edittext_hide);
        // The hidden field is made focusable so showPINConfirmDialog can move focus onto it and
        // away from the name fields.
        edittext_hide.setFocusable(true);
        edittext_hide.setFocusableInTouchMode(true);

        // The account model taken from the current card becomes the baseline that updateProfile
        // compares the edited fields against.
        AppInstance.ProfileAndSettingInstance.AccountModel = AppInstance.CardFragmentInstance.currentCard.getAccountModel();

        firstname_input.setText(AppInstance.ProfileAndSettingInstance.AccountModel.getFirstName());
        lastname_input.setText(AppInstance.ProfileAndSettingInstance.AccountModel.getLastName());

        // An empty gender is shown as "-", and updateProfile turns "-" back into an empty string
        // before comparing.
        if(AppInstance.ProfileAndSettingInstance.AccountModel.getGenderForDisplay().length() > 0){
            gender_input.setText(AppInstance.ProfileAndSettingInstance.AccountModel.getGenderForDisplay());
        }else {
            gender_input.setText("-");
        }

        birthday_input.setText(AppInstance.ProfileAndSettingInstance.AccountModel.getBirthdayForDisplayWithLocateAndMarking());

        String passportNumber = "";
        String nrcNumber = "";

        // The identity number is used when it is non-null, non-empty and not "-"; otherwise the
        // passport number is shown and the title changes to match.
        if(AppInstance.ProfileAndSettingInstance.AccountModel.getIdentityNumber() != null && !AppInstance.ProfileAndSettingInstance.AccountModel.getIdentityNumber().equals("") && !AppInstance.ProfileAndSettingInstance.AccountModel.getIdentityNumber().equals("-")){
            nrc_title_text.setText(R.string.nrc_full_text);

            nrcNumber = AppInstance.ProfileAndSettingInstance.AccountModel.getIdentityNumber();
            String maskedPart = "";

            // For example, "ABC1234567" (length 10) gives maskedPart "123" and displays
            // "ABC***4567". "ABC1234" (length 7) stars everything after the first three
            // characters: "ABC****". The number needs at least three characters or substring
            // throws.
            if(nrcNumber.length() > 7){
                maskedPart = nrcNumber.substring(3,nrcNumber.length() - 4);
            }else{
                maskedPart = nrcNumber.substring(3,nrcNumber.length());
            }

            String mask = "";

            for (int i =0 ; i < maskedPart.length(); i++){
                mask += "*";
            }

            // replace matches the middle text by content rather than by position.
            nrcNumber = nrcNumber.replace(maskedPart,mask);
        }else{
            nrc_title_text.setText(R.string.passport_number_input_hint);

            passportNumber = AppInstance.ProfileAndSettingInstance.AccountModel.getPassportNumber();
            String maskedPart = "";

            // Everything after the first three characters is masked, except the last four when
            // more than four remain. For example, "AB1234567" gives "234567", trimmed to "23",
            // shown as "AB1**4567".
            maskedPart = passportNumber.substring(3);
            if(maskedPart.length() > 4 ){
                maskedPart = maskedPart.substring(0,maskedPart.length() - 4);
            }

            String mask = "";

            for (int i =0 ; i < maskedPart.length(); i++){
                mask += "*";
            }

            nrcNumber = passportNumber.replace(maskedPart,mask);
        }
        nrc_text.setText(nrcNumber);

        //set Facebook text
        setFacebookText();
    }


    /**
     * Uses the cached bitmap when there is one; otherwise it loads the URL stored in the session
     * under GROUP_IMG and calls itself again once the bitmap arrives, which then takes the cached
     * branch.
     */
    public void setProfileImage(){

        if(AppInstance.ProfileAndSettingInstance.GroupImgBitmap != null){
            // The image may arrive asynchronously, so the view and the activity context are
            // checked before drawing.
            if(profile_img != null && getActivity() != null && getActivity().getApplicationContext() != null){
                Bitmap img = new CustomProfileImage(getActivity().getApplicationContext()).transform(AppInstance.ProfileAndSettingInstance.GroupImgBitmap);
                if(img != null){
                    profile_img.setImageBitmap(img);
                    // The placeholder text is hidden only when a transformed bitmap was actually
                    // set.
                    profile_img_text.setVisibility(View.GONE);
                }
            }
        }else {

            if(!"".equals(AppInstance.getSession().getString("GROUP_IMG",""))) {
                Picasso.with(AppInstance.getActivity()).load(AppInstance.getSession().getString("GROUP_IMG","")).into(new Target() {
                    @Override
                    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                        AppInstance.ProfileAndSettingInstance.GroupImgBitmap = bitmap;
                        setProfileImage();
                    }

                    @Override
                    public void onBitmapFailed(Drawable errorDrawable) {
                        // Clearing the cache on failure means the next call tries the download
                        // again.
                        AppInstance.ProfileAndSettingInstance.GroupImgBitmap = null;
                    }

                    @Override
                    public void onPrepareLoad(Drawable placeHolderDrawable) {

                    }
                });
            }
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    private void setEvent(){

        back_btn.setOnClickListener(this);
        profile_img_view.setOnClickListener(this);
        facebook_btn.setOnClickListener(this);
        firstname_input.setOnFocusChangeListener(this);
        lastname_input.setOnFocusChangeListener(this);
        firstname_input.setOnClickListener(this);
        lastname_input.setOnClickListener(this);
        gender_input.setOnClickListener(this);

        // The touch listener consumes every touch by returning true, so the gender spinner neither
        // opens nor shows a keyboard until the PIN is verified. On success, showPINConfirmDialog
        // removes this listener.
        gender_input.setOnTouchListener((v, event) -> {
            if(event.getAction() == MotionEvent.ACTION_DOWN){
                if (!isPINaccessVerify){
                    showPINConfirmDialog();
                }

                hideSoftKeyboard((EditText)v);
            }
            return true;
        });
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()){
            case R.id.back_btn:

                // The keyboard is hidden before onBackPressed.
                Util.hideKeybroad(getActivity());

                getActivity().onBackPressed();
                break;
            case R.id.profile_img_view:

                // Changing the photo requires PIN verification; once verified, the same click
                // opens the gallery-or-camera dialog.
                if(!isPINaccessVerify){
                    showPINConfirmDialog();
                }else {
                    selectPhotoDailog.show();
                }

                break;
            case R.id.firstname_input:
            case R.id.lastname_input:

                // Before verification, a click on a name field asks for the PIN and closes the
                // keyboard; after verification the click does nothing extra and normal editing
                // continues.
                if(!isPINaccessVerify){
                    showPINConfirmDialog();
                    hideSoftKeyboard((EditText)v);
                }

                break;
            // The gallery and take-photo ids belong to the photo dialog's buttons, which reach
            // this method through setSelectPhotoModeDialog.
            case R.id.gallory_btn:

                selectPhotoDailog.dismiss();
                // Request code 0 is used here, but onActivityResult handles every successful
                // result the same way regardless of code.
                Intent photoPickerIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(photoPickerIntent, 0);

                break;
            case R.id.take_photo_btn:

                selectPhotoDailog.dismiss();

                checkPermissionCAMERA();

                break;
            case R.id.facebook_btn:

                if(!isPINaccessVerify){
                    showPINConfirmDialog();
                }else {
                    Util.hideKeybroad(getActivity());

                    // The session flag decides the action: unlink an existing Facebook account, or
                    // start linking through the activity.
                    if(AppInstance.getSession().getBoolean("HAS_FACEBOOK_ACCOUNT",false)){
                        APIConnection.UnMapFacebook(AppInstance.getSession().getString("GROUP_TOKEN",""),new APIConnection.CallbackAPI(){
                            @Override
                            public void callbackAPI(String funcName, int code, String message, JSONObject data) {
                                switch (code){
                                    // Code 1 means the unlink succeeded: the flag is cleared and
                                    // the label refreshed. Code -50100 is ignored silently, and
                                    // any other code shows the message as a failure.
                                    case 1:
                                        AppInstance.getSession().putBoolean("HAS_FACEBOOK_ACCOUNT",false);

                                        AppInstance.AlertDialog().showAlertWithIcon(message,"SUCCESS");

                                        setFacebookText();
                                        break;
                                    case -50100:
                                        break;
                                    default:
                                        AppInstance.AlertDialog().showAlertWithIcon(message,"FAIL");

                                        setFacebookText();
                                        break;
                                }
                            }
                        });
                    }else {
                        profileAndSettingsMain.connectToFacebook();
                    }
                }
                break;
            default:break;
        }
    }

    /**
     * The button label follows the HAS_FACEBOOK_ACCOUNT session flag, so this must be called again
     * whenever that flag changes.
     */
    public void setFacebookText(){

        if(AppInstance.getSession().getBoolean("HAS_FACEBOOK_ACCOUNT",false)){
            facebook_btn_text.setText(getString(R.string.connected_facebook_btn_text));
        }else {
            facebook_btn_text.setText(getString(R.string.setting_tab_connect_face));
        }

    }

    private void setSelectPhotoModeDialog(){
        selectPhotoDailog = new SelectPhotoDailog();
        selectPhotoDailog.setGalloryBtnEvent(this);
        selectPhotoDailog.setTakePhotoBtnEvent(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        Timber.i("onActivityResult");

        super.onActivityResult(requestCode, resultCode, data);

        // Any successful result, from the gallery or the camera, is stored in PhotoData for
        // FragmentResizeProfileImage to read after the view switch.
        if(resultCode == Activity.RESULT_OK){

            if(data.getData() == null){Log.i("uri","is null");
            }else {Log.i("uri","not null");}

            AppInstance.ProfileAndSettingInstance.PhotoData = data;
            profileAndSettingsMain.setView(new FragmentResizeProfileImage());
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        // Saving from onStop means that leaving or backgrounding the screen sends any pending name
        // or gender change.
        updateProfile();
    }

    public void updateProfile(){

        // The "-" shown for an empty gender stands for no gender.
        String gender = gender_input.getText().toString().equals("-") ? "" : gender_input.getText().toString();
        // A request is sent only when the first name, last name or gender differs from the
        // baseline model.
        if(
                (!AppInstance.ProfileAndSettingInstance.AccountModel.getFirstName().equals(firstname_input.getText().toString())) ||
                (!AppInstance.ProfileAndSettingInstance.AccountModel.getLastName().equals(lastname_input.getText().toString())) ||
                (!AppInstance.ProfileAndSettingInstance.AccountModel.getGenderForDisplay().equals(gender))
        ){

            // An empty first name skips the save entirely, leaving both the model and the server
            // unchanged.
            if(firstname_input.getText().length() != 0){

                // The model is updated before the request is sent, so it keeps the new values even
                // if the server call fails.
                AppInstance.ProfileAndSettingInstance.AccountModel.setFirstName(firstname_input.getText().toString());
                AppInstance.ProfileAndSettingInstance.AccountModel.setLastName(lastname_input.getText().toString());
                AppInstance.ProfileAndSettingInstance.AccountModel.setGender(gender);

                APIConnection.hideAlertOnce();

                APIConnection.UpdateProfile(AppInstance.CardFragmentInstance.currentCard.getToken(),
                        AppInstance.ProfileAndSettingInstance.AccountModel.getFirstName(),
                        AppInstance.ProfileAndSettingInstance.AccountModel.getLastName(),
                        AppInstance.ProfileAndSettingInstance.AccountModel.getBirthDate(),
                        AppInstance.ProfileAndSettingInstance.AccountModel.getGender(),
                        new APIConnection.CallbackAPI() {
                            @Override
                            public void callbackAPI(String functionName, int code, String message, JSONObject data) {
                                // Only negative codes produce a visible alert; other codes finish
                                // silently.
                                if(code < 0){
                                    AppInstance.AlertDialog().showAlertWithIcon(message,"FAIL");
                                }
                            }
                        });
            }
        }
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // When a name field gains focus before verification, the keyboard is closed and the PIN
        // dialog opens.
        if(hasFocus){
            if (!isPINaccessVerify){

                hideSoftKeyboard((EditText)v);
                showPINConfirmDialog();
            }
        }
    }
    private void showPINConfirmDialog(){

        // After a successful verification the method does nothing, so repeated clicks or focus
        // changes cannot open a second dialog.
        if (isPINaccessVerify){return;}

        edittext_hide.setFocusable(true);
        edittext_hide.setFocusableInTouchMode(true);
        // Moving focus to the hidden field takes it away from the name field, so touching that
        // field again raises another focus change.
        edittext_hide.requestFocus();

        PINAccessDialog pinAccessDialog;

        pinAccessDialog = new PINAccessDialog().newInstanceForQRAccess(getString(R.string.pinaccess_message_to_continue));

        pinAccessDialog.show(getActivity().getSupportFragmentManager(),"");

        // On success the flag opens every gated path, the gender field becomes a dropdown with
        // male and female choices, and the touch blocker set in setEvent is removed.
        pinAccessDialog.setOnVerifyPINSuccessListener(new PINAccessDialog.OnVerifyPINSuccessListener() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public void onVerifyPINSuccess(String pin) {
                isPINaccessVerify = true;

                //Setting gennder input to edit mode
                List<String> genderList = new ArrayList<>();
                genderList.add(getString(R.string.gender_male_text));
                genderList.add(getString(R.string.gender_female_text));
                ArrayAdapter<String > genderAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_dropdown_item, genderList);
                gender_input.setAdapter(genderAdapter);
                gender_input.setOnTouchListener(null);
            }
        });
    }

    private void hideSoftKeyboard(EditText editText){
        // The keyboard is closed using the window token of the given field.
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }

    public void checkPermissionCAMERA(){
        //return from camera flag
        AppInstance.isReturnFromCamera = true;

        // Without the camera permission a request is made first, and the camera chooser opens from
        // onRequestPermissionsResult instead.
        if (ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.CAMERA)  != PackageManager.PERMISSION_GRANTED ) {
            ActivityCompat.requestPermissions(getActivity(), new String[]{android.Manifest.permission.CAMERA}, REQUEST_CAMERA_STORAGE);
        }
        else{
            // The capture result arrives in onActivityResult with REQUEST_CAMERA, which handles it
            // the same as a gallery pick.
            startActivityForResult(Intent.createChooser(new Intent(MediaStore.ACTION_IMAGE_CAPTURE) , "Take a picture with"), SelectPhotoDailog.REQUEST_CAMERA);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        switch (requestCode) {
            case REQUEST_CAMERA_STORAGE:
                // An empty grantResults array, which can happen when the request is interrupted,
                // counts as a denial and resets isReturnFromCamera.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    startActivityForResult(Intent.createChooser(new Intent(MediaStore.ACTION_IMAGE_CAPTURE) , "Take a picture with"), SelectPhotoDailog.REQUEST_CAMERA);

                } else {
                    AppInstance.isReturnFromCamera = false;
                }
                break;
        }

    }
}
