/*
 * Confirms a contact phone number with a one-time code, then links it to the current card. The
 * number and the OTP reference and signature are read from static fields in AppInstance that a
 * step before this one set. Every server call reports back to this fragment's own callbackAPI,
 * which picks the next step by function name. Submitting calls OTPVerify; success then calls
 * UpdatePhone for a number chosen from the contact list, or CreatePhone for a new one. When that
 * call succeeds, the cached phone lists are cleared and the screen goes back. Asking for a new
 * code calls OTPCreate, which replaces the stored reference and signature.
 */
package com.t2p.developer.citymart.views.main.settings.phone;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.t2p.developer.citymart.R;
import com.t2p.developer.citymart.controller.AppInstance;
import com.t2p.developer.citymart.controller.utils.Util;
import com.t2p.developer.citymart.controller.utils.api.APIConnection;
import com.t2p.developer.citymart.controller.utils.dialog.AlertDialog;
import com.t2p.developer.citymart.views.main.settings.ProfileAndSettingsMain;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fragment is its own API callback, so all four server responses come through one method and
 * are told apart by functionName.
 */
public class FragmentAddNewContactPhone extends Fragment implements View.OnClickListener, APIConnection.CallbackAPI {
    ProfileAndSettingsMain profileAndSettingsMain;
    EditText otp_input;
    TextView send_to,get_new_otp_btn,reference_code_text;
    Button back_btn,submit_btn;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_signup_confirm_otp,container,false);
        profileAndSettingsMain = (ProfileAndSettingsMain) getActivity();
        initView(v);
        setEvent();
        return v;
    }

    private void initView(View v) {
        back_btn = (Button)v.findViewById(R.id.back_btn);
        submit_btn = (Button)v.findViewById(R.id.submit_btn);
        otp_input = (EditText)v.findViewById(R.id.otp_input);
        send_to = (TextView)v.findViewById(R.id.send_to);
        get_new_otp_btn = (TextView)v.findViewById(R.id.get_new_otp_btn);
        reference_code_text = (TextView)v.findViewById(R.id.reference_code_text);
        // Placeholders in the layout text are filled once from AppInstance.OTPSendTo and
        // AppInstance.OTPRef; after this the views hold plain text with no placeholders.
        send_to.setText(send_to.getText().toString().replace("{{phone_number}}",AppInstance.OTPSendTo));
        reference_code_text.setText(reference_code_text.getText().toString().replace("{{RefCode}}",AppInstance.OTPRef));
    }

    private void setEvent() {
        back_btn.setOnClickListener(this);
        submit_btn.setOnClickListener(this);
        get_new_otp_btn.setOnClickListener(this);
        otp_input.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                // Submits only when a key event is present and it is Enter, or the action is DONE.
                // Returning false leaves the event unconsumed, so the default editor handling
                // still runs.
                if (keyEvent != null && (keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER || actionId  == EditorInfo.IME_ACTION_DONE)) {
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
            // The old code is cleared before a new one is asked for, and the request goes to the
            // same number under the "VerifyMobilePhone" purpose.
            case R.id.get_new_otp_btn:
                otp_input.setText("");
                Util.hideKeybroad(getActivity());
                APIConnection.OTPCreate("VerifyMobilePhone", AppInstance.OTPSendTo ,this);
                break;
            case R.id.submit_btn:
                Util.hideKeybroad(getActivity());
                // An empty code shows an alert and sends no request. Otherwise the stored
                // reference and signature go with the typed code, so they must come from the
                // latest OTPCreate.
                if(otp_input.getText().length() == 0){
                    AppInstance.AlertDialog().showAlert(getString(R.string.otp_input_incorrect));
                }else{
                    APIConnection.OTPVerify("","VerifyMobilePhone",AppInstance.OTPRef,AppInstance.OTPSignature,otp_input.getText().toString(),this);
                }
                break;
        }
    }

    @Override
    public void callbackAPI(String functionName, int errorCode, String message, JSONObject jsonObject) {
        // For -50100 the method returns before any function-specific handling.
        if(errorCode == -50100){
            return;
        }
        switch (functionName){
            case "OTPCreate":
                if(errorCode == 1){
                    try {
                        // Saving the new reference and signature means the next OTPVerify matches
                        // the code just sent.
                        AppInstance.OTPRef = jsonObject.getString("OTPRef");
                        AppInstance.OTPSignature = jsonObject.getString("Signature");
                        AppInstance.OTPRef = jsonObject.getString("OTPRef");
                        // The text is rebuilt from the string resource and not from the view,
                        // because the view's placeholder was already replaced in initView.
                        reference_code_text.setText(getString(R.string.reference_code_text).replace("{{RefCode}}",AppInstance.OTPRef));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }else{
                    // A failed OTPCreate shows an alert whose action presses back, which leaves
                    // this screen.
                    AppInstance.AlertDialog().showAlertWithIcon(message,"FAIL", new AlertDialog.SetEventAction() {
                        @Override
                        public void action(View v) {
                            back_btn.performClick();
                        }
                    });
                }
                break;
            case "OTPVerify":
                if(errorCode == 1){
                    // The flag decides between the two paths. True updates the chosen contact
                    // phone by its ID under the current card's token. False creates a new phone
                    // for OTPSendTo, passing the "Reference" value from the verification response.
                    if(AppInstance.ProfileAndSettingInstance.verifyFromContactlist){
                        APIConnection.UpdatePhone(AppInstance.CardFragmentInstance.currentCard.getToken(),String.valueOf(AppInstance.ProfileAndSettingInstance.currentContactPhoneSeleted.getContactPhoneID()),false,false,this);
                    }else{
                        try {
                            APIConnection.CreatePhone(AppInstance.CardFragmentInstance.currentCard.getToken(), AppInstance.OTPSendTo,false,false,jsonObject.getString("Reference"),this);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                }else{
                    AppInstance.AlertDialog().showAlertWithIcon(message,"FAIL");
                }
                break;
            case "UpdatePhone":
                if(errorCode == 1){
                    // Both cached contact phone lists in ProfileAndSettingInstance are set to null
                    // before going back.
                    AppInstance.ProfileAndSettingInstance.accountContactPhonesModels = null;
                    AppInstance.ProfileAndSettingInstance.accountContactPrimaryPhonesModels = null;
                    getActivity().onBackPressed();
                }else if(errorCode == -18000){
                    // For -18000 the three-argument alert is used with true, as in the password
                    // screen; other codes get the plain FAIL alert.
                    AppInstance.AlertDialog().showAlertWithIcon(message,"FAIL", true);
                }else{
                    AppInstance.AlertDialog().showAlertWithIcon(message,"FAIL");
                }
                break;
            case "CreatePhone":
                if(errorCode == 1){
                    AppInstance.ProfileAndSettingInstance.accountContactPhonesModels = null;
                    AppInstance.ProfileAndSettingInstance.accountContactPrimaryPhonesModels = null;
                    getActivity().onBackPressed();
                }else if(errorCode == -18000){
                    AppInstance.AlertDialog().showAlertWithIcon(message,"FAIL", true);
                }else{
                    AppInstance.AlertDialog().showAlertWithIcon(message,"FAIL");
                }
                break;
        }
    }

    /**
     * The typed code is cleared whenever the fragment stops, so an old code is not left in the
     * field when the screen is shown again.
     */
    @Override
    public void onStop() {
        super.onStop();
        otp_input.setText("");
    }
}
