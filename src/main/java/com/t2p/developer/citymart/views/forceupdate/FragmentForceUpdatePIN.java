/*
 * Collects a six-digit PIN twice through one hidden EditText and, when both entries match, sends
 * it to the server as the forced PIN update. Typing goes into pin_hide, and its TextWatcher copies
 * each character into the six visible boxes. Once six characters are present, it waits 200 ms and
 * either stores the first entry or compares the second entry against it. Which step is active is
 * kept in confirm_state on the hosting SignUpMain, so the host, the watcher and backToCreatePIN
 * all read or write that flag. On success the session flag for the forced PIN update is cleared
 * and the host rechecks login status.
 */
package com.t2p.developer.citymart.views.forceupdate;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.t2p.developer.citymart.R;
import com.t2p.developer.citymart.controller.AppInstance;
import com.t2p.developer.citymart.controller.utils.Util;
import com.t2p.developer.citymart.controller.utils.api.APIConnection;
import com.t2p.developer.citymart.controller.utils.dialog.AlertDialog;
import com.t2p.developer.citymart.views.signup.SignUpMain;

import org.json.JSONObject;

public class FragmentForceUpdatePIN extends Fragment implements View.OnFocusChangeListener, View.OnClickListener {
    //view
    SignUpMain signUpMain;
    /**
     * The six boxes only display characters. Focus on any of them is redirected to pin_hide, which
     * holds the real input.
     */
    EditText pin_1, pin_2, pin_3, pin_4, pin_5, pin_6;
    EditText pin_hide;
    Button back_btn;
    TextView title_text, title_text_2;

    /**
     * PIN_1 keeps the first entry until the confirm entry arrives in PIN_2. PIN_1 is also the
     * value updatePIN sends.
     */
    String PIN_1, PIN_2; //temp for check double pin
    //-------------------------------Override Method

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_signup_create_pin, container, false);
        // The cast assumes the host is SignUpMain, and any other host throws ClassCastException
        // here. The field is used later for confirm_state, removeView and checkLoginStatus.
        signUpMain = (SignUpMain) getActivity();

        initView(view);
        setEvent();

        return view;
    }

    private void initView(View v) {
        back_btn = v.findViewById(R.id.back_btn);
        title_text = v.findViewById(R.id.title_text);
        title_text_2 = v.findViewById(R.id.title_text_2);

        pin_1 = v.findViewById(R.id.pin_1);
        pin_2 = v.findViewById(R.id.pin_2);
        pin_3 = v.findViewById(R.id.pin_3);
        pin_4 = v.findViewById(R.id.pin_4);
        pin_5 = v.findViewById(R.id.pin_5);
        pin_6 = v.findViewById(R.id.pin_6);
        pin_hide = v.findViewById(R.id.pin_hide);

        // pin_hide must be focusable in touch mode so the focus redirects from the visible boxes
        // can land on it.
        pin_hide.setFocusable(true);
        pin_hide.setFocusableInTouchMode(true);

        title_text.setText(getString(R.string.create_pin_new_title_text));
    }

    private void setEvent() {
        back_btn.setOnClickListener(this);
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
                //mirror the hidden input into the visible PIN boxes
                clearPINInput();

                int index = 0;
                // Only indexes 0 to 5 have a matching branch, so any seventh or later character is
                // not shown. For example, "1234" fills pin_1 to pin_4 and leaves pin_5 and pin_6
                // empty.
                while (index < s.length()) {
                    //set input to pin
                    if (index == 0) {
                        pin_1.setText(String.valueOf(s.charAt(index)));
                    } else if (index == 1) {
                        pin_2.setText(String.valueOf(s.charAt(index)));
                    } else if (index == 2) {
                        pin_3.setText(String.valueOf(s.charAt(index)));
                    } else if (index == 3) {
                        pin_4.setText(String.valueOf(s.charAt(index)));
                    } else if (index == 4) {
                        pin_5.setText(String.valueOf(s.charAt(index)));
                    } else if (index == 5) {
                        pin_6.setText(String.valueOf(s.charAt(index)));
                    }

                    index++;
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

                // The check starts only when pin_hide holds exactly six characters.
                if (pin_hide.length() == 6) {

                    //after input finish
                    Util.hideKeybroad(getActivity());
                    // The check runs 200 ms later on the main thread, so the sixth digit stays
                    // visible briefly before the boxes are cleared at the end of run.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {

                            // On the first pass confirm_state is false, so the entry is saved and
                            // both titles switch to the confirm text. On the second pass the entry
                            // is compared with PIN_1.
                            if (!signUpMain.confirm_state) {
                                //keep first PIN and ask for confirmation
                                PIN_1 = pin_hide.getText().toString();
                                signUpMain.confirm_state = true;
                                title_text.setText(getString(R.string.confirm_pin_title_text));
                                title_text_2.setText(getString(R.string.confirm_pin_title_text_2));
                            } else {
                                //check correct PIN
                                PIN_2 = pin_hide.getText().toString();
                                // On a mismatch confirm_state stays true, so the next six digits
                                // are compared against the same PIN_1 again.
                                if (PIN_1.equals(PIN_2)) {

                                    // go to update force update pin
                                    updatePIN();

                                } else {
                                    //show alert error on second confirm pin
                                    AppInstance.AlertDialog().showAlert(getString(R.string.pin_incorrect));
                                }
                            }
                            // This clears only the visible boxes. pin_hide keeps its text until
                            // the focus handler empties it when pin_hide gains focus.
                            clearPINInput();
                        }
                    }, 200);
                }
            }
        });
    }

    //--------------------------------set Event Override Method
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        switch (v.getId()) {
            // Gaining focus drops any earlier characters, so each attempt starts from zero length.
            case R.id.pin_hide:
                if (hasFocus) {
                    if (pin_hide.length() > 0)
                        pin_hide.setText("");
                }
                break;

            case R.id.pin_1:
                if (hasFocus) {
                    // pin_1 calls requestFocus directly, while the other boxes go through
                    // setFocus. Both paths end with pin_hide focused and the keyboard requested.
                    pin_hide.requestFocus();
                    showSoftKeyboard(pin_hide);
                }
                break;

            case R.id.pin_2:
                if (hasFocus) {
                    setFocus(pin_hide);
                    showSoftKeyboard(pin_hide);
                }
                break;

            case R.id.pin_3:
                if (hasFocus) {
                    setFocus(pin_hide);
                    showSoftKeyboard(pin_hide);
                }
                break;

            case R.id.pin_4:
                if (hasFocus) {
                    setFocus(pin_hide);
                    showSoftKeyboard(pin_hide);
                }
                break;

            case R.id.pin_5:
                if (hasFocus) {
                    setFocus(pin_hide);
                    showSoftKeyboard(pin_hide);
                }
                break;

            case R.id.pin_6:
                if (hasFocus) {
                    setFocus(pin_hide);
                    showSoftKeyboard(pin_hide);
                }
                break;

        }
    }

    //--------------------------------Action Event
    private void updatePIN() {
        // PIN_1 is sent, and at this point it equals PIN_2.
        APIConnection.ForceUpdatePIN(PIN_1, new APIConnection.CallbackAPI() {
            @Override
            public void callbackAPI(String typeAPI, int status, String message, JSONObject json) {
                // Status 1 is success. Any other status shows the server message, except -50100,
                // which shows nothing here.
                if (status == 1) {
                    // Clearing the session flag means the forced PIN step is not requested again.
                    AppInstance.getSession().putBoolean("IS_FORCE_UPDATE_PIN", false);

                    AppInstance.AlertDialog().showAlert(message, new AlertDialog.SetEventAction() {
                        @Override
                        public void action(View button) {
                            // This runs from the alert's button action. The host's removeView(1)
                            // is called before checkLoginStatus.
                            signUpMain.removeView(1);

                            //do check login status
                            signUpMain.checkLoginStatus();
                        }
                    });
                } else if (status != -50100) {
                    AppInstance.AlertDialog().showAlert(message);
                }
            }
        });
    }

    //--------------------------------Sub action
    private void clearPINInput() {
        pin_1.setText("");
        pin_2.setText("");
        pin_3.setText("");
        pin_4.setText("");
        pin_5.setText("");
        pin_6.setText("");
    }

    /**
     * Returns the screen to the first-entry step: it resets confirm_state, restores both titles
     * and empties the boxes. PIN_1 is not cleared, but the next first entry overwrites it.
     */
    public void backToCreatePIN() {
        Util.hideKeybroad(getActivity());
        signUpMain.confirm_state = false;
        title_text.setText(getString(R.string.create_pin_new_title_text));
        title_text_2.setText(getString(R.string.create_pin_title_text_2));
        clearPINInput();
    }

    /**
     * Static helper that ignores a null input. It makes the field focusable in touch mode before
     * requesting focus.
     */
    public static void setFocus(EditText input) {
        if (input == null) {
            return;
        }

        input.setFocusable(true);
        input.setFocusableInTouchMode(true);
        input.requestFocus();
    }

    public void showSoftKeyboard(EditText input) {
        if (input == null) {
            return;
        }

        // getActivity() must be non-null here, so this only works while the fragment is attached.
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(input, 0);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back_btn:
                // Back is passed to the activity's own back handling.
                getActivity().onBackPressed();
                break;
        }
    }

}
