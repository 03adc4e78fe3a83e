/*
 * Asks for the sign-up phone number and a password, then runs two server calls in sequence through
 * callbackAPI: PhoneNumberValidate, then OTPCreate with "Register". When both return status 1, the
 * phone number, password and OTP reference, signature and target are stored in shared AppInstance
 * state, and the OTP confirmation page opens. The phone field is kept starting with "09". A
 * previously stored number is shown masked with X characters, and that masked text is cleared as
 * soon as it is edited or focused. The calling codes read from InternationalPrefixes are used only
 * to strip the country prefix before masking.
 */
package com.t2p.developer.citymart.views.signup;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.t2p.developer.citymart.R;
import com.t2p.developer.citymart.controller.AppInstance;
import com.t2p.developer.citymart.controller.utils.Util;
import com.t2p.developer.citymart.controller.utils.api.APIConnection;
import com.t2p.developer.citymart.model.InternationalPrefixes;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FragmentSignUpAskPhoneNumber extends Fragment implements View.OnClickListener, APIConnection.CallbackAPI {

    Button back_btn;
    Button signup_btn;

    EditText phone_account_kit_input;
    EditText phone_number_input;
    EditText password_number_input;

    // Account Kit
    List<String> phone_account_kit_list;

    SignUpMain signUpMain;

    /**
     * Built in onClick and reused by both callbacks. password is captured only after
     * PhoneNumberValidate succeeds, so later edits to the field don't change what gets stored.
     */
    String sendTo;
    String password;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_signup_ask_phone_number, container, false);
        signUpMain = ((SignUpMain) getActivity());
        initView(view);
        setAccountKit();
        // preInputPhone must run after setAccountKit, which fills the code list. It must also run
        // before setEvent, whose text watcher would otherwise clear the masked text and reset it
        // to "09".
        preInputPhone();
        setEvent();
        return view;
    }

    private void preInputPhone() {
        if (AppInstance.SignupInstance.AccountModel.getPrimaryPhoneNumber() != null && !AppInstance.SignupInstance.AccountModel.getPrimaryPhoneNumber().equals("")) {

            String phoneNumber = AppInstance.SignupInstance.AccountModel.getPrimaryPhoneNumber();
            // Example: with prefix "+1" and stored "+12345678901", the remainder is "2345678901".
            // Its first six characters become X, showing "XXXXXX8901". String.replace swaps every
            // occurrence, including in the prefix strip above.
            if (phoneNumber.length() >= 7) {
                for (int index = 0; index < phone_account_kit_list.size(); index++) {
                    if (phoneNumber.startsWith(phone_account_kit_list.get(index))) {
                        String numberWithoutCountryCode = phoneNumber.replace(phone_account_kit_list.get(index), "");
                        String displayNumber;
                        if (numberWithoutCountryCode.length() <= 7) {
                            // A remainder of at most seven characters masks its first three, so
                            // "1234567" shows as "XXX4567".
                            displayNumber = numberWithoutCountryCode.replace(numberWithoutCountryCode.substring(0, 3), "XXX");
                        } else {
                            String replaceString = numberWithoutCountryCode.substring(0, numberWithoutCountryCode.length() - 4);
                            String replaceWithString = "";
                            for (int i = 0; i < replaceString.length(); i++) {
                                replaceWithString += "X";
                            }
                            displayNumber = numberWithoutCountryCode.replace(replaceString, replaceWithString);

                        }

                        phone_number_input.setText(displayNumber);
                        break;

                    }
                }
            }
        }

    }

    private void setAccountKit() {
        JSONArray countryCodeArray;
        try {
            countryCodeArray = InternationalPrefixes.getInternationalPrefixes().getJSONArray("International_prefixes");

            phone_account_kit_list = new ArrayList<>();

            for (int index = 0; index < countryCodeArray.length(); index++) {
                JSONObject countryCode = countryCodeArray.getJSONObject(index);
                phone_account_kit_list.add(countryCode.getString("CallingCode"));
            }

            ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_dropdown_item, phone_account_kit_list);


        } catch (JSONException e) {
            e.printStackTrace();

        }


    }

    private void initView(View view) {

        back_btn = view.findViewById(R.id.back_btn);
        signup_btn = view.findViewById(R.id.signup_btn);

        phone_number_input = view.findViewById(R.id.phone_number_input);
        password_number_input = view.findViewById(R.id.password_number_input);
        phone_account_kit_input = view.findViewById(R.id.phone_account_kit_input);

        Util.initTypFaceRobotoMedium(phone_account_kit_input);

    }

    private void setEvent() {

        back_btn.setOnClickListener(this);
        signup_btn.setOnClickListener(this);

        // With the key listener removed, the field can't be typed into.
        phone_account_kit_input.setKeyListener(null);

        password_number_input.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                // Enter or Done acts like a sign-up tap. Returning false leaves the default editor
                // handling in place.
                if (keyEvent != null && (keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER) || i == EditorInfo.IME_ACTION_DONE)
                    signup_btn.performClick();
                return false;
            }
        });

        phone_number_input.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping an empty field fills in "09" and moves the cursor to the end.
                if (phone_number_input.getText().length() == 0) {
                    phone_number_input.setText("09");
                    Selection.setSelection(phone_number_input.getText(), phone_number_input.getText().length());
                }
            }
        });

        phone_number_input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any edit to a masked number clears the whole field. afterTextChanged then puts
                // "09" back.
                if (String.valueOf(s).contains("X")) {
                    phone_number_input.setText("");
                }

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Any text not starting with "09" is replaced by "09" as a whole; deleting the
                // leading 0 of "0912" leaves "09". The nested setText passes this check, so it
                // doesn't loop.
                if (!phone_number_input.getText().toString().startsWith("09")) {
                    phone_number_input.setText("09");
                    Selection.setSelection(phone_number_input.getText(), phone_number_input.getText().length());
                }
            }
        });

        phone_number_input.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                // On losing focus, colons and dashes are stripped and the text is trimmed. On
                // gaining focus, a masked number is cleared.
                if (!hasFocus && phone_number_input.getText().toString().length() > 0) {

                    String phone = phone_number_input.getText().toString().replace(":","").replace("-","").trim();
                    phone_number_input.setText(phone);
                } else if (hasFocus) {
                    if (phone_number_input.getText().toString().contains("X")) {
                        phone_number_input.setText("");
                    }
                }
            }
        });

        password_number_input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The password may contain only ASCII letters and digits. Any other character
                // disables the button and shows an error. Empty text passes.
                if (!s.toString().matches("[a-zA-Z0-9]*")) {
                    signup_btn.setAlpha(0.5f);
                    signup_btn.setEnabled(false);
                    password_number_input.setError(getString(R.string.error_input_special_character));
                } else {
                    signup_btn.setAlpha(1.0f);
                    signup_btn.setEnabled(true);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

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
            case R.id.signup_btn:
                Util.hideKeybroad(getActivity());
                // The combined length of the code field and the phone field must be at least 7,
                // and the password at least 6.
                if ((phone_account_kit_input.getText().length() + phone_number_input.getText().length()) < 7) {
                    AppInstance.AlertDialog().showAlert(getString(R.string.phone_input_incorrect));
                } else if (password_number_input.getText().length() < 6) {
                    AppInstance.AlertDialog().showAlert(getString(R.string.pass_input_incorrect));
                } else {
                    // Drops the leading "09" and prefixes "+959", so "091234567" becomes
                    // "+9591234567". Text still holding X means the masked number was untouched,
                    // so the stored primary number is sent instead.
                    sendTo = "+959" + phone_number_input.getText().toString().substring(2);
                    sendTo = sendTo.replace(":","");
                    sendTo = sendTo.replace("-","");

                    if(sendTo.contains("X")){
                        sendTo = AppInstance.SignupInstance.AccountModel.getPrimaryPhoneNumber();
                    }

                    APIConnection.PhoneNumberValidate(sendTo, this);

                }
                break;
            default:
                break;
        }


    }

    @Override
    public void onStop() {
        super.onStop();
        // Clears both fields when the page stops. The phone field's watcher then sets it back to
        // "09".
        phone_number_input.setText("");
        password_number_input.setText("");
    }


    @Override
    public void callbackAPI(String apiName, int status, String message, JSONObject data) {
        // Status -50100 is ignored for both calls. Any other status except 1 shows the message and
        // ends the sequence.
        if (status != -50100) {
            switch (apiName) {
                case "PhoneNumberValidate":

                    if (status == 1) {
                        password = password_number_input.getText().toString();
                        APIConnection.OTPCreate("Register", sendTo, this);
                    } else {
                        AppInstance.AlertDialog().showAlertWithIcon(message, "FAIL");
                    }

                    break;
                case "OTPCreate":
                    if (status == 1) {
                        try {
                            // Nothing is stored until OTPCreate succeeds. A missing OTPRef or
                            // Signature key leaves the page in place, although the phone number
                            // and password may already be saved.
                            AppInstance.SignupInstance.AccountModel.setPrimaryPhoneNumber(sendTo);
                            AppInstance.SignupInstance.PassWord = password;
                            AppInstance.OTPRef = data.getString("OTPRef");
                            AppInstance.OTPSignature = data.getString("Signature");
                            AppInstance.OTPSendTo = sendTo;
                            signUpMain.setView(new FragmentSignUpConfirmOTP());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    } else {
                        AppInstance.AlertDialog().showAlertWithIcon(message, "FAIL");
                    }
                    break;
            }
        }
    }
}
