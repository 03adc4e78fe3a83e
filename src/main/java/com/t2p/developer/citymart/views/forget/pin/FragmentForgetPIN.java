package com.t2p.developer.citymart.views.forget.pin;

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
import com.t2p.developer.citymart.views.forceupdate.FragmentForceUpdatePIN;
import com.t2p.developer.citymart.views.signup.SignUpMain;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Forgotten PIN, OTP step: checks the code sent by PINRecovery, then a new PIN is entered twice
 * and set on FragmentForceUpdatePIN, which goes on to the login check.
 */
public class FragmentForgetPIN extends Fragment implements View.OnClickListener {

    Button back_btn;
    Button submit_btn;
    EditText otp_input;
    TextView get_new_otp_btn;
    TextView send_to;
    TextView reference_code_text;

    String send_to_text;

    SignUpMain signUpMain;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View viewRoot = inflater.inflate(R.layout.fragment_signup_confirm_otp, container, false);

        signUpMain = (SignUpMain) getActivity();

        initView(viewRoot);
        setEvent();

        return viewRoot;
    }

    private void initView(View view) {
        back_btn = (Button) view.findViewById(R.id.back_btn);
        submit_btn = (Button) view.findViewById(R.id.submit_btn);
        otp_input = (EditText) view.findViewById(R.id.otp_input);
        send_to = (TextView) view.findViewById(R.id.send_to);
        get_new_otp_btn = (TextView) view.findViewById(R.id.get_new_otp_btn);
        reference_code_text = (TextView) view.findViewById(R.id.reference_code_text);

        send_to_text = send_to.getText().toString();
        setOTPText();
    }

    private void setOTPText() {
        send_to.setText(send_to_text.replace("{{phone_number}}", AppInstance.ForgetPINInstance.send_to));
        reference_code_text.setText(getString(R.string.reference_code_text).replace("{{RefCode}}", AppInstance.ForgetPINInstance.OTPRef));
    }

    private void setEvent() {
        back_btn.setOnClickListener(this);
        submit_btn.setOnClickListener(this);
        get_new_otp_btn.setOnClickListener(this);

        otp_input.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                if (otp_input.getText().length() >= 4) {
                    submit_btn.performClick();
                }
                return false;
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
            case R.id.get_new_otp_btn:
                otp_input.setText("");
                Util.hideKeybroad(getActivity());
                requestNewOTP();
                break;
            case R.id.submit_btn:
                Util.hideKeybroad(getActivity());
                if (otp_input.getText().length() == 0) {
                    AppInstance.AlertDialog().showAlert(getString(R.string.otp_input_incorrect));
                } else {
                    verifyOTP(otp_input.getText().toString());
                }
                break;
        }
    }

    private void requestNewOTP() {
        APIConnection.PINRecovery(AppInstance.getSession().getString("GROUP_TOKEN", ""), new APIConnection.CallbackAPI() {
            @Override
            public void callbackAPI(String url, int errorCode, String message, JSONObject data) {
                if (errorCode == -50100) {
                    return;
                }
                if (errorCode == 1) {
                    try {
                        AppInstance.ForgetPINInstance.send_to = data.getString("SendTo");
                        AppInstance.ForgetPINInstance.Token = data.getString("Token");
                        AppInstance.ForgetPINInstance.Action = data.getString("Action");
                        AppInstance.ForgetPINInstance.OTPRef = data.getString("OTPRef");
                        AppInstance.ForgetPINInstance.Signature = data.getString("Signature");
                        setOTPText();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else if (errorCode == -18000) {
                    AppInstance.AlertDialog().showAlert(message, true);
                } else {
                    AppInstance.AlertDialog().showAlertWithIcon(message, "FAIL");
                }
            }
        });
    }

    private void verifyOTP(String otp) {
        APIConnection.OTPVerify("", AppInstance.ForgetPINInstance.Action, AppInstance.ForgetPINInstance.OTPRef, AppInstance.ForgetPINInstance.Signature, otp, new APIConnection.CallbackAPI() {
            @Override
            public void callbackAPI(String action, int code, String message, JSONObject data) {
                if (code == -50100) {
                    return;
                }
                if (code == 1) {
                    // This step is left off the stack: back from the new PIN returns to the PIN
                    // screen.
                    signUpMain.confirm_state = false;
                    signUpMain.setView(new FragmentForceUpdatePIN(), 1);
                } else {
                    AppInstance.AlertDialog().showAlertWithIcon(message, "FAIL");
                }
            }
        });
    }

    @Override
    public void onStop() {
        super.onStop();
        otp_input.setText("");
    }
}
