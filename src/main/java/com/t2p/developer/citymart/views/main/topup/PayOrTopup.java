/*
 * Shows a member's payment QR code with the card holder's name, account number and balances, and
 * counts down until the code expires. The code's reference, value, image text and expiry come from
 * shared state in AppInstance. onCreate copies them, and onResume starts a CountDownTimer whose
 * remaining time survives stops through remainingMillis and stopTime. While the timer runs,
 * checkQRCodeStatus asks the server about the code and asks again two seconds after each status 1
 * reply. Expiry, whether from the timer, the server or a long stop, greys out the code and shows a
 * reload button that fetches a new code and restarts the countdown.
 */
package com.t2p.developer.citymart.views.main.topup;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.SystemClock;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.t2p.developer.citymart.R;
import com.t2p.developer.citymart.controller.AppInstance;
import com.t2p.developer.citymart.controller.utils.BitmapToByte;
import com.t2p.developer.citymart.controller.utils.QRGeneratorHelper;
import com.t2p.developer.citymart.controller.utils.Util;
import com.t2p.developer.citymart.controller.utils.api.APIConnection;
import com.t2p.developer.citymart.controller.utils.dialog.AlertDialog;
import com.t2p.developer.citymart.controller.utils.dialog.ShowQrDialog;
import com.t2p.developer.citymart.model.AccountModel;
import com.t2p.developer.citymart.model.CardModel;
import com.t2p.developer.citymart.model.CreditsModel;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

public class PayOrTopup extends AppCompatActivity {

    TextView acct_holder_text, acct_number_text, point_text, cash_text, timerShow, pay_yourself;
    ImageView imgView;
    RelativeLayout scan_giftcard_btn, reload_btn;
    Button back_btn;
    ShowQrDialog showQrDialog;

    String firstName, lastName, accountNumber, ApproveRef, ApproveCode;
    CardModel currentCard;
    AccountModel accountModel;


    /**
     * checkAppRun is true from onResume until onStop and gates both the expiry handling and the
     * status polling; is_code_expire, once true, makes startTiming show the expired state instead
     * of counting.
     */
    boolean checkAppRun, is_code_expire;
    /**
     * remainingMillis is the countdown left on the current code; stopTime is the
     * SystemClock.elapsedRealtime value taken in onStop.
     */
    long remainingMillis, stopTime;
    CountDownTimer countDownTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pay_or_topup);
        AppInstance.setActivity(this);
        initView();
        setEventAction();
        setAccount();
        initQrCode();
        initValuetoView();
        Glide.with(this);
        // onResume runs after onCreate, so remainingMillis and is_code_expire are set before
        // startTiming first reads them.
        remainingMillis = AppInstance.ApproveCodeInstance.expireTime;
        is_code_expire = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        checkAppRun = true;
        // Cancelling any earlier timer keeps a single countdown running, since onResume is also
        // called directly after a reload.
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        startTiming();
    }

    private void startTiming() {
        if (!is_code_expire) {
            // Ticks once a second from the current remainingMillis, so a restarted timer continues
            // rather than starting over.
            countDownTimer = new CountDownTimer(remainingMillis, 1000) {

                @Override
                public void onTick(final long millisUntilFinished) {
                    Timber.i(String.valueOf(millisUntilFinished));
                    is_code_expire = false;
                    // Keeping the remaining time in remainingMillis lets onResume restart the
                    // countdown from where it stopped, not from the full expiry time.
                    remainingMillis = millisUntilFinished;
                    //24hours
                    String time_text = getString(R.string.qr_code_expire_text);
                    // Worked example: 90,061,000 ms is at least one day, so integer division gives
                    // "1" plus the days label; 3,725,000 ms is 3,725 s, giving "01:02:05"; 125,000
                    // ms gives "02:05".
                    if (millisUntilFinished >= 24 * 60 * 60 * 1000) {
                        time_text = time_text.replace("{{time}}", String.valueOf(millisUntilFinished / (24 * 60 * 60 * 1000)) + " " + getString(R.string.date_days));
                    } else if (millisUntilFinished >= 60 * 60 * 1000) {
                        long seconds = millisUntilFinished / 1000;
                        long h = seconds / (60 * 60);
                        long m = seconds % (60 * 60) / 60;
                        long s = seconds % 60;
                        time_text = time_text.replace("{{time}}", String.format("%02d:%02d:%02d", h, m, s));
                    } else {
                        long seconds = millisUntilFinished / 1000;
                        long m = seconds % (60 * 60) / 60;
                        long s = seconds % 60;
                        time_text = time_text.replace("{{time}}", String.format("%02d:%02d", m, s));
                    }
                    timerShow.setText(time_text);
                    // Keeps an open full-screen QR dialog showing the same countdown as the page.
                    if (showQrDialog != null && showQrDialog.isShowing()) {
                        showQrDialog.setTimerShow(time_text);
                    }
                }

                @Override
                public void onFinish() {
                    is_code_expire = true;
                    // Only acts while the activity is visible; if it finishes while stopped, the
                    // flag set above makes the next startTiming call show the expired state.
                    if (checkAppRun)
                        onQRCodeExpire();
                }
            }.start();
            // Starts the server polling once per timer start; later checks are scheduled by
            // checkQRCodeStatus itself.
            checkQRCodeStatus();

        }else {
            onQRCodeExpire();
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Marks the code expired when the time spent stopped exceeds the remaining countdown; the
        // following onResume then sees is_code_expire and shows the expired state instead of
        // restarting the timer. Otherwise the time spent stopped is taken off the countdown.
        if (AppInstance.getConfiguration().isStopTimeMore((int) remainingMillis)) {
            is_code_expire = true;
            if (checkAppRun) {
                AppInstance.AlertDialog().showAlert(this.getString(R.string.code_is_expired), new AlertDialog.SetEventAction() {
                    @Override
                    public void action(View e) {
                        PayOrTopup.this.onBackPressed();
                    }
                });
            }
        } else {
            // Example: 60,000 ms left and 20,000 ms spent stopped leaves 40,000 ms for the timer
            // onResume creates next.
            remainingMillis -= SystemClock.elapsedRealtime() - stopTime;
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Cancels pending API work and the countdown; the stop time recorded here is what
        // onRestart compares against remainingMillis.
        APIConnection.cancelTask();
        checkAppRun = false;
        if (countDownTimer != null)
            countDownTimer.cancel();
        AppInstance.getConfiguration().setStopDateTime();
        stopTime = SystemClock.elapsedRealtime();
    }

    void onQRCodeExpire() {
        if (showQrDialog != null && showQrDialog.isShowing())
            showQrDialog.dismiss();
        // Clearing the reference and code makes checkQRCodeStatus return early, so any pending
        // poll stops here.
        ApproveRef = null;
        ApproveCode = null;
        // Dimming and disabling the image stops it from opening the QR dialog; the reload button
        // is then the only way to a new code.
        imgView.setAlpha(0.2f);
        imgView.setEnabled(false);
        reload_btn.setVisibility(View.VISIBLE);
        timerShow.setText(getString(R.string.qr_code_expired_text));
        timerShow.setTextColor(ContextCompat.getColor(this, R.color.important_highlights_color_for_white_bg));
    }


    void checkQRCodeStatus() {
        if (checkAppRun && !is_code_expire) {
            // Without both the reference and the code there is nothing to check, which is the case
            // after expiry or when the shared instance had none.
            if (ApproveRef == null || ApproveCode == null) return;
            APIConnection.hideAlertOnce();
            APIConnection.CheckApproveCode(AppInstance.CardFragmentInstance.currentCard.getToken(), ApproveRef, ApproveCode, new APIConnection.CallbackAPI() {
                @Override
                public void callbackAPI(String apiName, int status, String message, JSONObject response) {
                    // This status ends the check silently: no alert and no further poll.
                    if (status == -50100) return;
                    // Status 1 schedules the same check again two seconds later; the guard above
                    // stops the chain once the activity stops or the code expires.
                    if (status == 1) {
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            public void run() {
                                checkQRCodeStatus();
                            }
                        }, 2000);
                        return;
                    }
                    if (status == -26000) {
                        // The server's word ends the local countdown too.
                        is_code_expire = true;
                        if (countDownTimer != null)
                            countDownTimer.cancel();
                        onQRCodeExpire();
                        return;
                    }
                    if (status == -26004) {
                        // After reloading card data, a successful reload refreshes the current
                        // card from the card list at the stored position and redraws the account
                        // text; the message is shown in both cases and closes the page when
                        // dismissed.
                        AppInstance.reloadCardData(new AppInstance.AppinstanceCallback() {

                            @Override
                            public void onCardReloaded(int status, String message) {
                                if (status == 1) {
                                    AppInstance.CardFragmentInstance.currentCard = AppInstance.CardFragmentInstance.Cards.get(AppInstance.CardFragmentInstance.currentCardPosition);
                                    setAccount();
                                    initValuetoView();
                                }
                                AppInstance.AlertDialog().showAlert(message, (View view) -> {
                                    onBackPressed();
                                });
                            }
                        });
                        return;
                    }
                    // Every other status shows the server message and closes the page when the
                    // alert is dismissed.
                    AppInstance.AlertDialog().showAlert(message, new AlertDialog.SetEventAction() {
                        @Override
                        public void action(View e) {
                            PayOrTopup.this.onBackPressed();
                        }
                    });
                }
            });
        }
    }

    private void initQrCode() {
        // Copies the code's reference and value from the shared instance; the reload handler
        // writes new values there before calling this again.
        ApproveRef = AppInstance.ApproveCodeInstance.approveRef;
        ApproveCode = AppInstance.ApproveCodeInstance.approveCode;
        String imageString = AppInstance.ApproveCodeInstance.ApproveCodeImageString;
        if (imageString != null) {
            // The QR bitmap is built locally from the image string, turned into bytes and handed
            // to Glide, scaled to fit 300 by 300 pixels.
            Glide.with(this)
                    .load(BitmapToByte.getByte(QRGeneratorHelper.generateImage(imageString)))
                    .asBitmap()
                    .override(300, 300)
                    .fitCenter()
                    .into(imgView);
        } else {
            AppInstance.AlertDialog().showAlert(getString(R.string.error_comeback_later), (View view) -> {
                onBackPressed();
            });
        }
    }

    void setAccount() {
        // The card comes from the card list's current selection; with no card the names and number
        // stay unset and an alert closes the page.
        this.currentCard = AppInstance.CardFragmentInstance.currentCard;
        if (this.currentCard != null) {
            this.accountModel = currentCard.getAccountModel();
            firstName = this.accountModel.getFirstName();
            lastName = this.accountModel.getLastName();
            accountNumber = this.accountModel.getAccountNumberForDisplay();
        } else {
            AppInstance.AlertDialog().showAlert(getString(R.string.error_comeback_later), (View view) -> {
                onBackPressed();
            });
        }
    }

    private void initView() {
        back_btn = findViewById(R.id.back_btn);
        imgView = findViewById(R.id.qr_image);
        scan_giftcard_btn = findViewById(R.id.scan_giftcard_btn);

        acct_holder_text = findViewById(R.id.acct_holder_text);
        acct_number_text = findViewById(R.id.acct_number_text);
        point_text = findViewById(R.id.point_text);
        timerShow = findViewById(R.id.timerShow);
        cash_text = findViewById(R.id.cash_text);
        pay_yourself = findViewById(R.id.pay_yourself);
        reload_btn = findViewById(R.id.reload_btn);

    }

    void initValuetoView() {

        if (currentCard != null) {
            List<CreditsModel> credits;
            if (currentCard.getCredits() != null) {
                credits = this.currentCard.getCredits();
                // Only the CITYCASH and CITYPOINT credits are shown, cash with its unit and points
                // without; other codes are ignored, and if a code appears twice the later entry
                // wins.
                for (int i = 0; i < credits.size(); i++) {
                    if (credits.get(i).getCreditCode().equals("CITYCASH")) {
                        cash_text.setText(credits.get(i).getCreditAmountForDisplay() + " " + credits.get(i).getCreditNameofUnit());
                    } else if (credits.get(i).getCreditCode().equals("CITYPOINT")) {
                        point_text.setText(credits.get(i).getCreditAmountForDisplay());
                    }
                }
            }
        }

        String name = firstName + " " + lastName;
        acct_holder_text.setText(name);
        acct_number_text.setText(accountNumber);
    }

    private void setEventAction() {
        back_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        pay_yourself.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Replaces this page with in-app payment, so the countdown is not resumed later.
                Intent intent = new Intent(getApplicationContext(), PayInAppActivity.class);
                startActivity(intent);
                finish();
            }
        });
        scan_giftcard_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This page stays on the back stack, so returning from the scanner goes through
                // onRestart and onResume and continues the countdown.
                Intent intent = new Intent(getApplicationContext(), Scanner.class);
                startActivity(intent);
            }
        });
        imgView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AppInstance.ApproveCodeInstance.ApproveCodeImageString != null) {
                    // Builds the full-screen dialog from a fresh bitmap of the shared image
                    // string; the timer ticks then update its countdown text.
                    showQrDialog = new ShowQrDialog(PayOrTopup.this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen, QRGeneratorHelper.generateImage(AppInstance.ApproveCodeInstance.ApproveCodeImageString));
                    showQrDialog.show();
                    showQrDialog.setOnScanGiftCardClick(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Reuses the page's scan button handler so both paths open the scanner
                            // the same way.
                            showQrDialog.dismiss();
                            scan_giftcard_btn.performClick();
                        }
                    });
                } else {
                    AppInstance.AlertDialog().showAlert(getString(R.string.error_comeback_later), (View view) -> {
                        onBackPressed();
                    });
                }

            }
        });

        reload_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Requests a new code for the current card's token; on success every field of the
                // shared approve-code instance is replaced before the view is restored.
                APIConnection.GenerateApproveCode(AppInstance.CardFragmentInstance.currentCard.getToken(), "Online", "CardUsage", new APIConnection.CallbackAPI() {
                    @Override
                    public void callbackAPI(String apiName, int status, String message, JSONObject response) {
                        if (status == 1) {
                            try {
                                AppInstance.ApproveCodeInstance.approveRef = response.getString("ApproveRef");
                                AppInstance.ApproveCodeInstance.approveCode = response.getString("ApproveCode");
                                AppInstance.ApproveCodeInstance.requestActionType = response.getString("RequestActionType");
                                AppInstance.ApproveCodeInstance.requestCommand = response.getString("RequestCommand");
                                AppInstance.ApproveCodeInstance.expireDate = response.getString("ExpireDate");
                                // ExpireTime is converted to milliseconds and becomes the length
                                // of the new countdown.
                                AppInstance.ApproveCodeInstance.expireTime = Util.timeToMillis(response.getString("ExpireTime"));
                                AppInstance.ApproveCodeInstance.approveStatus = response.getString("ApproveStatus");
                                AppInstance.ApproveCodeInstance.approveCodeImage = response.getString("ApproveCodeImage");
                                AppInstance.ApproveCodeInstance.ApproveCodeImageString = response.getString("ApproveCodeImageString");

                                imgView.setAlpha(1f);
                                imgView.setEnabled(true);
                                reload_btn.setVisibility(View.GONE);
                                timerShow.setText("");
                                timerShow.setTextColor(ContextCompat.getColor(PayOrTopup.this, R.color.text_color_black));
                                // remainingMillis and is_code_expire must be reset before onResume,
                                // or startTiming would go straight back to the expired state.
                                remainingMillis = AppInstance.ApproveCodeInstance.expireTime;
                                is_code_expire = false;
                                // initQrCode picks up the new reference, code and image, and
                                // onResume then cancels any old timer and starts a new one with a
                                // fresh status check.
                                initQrCode();
                                onResume();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            return;
                        }
                        if (status == -18000) {
                            // This status shows its alert with an extra true flag; any other
                            // failure uses the plain alert.
                            AppInstance.AlertDialog().showAlert(message, true);
                        } else {
                            AppInstance.AlertDialog().showAlert(message);
                        }
                    }
                });

            }
        });
    }

    @Override
    public void onBackPressed() {
        // Dismissing the dialog before finishing keeps it from outliving the activity's window.
        if (showQrDialog != null && showQrDialog.isShowing()) {
            showQrDialog.dismiss();
        }
        finish();

    }

}
