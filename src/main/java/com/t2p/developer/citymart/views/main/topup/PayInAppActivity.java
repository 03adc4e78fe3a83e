/*
 * Lets the user pay from the current card by entering a cash amount and a point amount, each
 * capped at the balance read from the card's credits, then confirms with a PIN and shows a QR code
 * once payment succeeds. initView loads CashBalance and PointBalance from the card shared through
 * AppInstance, and the text watchers on both inputs clamp the values, refresh the total and enable
 * or disable the submit button. Submit passes the parsed amounts to showPaymentConfirmDialog,
 * which after PIN verification calls APIConnection.PayInApp and, on status 1,
 * APIConnection.GenerateQRcode before showing qr_view. onBackPressed uses the visibility of
 * qr_view to decide whether to ask before returning to PayOrTopup.
 */
package com.t2p.developer.citymart.views.main.topup;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.t2p.developer.citymart.R;
import com.t2p.developer.citymart.controller.AppInstance;
import com.t2p.developer.citymart.controller.utils.BitmapToByte;
import com.t2p.developer.citymart.controller.utils.Util;
import com.t2p.developer.citymart.controller.utils.api.APIConnection;
import com.t2p.developer.citymart.controller.utils.dialog.AlertDialog;
import com.t2p.developer.citymart.controller.utils.dialog.PINAccessDialog;
import com.t2p.developer.citymart.model.CardModel;
import com.t2p.developer.citymart.model.CreditsModel;

import java.util.List;

import org.json.JSONObject;

/**
 * Screen for paying in-app with CITYCASH and CITYPOINT credits; relies on the current card and
 * approve code held in AppInstance.
 */
public class PayInAppActivity extends AppCompatActivity {

    Button back_btn, Submit_btn;
    TextView cash_text, point_text, total_text, total_title_text;
    EditText cash_input, point_input;

    RelativeLayout confirm_view, qr_view;
    ImageView qr_img;

    /**
     * Whole-number balances truncated from the credit amount strings, so "1500.75" becomes 1500;
     * they stay 0 when the card has no credits or no matching code, which caps that input at 0.
     */
    int CashBalance = 0, PointBalance = 0;

    /**
     * Taken from the card fragment; its token is sent with both the payment request and the QR
     * request.
     */
    CardModel currentCard;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_in_app);
        AppInstance.setActivity(this);

        initView();
        setEventAction();

        // Both inputs start empty, so submit starts disabled; the afterTextChanged handlers enable
        // it once either amount is above zero.
        Submit_btn.setEnabled(false);
        Submit_btn.setAlpha(0.5f);
    }

    private void initView(){
        back_btn = (Button) findViewById(R.id.back_btn);
        Submit_btn = (Button) findViewById(R.id.Submit_btn);

        cash_text = (TextView) findViewById(R.id.cash_text);
        point_text = (TextView) findViewById(R.id.point_text);

        cash_input = (EditText) findViewById(R.id.cash_input);
        point_input = (EditText) findViewById(R.id.point_input);

        total_text = (TextView) findViewById(R.id.total_text);

        confirm_view = (RelativeLayout) findViewById(R.id.confirm_view);
        qr_view = (RelativeLayout) findViewById(R.id.qr_view);
        qr_img = (ImageView) findViewById(R.id.qr_img);
        total_title_text = (TextView) findViewById(R.id.total_title_text);

        // Requires AppInstance.CardFragmentInstance.currentCard to be set before this activity
        // opens.
        currentCard = AppInstance.CardFragmentInstance.currentCard;
        if (currentCard.getCredits() != null){
            List<CreditsModel> CreditModels = currentCard.getCredits();
            for (int i=0; i<CreditModels.size(); i++){
                // Credits are matched by exact code; the cash label gets the unit name appended
                // while the point label shows only the amount.
                if (CreditModels.get(i).getCreditCode().equals("CITYCASH")){
                    CashBalance = (int) Double.parseDouble(CreditModels.get(i).getCreditAmount());
                    Log.i("CashBalance", String.valueOf(CashBalance));
                    cash_text.setText(CreditModels.get(i).getCreditAmountForDisplay() + " " + CreditModels.get(i).getCreditNameofUnit());
                }else if (CreditModels.get(i).getCreditCode().equals("CITYPOINT")){
                    PointBalance = (int) Double.parseDouble(CreditModels.get(i).getCreditAmount());
                    Log.i("PointBalance", String.valueOf(PointBalance));
                    point_text.setText(CreditModels.get(i).getCreditAmountForDisplay());
                }
            }
        }
    }

    private void setEventAction(){
        back_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        Submit_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty field counts as 0, and the confirm dialog opens only when at least one
                // amount is positive; the amount is the sum, so cash 300 and points 200 give
                // "500".
                int cashInt = 0, pointInt = 0;

                if (cash_input.getText().length() != 0){
                    cashInt = Integer.parseInt(cash_input.getText().toString());
                }

                if (point_input.getText().length() != 0){
                    pointInt = Integer.parseInt(point_input.getText().toString());
                }

                if (cashInt > 0 || pointInt > 0){
                    String inputCash = String.valueOf(cashInt);
                    String inputPoint = String.valueOf(pointInt);
                    String amount = String.valueOf(cashInt + pointInt);

                    showPaymentConfirmDialog(inputCash, inputPoint, amount);
                }


            }
        });

        cash_input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Strips one leading zero, so "05" becomes "5" and a lone "0" becomes empty;
                // setText re-enters this watcher with the new text.
                if (s.toString().startsWith("0")) {
                    cash_input.setText(s.toString().substring(1));
                }
                // Clamps to the balance: with CashBalance 1000, typing 1200 replaces the field
                // with "1000".
                if (s.length() > 0 && Integer.parseInt(s.toString()) > CashBalance){
                    cash_input.setText(String.valueOf(CashBalance));
                }

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Reads both fields rather than just s, because the total and the button state
                // depend on cash and points together.
                int cashInt = 0, pointInt = 0;

                if (cash_input.getText().length() != 0){
                    cashInt = Integer.parseInt(cash_input.getText().toString());
                }

                if (point_input.getText().length() != 0){
                    pointInt = Integer.parseInt(point_input.getText().toString());
                }

                if (cashInt == 0 && pointInt == 0){
                    Submit_btn.setEnabled(false);
                    Submit_btn.setAlpha(0.5f);
                }else{
                    Submit_btn.setEnabled(true);
                    Submit_btn.setAlpha(1.0f);
                }
                // Shows the combined amount, e.g. 300 cash and 200 points give 500.
                total_text.setText(String.valueOf(cashInt + pointInt));
            }
        });

        point_input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Same leading-zero rule as the cash field, applied to points.
                if (s.toString().startsWith("0")) {
                    point_input.setText(s.toString().substring(1));
                }
                // Clamps to PointBalance, e.g. 800 typed against a balance of 500 becomes "500".
                if (s.length() > 0 && Integer.parseInt(s.toString()) > PointBalance){
                    point_input.setText(String.valueOf(PointBalance));
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                int cashInt = 0, pointInt = 0;

                if (cash_input.getText().length() != 0){
                    cashInt = Integer.parseInt(cash_input.getText().toString());
                }

                if (point_input.getText().length() != 0){
                    pointInt = Integer.parseInt(point_input.getText().toString());
                }

                if (cashInt == 0 && pointInt == 0){
                    Submit_btn.setEnabled(false);
                    Submit_btn.setAlpha(0.5f);
                }else{
                    Submit_btn.setEnabled(true);
                    Submit_btn.setAlpha(1.0f);
                }
                // Total is formatted through Util.setToNumberFormat before display.
                total_text.setText(Util.setToNumberFormat(cashInt + pointInt));
            }
        });
    }
    @Override
    public void onBackPressed() {

        // qr_view only becomes visible after a successful payment; while it is showing, leaving
        // needs confirmation through the shared alert dialog, otherwise the screen returns at
        // once. Both paths open PayOrTopup and finish this activity.
        if (qr_view.getVisibility() == View.VISIBLE){
            AppInstance.AlertDialog().setCancelButtonVisible(View.VISIBLE);
            AppInstance.AlertDialog().showAlert(getString(R.string.confirm_close_page_message), new AlertDialog.SetEventAction() {
                @Override
                public void action(View v) {
                    Intent intent = new Intent(PayInAppActivity.this, PayOrTopup.class);
                    startActivity(intent);
                    finish();
                }
            });
        }else {
            Intent intent = new Intent(PayInAppActivity.this, PayOrTopup.class);
            startActivity(intent);
            finish();
        }
    }


    /**
     * The amounts arrive as strings of whole numbers already validated by the submit handler;
     * amount is their sum and is used only for the dialog text.
     */
    public void showPaymentConfirmDialog(final String inputCash, final String inputPoint, final String amount) {

        String pinDialogText = getString(R.string.confirm_payment_dialog_pin_text);
        // Fills the template placeholders with the total and the currency code "MMK".
        pinDialogText = pinDialogText.replace("{{amount}}", amount);
        pinDialogText = pinDialogText.replace("{{currencycode}}", "MMK");

        SpannableString ss = new SpannableString(pinDialogText);

        ForegroundColorSpan fcs = new ForegroundColorSpan(ContextCompat.getColor(AppInstance.getActivity(), R.color.colorPrimary));
        // Colors the first occurrence of the amount text found by indexOf, so the span covers
        // exactly amount.length() characters from there.
        ss.setSpan(fcs, pinDialogText.indexOf(amount), pinDialogText.indexOf(amount) + amount.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        ForegroundColorSpan fcs2 = new ForegroundColorSpan(ContextCompat.getColor(AppInstance.getActivity(), R.color.colorPrimary));
        // 3 is the length of "MMK", so the span covers just the currency code.
        ss.setSpan(fcs2, pinDialogText.indexOf("MMK"), pinDialogText.indexOf("MMK") + 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        PINAccessDialog pinDialog = PINAccessDialog.newInstanceForConfirmPayment(ss);
        pinDialog.show(getSupportFragmentManager(), "");

        pinDialog.setOnVerifyPINSuccessListener(new PINAccessDialog.OnVerifyPINSuccessListener() {
            @Override
            public void onVerifyPINSuccess(String pin) {

                // A loading alert stays up while the payment request runs; the callbacks below
                // later reset or replace it.
                AppInstance.AlertDialog().showAlert("Payment in progress");
                AppInstance.AlertDialog().setDialogIconMode("LOADING");
                APIConnection.hideAlertOnce();

                // Sends the card token, the approve code from AppInstance.ApproveCodeInstance and
                // the two credit code and amount pairs as strings.
                APIConnection.PayInApp(currentCard.getToken(), AppInstance.ApproveCodeInstance.approveCode, "CITYCASH", inputCash, "CITYPOINT", inputPoint,
                        new APIConnection.CallbackAPI() {
                    @Override
                    public void callbackAPI(String identifier, int statusCode, final String message, final JSONObject response) {

                        if (statusCode == -50100){

                        }else if (statusCode == 1){
                            // On status 1 the heading switches to the paid text and both inputs
                            // and submit are locked so the amounts can no longer change.
                            total_title_text.setText(R.string.you_paid_text);
                            try{
                                cash_input.setEnabled(false);
                                point_input.setEnabled(false);
                                Submit_btn.setEnabled(false);
                                Submit_btn.setAlpha(0.5f);

                                APIConnection.hideAlertOnce();
                                // The payment response's StringResponse is sent to build the QR
                                // image; if that key is missing getString throws and the catch
                                // below only prints the trace.
                                APIConnection.GenerateQRcode(currentCard.getToken(), response.getString("StringResponse"), new APIConnection.CallbackAPIImage() {
                                    @Override
                                    public void callbackAPIImage(String identifier, Bitmap img) {

                                        // Once the image arrives, the alert is reset, its cancel
                                        // button hidden and the alert closed before the QR is
                                        // drawn.
                                        AppInstance.AlertDialog().resetAction();
                                        AppInstance.AlertDialog().setCancelButtonVisible(View.GONE);
                                        AppInstance.AlertDialog().hideAlert();

                                        // The bitmap is converted to bytes for Glide and fitted
                                        // into a 500 by 500 area inside qr_img.
                                        Glide.with(AppInstance.getActivity())
                                                .load(BitmapToByte.getByte(img))
                                                .asBitmap()
                                                .override(500, 500)
                                                .fitCenter()
                                                .into(qr_img);

                                        // Making qr_view visible also switches onBackPressed to
                                        // its confirm-before-leaving path.
                                        qr_view.setVisibility(View.VISIBLE);

                                        // Refreshes the card data so balances reflect the payment.
                                        AppInstance.reloadCardData(null);
                                    }
                                });
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                        }else{
                            // Any other status turns the loading alert into a failure alert
                            // showing the server message; its action clears both inputs, which
                            // through the watchers resets the total to 0 and disables submit.
                            AppInstance.AlertDialog().resetAction();
                            AppInstance.AlertDialog().setNewAction(new AlertDialog.SetEventAction() {
                                @Override
                                public void action(View v) {
                                    cash_input.setText("");
                                    point_input.setText("");
                                }
                            });
                            AppInstance.AlertDialog().setCancelButtonVisible(View.GONE);
                            AppInstance.AlertDialog().setDialogIconMode("FAIL");
                            AppInstance.AlertDialog().setText(message);
                        }
                    }
                });
            }
        });

    }
}
