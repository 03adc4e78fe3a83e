/*
 * Shows the terms and conditions in a dialog with an accept checkbox and a confirm button. The
 * constructor builds the dialog and also starts fetching the terms text from the API. The button
 * stays disabled and dimmed until the box is checked. Callers attach the button's click handler
 * and can ask isAccepted. showProgress shows the whole dialog and hideProgress dismisses it; a
 * failed fetch also dismisses it.
 */
package com.t2p.developer.citymart.controller.utils.dialog;

import android.app.Dialog;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.t2p.developer.citymart.R;
import com.t2p.developer.citymart.controller.AppInstance;
import com.t2p.developer.citymart.controller.utils.CheckNullString;
import com.t2p.developer.citymart.controller.utils.api.APIConnection;

import org.json.JSONException;
import org.json.JSONObject;

public class TermAndConditionDialog {

    TextView accept_text;
    Button dialog_btn;
    CheckBox accept_box;
    TextView term_details;

    Dialog dialog;

    ProgressBar progress_bar;

    /**
     * Needs the AppInstance activity when it runs. The network request starts here, whether or not
     * the dialog is ever shown.
     */
    public TermAndConditionDialog() {
        dialog = new Dialog(AppInstance.getActivity());
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        dialog.setContentView(R.layout.term_and_condition_dialog);

        term_details = dialog.findViewById(R.id.term_details);
        accept_text = dialog.findViewById(R.id.accept_text);
        accept_box = dialog.findViewById(R.id.accept_box);
        dialog_btn = dialog.findViewById(R.id.dialog_btn);
        progress_bar = dialog.findViewById(R.id.progress_bar);

        // The button starts disabled, in the 20% primary colour, to match the unchecked box.
        dialog_btn.setEnabled(false);
        dialog_btn.setBackgroundColor(ContextCompat.getColor(AppInstance.getActivity(),R.color.colorPrimary_20_per));

        //check accept checkbox
        accept_box.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // Checking the box enables the button in full primary colour; unchecking it
                // disables and dims the button again.
                if(b) {
                    dialog_btn.setEnabled(true);
                    dialog_btn.setBackgroundColor(ContextCompat.getColor(AppInstance.getActivity(),R.color.colorPrimary));
                }else {
                    dialog_btn.setEnabled(false);
                    dialog_btn.setBackgroundColor(ContextCompat.getColor(AppInstance.getActivity(),R.color.colorPrimary_20_per));
                }
            }
        });

        // The spinner stays visible until a reply with code 1 hides it.
        progress_bar.setVisibility(View.VISIBLE);
        APIConnection.hideAlertOnce();
        APIConnection.GetTermAndCondition(new APIConnection.CallbackAPI() {
            @Override
            public void callbackAPI(String tag, int returnCode, String message, JSONObject responseBody) {
                // For this code the callback returns at once: the spinner stays up and no alert is
                // shown.
                if(returnCode == -50100) {
                    return;
                }
                // Only code 1 counts as success. The "Details" field is run through
                // CheckNullString with "" as the fallback.
                if(returnCode == 1){
                    progress_bar.setVisibility(View.INVISIBLE);
                    String t_c_details = "";
                    try {
                        t_c_details = CheckNullString.get(responseBody.getString("Details"),"");
                        term_details.setText(t_c_details);
                    } catch (JSONException e) {
                        // If parsing fails, the trace is printed and the terms view keeps its
                        // layout text; the spinner is already hidden.
                        e.printStackTrace();
                    }

                }else {
                    // Any other code dismisses the whole dialog and shows the server message in
                    // the app alert.
                    hideProgress();
                    AppInstance.AlertDialog().showAlert(message);
                }
            }
        });
    }

    public boolean isAccepted(){
        return accept_box.isChecked();
    }

    public void setOnClickListener(View.OnClickListener onClickListener){
        dialog_btn.setOnClickListener(onClickListener);
    }

    /**
     * Shows the whole dialog, not just the progress bar.
     */
    public void showProgress(){
        dialog.show();
    }

    /**
     * Dismisses the whole dialog; the API failure path calls this too.
     */
    public void hideProgress(){dialog.dismiss();}

}
