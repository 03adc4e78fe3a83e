/*
 * Asks for a card number and checks it with CardValidate, together with the identity number and
 * passport from SignupInstance. On code 1 it stores the number, sets registerWith to "Card" and
 * moves to FragmentSignUpAskPhoneNumber. The stored number later decides the registration type in
 * FragmentSignUpConfirmExistingPIN, where a 1100 or 1200 prefix means VIP. Code -50100 is ignored,
 * and any other code shows a failure alert.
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
import android.widget.TextView;

import com.t2p.developer.citymart.R;
import com.t2p.developer.citymart.controller.AppInstance;
import com.t2p.developer.citymart.controller.utils.Util;
import com.t2p.developer.citymart.controller.utils.api.APIConnection;

import org.json.JSONObject;

public class FragmentSignupAskCardNumber extends Fragment implements View.OnClickListener{

    Button back_btn;
    Button done_btn;

    TextView title_text;

    EditText card_number_input;

    SignUpMain signUpMain;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View viewRoot = inflater.inflate(R.layout.fragment_signup_ask_cardnumber,container,false);

        signUpMain = (SignUpMain)getActivity();

        initView(viewRoot);
        setEvent();

        return viewRoot;
    }

    private void initView(View view){
        back_btn            = view.findViewById(R.id.back_btn);
        done_btn            = view.findViewById(R.id.done_btn);
        title_text          = view.findViewById(R.id.title_text);
        card_number_input   = view.findViewById(R.id.card_number_input);
    }

    private void setEvent(){
        back_btn.setOnClickListener(this);
        done_btn.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.back_btn:
                Util.hideKeybroad(getActivity());
                getActivity().onBackPressed();
                break;
            case R.id.done_btn:
                Util.hideKeybroad(getActivity());
                // The number is captured at click time, so edits made while the request is running
                // do not change what gets stored.
                final String cardNumber = card_number_input.getText().toString();
                // There is no local check on the input, so an empty field is still sent to
                // CardValidate. The first argument is null.
                APIConnection.CardValidate(null, cardNumber, AppInstance.SignupInstance.AccountModel.getIdentityNumber(), AppInstance.SignupInstance.AccountModel.getPassport(), new APIConnection.CallbackAPI() {
                    @Override
                    public void callbackAPI(String action, int code, String message, JSONObject data) {
                        if (code != -50100) {
                            if (code == 1) {
                                AppInstance.SignupInstance.CardNumber = cardNumber;
                                AppInstance.SignupInstance.registerWith = "Card";
                                signUpMain.setView(new FragmentSignUpAskPhoneNumber());
                            } else {
                                AppInstance.AlertDialog().showAlertWithIcon(message, "FAIL");
                            }
                        }
                    }
                });
                break;
        }
    }
}
