/*
 * Shows the terms and conditions during sign-up and lets the user continue to
 * FragmentSignUpNRCOrPassport only after accepting them. initView starts with the accept controls
 * and the continue button disabled. onResume fetches the terms text from the server and enables
 * the accept controls once it arrives. Checking the box, directly or by tapping accept_text,
 * enables the continue button, which asks the host SignUpMain to show the next step.
 */
package com.t2p.developer.citymart.views;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.t2p.developer.citymart.R;
import com.t2p.developer.citymart.controller.AppInstance;
import com.t2p.developer.citymart.controller.utils.CheckNullString;
import com.t2p.developer.citymart.controller.utils.api.APIConnection;
import com.t2p.developer.citymart.controller.utils.dialog.AlertDialog;
import com.t2p.developer.citymart.views.signup.FragmentSignUpNRCOrPassport;
import com.t2p.developer.citymart.views.signup.SignUpMain;

import org.json.JSONException;
import org.json.JSONObject;

public class FragmentTermAndConditions extends Fragment {

    // object

    TextView term_details;
    TextView accept_text;
    CheckBox accept_box;
    Button continue_btn;
    Button back_btn;
    ProgressBar progress_bar;

    SignUpMain signUpMain;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_term_and_condition, container, false);

        signUpMain = (SignUpMain) getActivity();

        initView(view);
        setEvent();

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // The terms are fetched again on every resume. On code 1 the bar is hidden, the text is
        // set with CheckNullString supplying an empty fallback, and the accept controls are
        // enabled. On -50100 nothing happens and the bar stays shown. Any other code shows a
        // reconnect alert whose action goes back.
        progress_bar.setVisibility(View.VISIBLE);
        APIConnection.hideAlertOnce();
        APIConnection.GetTermAndCondition(new APIConnection.CallbackAPI() {
            @Override
            public void callbackAPI(String apiName, int errorCode, String message, JSONObject json_dict) {
                switch (errorCode) {
                    case -50100:
                        break;
                    case 1:

                        progress_bar.setVisibility(View.INVISIBLE);
                        try {

                            String details = CheckNullString.get(json_dict.getString("Details"),"");

                            term_details.setText(details + "\n");

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        accept_text.setEnabled(true);
                        accept_box.setEnabled(true);

                        break;
                    default:

                        AppInstance.AlertDialog().showAlert(AppInstance.getActivity().getString(R.string.reconnect_text), new AlertDialog.SetEventAction() {
                            @Override
                            public void action(View view) {
                                getActivity().onBackPressed();
                            }
                        });

                        break;
                }
            }
        });
    }

    // method

    private void initView(View view) {

        term_details = view.findViewById(R.id.term_details);
        accept_text = view.findViewById(R.id.accept_text);
        accept_box = view.findViewById(R.id.accept_box);
        continue_btn = view.findViewById(R.id.dialog_btn);
        back_btn = view.findViewById(R.id.back_btn);
        progress_bar = view.findViewById(R.id.progress_bar);

        // Nothing can be accepted until the terms have loaded. The faded white_20_per background
        // marks the disabled continue button, and the checked-change listener swaps it back to
        // white.
        accept_text.setEnabled(false);
        accept_box.setEnabled(false);
        continue_btn.setEnabled(false);

        continue_btn.setBackgroundColor(ContextCompat.getColor(AppInstance.getActivity(),R.color.white_20_per));
    }

    private void setEvent() {

        back_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().onBackPressed();
            }
        });

        accept_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Toggles the box, which fires the checked-change listener below, so tapping the
                // label works like tapping the box.
                if (accept_box.isChecked()) {
                    accept_box.setChecked(false);
                } else {
                    accept_box.setChecked(true);
                }
            }
        });

        accept_box.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {

                    continue_btn.setEnabled(true);
                    continue_btn.setBackgroundColor(ContextCompat.getColor(AppInstance.getActivity(),R.color.white));

                } else {
                    continue_btn.setEnabled(false);
                    continue_btn.setBackgroundColor(ContextCompat.getColor(AppInstance.getActivity(),R.color.white_20_per));
                }
            }
        });

        continue_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Moves on through the host activity; this button is enabled only while the box is
                // checked.
                signUpMain.setView(new FragmentSignUpNRCOrPassport(), 1);
            }
        });
    }
}
