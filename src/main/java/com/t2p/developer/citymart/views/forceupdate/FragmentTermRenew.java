/*
 * Shows terms-and-conditions text fetched from the server and lets the user continue only after
 * ticking the accept box. Each onResume shows the progress bar and requests the terms; on success
 * the bar is hidden and the Details field fills the text view. Continuing stores IS_RENEWS_TERMS
 * as true in the session and asks the host SignUpMain to recheck login status.
 */
package com.t2p.developer.citymart.views.forceupdate;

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
import com.t2p.developer.citymart.views.signup.SignUpMain;

import org.json.JSONException;
import org.json.JSONObject;

public class FragmentTermRenew extends Fragment {
    SignUpMain signUpMain;

    //-----------create parameter
    TextView term_details, accept_text;
    CheckBox accept_box;
    Button continue_btn;
    ProgressBar progress_bar;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_term_and_condition, container, false);
        // The cast assumes a SignUpMain host, which is used by the continue action.
        signUpMain = (SignUpMain) getActivity();

        initView(view);
        setEvent();

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // This runs on every resume, so coming back to this fragment fetches the terms again.
        progress_bar.setVisibility(View.VISIBLE);
        {
            // hideAlertOnce is called right before the request is issued.
            APIConnection.hideAlertOnce();
            APIConnection.GetTermAndCondition(new APIConnection.CallbackAPI() {
                @Override
                public void callbackAPI(String typeAPI, int status, String message, JSONObject json) {
                    // The progress bar is hidden only on success, so on failure it stays visible.
                    // Status -50100 shows no alert.
                    if (status == 1) {
                        progress_bar.setVisibility(View.INVISIBLE);
                        try {
                            // If the Details key is missing, getString throws JSONException, which
                            // is caught below and leaves the text view unchanged.
                            String details = CheckNullString.get(json.getString("Details"), "");
                            term_details.setText(details);

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else if (status != -50100) {
                        AppInstance.AlertDialog().showAlert(message);
                    }

                }
            });
        }
    }

    private void initView(View v) {
        term_details = v.findViewById(R.id.term_details);
        accept_text = v.findViewById(R.id.accept_text);
        accept_box = v.findViewById(R.id.accept_box);
        // The continue button is the view with id dialog_btn in this layout.
        continue_btn = v.findViewById(R.id.dialog_btn);
        progress_bar = v.findViewById(R.id.progress_bar);

        // The button starts disabled and dimmed, and only the checkbox listener enables it.
        continue_btn.setEnabled(false);
        continue_btn.setBackgroundColor(ContextCompat.getColor(AppInstance.getActivity(), R.color.white_20_per));
    }

    private void setEvent() {
        accept_box.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Enabled state and background colour follow the checkbox both ways, so unticking
                // disables the button again.
                if (isChecked) {
                    continue_btn.setEnabled(true);
                    continue_btn.setBackgroundColor(ContextCompat.getColor(AppInstance.getActivity(), R.color.white));
                } else {
                    continue_btn.setEnabled(false);
                    continue_btn.setBackgroundColor(ContextCompat.getColor(AppInstance.getActivity(), R.color.white_20_per));
                }
            }
        });

        continue_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is written to the session before checkLoginStatus runs, with no server
                // call made here.
                AppInstance.getSession().putBoolean("IS_RENEWS_TERMS", true);

                //do check login status
                signUpMain.checkLoginStatus();
            }
        });

    }
}
