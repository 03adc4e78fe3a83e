/*
 * Asks the user to confirm a contact's phone number before submitting it, with an optional inline
 * edit. The OK button's label doubles as the mode: the edit button switches it to the change
 * label, a valid edit switches it to the next label, and any label other than change submits. On
 * submit, the chosen number is written into the same SocialContacts object that was passed in.
 * That object then goes to the listener set through setOnSubmit.
 */
package com.t2p.developer.citymart.controller.utils.dialog;

import android.app.Dialog;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.t2p.developer.citymart.R;
import com.t2p.developer.citymart.controller.AppInstance;
import com.t2p.developer.citymart.model.SocialContacts;

import de.hdodenhof.circleimageview.CircleImageView;

public class ConfirmPhoneDialog {
    private Dialog dialog;
    private TextView sending_avatar_short_name;
    private CircleImageView sending_avatar;
    private TextView sending_name;
    private TextView phone_number_text;
    private TextView alert_text;
    private Button edit_phone_button;
    private EditText phone_account_kit_input;
    private EditText phone_number_input;
    private TextView dialog_btn;
    private View edit_phone_view;
    /**
     * May stay null; in that case submit only dismisses the dialog and updates the contact.
     */
    private onSubmit action;
    /**
     * Starts as the contact's number and is replaced by each accepted edit.
     */
    private String phoneNumber;

    public ConfirmPhoneDialog(SocialContacts contacts) {
        dialog = new Dialog(AppInstance.getActivity());
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        dialog.setContentView(R.layout.custom_dialog_comfirm_phone);

        // Logs the whole contact as JSON at info level.
        Log.i("TEST socialContacts",new Gson().toJson(contacts));

        sending_avatar_short_name = dialog.findViewById(R.id.sending_avatar_short_name);
        sending_avatar = dialog.findViewById(R.id.sending_avatar);
        sending_name = dialog.findViewById(R.id.sending_name);
        phone_number_text = dialog.findViewById(R.id.phone_number_text);
        alert_text = dialog.findViewById(R.id.alert_text);
        edit_phone_button = dialog.findViewById(R.id.edit_phone_button);
        phone_account_kit_input = dialog.findViewById(R.id.phone_account_kit_input);
        phone_number_input = dialog.findViewById(R.id.phone_number_input);
        dialog_btn = dialog.findViewById(R.id.dialog_btn);
        edit_phone_view = dialog.findViewById(R.id.edit_phone_view);

        // Without an avatar, the image view keeps its layout default.
        if(contacts.getAvatar()!=null) {
            sending_avatar.setImageURI(contacts.getAvatar());
        }

        sending_avatar_short_name.setText(contacts.getShortName());
        sending_name.setText(contacts.getFullName());
        phone_number_text.setText(contacts.getPhoneNumber());

        phoneNumber = contacts.getPhoneNumber();
        edit_phone_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Dimming and disabling the edit button stops a second edit from starting while
                // the fields are open.
                edit_phone_button.setEnabled(false);
                edit_phone_button.setAlpha(0.2f);
                phone_number_text.setAlpha(0.2f);
                edit_phone_view.setVisibility(View.VISIBLE);
                dialog_btn.setText(AppInstance.getActivity().getString(R.string.change_button_text));
            }
        });

        dialog_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String text = dialog_btn.getText().toString();

                // Compared with the localized string, so the check follows the app's current
                // language.
                if (text.equals(AppInstance.getActivity().getString(R.string.change_button_text))) {

                    // The prefix and number lengths are checked only as a sum: 3 plus 4 characters
                    // pass, while 3 plus 3 shows the alert and keeps the fields open.
                    if (phone_account_kit_input.getText().length() + phone_number_input.getText().length() < 7) {
                        alert_text.setVisibility(View.VISIBLE);
                    } else {
                        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                        InputMethodManager imm = (InputMethodManager) dialog.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(phone_number_input.getWindowToken(), 0);
                        alert_text.setVisibility(View.GONE);
                        edit_phone_view.setVisibility(View.GONE);
                        // The new number is the prefix and the number joined with no separator; it
                        // is then read back into phoneNumber below.
                        phone_number_text.setText(phone_account_kit_input.getText().toString() + phone_number_input.getText().toString());
                        dialog_btn.setText(AppInstance.getActivity().getString(R.string.next_button_text));
                        edit_phone_button.setEnabled(true);
                        edit_phone_button.setAlpha(1f);
                        phone_number_text.setAlpha(1f);
                        phoneNumber = phone_number_text.getText().toString();
                    }
                } else {
                    // Any label other than change submits, including the layout's initial one. The
                    // dialog is dismissed before the contact is updated and passed on.
                    dialog.dismiss();
                    contacts.setPhoneNumber(phoneNumber);
                    if (action != null) {
                        action.action(contacts);
                    }
                }
            }
        });
    }

    public void setOnSubmit(onSubmit action) {
        this.action = action;
    }

    public void show() {
        dialog.show();
    }

    public interface onSubmit {
        void action(SocialContacts contacts);
    }
}
