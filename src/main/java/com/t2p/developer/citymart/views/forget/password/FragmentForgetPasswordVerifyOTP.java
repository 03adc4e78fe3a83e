/*
 * Fills the placeholders in the layout's text with where the code went and its reference. On
 * submit it sends the typed code with the stored action, reference and signature to OTPVerify. The
 * new-code link re-runs the recovery request, stores its answer and refreshes the texts. The
 * protected getters and hooks read and write AppInstance.ForgetPasswordInstance, and a subclass
 * overrides them to run this screen against another holder. The host activity must be SignUpMain,
 * since onCreateView casts to it.
 */
package com.t2p.developer.citymart.views.forget.password;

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
import com.t2p.developer.citymart.views.signup.SignUpMain;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Forgotten password, OTP step: checks the code sent by PasswordRecovery and keeps the answer's
 * Reference for the new password. The forgotten-PIN step is the same screen on its own request and
 * holder.
 */
public class FragmentForgetPasswordVerifyOTP extends Fragment implements View.OnClickListener {

    Button back_btn;
    Button submit_btn;
    EditText otp_input;
    TextView get_new_otp_btn;
    TextView send_to;
    TextView reference_code_text;

    /**
     * The layout's original text with its {{phone_number}} placeholder, kept so setOTPText can
     * fill it again after each new code.
     */
    String send_to_text;

    protected SignUpMain signUpMain;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View viewRoot = inflater.inflate(R.layout.fragment_signup_confirm_otp, container, false);

        // Cast without a check: any other host activity throws ClassCastException here.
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

        // Read before setOTPText replaces it; read afterwards, the placeholder would already be
        // gone.
        send_to_text = send_to.getText().toString();
        setOTPText();
    }

    private void setOTPText() {
        // sendTo() and otpRef() must be non-null, since String.replace throws NullPointerException
        // on a null replacement.
        send_to.setText(send_to_text.replace("{{phone_number}}", sendTo()));
        reference_code_text.setText(getString(R.string.reference_code_text).replace("{{RefCode}}", otpRef()));
    }

    private void setEvent() {
        back_btn.setOnClickListener(this);
        submit_btn.setOnClickListener(this);
        get_new_otp_btn.setOnClickListener(this);

        otp_input.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                // Any editor action submits once at least four characters are typed; returning
                // false lets the default handling go on.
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
                // The old entry is cleared first, so it can't be submitted against the new
                // reference.
                otp_input.setText("");
                Util.hideKeybroad(getActivity());
                requestNewOTP();
                break;
            case R.id.submit_btn:
                Util.hideKeybroad(getActivity());
                // Only an empty entry is stopped here; any other length goes to the server.
                if (otp_input.getText().length() == 0) {
                    AppInstance.AlertDialog().showAlert(getString(R.string.otp_input_incorrect));
                } else {
                    verifyOTP(otp_input.getText().toString());
                }
                break;
        }
    }

    protected String sendTo() {
        return AppInstance.ForgetPasswordInstance.send_to;
    }

    protected String otpRef() {
        return AppInstance.ForgetPasswordInstance.OTPRef;
    }

    protected String action() {
        return AppInstance.ForgetPasswordInstance.Action;
    }

    protected String signature() {
        return AppInstance.ForgetPasswordInstance.Signature;
    }

    /** Asks the server to send a new code. */
    protected void requestRecovery(APIConnection.CallbackAPI callback) {
        // Sends the account field and value kept from the first recovery step.
        APIConnection.PasswordRecovery(AppInstance.ForgetPasswordInstance.AccountField, AppInstance.ForgetPasswordInstance.AccountValue, callback);
    }

    /** Keeps the recovery answer for the next steps. */
    protected void keepRecovery(JSONObject data) throws JSONException {
        // getString throws JSONException on a missing key, so a partial answer stops midway with
        // the earlier keys already stored.
        AppInstance.ForgetPasswordInstance.send_to = data.getString("SendTo");
        AppInstance.ForgetPasswordInstance.Action = data.getString("Action");
        AppInstance.ForgetPasswordInstance.OTPRef = data.getString("OTPRef");
        AppInstance.ForgetPasswordInstance.Signature = data.getString("Signature");
        AppInstance.ForgetPasswordInstance.Token = data.getString("Token");
    }

    /** The code was right: on to the new password. */
    protected void onVerified(JSONObject data) throws JSONException {
        // Stored before the view changes; if Reference is missing, the exception skips setView and
        // the user stays on this screen.
        AppInstance.ForgetPasswordInstance.Reference = data.getString("Reference");
        signUpMain.setView(new FragmentForgetPasswordCreatNew());
    }

    private void requestNewOTP() {
        requestRecovery(new APIConnection.CallbackAPI() {
            @Override
            public void callbackAPI(String tag, int status, String msg, JSONObject data) {
                // -50100 ends the callback with no alert; 1 stores the answer and refreshes the
                // texts; -18000 alerts with the extra true flag; any other code shows a FAIL
                // alert.
                if (status == -50100) {
                    return;
                }
                if (status == 1) {
                    try {
                        // Stored first, so setOTPText shows the new destination and reference; if
                        // storing throws, the texts are not refreshed.
                        keepRecovery(data);
                        setOTPText();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else if (status == -18000) {
                    AppInstance.AlertDialog().showAlert(msg, true);
                } else {
                    AppInstance.AlertDialog().showAlertWithIcon(msg, "FAIL");
                }
            }
        });
    }

    private void verifyOTP(String otp) {
        // An empty first argument, then the action, reference and signature from the last recovery
        // answer, and the typed code.
        APIConnection.OTPVerify("", action(), otpRef(), signature(), otp, new APIConnection.CallbackAPI() {
            @Override
            public void callbackAPI(String action, int code, String message, JSONObject data) {
                // -50100 returns silently; 1 goes on through onVerified, which a subclass may
                // override; any other code shows the message with a FAIL icon.
                if (code == -50100) {
                    return;
                }
                if (code == 1) {
                    try {
                        onVerified(data);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    AppInstance.AlertDialog().showAlertWithIcon(message, "FAIL");
                }
            }
        });
    }

    @Override
    public void onStop() {
        super.onStop();
        // Clears the code each time the screen stops, so coming back starts with an empty field.
        otp_input.setText("");
    }
}
