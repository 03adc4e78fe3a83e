/*
 * Runs the first step of the password change: the user enters the current password, and the server
 * must verify it before the new-password screen opens. A watcher limits the allowed characters,
 * the next button checks the length, and a server call does the verifying. When the server accepts
 * it, the password is saved in ProfileAndSettingInstance.currentPassword, which
 * FragmentChangePassword later sends with the new one.
 */
package com.t2p.developer.citymart.views.main.settings.account;

import android.os.Bundle;
import android.support.annotation.NonNull;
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
import com.t2p.developer.citymart.views.main.settings.ProfileAndSettingsMain;

import org.json.JSONObject;

public class FragmentChangePasswordOldInput extends Fragment implements View.OnClickListener{
    ProfileAndSettingsMain profileAndSettingsMain;
    Button back_btn,next_btn;
    EditText password_number_input;
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_setting_input_old_password,container,false);
        // The cast needs the host activity to be a ProfileAndSettingsMain; the success callback
        // relies on it to show the next screen.
        profileAndSettingsMain = (ProfileAndSettingsMain) getActivity();
        initView(v);
        setEvent();
        return v;
    }

    /**
     * The field is emptied each time the fragment resumes, so a typed password is not shown again,
     * for example after coming back from the next screen.
     */
    @Override
    public void onResume() {
        super.onResume();
        password_number_input.setText("");
    }

    private void initView(View v) {
        back_btn = (Button)v.findViewById(R.id.back_btn);
        next_btn = (Button)v.findViewById(R.id.next_btn);
        password_number_input = (EditText)v.findViewById(R.id.password_number_input);
    }

    private void setEvent() {
        back_btn.setOnClickListener(this);
        next_btn.setOnClickListener(this);
        password_number_input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The allowed set is letters, digits, dot, question mark and space; an empty field
                // passes. Any other character disables next and shows an error.
                if(!s.toString().matches("[a-zA-Z0-9.? ]*")) {
                    next_btn.setAlpha(.5f);
                    next_btn.setEnabled(false);
                    password_number_input.setError(getString(R.string.error_input_special_character));
                } else {
                    next_btn.setAlpha(1f);
                    next_btn.setEnabled(true);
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
            case R.id.next_btn:
                Util.hideKeybroad(getActivity());
                // Fewer than 6 characters shows an alert and sends no request; "abc12" with 5
                // characters is rejected.
                if(password_number_input.getText().length() < 6){
                    AppInstance.AlertDialog().showAlert(getString(R.string.pass_input_incorrect));
                    return;
                }else{
                    APIConnection.VerifyPassword(AppInstance.getSession().getString("GROUP_TOKEN",""),password_number_input.getText().toString(), new APIConnection.CallbackAPI() {
                        @Override
                        public void callbackAPI(String functionName, int errorCode, String message, JSONObject jsonObject) {
                            // Any positive code counts as success here, not only 1; zero and
                            // negative codes show the server message.
                            if(errorCode > 0){
                                // The field is read again when the response arrives. The saved
                                // value is therefore whatever the field holds then, and
                                // FragmentChangePassword sends it as the current password.
                                AppInstance.ProfileAndSettingInstance.currentPassword = password_number_input.getText().toString();
                                profileAndSettingsMain.setView(new FragmentChangePassword());
                            }else{
                                AppInstance.AlertDialog().showAlert(message);
                            }
                        }
                    });

                }




                break;


        }

    }
}
