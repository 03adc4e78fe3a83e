/*
 * Checks a card serial number before sign-up goes on. Input shorter than 13 characters is refused
 * on the spot. Otherwise APIConnection.SerialVerify compares it with the card number held in
 * AppInstance.SignupInstance, and on code 1 the host SignUpMain shows FragmentSignUpNRCOrPassport.
 * The fragment relies on its activity being SignUpMain, and both buttons hide the keyboard before
 * acting.
 */
package com.t2p.developer.citymart.views.signup;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.t2p.developer.citymart.R;
import com.t2p.developer.citymart.controller.AppInstance;
import com.t2p.developer.citymart.controller.utils.Util;
import com.t2p.developer.citymart.controller.utils.api.APIConnection;

import org.json.JSONObject;

/**
 * Sign-up with a card of type 2000 or 2900 that has no reward: the card's serial number is checked
 * against the card number from the login screen, then sign-up goes on with the identity document.
 */
public class FragmentSignupAskSerialNumber extends Fragment implements View.OnClickListener {

    EditText serial_number_input;
    Button back_btn, done_btn;

    SignUpMain signUpMain;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_signup_ask_serial_number, container, false);

        // The cast throws ClassCastException if another activity shows this fragment. The later
        // setView call needs SignUpMain.
        signUpMain = (SignUpMain) getActivity();

        // initView has to run before setEvent, because setEvent sets listeners on the buttons that
        // initView looks up.
        initView(view);
        setEvent();

        return view;
    }

    private void initView(View view) {
        back_btn = (Button) view.findViewById(R.id.back_btn);
        done_btn = (Button) view.findViewById(R.id.done_btn);
        serial_number_input = (EditText) view.findViewById(R.id.serial_number_input);
    }

    private void setEvent() {
        back_btn.setOnClickListener(this);
        done_btn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_btn:
                Util.hideKeybroad(getActivity());
                // Back goes through the activity's onBackPressed, so SignUpMain's stack handling
                // decides which screen comes back.
                getActivity().onBackPressed();
                break;

            case R.id.done_btn:
                Util.hideKeybroad(getActivity());
                // The check counts characters, not digits. For example, 12 characters show the
                // alert, while 13 or more are sent to the server.
                if (serial_number_input.getText().length() < 13) {
                    AppInstance.AlertDialog().showAlert(getString(R.string.serial_input_incorrect));
                } else {
                    APIConnection.SerialVerify(
                            AppInstance.SignupInstance.CardNumber,
                            serial_number_input.getText().toString(),
                            new APIConnection.CallbackAPI() {
                                @Override
                                public void callbackAPI(String response, int code, String message, JSONObject json) {
                                    // The failed-connection test shows that the client answers
                                    // -50100 after showing its own alert, so nothing more is shown
                                    // here.
                                    if (code != -50100) {
                                        if (code == 1) {
                                            // The input is cleared on success and on failure
                                            // alike, so a return to this screen starts empty.
                                            serial_number_input.setText("");
                                            signUpMain.setView(new FragmentSignUpNRCOrPassport());
                                        } else {
                                            serial_number_input.setText("");
                                            AppInstance.AlertDialog().showAlertWithIcon(message, "FAIL");
                                        }
                                    }
                                }
                            });
                }
                break;
        }
    }
}
