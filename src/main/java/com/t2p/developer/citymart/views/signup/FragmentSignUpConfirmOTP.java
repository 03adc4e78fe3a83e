/*
 * Confirms the registration one-time code sent to AppInstance.OTPSendTo. The submit button sends
 * OTPVerify with the stored OTPRef and OTPSignature. On success it saves the returned Reference in
 * SignupInstance, which the later card activation sends, and moves to
 * FragmentSignUpAddUserDetails. "Get new OTP" calls OTPCreate, which replaces both OTPRef and
 * OTPSignature, so a later verify always uses the newest pair.
 */
package com.t2p.developer.citymart.views.signup;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.t2p.developer.citymart.R;
import com.t2p.developer.citymart.controller.AppInstance;
import com.t2p.developer.citymart.controller.utils.Util;
import com.t2p.developer.citymart.controller.utils.api.APIConnection;
import com.t2p.developer.citymart.controller.utils.dialog.AlertDialog;

import org.json.JSONException;
import org.json.JSONObject;

public class FragmentSignUpConfirmOTP extends Fragment implements View.OnClickListener, APIConnection.CallbackAPI {

    Button          back_btn;
    Button          submit_btn;
    EditText        otp_input;
    TextView        get_new_otp_btn;

    TextView        send_to;
    TextView        reference_code_text;

    SignUpMain      signUpMain;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View viewRoot = inflater.inflate(R.layout.fragment_signup_confirm_otp,container,false);

        signUpMain = (SignUpMain)getActivity();

        initView(viewRoot);
        setEvent();

        return viewRoot;
    }

    private void initView(View view){
        back_btn            = view.findViewById(R.id.back_btn);
        submit_btn          = view.findViewById(R.id.submit_btn);
        otp_input           = view.findViewById(R.id.otp_input);
        send_to             = view.findViewById(R.id.send_to);
        get_new_otp_btn     = view.findViewById(R.id.get_new_otp_btn);
        reference_code_text = view.findViewById(R.id.reference_code_text);

        // Fills the {{phone_number}} placeholder already in the layout text, and the {{RefCode}}
        // placeholder of the reference string.
        send_to.setText(send_to.getText().toString().replace("{{phone_number}}",AppInstance.OTPSendTo));
        reference_code_text.setText(getString(R.string.reference_code_text).replace("{{RefCode}}",AppInstance.OTPRef));
    }

    private void setEvent(){
        back_btn.setOnClickListener(this);
        submit_btn.setOnClickListener(this);
        get_new_otp_btn.setOnClickListener(this);

        otp_input.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                // The keyboard action submits only once at least 4 characters are typed. Returning
                // false keeps the default editor handling.
                if(otp_input.getText().length() >= 4) {
                    submit_btn.performClick();
                }
                return false;
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.back_btn:
                Util.hideKeybroad(getActivity());
                getActivity().onBackPressed();
                break;
            case R.id.get_new_otp_btn:
                otp_input.setText("");
                Util.hideKeybroad(getActivity());
                APIConnection.OTPCreate("Register", AppInstance.OTPSendTo, this);
                break;
            case R.id.submit_btn:
                Util.hideKeybroad(getActivity());
                // Only an empty code is rejected here, so a short code entered with the button is
                // still sent for verification.
                if(otp_input.getText().length() == 0){
                    AppInstance.AlertDialog().showAlert(getString(R.string.otp_input_incorrect));
                }
                else {
                    APIConnection.OTPVerify("", "Register", AppInstance.OTPRef, AppInstance.OTPSignature, otp_input.getText().toString(),this);
                }
                break;
        }
    }

    @Override
    public void callbackAPI(String action, int code, String message, JSONObject data) {
        // Code -50100 skips all handling for both actions.
        if(code == -50100){
            return;
        }
        switch (action){
            case "OTPCreate":
                if(code == 1){
                    try {
                        // The new reference and signature are stored together, and the visible
                        // reference code is refreshed to match what the next OTPVerify will send.
                        AppInstance.OTPRef = data.getString("OTPRef");
                        AppInstance.OTPSignature = data.getString("Signature");
                        AppInstance.OTPRef = data.getString("OTPRef");
                        reference_code_text.setText(getString(R.string.reference_code_text).replace("{{RefCode}}", AppInstance.OTPRef));
                    }
                    catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                else {
                    // After a failed OTPCreate, closing the alert leaves the screen the same way
                    // the back button does.
                    AppInstance.AlertDialog().showAlertWithIcon(message, "FAIL", new AlertDialog.SetEventAction() {
                        @Override
                        public void action(View view) {
                            back_btn.performClick();
                        }
                    });
                }
                break;
            case "OTPVerify":
                if(code == 1){
                    try {
                        // This Reference is later passed to CardActivate in
                        // FragmentSignUpConfirmExistingPIN.
                        AppInstance.SignupInstance.Reference = data.getString("Reference");
                        signUpMain.setView(new FragmentSignUpAddUserDetails());
                    }
                    catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                else {
                    AppInstance.AlertDialog().showAlertWithIcon(message, "FAIL");
                }
                break;
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Clears the code whenever the fragment stops, so returning to it shows an empty field.
        otp_input.setText("");
    }
}
