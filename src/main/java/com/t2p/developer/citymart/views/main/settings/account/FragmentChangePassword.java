/*
 * Runs the second step of the password change: it takes a new password and its confirmation,
 * checks them on the device, and sends them to the server with the current password saved by the
 * first step. Text watchers on both fields keep the done button enabled or disabled as the user
 * types. On done, three checks run in order before the request is sent. On success the settings
 * screen is shown again.
 */
package com.t2p.developer.citymart.views.main.settings.account;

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
import com.t2p.developer.citymart.views.main.settings.FragmentProfileAndSetting;
import com.t2p.developer.citymart.views.main.settings.ProfileAndSettingsMain;

import org.json.JSONObject;

public class FragmentChangePassword extends Fragment implements View.OnClickListener{
    /**
     * Host activity, kept so the success handler can swap the screen after the request returns.
     */
    ProfileAndSettingsMain profileAndSettingsMain;
    Button back_btn,done_btn;
    EditText password_new_number_input,password_new_number_confirm_input;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_setting_change_password,container,false);
        // The cast needs the host to be a ProfileAndSettingsMain; any other host throws
        // ClassCastException as soon as the view is created.
        profileAndSettingsMain = (ProfileAndSettingsMain)getActivity();
        initView(v);
        setEvent();
        return v;
    }

    private void initView(View v) {
        back_btn = (Button)v.findViewById(R.id.back_btn);
        done_btn = (Button)v.findViewById(R.id.done_btn);
        password_new_number_input = (EditText)v.findViewById(R.id.password_new_number_input);
        password_new_number_confirm_input = (EditText)v.findViewById(R.id.password_new_number_confirm_input);
    }

    private void setEvent() {
        back_btn.setOnClickListener(this);
        done_btn.setOnClickListener(this);
        // Each watcher checks only the field it is attached to, on every change. Text that breaks
        // the allowed pattern dims the done button to half alpha, disables it and puts an error on
        // that field.
        password_new_number_input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The pattern accepts letters, digits, dot, question mark and space, in any
                // number, including none. For example "abc 12" passes and "abc#" fails at the '#'.
                if(!s.toString().matches("[a-zA-Z0-9.? ]*")) {
                    done_btn.setAlpha(.5f);
                    done_btn.setEnabled(false);
                    password_new_number_input.setError(getString(R.string.error_input_special_character));
                } else {
                    done_btn.setAlpha(1f);
                    done_btn.setEnabled(true);
                }
            }
            @Override
            public void afterTextChanged(Editable s) {}
        });
        password_new_number_confirm_input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if(!s.toString().matches("[a-zA-Z0-9.? ]*")) {
                    done_btn.setAlpha(.5f);
                    done_btn.setEnabled(false);
                    password_new_number_confirm_input.setError(getString(R.string.error_input_special_character));
                } else {
                    done_btn.setAlpha(1f);
                    done_btn.setEnabled(true);
                }
            }
            @Override
            public void afterTextChanged(Editable s) {}
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.back_btn:
                Util.hideKeybroad(getActivity());
                getActivity().onBackPressed();
                break;
            // The keyboard is hidden before any alert so the dialog is not covered.
            case R.id.done_btn:
                Util.hideKeybroad(getActivity());
                // The checks run in a fixed order. A new password shorter than 6 characters is
                // rejected first; for example "12345" has length 5. Next an empty confirmation is
                // rejected, then a confirmation that is not an exact match. Each failure shows one
                // alert and returns before any request.
                if(password_new_number_input.getText().length() < 6){
                    AppInstance.AlertDialog().showAlert(getString(R.string.pass_new_input_incorrect));
                    return;
                }else if(password_new_number_confirm_input.getText().length() == 0){
                    AppInstance.AlertDialog().showAlert(getString(R.string.pass_confirm_input_incorrect));
                    return;
                }else if(!password_new_number_input.getText().toString().equals(password_new_number_confirm_input.getText().toString())){
                    AppInstance.AlertDialog().showAlert(getString(R.string.pass_confirm_input_not_match));
                    return;
                }else{
                    // The group token comes from the session, with an empty string if it is
                    // missing. The current password is the value FragmentChangePasswordOldInput
                    // stored after the server accepted it, so this screen depends on that step
                    // having run first.
                    APIConnection.UpdatePassword(AppInstance.getSession().getString("GROUP_TOKEN",""), AppInstance.ProfileAndSettingInstance.currentPassword,password_new_number_input.getText().toString(), new APIConnection.CallbackAPI() {
                        @Override
                        public void callbackAPI(String functionName, int errorCode, String message, JSONObject jsonObject) {
                            // The code -50100 has its own branch, so it never reaches the generic
                            // FAIL alert below.
                            if(errorCode == -50100){

                            }else if(errorCode == 1){
                                AppInstance.AlertDialog().showAlertWithIcon(message,"SUCCESS", new AlertDialog.SetEventAction() {
                                    @Override
                                    public void action(View v) {
                                        profileAndSettingsMain.clearViewAndSetView(new FragmentProfileAndSetting());
                                    }
                                });
                            }else if(errorCode == -18000){
                                AppInstance.AlertDialog().showAlertWithIcon(message,"FAIL", true);
                            }else{
                                AppInstance.AlertDialog().showAlertWithIcon(message,"FAIL");
                            }
                        }
                    });

                }

                break;


        }

    }
}
