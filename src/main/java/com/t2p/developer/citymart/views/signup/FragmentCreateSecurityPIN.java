/*
 * Collects a six-digit security PIN twice during sign-up and, when both entries match, registers
 * the account through a chain of API calls. All typing goes into one hidden EditText, and a
 * TextWatcher copies each character into six display boxes. At six characters it either stores the
 * first entry or compares the second with it. Focus on any display box is sent back to the hidden
 * field. The entry-or-confirm phase lives in the host activity's confirm_state, which
 * backToCreatePIN and an error path also reset. callbackAPI then chains CardActivate,
 * UpdateMobileToken and, when a profile image exists, UpdateProfileImageBase64 before opening
 * MainView.
 */
package com.t2p.developer.citymart.views.signup;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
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

import static com.t2p.developer.citymart.controller.AppInstance.AlertDialog;
import static com.t2p.developer.citymart.controller.AppInstance.SignupInstance;

/**
 * Acts as its own focus, click and API listener, so every box, the back button and each API reply
 * are routed through the switch statements below.
 */
public class FragmentCreateSecurityPIN extends Fragment implements View.OnFocusChangeListener, View.OnClickListener, APIConnection.CallbackAPI {
    /**
     * Host activity; its confirm_state flag decides whether a completed six-digit entry is the
     * first PIN or the confirmation.
     */
    SignUpMain signUpMain ;
    Button back_btn;
    EditText pin_1;
    EditText pin_2;
    EditText pin_3;
    EditText pin_4;
    EditText pin_5;
    EditText pin_6;
    /**
     * Receives the real keystrokes; pin_1 to pin_6 only display its characters.
     */
    EditText pin_hide;

    TextView title_text;
    TextView title_text_2;
    /**
     * First completed entry; the confirmation entry in PIN_2 must equal it before activate() runs.
     */
    String PIN_1;
    String PIN_2;

    /**
     * Android recreates fragments through a public no-argument constructor, so this must stay.
     */
    public FragmentCreateSecurityPIN(){}

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_signup_create_pin, container, false);

        // Assumes the hosting activity is SignUpMain; any other host throws ClassCastException
        // here.
        signUpMain = (SignUpMain) getActivity();

        initView(view);
        setEvent();

        return view;
    }

    private void initView(View view) {
        back_btn = view.findViewById(R.id.back_btn);

        title_text = view.findViewById(R.id.title_text);
        title_text_2 = view.findViewById(R.id.title_text_2);

        pin_1 = view.findViewById(R.id.pin_1);
        pin_2 = view.findViewById(R.id.pin_2);
        pin_3 = view.findViewById(R.id.pin_3);
        pin_4 = view.findViewById(R.id.pin_4);
        pin_5 = view.findViewById(R.id.pin_5);
        pin_6 = view.findViewById(R.id.pin_6);

        pin_hide = view.findViewById(R.id.pin_hide);

        // Made focusable so the focus redirected from the display boxes can land on it.
        pin_hide.setFocusable(true);
        pin_hide.setFocusableInTouchMode(true);
    }
    private void setEvent() {
        back_btn.setOnClickListener(this);

        pin_1.setOnFocusChangeListener(this);
        pin_2.setOnFocusChangeListener(this);
        pin_3.setOnFocusChangeListener(this);
        pin_4.setOnFocusChangeListener(this);
        pin_5.setOnFocusChangeListener(this);
        pin_6.setOnFocusChangeListener(this);
        pin_hide.setOnFocusChangeListener(this);

        // The hidden field holds the real input; the six visible boxes mirror it one digit each
        pin_hide.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Blanking every box first keeps stale digits from lingering after a deletion,
                // e.g. going from "123" to "12" leaves box 3 empty.
                clearPINInput();
                // Characters at index 6 or beyond have no box and are not displayed.
                for(int i=0;i<s.length();i++) {
                    if(i == 0) {
                        pin_1.setText(String.valueOf(s.charAt(i)));
                    }else if(i == 1) {
                        pin_2.setText(String.valueOf(s.charAt(i)));
                    }else if(i == 2) {
                        pin_3.setText(String.valueOf(s.charAt(i)));
                    }else if(i == 3) {
                        pin_4.setText(String.valueOf(s.charAt(i)));
                    }else if(i == 4) {
                        pin_5.setText(String.valueOf(s.charAt(i)));
                    }else if(i == 5) {
                        pin_6.setText(String.valueOf(s.charAt(i)));
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(final Editable s) {
                // Fires only at exactly six characters, checked on the field itself rather than on
                // the Editable argument.
                if(pin_hide.length() == 6) {
                    Util.hideKeybroad(getActivity());
                    // The 200 ms delay leaves the full row of digits visible briefly before the
                    // handling below clears the boxes.
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            // First phase stores PIN_1 and switches both titles to the confirm
                            // wording; the next six digits reach the else branch.
                            if(!signUpMain.confirm_state){
                                PIN_1 = pin_hide.getText().toString();
                                signUpMain.confirm_state = true;
                                title_text.setText(getString(R.string.confirm_pin_title_text));
                                title_text_2.setText(getString(R.string.confirm_pin_title_text_2));
                            }else{
                                PIN_2 = pin_hide.getText().toString();
                                // On a mismatch confirm_state stays true, so any further entry is
                                // again compared against the same PIN_1.
                                if(PIN_1.equals(PIN_2)){
                                    activate();
                                }else{
                                    AlertDialog().showAlert(getString(R.string.pin_incorrect));
                                }
                            }
                            // Clears only the display boxes; the hidden field keeps its six
                            // characters until it regains focus and onFocusChange empties it.
                            clearPINInput();
                        }
                    }, 200);
                }
            }
        });
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Every display box hands focus to the hidden field and opens the keyboard on it; pin_1
        // calls requestFocus directly, the others go through setFocus, which also re-sets the
        // focusable flags.
        switch (v.getId()) {
            case R.id.pin_1:
                if(hasFocus) {
                    pin_hide.requestFocus();
                    showSoftKeyboard(pin_hide);
                }
                break;
            case R.id.pin_2:
                if(hasFocus) {
                    setFocus(pin_hide);
                    showSoftKeyboard(pin_hide);
                }
                break;
            case R.id.pin_3:
                if(hasFocus) {
                    setFocus(pin_hide);
                    showSoftKeyboard(pin_hide);
                }
                break;
            case R.id.pin_4:
                if(hasFocus) {
                    setFocus(pin_hide);
                    showSoftKeyboard(pin_hide);
                }
                break;
            case R.id.pin_5:
                if(hasFocus) {
                    setFocus(pin_hide);
                    showSoftKeyboard(pin_hide);
                }
                break;
            case R.id.pin_6:
                if(hasFocus) {
                    setFocus(pin_hide);
                    showSoftKeyboard(pin_hide);
                }
                break;
            case R.id.pin_hide:
                if(hasFocus ) {
                    // Gaining focus empties the hidden field, so each new tap starts a fresh
                    // entry; the setText triggers onTextChanged, which also blanks the boxes.
                    if(pin_hide.length() > 0) {
                        pin_hide.setText("");
                    }
                }
                break;
        }
    }

    /**
     * Shows a loading dialog, chooses the registration type from the sign-up data and sends the
     * activation request; the reply arrives in callbackAPI as "CardActivate".
     */
    private void activate() {
        AlertDialog().showAlertWithIcon(getString(R.string.being_registration_text), "LOADING");

        String userType = "";
        // Without a card number the choice rests on the identity number: an empty one means
        // passport registration.
        if(SignupInstance.CardNumber == null || SignupInstance.CardNumber.equals("")){
            if(SignupInstance.AccountModel.getIdentityNumber().equals("")) {
                userType = "RegisterByPassPort";
            }else{
                userType = "RegisterByIdentityNumber";
            }
        }else{
            // A card number such as "1100…" or "1200…" registers as VIP; one starting "3000…"
            // falls to member.
            if( SignupInstance.CardNumber.startsWith("1100") || SignupInstance.CardNumber.startsWith("1200")){
                userType = "RegisterByCardVIP";
            }else {
                userType = "RegisterByCardMember";
            }
        }

        APIConnection.hideAlertOnce();
        // PIN_1 is sent because activate() is only reached after PIN_1 equals PIN_2.
        APIConnection.CardActivate(
                true,
                SignupInstance.CardNumber,
                userType,
                SignupInstance.FaceBookToken,
                SignupInstance.PassWord,
                PIN_1,
                SignupInstance.Reference,
                SignupInstance.AccountModel.getFirstName(),
                SignupInstance.AccountModel.getLastName(),
                SignupInstance.AccountModel.getBirthDate(),
                SignupInstance.AccountModel.getGender(),
                SignupInstance.AccountModel.getIdentityNumber(),
                SignupInstance.AccountModel.getPassport(),
                SignupInstance.AccountModel.getPrimaryPhoneNumber(),
                "M",
                "",
                this
        );
    }
    /**
     * Touches only the six visible boxes, never pin_hide.
     */
    private void clearPINInput() {
        pin_1.setText("");
        pin_2.setText("");
        pin_3.setText("");
        pin_4.setText("");
        pin_5.setText("");
        pin_6.setText("");
    }
    /**
     * Returns the screen to the first-entry phase; PIN_1 is not cleared but is overwritten when
     * the next six digits complete.
     */
    public void backToCreatePIN() {
        Util.hideKeybroad(getActivity());
        signUpMain.confirm_state = false;
        title_text.setText(getString(R.string.create_pin_title_text));
        title_text_2.setText(getString(R.string.create_pin_title_text_2));
        clearPINInput();
    }
    /**
     * Static helper; a null argument makes it a no-op.
     */
    public static void setFocus(EditText editText)
    {
        if (editText == null)
            return;

        editText.setFocusable(true);
        editText.setFocusableInTouchMode(true);
        editText.requestFocus();
    }
    public void showSoftKeyboard(EditText editText)  {
        if (editText == null)
            return;
        // Relies on the fragment being attached, since getActivity() supplies the input method
        // service.
        InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(editText, 0);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back_btn:
                Util.hideKeybroad(getActivity());
                // Back navigation is left to the activity's own back handling.
                getActivity().onBackPressed();
                break;
        }
    }

    @Override
    public void callbackAPI(String type, int code, String msg, JSONObject data) {
        // Each API reply names its request in type, which drives the chain CardActivate, then
        // UpdateMobileToken, then optionally UpdateProfileImageBase64.
        switch (type) {
            case "CardActivate":
                // On success the login data and cards are stored in the session, then the mobile
                // token is updated using the stored GROUP_TOKEN.
                if(code == 1) {
                    AdjustEventHelper.Companion.trackRegisterEvent();
                    AppInstance.getSession().setLoginData(data);
                    AppInstance.getSession().setCardsFromStorage();
                    APIConnection.hideAlertOnce();
                    APIConnection.UpdateMobileToken(AppInstance.getSession().getString("GROUP_TOKEN", ""), FragmentCreateSecurityPIN.this);
                } else if(code == -24000 || code == -24001) {
                    AlertDialog().resetAction();
                    AlertDialog().setNewAction(new AlertDialog.SetEventAction() {
                        @Override
                        public void action(View v) {
                            signUpMain.confirm_state = false;
                            signUpMain.setView(new FragmentSignUpAskPhoneNumber(), 3);
                        }
                    });
                    AlertDialog().setDialogIconMode("FAIL");
                    AlertDialog().setText(msg);
                } else {
                    AlertDialog().resetAction();
                    AlertDialog().setDialogIconMode("FAIL");
                    AlertDialog().setText(msg);
                }
                break;
            // The response code is not checked here; the next step depends only on whether a
            // profile image string was collected.
            case "UpdateMobileToken":
                if(SignupInstance.ProfileImageString != null && !SignupInstance.ProfileImageString.isEmpty()) {
                    APIConnection.hideAlertOnce();
                    APIConnection.UpdateProfileImageBase64(AppInstance.getSession().getString("GROUP_TOKEN", ""), SignupInstance.ProfileImageString, FragmentCreateSecurityPIN.this);
                } else {
                    // Without an image the sign-up ends here, with a success dialog whose action
                    // opens MainView.
                    AlertDialog().resetAction();
                    AlertDialog().setNewAction(new AlertDialog.SetEventAction() {
                        @Override
                        public void action(View v) {
                            gotoMainView();
                        }
                    });
                    AlertDialog().setDialogIconMode("SUCCESS");
                    AlertDialog().setText(msg);
                }
                break;
            case "UpdateProfileImageBase64":
                // This code leaves whatever dialog is showing unchanged and triggers no
                // navigation.
                if(code == -50100) {
                    // nothing to do for this code
                } else if(code == 1) {
                    try {
                        // StringData is treated as an image URL: it is saved in the session as
                        // GROUP_IMG and loaded through Picasso below.
                        AppInstance.getSession().putString("GROUP_IMG", data.getString("StringData"));
                        AlertDialog().resetAction();
                        AlertDialog().setNewAction(new AlertDialog.SetEventAction() {
                            @Override
                            public void action(View v) {
                                gotoMainView();
                            }
                        });
                        AlertDialog().setDialogIconMode("SUCCESS");
                        AlertDialog().setText(msg);

                        Picasso.with(AppInstance.getActivity())
                                .load(data.getString("StringData"))
                                .into(new Target() {
                                    @Override
                                    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                                        // The loaded bitmap is cached for the profile screens; a
                                        // failed load stores null instead.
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
                    } catch (JSONException e) {
                       e.printStackTrace();
                        AlertDialog().resetAction();
                        AlertDialog().setNewAction(new AlertDialog.SetEventAction() {
                            @Override
                            public void action(View v) {
                                getActivity().onBackPressed();
                            }
                        });
                        AlertDialog().setDialogIconMode("SUCCESS");
                        AlertDialog().setText(msg);
                    }
                } else if(code == -18000) {
                    // This failure code shows a fail alert and does not navigate.
                    AlertDialog().showAlertWithIcon(msg,"FAIL", true);
                } else {
                    // Every other response code goes straight to the main screen without a dialog.
                    gotoMainView();
                }
                break;
        }
    }
    public void gotoMainView() {
        // Finishing the sign-up activity after starting MainView keeps the back button from
        // returning to the PIN screen.
        Intent i = new Intent(getContext().getApplicationContext(), MainView.class);
        startActivity(i);
        getActivity().finish();
    }
}
