/*
 * Takes a new password typed twice and submits it as the forced password update. The done button
 * requires both fields to hold at least six characters and to be equal before calling the API;
 * otherwise it shows an alert. After the success alert's action runs, the session flag for the
 * forced password update is cleared, back navigation is triggered and the host SignUpMain rechecks
 * login status.
 */
package com.t2p.developer.citymart.views.forceupdate;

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
import com.t2p.developer.citymart.controller.utils.dialog.AlertDialog;
import com.t2p.developer.citymart.views.signup.SignUpMain;

import org.json.JSONObject;

public class FragmentForceUpdatePassword extends Fragment implements View.OnClickListener {
    //view
    SignUpMain signUpMain;
    EditText password_number_con_input, password_number_input;
    Button back_btn;
    Button done_btn;

    //-------------------------------Override Method

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_forget_password_create_new, container, false);
        // The cast assumes a SignUpMain host. The reference is kept so checkLoginStatus can be
        // called after back navigation.
        signUpMain = (SignUpMain) getActivity();

        initView(view);
        setEvent();

        return view;
    }

    private void initView(View v) {

        back_btn = v.findViewById(R.id.back_btn);
        done_btn = v.findViewById(R.id.done_btn);

        password_number_con_input = v.findViewById(R.id.password_number_con_input);
        password_number_input = v.findViewById(R.id.password_number_input);

    }

    private void setEvent() {
        //base event
        back_btn.setOnClickListener(this);
        done_btn.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back_btn:
                Util.hideKeybroad(getActivity());
                getActivity().onBackPressed();
                break;

            case R.id.done_btn:
                Util.hideKeybroad(getActivity());
                // Length is checked before equality. So "12345" in both fields gets the length
                // alert, while "123456" and "1234567" pass the length check and then get the
                // mismatch alert.
                if (password_number_input.getText().length() >= 6 && password_number_con_input.getText().length() >= 6) {
                    if (!password_number_input.getText().toString().equals(password_number_con_input.getText().toString())) {
                        AppInstance.AlertDialog().showAlert(getString(R.string.pass_not_match));
                    } else {
                        // Only the first field's text is sent, because the line above has just
                        // confirmed it equals the second.
                        APIConnection.ForceUpdatePassword(password_number_input.getText().toString(), new APIConnection.CallbackAPI() {
                            @Override
                            public void callbackAPI(String typeAPI, int status, String message, JSONObject json) {
                                // Status 1 is success, and only then is the alert given an action.
                                if (status == 1) {

                                    AppInstance.AlertDialog().showAlert(message, new AlertDialog.SetEventAction() {
                                        @Override
                                        public void action(View button) {
                                            // The flag is cleared only when the alert's action
                                            // runs, not as soon as the API reports success.
                                            AppInstance.getSession().putBoolean("IS_FORCE_UPDATE_PASSWORD", false);

                                            // Back navigation runs before checkLoginStatus. The
                                            // call after it goes through the cached signUpMain,
                                            // not through getActivity().
                                            getActivity().onBackPressed();

                                            //do check login status
                                            signUpMain.checkLoginStatus();

                                        }
                                    });
                                } else if (status != -50100) {
                                    // Any failure other than -50100 shows the server message, and
                                    // -50100 shows nothing.
                                    AppInstance.AlertDialog().showAlert(message);
                                }
                            }
                        });
                    }
                } else {
                    AppInstance.AlertDialog().showAlert(getString(R.string.pass_new_input_incorrect));
                }
                break;
        }
    }
}
