/*
 * Runs a camera code scanner and treats each decoded text as "CARDNUMBER-SERIALNUMBER", with both
 * parts numeric. The "Action" intent extra decides the outcome. In the sign-up, password and
 * add-card modes the card number is stored in shared AppInstance state and onBackPressed moves to
 * the matching screen. Any other mode offers a gift-card top-up through APIConnection.AddNewCard.
 * The single shared AppInstance.AlertDialog is reconfigured for each step, and its actions usually
 * click the scanner view, whose listener calls startPreview to scan again. onResume starts the
 * preview and onPause releases the camera.
 */
package com.t2p.developer.citymart.views.main.topup;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.budiyev.android.codescanner.AutoFocusMode;
import com.budiyev.android.codescanner.CodeScanner;
import com.budiyev.android.codescanner.CodeScannerView;
import com.budiyev.android.codescanner.DecodeCallback;
import com.budiyev.android.codescanner.ErrorCallback;
import com.google.zxing.Result;
import com.t2p.developer.citymart.R;
import com.t2p.developer.citymart.controller.AppInstance;
import com.t2p.developer.citymart.controller.utils.api.APIConnection;
import com.t2p.developer.citymart.controller.utils.dialog.AlertDialog;
import com.t2p.developer.citymart.views.main.MainView;
import com.t2p.developer.citymart.views.main.cards.newcard.AddNewCardMain;
import com.t2p.developer.citymart.views.signup.SignUpMain;

import org.json.JSONObject;

public class Scanner extends AppCompatActivity {
    /**
     * Tags the camera permission request; onRequestPermissionsResult never checks it.
     */
    private static final int MY_CAMERA_REQUEST_CODE = 100;
    private CodeScanner mCodeScanner;

    private CodeScannerView scannerView;

    /**
     * Holds the text of the latest decode and is overwritten on each one.
     */
    private String QRCode ;

    Button back_btn;
    TextView title_text ;

    /**
     * Chooses both the decode handling and the back navigation: "regisWithCard", "forgetPassword",
     * "addNewCard", or anything else for top-up.
     */
    String Action ;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scanner);
        // Registers this activity so that AppInstance.getActivity() in showTopupConfirmDialog
        // resolves colors against it.
        AppInstance.setActivity(this);
        Action = getIntent().getStringExtra("Action");
        // An intent with no extras at all (PayOrTopup's) or no "Action" gives null, which becomes
        // "" because a switch on a null String throws NullPointerException. An empty Action takes
        // the top-up path.
        if(Action == null) {
            Action ="";
        }
        // initView must run before setEventAction, because the listeners attach to the views it
        // looks up and the click listener uses the mCodeScanner it builds.
        initView();
        setEventAction();
        setPermission();
    }

    private void setPermission(){
        // Ask for the camera whenever it is not granted, also after an earlier denial
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, MY_CAMERA_REQUEST_CODE);
        }
    }

    private void initView() {
        back_btn = findViewById(R.id.back_btn);
        scannerView = findViewById(R.id.scanner_view);
        title_text = findViewById(R.id.title_text);

        // Only the two card-registration modes retitle the screen; the other modes keep the
        // layout's title.
        if(Action.equals("addNewCard") || Action.equals("regisWithCard")){
            title_text.setText(getString(R.string.scan_gift_or_reward_title));
        }

        // ALL_FORMATS accepts barcodes as well as QR codes; autofocus repeats every 8000 ms and
        // the flash stays off.
        mCodeScanner = CodeScanner.builder()
                .formats(CodeScanner.ALL_FORMATS)
                .autoFocus(true)
                .autoFocusMode(AutoFocusMode.SAFE)
                .autoFocusInterval(8000)
                .flash(false)
                .onDecoded(new DecodeCallback() {
                    @Override
                    public void onDecoded(@NonNull final Result result) {
                        // Posts the handling to the UI thread, since dialogs and navigation need
                        // the main thread.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                QRCode = result.getText();

                                if (QRCode.contains("-")) {
                                    /**
                                     * QR Format
                                     *
                                     * CARDNUMBER-SERIALNUMBER
                                     */

                                    String[] QRCodeInfo = QRCode.split("-");
                                    // split drops trailing empty strings, so "123-" yields one
                                    // element; the ternary then gives an empty serial instead of
                                    // an index error.
                                    final String CardNumber = QRCodeInfo[0];
                                    final String SerialNumber = QRCodeInfo.length > 1 ? QRCodeInfo[1] : "";

                                    // For example, "200012345-6789" passes. "1-2-3" fails the
                                    // length check, "-12" fails because its card part is empty,
                                    // and "12.5-7" passes because the regex allows one decimal
                                    // part.
                                    if (
                                            QRCodeInfo.length == 2 &&
                                                    CardNumber.matches("\\d+(?:\\.\\d+)?") &&
                                                    SerialNumber.matches("\\d+(?:\\.\\d+)?")
                                    ){
                                        // The registration modes save the card number before
                                        // calling onBackPressed, which then opens the screen for
                                        // that mode.
                                        switch (Action){
                                            case "regisWithCard":
                                                AppInstance.SignupInstance.CardNumber = CardNumber;
                                                onBackPressed();
                                                break;
                                            case "forgetPassword":
                                                // Password recovery writes to the same
                                                // SignupInstance field as registration.
                                                AppInstance.SignupInstance.CardNumber = CardNumber;
                                                onBackPressed();
                                                break;
                                            case "addNewCard":
                                                AppInstance.AddNewCardInstance.CardNumber = CardNumber;

                                                // A card number that starts with "2000" is handled
                                                // as a gift card and keeps its serial.
                                                if(CardNumber.startsWith("2000")){
                                                    /** Gift card **/
                                                    AppInstance.AddNewCardInstance.SerialNumber = SerialNumber;
                                                }else{
                                                    // Other cards get an empty serial, so a serial from
                                                    // an earlier gift-card scan does not remain in the
                                                    // shared instance.
                                                    AppInstance.AddNewCardInstance.SerialNumber = "";
                                                }
                                                onBackPressed();
                                                break;
                                            default:
                                                Log.i("TEST","SCAN RESULT "+QRCode);
                                                // Top-up mode accepts only "2000" cards; the others
                                                // get an invalid-type dialog whose action resumes
                                                // scanning.
                                                if(CardNumber.startsWith("2000")){
                                                    showTopupConfirmDialog(CardNumber,SerialNumber);
                                                }else{
                                                    /** Show failed dialog **/
                                                    AppInstance.AlertDialog().showAlertWithIcon(Scanner.this.getString(R.string.invalid_card_type_text), "FAIL");
                                                    AppInstance.AlertDialog().setNewAction(new AlertDialog.SetEventAction() {
                                                        @Override
                                                        public void action(View v) {
                                                            scannerView.performClick();
                                                        }
                                                    });
                                                    AppInstance.AlertDialog().setDialogIconMode("FAIL");
                                                    AppInstance.AlertDialog().setText(Scanner.this.getString(R.string.invalid_card_type_text));
                                                }
                                                break;
                                        }
                                    }else{
                                        /** Show failed dialog **/
                                        AppInstance.AlertDialog().showAlertWithIcon(Scanner.this.getString(R.string.wrong_qr_format_text), "FAIL");
                                        // Reached when the text has a "-" but does not split into
                                        // exactly two numeric parts; confirming resumes scanning.
                                        AppInstance.AlertDialog().setNewAction(new AlertDialog.SetEventAction() {
                                            @Override
                                            public void action(View v) {
                                                scannerView.performClick();
                                            }
                                        });
                                        AppInstance.AlertDialog().setDialogIconMode("FAIL");
                                        AppInstance.AlertDialog().setText(Scanner.this.getString(R.string.wrong_qr_format_text));
                                    }
                                } else {
                                    /** Show failed dialog **/
                                    AppInstance.AlertDialog().showAlertWithIcon(Scanner.this.getString(R.string.wrong_qr_format_text), "FAIL");
                                    // Reached for text with no "-" at all, for example a plain
                                    // product barcode.
                                    AppInstance.AlertDialog().setNewAction(new AlertDialog.SetEventAction() {
                                        @Override
                                        public void action(View v) {
                                            scannerView.performClick();
                                        }
                                    });
                                    AppInstance.AlertDialog().setDialogIconMode("FAIL");
                                    AppInstance.AlertDialog().setText(Scanner.this.getString(R.string.wrong_qr_format_text));
                                }
                            }
                        });
                    }
                })
                .onError(new ErrorCallback() {
                    @Override
                    public void onError(@NonNull final Exception error) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Shows the scanner's exception message as a long toast; scanning
                                // resumes only through a later click or onResume.
                                Toast.makeText(Scanner.this, error.getMessage(), Toast.LENGTH_LONG).show();
                            }
                        });
                    }
                })
                .build(this, scannerView);
    }

    /**
     * Fills the card and serial into the confirmation text, colors them, and on confirm calls
     * AddNewCard with type "giftcard" and the serial. The dialog then switches to a success state
     * or a failure state.
     */
    public void showTopupConfirmDialog(final String cardNumber , final String serialNumber){
        String messageTxt = getString(R.string.confirm_topup_giftcard_dialog_text).replace("{{cardnumber}}",cardNumber)
                .replace("{{serialnumber}}",serialNumber);

        SpannableString ss2 =  new SpannableString(messageTxt);

        // indexOf colors the first occurrence of each value in the filled message.
        ss2.setSpan(new ForegroundColorSpan(ContextCompat.getColor(AppInstance.getActivity(), R.color.colorPrimary)),
                messageTxt.indexOf(cardNumber), messageTxt.indexOf(cardNumber)+cardNumber.length() , Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        ss2.setSpan(new ForegroundColorSpan(ContextCompat.getColor(AppInstance.getActivity(), R.color.colorPrimary)),
                messageTxt.indexOf(serialNumber), messageTxt.indexOf(serialNumber)+serialNumber.length() , Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        /** Show confirm dialog **/
        AppInstance.AlertDialog().setButtonText(getString(R.string.pay_or_topup_text_3));

        // Cancelling the confirmation resumes scanning instead of leaving the activity.
        AppInstance.AlertDialog().setCancelButtonVisible(View.VISIBLE, new AlertDialog.SetCancelAction() {
            @Override
            public void action(View v) {
                scannerView.performClick();
            }
        });

        // On confirm, the same dialog switches to its loading icon before the request starts.
        AppInstance.AlertDialog().showAlert(ss2, true, new AlertDialog.SetEventAction() {
            @Override
            public void action(View v) {
                /** Topup the gift card **/
                AppInstance.AlertDialog().setDialogIconMode("LOADING");
                // The API call starts 1000 ms after the loading icon appears.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        APIConnection.hideAlertOnce();
                        // The group token comes from the session and defaults to "" when none is
                        // stored.
                        APIConnection.AddNewCard(AppInstance.getSession().getString("GROUP_TOKEN",""),
                                cardNumber,
                                "giftcard",
                                "serialnumber",
                                serialNumber,
                                new APIConnection.CallbackAPI() {
                                    @Override
                                    public void callbackAPI(String APIName, int ResultCode, String message, JSONObject result) {
                                        switch (ResultCode){
                                            // This result code leaves the dialog in its current
                                            // state.
                                            case -50100:
                                                break;
                                            case 1:
                                                try{
                                                    /** Topup success **/
                                                    AppInstance.reloadCardData(new AppInstance.AppinstanceCallback() {
                                                        @Override
                                                        public void onCardReloaded(int result,String message) {
                                                            AppInstance.AlertDialog().resetAction();

                                                            AppInstance.AlertDialog().setNewAction(new AlertDialog.SetEventAction() {
                                                                @Override
                                                                public void action(View v) {
                                                                    // After a successful top-up, OK opens MainView and
                                                                    // closes the scanner.
                                                                    startActivity(new Intent(getApplicationContext(),MainView.class));
                                                                    finish();
                                                                }
                                                            });

                                                            AppInstance.AlertDialog().setCancelButtonVisible(View.GONE);
                                                            AppInstance.AlertDialog().setDialogIconMode("SUCCESS");
                                                            // This message is the one from reloadCardData's
                                                            // callback, because that parameter shadows the API
                                                            // callback's message.
                                                            AppInstance.AlertDialog().setText(message);

                                                        }
                                                    });
                                                }catch (Exception ex){
                                                    ex.printStackTrace();
                                                }

                                                break;
                                            default:
                                                /** Topup failed **/
                                                AppInstance.AlertDialog().resetAction();
                                                AppInstance.AlertDialog().setNewAction(new AlertDialog.SetEventAction() {
                                                    @Override
                                                    public void action(View v) {
                                                        // On any other result code, the API's message is
                                                        // shown with a FAIL icon and OK resumes scanning.
                                                        scannerView.performClick();
                                                    }
                                                });
                                                AppInstance.AlertDialog().setCancelButtonVisible(View.GONE);
                                                AppInstance.AlertDialog().setDialogIconMode("FAIL");
                                                AppInstance.AlertDialog().setText(message);
                                                break;
                                        }
                                    }
                                });
                    }
                },1000);
            }
        });
    }

    private void setEventAction() {
        // Restarts the preview; the dialog actions depend on this listener when they call
        // performClick.
        scannerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCodeScanner.startPreview();
            }
        });

        back_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Restarts the camera preview each time the activity returns to the foreground, including
        // after the permission prompt.
        mCodeScanner.startPreview();
    }

    @Override
    protected void onPause() {
        // Frees the camera before super.onPause so that other apps or activities can open it.
        mCodeScanner.releaseResources();
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The permission result needs no handling here
    }

    @Override
    public void onBackPressed() {
        // The decode handler also calls this after storing a card number, so each mode returns to
        // the screen that started the scan.
        switch (Action){
            case "regisWithCard":
                Intent regisWithCardBackpress = new Intent(this, SignUpMain.class);
                regisWithCardBackpress.putExtra("goto","login");
                AppInstance.SignupInstance.loginState = false;
                startActivity(regisWithCardBackpress);
                finish();
                break;
            case "forgetPassword":
                Intent forgetPasswordBackpress = new Intent(this, SignUpMain.class);
                forgetPasswordBackpress.putExtra("goto","forgetPassword");
                AppInstance.SignupInstance.loginState = false;
                startActivity(forgetPasswordBackpress);
                finish();
                break;
            case "addNewCard":
                // Opens a new AddNewCardMain instead of just finishing, and the scanned values
                // stay in AppInstance.AddNewCardInstance.
                startActivity(new Intent(this, AddNewCardMain.class));
                finish();
                break;
            default:
                // Top-up mode and unknown modes simply close the scanner.
                finish();
                break;
        }
    }
}
