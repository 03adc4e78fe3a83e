package com.t2p.developer.citymart.views.forget.pin;

import com.t2p.developer.citymart.controller.AppInstance;
import com.t2p.developer.citymart.controller.utils.api.APIConnection;
import com.t2p.developer.citymart.views.forceupdate.FragmentForceUpdatePIN;
import com.t2p.developer.citymart.views.forget.password.FragmentForgetPasswordVerifyOTP;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Forgotten PIN, OTP step: checks the code sent by PINRecovery, then a new PIN is entered twice
 * and set on FragmentForceUpdatePIN, which goes on to the login check.
 */
public class FragmentForgetPIN extends FragmentForgetPasswordVerifyOTP {

    @Override
    protected String sendTo() {
        return AppInstance.ForgetPINInstance.send_to;
    }

    @Override
    protected String otpRef() {
        return AppInstance.ForgetPINInstance.OTPRef;
    }

    @Override
    protected String action() {
        return AppInstance.ForgetPINInstance.Action;
    }

    @Override
    protected String signature() {
        return AppInstance.ForgetPINInstance.Signature;
    }

    @Override
    protected void requestRecovery(APIConnection.CallbackAPI callback) {
        APIConnection.PINRecovery(AppInstance.getSession().getString("GROUP_TOKEN", ""), callback);
    }

    @Override
    protected void keepRecovery(JSONObject data) throws JSONException {
        AppInstance.ForgetPINInstance.send_to = data.getString("SendTo");
        AppInstance.ForgetPINInstance.Token = data.getString("Token");
        AppInstance.ForgetPINInstance.Action = data.getString("Action");
        AppInstance.ForgetPINInstance.OTPRef = data.getString("OTPRef");
        AppInstance.ForgetPINInstance.Signature = data.getString("Signature");
    }

    /** This step is left off the stack: back from the new PIN returns to the PIN screen. */
    @Override
    protected void onVerified(JSONObject data) {
        signUpMain.confirm_state = false;
        signUpMain.setView(new FragmentForceUpdatePIN(), 1);
    }
}
