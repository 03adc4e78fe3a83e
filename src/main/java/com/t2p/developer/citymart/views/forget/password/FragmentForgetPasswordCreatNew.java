/*
 * Lets the user type a new password twice and sends it to the password-reset API, together with
 * the reference stored in AppInstance.ForgetPasswordInstance. onCreateView casts the host activity
 * to SignUpMain, binds the views and then wires the listeners. Two text watchers enable or dim the
 * done button as either field changes. onClick checks the length and that the two fields match
 * before calling APIConnection.PasswordReset. On success, the alert's action hands a new
 * FragmentLoginOrSignupWithCard to signUpMain.clearFragmentAndSetView.
 */
package com.t2p.developer.citymart.views.forget.password;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.t2p.developer.citymart.R;
import com.t2p.developer.citymart.controller.AppInstance;
import com.t2p.developer.citymart.controller.utils.Util;
import com.t2p.developer.citymart.controller.utils.api.APIConnection;
import com.t2p.developer.citymart.controller.utils.dialog.AlertDialog;
import com.t2p.developer.citymart.views.FragmentLoginOrSignupWithCard;
import com.t2p.developer.citymart.views.signup.SignUpMain;

import org.json.JSONObject;

public class FragmentForgetPasswordCreatNew extends Fragment implements View.OnClickListener {


    Button back_btn, done_btn;
    EditText password_number_input, password_number_con_input;
    SignUpMain signUpMain;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_forget_password_create_new, container, false);
        // The cast throws if the host is not a SignUpMain. The reference is kept so that the reset
        // callback can read strings and switch fragments through the activity.
        signUpMain = (SignUpMain) getActivity();
        // initView must run before setEvent, because setEvent dereferences the view fields that
        // initView assigns.
        initView(view);
        setEvent();
        return view;
    }

    private void initView(View view) {

        back_btn = view.findViewById(R.id.back_btn);
        done_btn = view.findViewById(R.id.done_btn);
        password_number_con_input = view.findViewById(R.id.password_number_con_input);
        password_number_input = view.findViewById(R.id.password_number_input);

    }

    private void setEvent() {

        back_btn.setOnClickListener(this);
        done_btn.setOnClickListener(this);

        password_number_con_input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Allows only letters, digits, period, question mark and space, and "*" also
                // accepts an empty field. For example, "abc!" disables and dims the button and
                // sets an error, while "abc.1" re-enables it. Each watcher looks only at its own
                // field, so the button state follows whichever field was edited last.
                if(!charSequence.toString().matches("[a-zA-Z0-9.? ]*")){
                    done_btn.setAlpha(0.5f);
                    done_btn.setEnabled(false);
                    password_number_con_input.setError(getString(R.string.error_input_special_character));
                }else {
                    done_btn.setAlpha(1.0f);
                    done_btn.setEnabled(true);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        password_number_input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                if(!charSequence.toString().matches("[a-zA-Z0-9.? ]*")){
                    done_btn.setAlpha(0.5f);
                    done_btn.setEnabled(false);
                    password_number_input.setError(getString(R.string.error_input_special_character));
                }else {
                    done_btn.setAlpha(1.0f);
                    done_btn.setEnabled(true);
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

            case R.id.done_btn:

                Util.hideKeybroad(getActivity());

                // Both fields need at least 6 characters. For example, "12345" in either field
                // skips the API call and shows pass_new_input_incorrect.
                if (password_number_input.getText().length() >= 6 && password_number_con_input.getText().length() >= 6) {

                    // The comparison is exact and case-sensitive, so "Abc123" and "abc123" count
                    // as a mismatch.
                    if(!password_number_input.getText().toString().equals(password_number_con_input.getText().toString())){

                        AppInstance.AlertDialog().showAlert(getString(R.string.pass_not_match));

                    } else {

                        // Only the first field's text is sent, because at this point it equals the
                        // confirmation text.
                        APIConnection.PasswordReset(AppInstance.ForgetPasswordInstance.Reference, password_number_input.getText().toString(), new APIConnection.CallbackAPI() {
                            @Override
                            public void callbackAPI(String tag, int status, String msg, JSONObject data) {
                                // status -50100 shows no alert here
                                if (status != -50100) {
                                    // Status 1 is success. Any other status except -50100 shows
                                    // the message returned by the server.
                                    if (status == 1) {

                                        AppInstance.AlertDialog().showAlert(signUpMain.getString(R.string.reset_pass_seccess), new AlertDialog.SetEventAction() {
                                            @Override
                                            public void action(View view) {
                                                signUpMain.clearFragmentAndSetView(new FragmentLoginOrSignupWithCard());
                                            }
                                        });

                                    } else {
                                        AppInstance.AlertDialog().showAlert(msg);
                                    }
                                }
                            }
                        });

                    }

                } else {
                    AppInstance.AlertDialog().showAlert(getString(R.string.pass_new_input_incorrect));
                }

                break;

            case R.id.back_btn:

                Util.hideKeybroad(getActivity());
                // Back is delegated to the host activity after the keyboard is hidden.
                getActivity().onBackPressed();

                break;

            default:
                break;
        }

    }
}
