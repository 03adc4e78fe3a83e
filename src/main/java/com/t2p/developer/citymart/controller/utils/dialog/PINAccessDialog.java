/*
 * Asks for a six-digit PIN, checks it with the server and reports success to a listener. Each
 * factory method stores arguments that pick a mode: with no "action" the dialog confirms a gift
 * sending, "payment" confirms a payment, and any other action is the QR access prompt.
 * onCreateDialog builds the matching AlertDialog around one shared PIN layout. A TextWatcher on
 * the input field mirrors the typed length onto six radio buttons. At six characters it calls
 * APIConnection.ValidatePIN with the session's group token. Success calls the success listener and
 * dismisses. A -18000 result dismisses and shows the server message in the app alert. Any other
 * result shows the message and clears the PIN for a retry.
 */
package com.t2p.developer.citymart.controller.utils.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.t2p.developer.citymart.R;
import com.t2p.developer.citymart.controller.AppInstance;
import com.t2p.developer.citymart.controller.utils.api.APIConnection;

import timber.log.Timber;

public class PINAccessDialog extends DialogFragment {
    EditText enter_pin_edt;
    RadioButton[] pin_digits;
    TextView  titleText;
    /**
     * May be null. The dialog still dismisses on success, it just reports to no one.
     */
    OnVerifyPINSuccessListener callback;
    /**
     * Called only from the payment and QR cancel buttons and cleared after one call. Gift mode
     * never calls it.
     */
    private OnCancelListener cancelCallback;

    public void setOnVerifyPINSuccessListener(final OnVerifyPINSuccessListener callback) {
        this.callback = callback;
    }

    public void setOnCancelListener(final OnCancelListener cancelCallback) {
        this.cancelCallback = cancelCallback;
    }

    //Gift Sending Amount and receiver
    public static PINAccessDialog newInstance(String send_amount, String receiver) {
        // Sets no "action" key, and onCreateDialog reads a missing action as gift mode. The
        // receiver must be non-null, because the gift message builder calls indexOf and length on
        // it.
        PINAccessDialog frag = new PINAccessDialog();
        Bundle args = new Bundle();
        args.putString("amount",send_amount);
        args.putString("receiver",receiver);
        frag.setArguments(args);
        return frag;
    }

    //Payment confirmation
    public static PINAccessDialog newInstanceForConfirmPayment(CharSequence message) {
        PINAccessDialog frag = new PINAccessDialog();
        Bundle args = new Bundle();
        args.putString("action","payment");
        args.putCharSequence("message",message);
        frag.setArguments(args);
        return frag;
    }

    /**
     * Reads the default message from the AppInstance activity when the fragment is created, not
     * when it is shown.
     */
    public static PINAccessDialog newInstanceForQRAccess() {
        PINAccessDialog frag = new PINAccessDialog();
        Bundle args = new Bundle();
        args.putString("action","QRAccess");
        args.putCharSequence("message", AppInstance.getActivity().getString(R.string.qr_access_dialog_message));
        frag.setArguments(args);
        return frag;
    }

    public static PINAccessDialog newInstanceForQRAccess(CharSequence message) {
        PINAccessDialog frag = new PINAccessDialog();
        Bundle args = new Bundle();
        args.putString("action","QRAccess");
        args.putCharSequence("message",message);
        frag.setArguments(args);
        return frag;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
            LayoutInflater inflater = getActivity().getLayoutInflater();
            View view = inflater.inflate(R.layout.dialog_pin_access,null);

            AlertDialog.Builder builder = null;
            // Decides the mode. A null action means gift mode, "payment" gets a titled dialog, and
            // every other action falls into the untitled QR branch.
            if(getArguments().getString("action") == null){
                builder = getConfirmGiftSendingDialog();
            }else {
                if (getArguments().getString("action").equals("payment")) {
                    builder = new AlertDialog.Builder(getActivity(),R.style.AlertDialogTheme)
                            .setTitle(getString(R.string.confirm_payment_dialog_title))
                            .setMessage(getArguments().getCharSequence("message"))
                            .setNegativeButton(getString(R.string.cancel_button_text), (dialog, id) -> {
                                // Hides the keyboard before dismissing, then fires the cancel
                                // callback once and clears it so a second cancel cannot call it
                                // again.
                                hideSoftKeyboard();
                                dialog.dismiss();
                                if (this.cancelCallback != null) {
                                    this.cancelCallback.OnCancel();
                                    this.cancelCallback = null;
                                }
                            });
                } else {

                    // The QR branch has no title. Fragment-level setCancelable(false), called
                    // below, applies to all three modes anyway.
                    CharSequence message = getArguments().getCharSequence("message");
                    builder = new AlertDialog.Builder(getActivity(),R.style.AlertDialogTheme)
                            .setMessage(message)
                            .setCancelable(false)
                            .setNegativeButton(getString(R.string.cancel_button_text), (dialog, id) -> {
                                hideSoftKeyboard();
                                dialog.dismiss();
                                if (this.cancelCallback != null) {
                                    this.cancelCallback.OnCancel();
                                    this.cancelCallback = null;
                                }
                            });
                }
            }
            titleText = view.findViewById(R.id.lib_fragment_verification_pin_description_txtv);
            enter_pin_edt = view.findViewById(R.id.pin_enter_pin_edt);
            // Index i stands for digit i+1. The watcher uses the typed length to choose the index,
            // so the order here must match the layout's order.
            pin_digits    = new RadioButton[6];
            pin_digits[0] = view.findViewById(R.id.pin_digit_1);
            pin_digits[1] = view.findViewById(R.id.pin_digit_2);
            pin_digits[2] = view.findViewById(R.id.pin_digit_3);
            pin_digits[3] = view.findViewById(R.id.pin_digit_4);
            pin_digits[4] = view.findViewById(R.id.pin_digit_5);
            pin_digits[5] = view.findViewById(R.id.pin_digit_6);

            // Attaches the watcher before the view is placed in the dialog. Typing works only
            // after this call.
            setAction();

            builder.setView(view);

            setCancelable(false);

            // Focuses the input and forces the keyboard up, so the user can type the PIN at once.
            showSoftKeyboard();
            return builder.create();
    }

    private AlertDialog.Builder getConfirmGiftSendingDialog(){
            // Adds the " MMK " suffix, with spaces, so the span below covers the currency too. For
            // example, amount "5000" becomes "5000 MMK ".
            String send_amount = getArguments().getString("amount") + " MMK ";
            String receiver   = getArguments().getString("receiver");
            String message     = getString(R.string.send_gift_confirm_you_are_sending)+ " " + send_amount +
                                 getString(R.string.send_gift_confirm_to) + " " + receiver + ", " +
                                 getString(R.string.send_gift_confirm_enter_pin);
            SpannableString spannableString = new SpannableString(message);
            // This span and the receiver span only change drawing: bold, primary colour, no
            // underline. Tapping them does nothing.
            ClickableSpan clickableSpan_amount = new ClickableSpan() {
                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setUnderlineText(false);
                    ds.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                    ds.setColor(getContext().getResources().getColor(R.color.colorPrimary));
                }
                @Override
                public void onClick(View view) {

                }
            };
            ClickableSpan clickableSpan_receiver = new ClickableSpan() {
                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setUnderlineText(false);
                    ds.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                    ds.setColor(getContext().getResources().getColor(R.color.colorPrimary));
                }

                @Override
                public void onClick(View view) {

                }
            };

            // Each span starts at the first place its text appears in the message. With
            // send_amount "5000 MMK " at index 20, the span runs from 20 to 29, exclusive.
            spannableString.setSpan(clickableSpan_amount, message.indexOf(send_amount), message.indexOf(send_amount)
                                    + send_amount.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(clickableSpan_receiver, message.indexOf(receiver ), message.indexOf(receiver)
                                    + receiver.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            return new AlertDialog.Builder(getActivity(),R.style.AlertDialogTheme)
                    .setTitle(getString(R.string.gift_sending_dialog_title))
                    .setMessage(spannableString)
                    .setNegativeButton(getString(R.string.cancel_button_text), (dialog, id) -> {
                        hideSoftKeyboard();
                        dialog.dismiss();
                    });
    }

    private void setAction(){
        enter_pin_edt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                //get after string length
                int charSequenceLength = charSequence.length();
                // A length is never negative, so only lengths above six are ignored. On an add,
                // the box at length-1 is checked: typing the third digit checks pin_digits[2]. On
                // a delete, the box at the new length is cleared: going from 3 to 2 clears
                // pin_digits[2].
                if(charSequenceLength < 0 || charSequenceLength > 6)
                    return;
                //TEXT ADD
                if(count > before && charSequenceLength > 0)
                    pin_digits[charSequenceLength - 1].setChecked(true);
                //TEXT DELETE
                else if(before > count)
                    pin_digits[charSequenceLength].setChecked(false);

                // At exactly six characters, the PIN is complete. The keyboard is hidden, the
                // title returns to the soft black hint, and then the server check starts.
                if(charSequenceLength == 6){
                    //KeyBoard OFF
                    InputMethodManager imm =
                            (InputMethodManager) getActivity().getWindow().getContext()
                            .getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(enter_pin_edt.getWindowToken(), 0);
                    titleText.setTextColor(AppInstance.getActivity().getResources().getColor(R.color.text_color_black_soft));
                    titleText.setText(getString(R.string.pinaccess_dialog_hint_text));
                    //VALIDATE PIN API CALL
                    APIConnection.ValidatePIN(AppInstance.getSession().getString("GROUP_TOKEN",null),
                            enter_pin_edt.getText().toString(), (tag, returnCode, message, response) -> {
                        Timber.i("returnCode : %s", returnCode);
                        // Any positive code counts as success. The PIN passed to the listener is
                        // read again from the field, then the dialog dismisses itself.
                        if(returnCode > 0){
                            // SUCCESS
                            if (callback != null) {
                                callback.onVerifyPINSuccess(enter_pin_edt.getText().toString());
                            }
                            dismiss();
                        }else if(returnCode == -18000){
                            Timber.i("return out");
                            dismiss();
                            AppInstance.AlertDialog().showAlert(message,true);
                        }else {
                            // FAIL
                            titleText.setTextColor(AppInstance.getActivity().getResources().getColor(R.color.colorAccent));
                            // On any other code, the server message replaces the hint in the
                            // accent colour, and clearPIN empties the entry for another try.
                            titleText.setText(message);
                            clearPIN();
                        }
                    });
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
    }

    final void clearPIN() {
        // Clearing the text fires the watcher once, with before 6, count 0 and length 0, and that
        // clears only pin_digits[0]. The explicit resets below clear the other five boxes.
        enter_pin_edt.setText("");
        pin_digits[0].setChecked(false);
        pin_digits[1].setChecked(false);
        pin_digits[2].setChecked(false);
        pin_digits[3].setChecked(false);
        pin_digits[4].setChecked(false);
        pin_digits[5].setChecked(false);
    }

    private void showSoftKeyboard(){
        enter_pin_edt.requestFocus();
        // SHOW_FORCED keeps the keyboard up until it is hidden on purpose, which is why each exit
        // path calls hideSoftKeyboard.
        InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
    }

    private void hideSoftKeyboard(){
        InputMethodManager imm = (InputMethodManager) getActivity().getWindow().getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        // Uses the input field's window token, so it works only while that view is attached.
        imm.hideSoftInputFromWindow(enter_pin_edt.getWindowToken(), 0);
    }

    public interface OnVerifyPINSuccessListener {
        void onVerifyPINSuccess(final String verified_pin);
    }

    public interface OnCancelListener {
        void OnCancel();
    }
}
