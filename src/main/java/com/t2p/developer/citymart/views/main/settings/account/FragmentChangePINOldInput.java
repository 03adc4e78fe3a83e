/*
 * First step of a PIN change: the user enters the current six-digit PIN, and the server checks it
 * before the new-PIN screen opens. A hidden EditText, pin_hide, holds the real input, and a
 * TextWatcher copies its characters one per digit box. Focus on any digit box clears pin_hide,
 * moves focus to it and shows the keyboard. On a successful check the entered PIN is stored in
 * AppInstance.ProfileAndSettingInstance.currentPIN, which FragmentChangePIN later sends as the old
 * PIN and compares against.
 */
package com.t2p.developer.citymart.views.main.settings.account;

import android.app.Activity;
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

import com.t2p.developer.citymart.R;
import com.t2p.developer.citymart.controller.AppInstance;
import com.t2p.developer.citymart.controller.utils.api.APIConnection;
import com.t2p.developer.citymart.views.main.settings.ProfileAndSettingsMain;

import org.json.JSONObject;

/**
 * Serves as the click listener for both buttons and the focus listener for the six digit boxes,
 * branching on the view id.
 */
public class FragmentChangePINOldInput extends Fragment implements View.OnFocusChangeListener, View.OnClickListener {


    //General
    ProfileAndSettingsMain profileAndSettingsMain;

    //PIN digit boxes
    EditText
            old_pin_1,
            old_pin_2,
            old_pin_3,
            old_pin_4,
            old_pin_5,
            old_pin_6;


    /**
     * Holds the typed old PIN; this text is what ValidatePIN receives.
     */
    EditText pin_hide;
    Button next_btn, back_btn;


    public FragmentChangePINOldInput() {
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View mainView = inflater.inflate(R.layout.fragment_setting_change_pin_old_input, container, false);
        // The cast requires the host to be ProfileAndSettingsMain, whose setView opens the next
        // step.
        profileAndSettingsMain = (ProfileAndSettingsMain) getActivity();

        initView(mainView);
        setEvent();

        return mainView;
    }

    private void initView(View v){
        old_pin_1 = v.findViewById(R.id.old_pin_1);
        old_pin_2 = v.findViewById(R.id.old_pin_2);
        old_pin_3 = v.findViewById(R.id.old_pin_3);
        old_pin_4 = v.findViewById(R.id.old_pin_4);
        old_pin_5 = v.findViewById(R.id.old_pin_5);
        old_pin_6 = v.findViewById(R.id.old_pin_6);

        pin_hide = v.findViewById(R.id.pin_hide);
        // Made focusable in code so that focus can be moved here from the digit boxes.
        pin_hide.setFocusable(true);
        pin_hide.setFocusableInTouchMode(true);

        next_btn = v.findViewById(R.id.next_btn);
        back_btn = v.findViewById(R.id.back_btn);
    }

    private void setEvent(){
        back_btn.setOnClickListener(this);
        next_btn.setOnClickListener(this);

        old_pin_1.setOnFocusChangeListener(this);
        old_pin_2.setOnFocusChangeListener(this);
        old_pin_3.setOnFocusChangeListener(this);
        old_pin_4.setOnFocusChangeListener(this);
        old_pin_5.setOnFocusChangeListener(this);
        old_pin_6.setOnFocusChangeListener(this);

        pin_hide.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            // Clears all six boxes, then writes character i into box i+1. Typing "12" fills boxes
            // 1 and 2 and leaves the rest blank, and a deletion empties the box it came from.
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                old_pin_1.setText("");
                old_pin_2.setText("");
                old_pin_3.setText("");
                old_pin_4.setText("");
                old_pin_5.setText("");
                old_pin_6.setText("");

                for(int i = 0; i < s.length(); i++) {

                    if(i == 0){
                        old_pin_1.setText(String.valueOf(s.charAt(i)));
                    } else
                    if(i == 1){
                        old_pin_2.setText(String.valueOf(s.charAt(i)));
                    } else
                    if(i == 2){
                        old_pin_3.setText(String.valueOf(s.charAt(i)));
                    } else
                    if(i == 3){
                            old_pin_4.setText(String.valueOf(s.charAt(i)));
                    } else
                    if(i == 4){
                            old_pin_5.setText(String.valueOf(s.charAt(i)));
                    } else
                    if(i == 5){
                            old_pin_6.setText(String.valueOf(s.charAt(i)));
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The keyboard is dismissed only at exactly six characters.
                if (pin_hide.length() == 6) {
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(pin_hide.getWindowToken(), 0);
                }
            }
        });
    }

    /*
    * Event Action
    * */
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        switch (v.getId()   ){
            case R.id.old_pin_1:
                if(hasFocus){
                    // Box 1 clears the field itself, and showSoftKeyboard then checks again. By
                    // then the field is already empty, so the text is cleared once.
                    if(pin_hide.getText().toString().length() > 0) {
                        pin_hide.setText("");
                    }
                    pin_hide.requestFocus();
                    showSoftKeyboard(pin_hide);
                }
                break;
            case R.id.old_pin_2:
                // Boxes 2 to 6 go through setFocus, and showSoftKeyboard does the clearing.
                if(hasFocus){ setFocus(pin_hide); showSoftKeyboard(pin_hide); }
                break;
            case R.id.old_pin_3:
                if(hasFocus){ setFocus(pin_hide); showSoftKeyboard(pin_hide); }
                break;
            case R.id.old_pin_4:
                if(hasFocus){ setFocus(pin_hide); showSoftKeyboard(pin_hide); }
                break;
            case R.id.old_pin_5:
                if(hasFocus){ setFocus(pin_hide); showSoftKeyboard(pin_hide); }
                break;
            case R.id.old_pin_6:
                if(hasFocus){ setFocus(pin_hide); showSoftKeyboard(pin_hide); }
                break;
        }
    }
    /**
     * Does nothing on null. It restores both focusability flags before requesting focus.
     */
    public static void setFocus(EditText editText) {
        if(editText == null) return;
        editText.setFocusable(true);
        editText.setFocusableInTouchMode(true);
        editText.requestFocus();
    }
    /**
     * Empties pin_hide before showing the keyboard, which restarts entry and, through the watcher,
     * blanks the digit boxes. It needs an attached activity.
     */
    public void showSoftKeyboard(EditText editText) {
        if(editText == null) return;
        switch (editText.getId()) {
            case R.id.pin_hide:
                if(pin_hide.getText().toString().length() > 0){
                    pin_hide.setText("");
                }
                break;
        }

        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
        imm.showSoftInput(editText, 0);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.next_btn:
                // Fewer than six characters is rejected locally without calling the server.
                if (pin_hide.length() < 6)
                    AppInstance.AlertDialog().showAlert(getString(R.string.pin_old_incorrect));
                else {
                    // Validates the entered PIN against the session GROUP_TOKEN, which falls back
                    // to an empty string if none is stored.
                    APIConnection.ValidatePIN(AppInstance.getSession().getString("GROUP_TOKEN", ""), pin_hide.getText().toString(), new APIConnection.CallbackAPI() {
                        @Override
                        public void callbackAPI(String apiName, int status_code, String status_msg, JSONObject responseObj) {
                            // Any positive status counts as valid here, whereas the update step
                            // checks for exactly 1. Zero or a negative status shows the server's
                            // message.
                            if(status_code > 0) {
                                // Reads pin_hide inside the callback, so the stored value is
                                // whatever the field holds when the reply arrives.
                                AppInstance.ProfileAndSettingInstance.currentPIN = pin_hide.getText().toString();
                                profileAndSettingsMain.setView(new FragmentChangePIN());
                            } else {
                                AppInstance.AlertDialog().showAlert(status_msg);
                            }
                        }
                    });
                }
                break;


            case R.id.back_btn:
                // Delegates to the activity's back handling.
                getActivity().onBackPressed();
                break;
        }
    }
}
