/*
 * Collects a six-character PIN to unlock a stored session, and also offers switching accounts or
 * recovering the PIN. Keystrokes go into one hidden field, pin_hide. Its TextWatcher mirrors each
 * character into the display boxes pin_1 to pin_6, while the focus listener redirects focus from
 * any box to pin_hide and raises the keyboard. At six characters, the PIN and the session's
 * "GROUP_TOKEN" are sent to ValidatePIN; on success, UpdateMobileToken runs before SignUpMain
 * opens at "checkloginstatus". Forget PIN confirms through a dialog, calls PINRecovery, stores the
 * returned OTP fields in ForgetPINInstance and opens SignUpMain at "pinotp".
 */
package com.t2p.developer.citymart.views;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.t2p.developer.citymart.R;
import com.t2p.developer.citymart.controller.AppInstance;
import com.t2p.developer.citymart.controller.utils.Util;
import com.t2p.developer.citymart.controller.utils.api.APIConnection;
import com.t2p.developer.citymart.controller.utils.dialog.AlertDialog;
import com.t2p.developer.citymart.views.signup.SignUpMain;

import org.json.JSONException;
import org.json.JSONObject;

public class PINAccess extends AppCompatActivity implements View.OnFocusChangeListener {

    TextView another_account_btn;
    TextView forget_pin_btn;

    EditText pin_1;
    EditText pin_2;
    EditText pin_3;
    EditText pin_4;
    EditText pin_5;
    EditText pin_6;

    /**
     * The only field that receives typed input; the six boxes only display its characters one by
     * one.
     */
    EditText pin_hide;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.pin_access);
        AppInstance.setActivity(PINAccess.this);

        initView();
        setEvent();

    }

    private void initView() {
        another_account_btn = findViewById(R.id.another_account_btn);
        forget_pin_btn = findViewById(R.id.forget_pin_btn);

        pin_1 = findViewById(R.id.pin_1);
        pin_2 = findViewById(R.id.pin_2);
        pin_3 = findViewById(R.id.pin_3);
        pin_4 = findViewById(R.id.pin_4);
        pin_5 = findViewById(R.id.pin_5);
        pin_6 = findViewById(R.id.pin_6);

        pin_hide = findViewById(R.id.pin_hide);
        // Made focusable in touch mode so that requestFocus calls coming from the boxes' focus
        // handlers can succeed.
        pin_hide.setFocusable(true);
        pin_hide.setFocusableInTouchMode(true);
    }

    private void setEvent() {

        another_account_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clears the stored session before returning to the landing screen and finishing
                // this one.
                AppInstance.getSession().clear();

                Intent i = new Intent(getApplicationContext(),MemberOrSignup.class);
                startActivity(i);
                finish();
            }
        });

         forget_pin_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // PINRecovery is only called from the dialog's action callback, so the request
                // waits for the user to confirm the message.
                AppInstance.AlertDialog().showAlert(getString(R.string.forget_pin_message), new AlertDialog.SetEventAction() {
                    @Override
                    public void action(View view) {
                        APIConnection.PINRecovery(AppInstance.getSession().getString("GROUP_TOKEN", ""), new APIConnection.CallbackAPI() {
                            @Override
                            public void callbackAPI(String apiName, int status, String message, JSONObject data) {
                                // Status -50100 is ignored, 1 is success, -18000 shows the message
                                // through the showAlert overload with true, and any other status
                                // shows the message plainly.
                                if (status == -50100) {

                                } else if (status == 1) {

                                    try {

                                        // If any key is missing, getString throws and the catch
                                        // only prints it; the user stays here, and fields already
                                        // assigned keep their new values.
                                        AppInstance.ForgetPINInstance.send_to = data.getString("SendTo");
                                        AppInstance.ForgetPINInstance.Token = data.getString("Token");
                                        AppInstance.ForgetPINInstance.Action = data.getString("Action");
                                        AppInstance.ForgetPINInstance.OTPRef = data.getString("OTPRef");
                                        AppInstance.ForgetPINInstance.Signature = data.getString("Signature");

                                        Intent i = new Intent(getApplicationContext(),SignUpMain.class);
                                        i.putExtra("goto","pinotp");
                                        startActivity(i);
                                        finish();

                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }

                                }
                                else if(status == -18000) {
                                    AppInstance.AlertDialog().showAlert(message,true);
                                }
                                else {
                                    AppInstance.AlertDialog().showAlert(message);
                                }
                            }
                        });
                    }}, true);
            }
        });


        // All six boxes and the hidden field share the same onFocusChange handler below.
        pin_1.setOnFocusChangeListener(this);
        pin_2.setOnFocusChangeListener(this);
        pin_3.setOnFocusChangeListener(this);
        pin_4.setOnFocusChangeListener(this);
        pin_5.setOnFocusChangeListener(this);
        pin_6.setOnFocusChangeListener(this);
        pin_hide.setOnFocusChangeListener(this);

        pin_hide.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Every change clears the boxes and repaints them from the whole text, so
                // deletions display correctly: after a backspace turns "1234" into "123", pin_4
                // ends up empty. Characters beyond the sixth are not shown.
                clearPINInput();

                for(int i=0;i < s.length();i++) {

                    if(i==0)
                        pin_1.setText(String.valueOf(s.charAt(i)));
                    else if(i==1)
                        pin_2.setText(String.valueOf(s.charAt(i)));
                    else if(i==2)
                        pin_3.setText(String.valueOf(s.charAt(i)));
                    else if(i==3)
                        pin_4.setText(String.valueOf(s.charAt(i)));
                    else if(i==4)
                        pin_5.setText(String.valueOf(s.charAt(i)));
                    else if(i==5)
                        pin_6.setText(String.valueOf(s.charAt(i)));
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs only when the length is exactly 6, so reaching "123456" triggers validation
                // but a seventh character does not. The keyboard is hidden before the request is
                // sent.
                if(pin_hide.length() == 6) {

                    Util.hideKeybroad(PINAccess.this);

                    APIConnection.ValidatePIN(AppInstance.getSession().getString("GROUP_TOKEN", ""), pin_hide.getText().toString(), new APIConnection.CallbackAPI() {
                        @Override
                        public void callbackAPI(String apiName, int status, String message, JSONObject data) {
                            if (status == -50100) {

                            } else if (status == 1) {
                                // The mobile token is updated only after the PIN has been
                                // accepted, and navigation waits for this second call; if it
                                // fails, its message is shown and the user stays on this screen.
                                APIConnection.UpdateMobileToken(AppInstance.getSession().getString("GROUP_TOKEN", ""), new APIConnection.CallbackAPI() {
                                    @Override
                                    public void callbackAPI(String apiName, int status, String message, JSONObject data) {
                                        if (status == -50100) {

                                        } else if (status == 1) {
                                            Intent i = new Intent(getApplicationContext(), SignUpMain.class);
                                            i.putExtra("goto","checkloginstatus");
                                            startActivity(i);
                                            finish();
                                        } else {
                                            AppInstance.AlertDialog().showAlert(message);
                                        }
                                    }
                                });


                            }
                            else if(status == -18000) {
                                AppInstance.AlertDialog().showAlert(message,true);
                            }
                            else {
                                AppInstance.AlertDialog().showAlert(message);
                            }
                        }
                    });
                }
            }
        });
    }


    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        // Focus on any box moves to pin_hide and the keyboard is shown, so typing always lands in
        // the single hidden field. pin_1 requests focus directly, while the other boxes go through
        // setFocus, which also re-applies focusability.
        switch(view.getId()) {
            case R.id.pin_1:
                if(hasFocus) {
                    pin_hide.requestFocus();
                    showSoftKeyboard(pin_hide);
                }
                break;
            case R.id.pin_2:
                if(hasFocus) {
                    setFocus(pin_hide);
                    showSoftKeyboard(pin_hide);
                }
                break;
            case R.id.pin_3:
                if(hasFocus) {
                    setFocus(pin_hide);
                    showSoftKeyboard(pin_hide);
                }
                break;
            case R.id.pin_4:
                if(hasFocus) {
                    setFocus(pin_hide);
                    showSoftKeyboard(pin_hide);
                }
                break;
            case R.id.pin_5:
                if(hasFocus) {
                    setFocus(pin_hide);
                    showSoftKeyboard(pin_hide);
                }
                break;
            case R.id.pin_6:
                if(hasFocus) {
                    setFocus(pin_hide);
                    showSoftKeyboard(pin_hide);
                }
                break;
            // Whenever pin_hide gains focus while holding text, it is emptied, so entry restarts;
            // the TextWatcher then blanks all six boxes.
            case R.id.pin_hide:
                if(hasFocus && pin_hide.length() > 0) {
                    pin_hide.setText("");
                }
                break;
        }
    }

    private void clearPINInput() {
        pin_1.setText("");
        pin_2.setText("");
        pin_3.setText("");
        pin_4.setText("");
        pin_5.setText("");
        pin_6.setText("");
    }

    /**
     * Empty on purpose, so back does nothing; this screen is left only through its buttons or a
     * successful PIN check.
     */
    @Override
    public void onBackPressed() {
    }

    /**
     * Ignores null, and makes the field focusable in both modes before requesting focus, so the
     * request is not refused.
     */
    public static void setFocus(EditText editText) {
        if (editText == null)
            return;

        editText.setFocusable(true);
        editText.setFocusableInTouchMode(true);
        editText.requestFocus();
    }

    /**
     * Ignores null, and asks the input method to show the keyboard for the given field with no
     * flags.
     */
    public void showSoftKeyboard(EditText view){
        if (view == null)
            return;

        InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
        imm.showSoftInput(view,0);
    }

}
