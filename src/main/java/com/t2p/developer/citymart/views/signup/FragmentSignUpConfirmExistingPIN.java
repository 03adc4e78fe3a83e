/*
 * Collects the six-digit PIN of an existing account, verifies it, and then finishes sign-up by
 * activating the card with the data gathered in earlier steps. Typing goes into the single field
 * pin_hide. Its text watcher copies each character into the six display boxes, and once six
 * characters are present it calls VerifyAccountPin. callbackAPI then chains the server calls by
 * action name: VerifyAccountPin, then CardActivate (built in activate), then UpdateMobileToken,
 * then UpdateProfileImageBase64 when a profile image string exists, and finally gotoMainView. All
 * steps read the shared AppInstance.SignupInstance, and every step after activation uses the
 * session's GROUP_TOKEN.
 */
package com.t2p.developer.citymart.views.signup;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import com.t2p.developer.citymart.R;
import com.t2p.developer.citymart.controller.AppInstance;
import com.t2p.developer.citymart.controller.utils.Util;
import com.t2p.developer.citymart.controller.utils.adjust.AdjustEventHelper;
import com.t2p.developer.citymart.controller.utils.api.APIConnection;
import com.t2p.developer.citymart.controller.utils.dialog.AlertDialog;
import com.t2p.developer.citymart.views.main.MainView;

import org.json.JSONException;
import org.json.JSONObject;

public class FragmentSignUpConfirmExistingPIN extends Fragment implements View.OnFocusChangeListener, View.OnClickListener, APIConnection.CallbackAPI {

    Button          back_btn;
    TextView        title_text;
    TextView        title_text_2;

    /**
     * pin_1 to pin_6 only display one character each, copied from pin_hide; pin_hide holds the
     * whole PIN that is sent to the server.
     */
    EditText        pin_1;
    EditText        pin_2;
    EditText        pin_3;
    EditText        pin_4;
    EditText        pin_5;
    EditText        pin_6;
    EditText        pin_hide;

    /**
     * The host activity, used on activation codes -24000/-24001 to reset confirm_state and return
     * to the phone-number step.
     */
    SignUpMain signUpMain;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Reuses the create-PIN layout; initView replaces both titles with the
        // confirm-existing-PIN strings.
        View viewRoot = inflater.inflate(R.layout.fragment_signup_create_pin,container,false);

        // This cast requires the fragment to be hosted by SignUpMain; any other activity throws
        // ClassCastException here.
        signUpMain = (SignUpMain)getActivity();

        initView(viewRoot);
        setEvent();

        return viewRoot;
    }

    private void initView(View view){
        back_btn        = view.findViewById(R.id.back_btn);
        title_text      = view.findViewById(R.id.title_text);
        title_text_2    = view.findViewById(R.id.title_text_2);

        pin_1    = view.findViewById(R.id.pin_1);
        pin_2    = view.findViewById(R.id.pin_2);
        pin_3    = view.findViewById(R.id.pin_3);
        pin_4    = view.findViewById(R.id.pin_4);
        pin_5    = view.findViewById(R.id.pin_5);
        pin_6    = view.findViewById(R.id.pin_6);
        pin_hide = view.findViewById(R.id.pin_hide);

        // pin_hide must be focusable, because onFocusChange moves focus from every display box
        // into it.
        pin_hide.setFocusable(true);
        pin_hide.setFocusableInTouchMode(true);

        title_text.setText(getString(R.string.confirm_existing_pin_title_text));
        title_text_2.setText(getString(R.string.confirm_existing_pin_title_text_2));
    }

    private void setEvent(){
        back_btn.setOnClickListener(this);

        pin_1.setOnFocusChangeListener(this);
        pin_2.setOnFocusChangeListener(this);
        pin_3.setOnFocusChangeListener(this);
        pin_4.setOnFocusChangeListener(this);
        pin_5.setOnFocusChangeListener(this);
        pin_6.setOnFocusChangeListener(this);
        pin_hide.setOnFocusChangeListener(this);

        pin_hide.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Each change rebuilds all six boxes: it clears them, then copies characters by
                // position. For example, deleting from "1234" to "123" empties pin_4 and refills
                // pin_1 to pin_3. Characters past index 5 are not displayed.
                clearPINInput();
                for(int index = 0; index < charSequence.length(); index++){
                    if(index == 0){
                        pin_1.setText(String.valueOf(charSequence.charAt(index)));
                    }
                    else if(index == 1){
                        pin_2.setText(String.valueOf(charSequence.charAt(index)));
                    }
                    else if(index == 2){
                        pin_3.setText(String.valueOf(charSequence.charAt(index)));
                    }
                    else if(index == 3){
                        pin_4.setText(String.valueOf(charSequence.charAt(index)));
                    }
                    else if(index == 4){
                        pin_5.setText(String.valueOf(charSequence.charAt(index)));
                    }
                    else if(index == 5){
                        pin_6.setText(String.valueOf(charSequence.charAt(index)));
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Verification starts as soon as the length is exactly 6. For example, typing the
                // sixth digit hides the keyboard and sends the card number and PIN, and the answer
                // arrives in callbackAPI as "VerifyAccountPin". Any later edit that leaves six
                // characters sends the request again.
                if(pin_hide.length() == 6){
                    Util.hideKeybroad(getActivity());
                    APIConnection.VerifyAccountPin(AppInstance.SignupInstance.CardNumber, pin_hide.getText().toString(), FragmentSignUpConfirmExistingPIN.this);
                }
            }
        });
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {

        // Focus on any display box is redirected to pin_hide with the keyboard shown. When
        // pin_hide gains focus it is emptied, and through the watcher this also blanks the boxes,
        // so the user always re-enters the PIN from the start.
        switch (view.getId()){
            case R.id.pin_hide:
                if(hasFocus){
                    if(pin_hide.length() > 0){
                        pin_hide.setText("");
                    }
                }
                break;
            case R.id.pin_1:
                if(hasFocus){
                    // pin_1 calls requestFocus directly, while the other boxes go through
                    // setFocus. Both reach pin_hide, because initView already made it focusable.
                    pin_hide.requestFocus();
                    showSoftKeyboard(pin_hide);
                }
                break;
            case R.id.pin_2:
                if(hasFocus){
                    setFocus(pin_hide);
                    showSoftKeyboard(pin_hide);
                }
                break;
            case R.id.pin_3:
                if(hasFocus){
                    setFocus(pin_hide);
                    showSoftKeyboard(pin_hide);
                }
                break;
            case R.id.pin_4:
                if(hasFocus){
                    setFocus(pin_hide);
                    showSoftKeyboard(pin_hide);
                }
                break;
            case R.id.pin_5:
                if(hasFocus){
                    setFocus(pin_hide);
                    showSoftKeyboard(pin_hide);
                }
                break;
            case R.id.pin_6:
                if(hasFocus){
                    setFocus(pin_hide);
                    showSoftKeyboard(pin_hide);
                }
                break;
        }

    }

    /**
     * Shows a loading alert, chooses the registration type, and sends CardActivate. A card number
     * starting with 1100 or 1200 (for example "12005555") gives RegisterByCardVIP, and any other
     * non-empty card gives RegisterByCardMember. With no card number, an empty identity number
     * gives RegisterByPassPort; otherwise the type is RegisterByIdentityNumber.
     */
    private void activate(){
        AppInstance.AlertDialog().showAlertWithIcon(getString(R.string.being_registration_text),"LOADING");

        String registerType = "";
        if(AppInstance.SignupInstance.CardNumber != null && !AppInstance.SignupInstance.CardNumber.equals("")){
            if(AppInstance.SignupInstance.CardNumber.startsWith("1100") || AppInstance.SignupInstance.CardNumber.startsWith("1200")){
                registerType = "RegisterByCardVIP";
            }
            else {
                registerType = "RegisterByCardMember";
            }
        }
        else{
            // getIdentityNumber must not return null here, or the equals call throws.
            if(AppInstance.SignupInstance.AccountModel.getIdentityNumber().equals("")){
                registerType = "RegisterByPassPort";
            }
            else {
                registerType = "RegisterByIdentityNumber";
            }
        }


        APIConnection.hideAlertOnce();
        // Sends the PIN just verified together with the Reference stored by the OTP step and the
        // account details. "M" and "" are fixed trailing arguments, and the result comes back
        // under "CardActivate".
        APIConnection.CardActivate(true,
                AppInstance.SignupInstance.CardNumber,
                registerType,
                AppInstance.SignupInstance.FaceBookToken,
                AppInstance.SignupInstance.PassWord,
                pin_hide.getText().toString(),
                AppInstance.SignupInstance.Reference,
                AppInstance.SignupInstance.AccountModel.getFirstName(),
                AppInstance.SignupInstance.AccountModel.getLastName(),
                AppInstance.SignupInstance.AccountModel.getBirthDate(),
                AppInstance.SignupInstance.AccountModel.getGender(),
                AppInstance.SignupInstance.AccountModel.getIdentityNumber(),
                AppInstance.SignupInstance.AccountModel.getPassport(),
                AppInstance.SignupInstance.AccountModel.getPrimaryPhoneNumber(),
                "M",
                "",
                this);
    }

    /**
     * Clears only the six display boxes. pin_hide is left alone, so this never retriggers its
     * watcher.
     */
    private void clearPINInput(){
        pin_1.setText("");
        pin_2.setText("");
        pin_3.setText("");
        pin_4.setText("");
        pin_5.setText("");
        pin_6.setText("");
    }

    /**
     * Makes the view focusable before requesting focus, because requestFocus is ignored for a view
     * that is not focusable. A null view is skipped.
     */
    public static void setFocus(EditText view){
        if(view == null){
            return;
        }
        view.setFocusable(true);
        view.setFocusableInTouchMode(true);
        view.requestFocus();
    }

    /**
     * Asks the activity's InputMethodManager to open the keyboard for the given view, with no
     * flags. A null view is skipped, but getActivity must be non-null.
     */
    public void showSoftKeyboard(EditText view) {
        if(view == null){
            return;
        }
        InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(view, 0);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.back_btn:
                Util.hideKeybroad(getActivity());
                getActivity().onBackPressed();
                break;
        }
    }

    /**
     * Dispatches on the action name. In each branch, code 1 counts as success, and a successful
     * step starts the next request with this fragment as its callback.
     */
    @Override
    public void callbackAPI(String action, int code, String message, JSONObject data) {

        switch (action){
            case "VerifyAccountPin":
                if(code == 1){
                    activate();
                }
                else {
                    AppInstance.AlertDialog().showAlertWithIcon(message, "FAIL");
                }
                break;
            case "CardActivate":
                if(code == 1){
                    AdjustEventHelper.Companion.trackRegisterEvent();
                    // The login data and cards are stored in the session first, and GROUP_TOKEN is
                    // then read from the session for UpdateMobileToken and the later calls.
                    AppInstance.getSession().setLoginData(data);
                    AppInstance.getSession().setCardsFromStorage();

                    APIConnection.hideAlertOnce();
                    APIConnection.UpdateMobileToken(AppInstance.getSession().getString("GROUP_TOKEN",""), this);
                }
                else if(code == -24000 || code == -24001){
                    AppInstance.AlertDialog().resetAction();
                    AppInstance.AlertDialog().setNewAction(new AlertDialog.SetEventAction() {
                        @Override
                        public void action(View view) {
                            signUpMain.confirm_state = false;
                            signUpMain.setView(new FragmentSignUpAskPhoneNumber(), 3);
                        }
                    });
                    AppInstance.AlertDialog().setDialogIconMode("FAIL");
                    AppInstance.AlertDialog().setText(message);
                }
                else {
                    // resetAction drops any action left from an earlier dialog, so closing this
                    // failure alert does not navigate.
                    AppInstance.AlertDialog().resetAction();
                    AppInstance.AlertDialog().setDialogIconMode("FAIL");
                    AppInstance.AlertDialog().setText(message);
                }
                break;
            case "UpdateMobileToken":
                // The result code of UpdateMobileToken is not checked, so the flow always
                // continues. Without a profile image string it shows success and goes to
                // gotoMainView on confirm; otherwise it first uploads the image.
                if(AppInstance.SignupInstance.ProfileImageString == null || AppInstance.SignupInstance.ProfileImageString == ""){
                    AppInstance.AlertDialog().resetAction();
                    AppInstance.AlertDialog().setNewAction(new AlertDialog.SetEventAction() {
                        @Override
                        public void action(View view) {
                            gotoMainView();
                        }
                    });
                    AppInstance.AlertDialog().setDialogIconMode("SUCCESS");
                    AppInstance.AlertDialog().setText(message);
                }
                else {
                    APIConnection.hideAlertOnce();
                    APIConnection.UpdateProfileImageBase64(AppInstance.getSession().getString("GROUP_TOKEN", ""),
                            AppInstance.SignupInstance.ProfileImageString,
                            FragmentSignUpConfirmExistingPIN.this);
                }
                break;
            case "UpdateProfileImageBase64":
                // Code -50100 is deliberately ignored here, as it is in the other sign-up
                // callbacks.
                if(code == -50100){
                    // nothing to do for this code
                }
                else if(code == 1){
                    try {
                        // StringData is stored in the session as GROUP_IMG, the success dialog is
                        // set up, and Picasso then loads the same string into GroupImgBitmap.
                        // GroupImgBitmap is set to null if the load fails.
                        AppInstance.getSession().putString("GROUP_IMG", data.getString("StringData"));
                        AppInstance.AlertDialog().resetAction();
                        AppInstance.AlertDialog().setNewAction(new AlertDialog.SetEventAction() {
                            @Override
                            public void action(View view) {
                                gotoMainView();
                            }
                        });
                        AppInstance.AlertDialog().setDialogIconMode("SUCCESS");
                        AppInstance.AlertDialog().setText(message);

                        Picasso.with(AppInstance.getActivity()).load(data.getString("StringData")).into(new Target() {
                            @Override
                            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                                AppInstance.ProfileAndSettingInstance.GroupImgBitmap = bitmap;
                            }

                            @Override
                            public void onBitmapFailed(Drawable errorDrawable) {
                                AppInstance.ProfileAndSettingInstance.GroupImgBitmap = null;
                            }

                            @Override
                            public void onPrepareLoad(Drawable placeHolderDrawable) {

                            }
                        });
                    }
                    catch (JSONException e) {
                        // A missing StringData still shows the success icon, but confirming goes
                        // back instead of on to gotoMainView.
                        e.printStackTrace();
                        AppInstance.AlertDialog().resetAction();
                        AppInstance.AlertDialog().setNewAction(new AlertDialog.SetEventAction() {
                            @Override
                            public void action(View view) {
                                getActivity().onBackPressed();
                            }
                        });
                        AppInstance.AlertDialog().setDialogIconMode("SUCCESS");
                        AppInstance.AlertDialog().setText(message);
                    }
                }
                else if(code == -18000){
                    // Code -18000 shows a failure alert and stops the flow. Any other unlisted
                    // code goes straight to gotoMainView without an alert.
                    AppInstance.AlertDialog().showAlertWithIcon(message, "FAIL", true);
                }
                else {
                    gotoMainView();
                }
                break;
        }
    }

    /**
     * Turns the shared dialog into a Yes / Not now question about using the PIN at the point of
     * sale. Yes sends UpdateUsePinAccountOnPOS with true and Not now sends false. In both cases
     * the result is ignored and MainView is opened.
     */
    public void gotoMainView(){
        AppInstance.AlertDialog().setCancelButtonText(getString(R.string.not_now_button_text));
        AppInstance.AlertDialog().setCancelButtonVisible(View.VISIBLE, new AlertDialog.SetCancelAction() {
            @Override
            public void action(View view) {
                APIConnection.UpdateUsePinAccountOnPOS(AppInstance.getSession().getString("GROUP_TOKEN",""), false, new APIConnection.CallbackAPI() {
                    @Override
                    public void callbackAPI(String action, int code, String message, JSONObject jsonObject) {
                        // getContext and getActivity must still be attached when the response
                        // arrives. Finishing the activity removes the sign-up screens from the
                        // back stack.
                        Intent intent = new Intent(getContext().getApplicationContext(), MainView.class);
                        startActivity(intent);
                        getActivity().finish();
                    }
                });
            }
        });

        AppInstance.AlertDialog().setButtonText(getString(R.string.yes_button_text));
        AppInstance.AlertDialog().showAlert(getString(R.string.ask_for_use_pin_at_pos_text), new AlertDialog.SetEventAction() {
            @Override
            public void action(View view) {
                APIConnection.UpdateUsePinAccountOnPOS(AppInstance.getSession().getString("GROUP_TOKEN",""), true, new APIConnection.CallbackAPI() {
                    @Override
                    public void callbackAPI(String action, int code, String message, JSONObject jsonObject) {
                        Intent intent = new Intent(getContext().getApplicationContext(), MainView.class);
                        startActivity(intent);
                        getActivity().finish();
                    }
                });
            }
        });
    }
}
