/*
 * Second step of a PIN change: collects a new six-digit PIN and its confirmation, checks them, and
 * sends the update. Two hidden EditTexts hold the real input, pin_hide_2 for the new PIN and
 * pin_hide_3 for the confirmation. A TextWatcher on each copies its characters one per digit box,
 * and focus landing on any digit box is moved to the matching hidden field with the keyboard
 * shown. The done button first compares the new PIN with
 * AppInstance.ProfileAndSettingInstance.currentPIN, which the old-PIN step stores after the server
 * accepts it. It then compares the new PIN with the confirmation, and only after both checks calls
 * APIConnection.UpdatePIN.
 */
package com.t2p.developer.citymart.views.main.settings.account;

import android.app.Activity;
import android.os.Bundle;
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

import com.t2p.developer.citymart.R;
import com.t2p.developer.citymart.controller.AppInstance;
import com.t2p.developer.citymart.controller.utils.api.APIConnection;
import com.t2p.developer.citymart.controller.utils.dialog.AlertDialog;
import com.t2p.developer.citymart.views.main.settings.FragmentProfileAndSetting;
import com.t2p.developer.citymart.views.main.settings.ProfileAndSettingsMain;

import org.json.JSONObject;

/**
 * Serves as the click listener for both buttons and the focus listener for all twelve digit boxes,
 * so each callback branches on the view id.
 */
public class FragmentChangePIN extends Fragment implements View.OnFocusChangeListener, View.OnClickListener {


    //General
    ProfileAndSettingsMain profileAndSettingsMain;

    //PIN digit boxes
    EditText
            new_pin_1,
            new_pin_2,
            new_pin_3,
            new_pin_4,
            new_pin_5,
            new_pin_6,
            confirm_pin_1,
            confirm_pin_2,
            confirm_pin_3,
            confirm_pin_4,
            confirm_pin_5,
            confirm_pin_6;


    /**
     * Hidden fields that hold the typed text. Their contents, not the digit boxes, are what gets
     * validated and sent: pin_hide_2 is the new PIN and pin_hide_3 the confirmation.
     */
    EditText pin_hide_2, pin_hide_3;
    Button done_btn, back_btn;


    /**
     * Left empty because the framework recreates fragments through a public no-argument
     * constructor.
     */
    public FragmentChangePIN() {
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View mainView = inflater.inflate(R.layout.fragment_setting_change_pin, container, false);
        // The cast assumes the host is ProfileAndSettingsMain; any other host activity throws
        // ClassCastException here.
        profileAndSettingsMain = (ProfileAndSettingsMain) getActivity();

        // initView must run before setEvent, because setEvent attaches listeners to the views that
        // initView looks up.
        initView(mainView);
        setEvent();

        return mainView;
    }

    private void initView(View v) {
        new_pin_1 = v.findViewById(R.id.new_pin_1);
        new_pin_2 = v.findViewById(R.id.new_pin_2);
        new_pin_3 = v.findViewById(R.id.new_pin_3);
        new_pin_4 = v.findViewById(R.id.new_pin_4);
        new_pin_5 = v.findViewById(R.id.new_pin_5);
        new_pin_6 = v.findViewById(R.id.new_pin_6);

        confirm_pin_1 = v.findViewById(R.id.confirm_pin_1);
        confirm_pin_2 = v.findViewById(R.id.confirm_pin_2);
        confirm_pin_3 = v.findViewById(R.id.confirm_pin_3);
        confirm_pin_4 = v.findViewById(R.id.confirm_pin_4);
        confirm_pin_5 = v.findViewById(R.id.confirm_pin_5);
        confirm_pin_6 = v.findViewById(R.id.confirm_pin_6);

        pin_hide_2 = v.findViewById(R.id.pin_hide_2);
        // Made focusable in code so that tapping a digit box can move focus here.
        pin_hide_2.setFocusable(true);
        pin_hide_2.setFocusableInTouchMode(true);

        pin_hide_3 = v.findViewById(R.id.pin_hide_3);
        pin_hide_3.setFocusable(true);
        pin_hide_3.setFocusableInTouchMode(true);

        done_btn = v.findViewById(R.id.done_btn);
        back_btn = v.findViewById(R.id.back_btn);
    }

    private void setEvent() {
        back_btn.setOnClickListener(this);
        done_btn.setOnClickListener(this);

        new_pin_1.setOnFocusChangeListener(this);
        new_pin_2.setOnFocusChangeListener(this);
        new_pin_3.setOnFocusChangeListener(this);
        new_pin_4.setOnFocusChangeListener(this);
        new_pin_5.setOnFocusChangeListener(this);
        new_pin_6.setOnFocusChangeListener(this);

        confirm_pin_1.setOnFocusChangeListener(this);
        confirm_pin_2.setOnFocusChangeListener(this);
        confirm_pin_3.setOnFocusChangeListener(this);
        confirm_pin_4.setOnFocusChangeListener(this);
        confirm_pin_5.setOnFocusChangeListener(this);
        confirm_pin_6.setOnFocusChangeListener(this);

        //New PIN: mirror the hidden input into the digit boxes
        pin_hide_2.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            // Rebuilds all six boxes on every change: it clears them, then writes character i into
            // box i+1, so deleting a character also empties its box. For example, text "123" fills
            // boxes 1 to 3 and leaves 4 to 6 blank. Characters past the sixth are not shown.
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                new_pin_1.setText("");
                new_pin_2.setText("");
                new_pin_3.setText("");
                new_pin_4.setText("");
                new_pin_5.setText("");
                new_pin_6.setText("");

                for (int i = 0; i < s.length(); i++) {

                    if (i == 0) {
                        new_pin_1.setText(String.valueOf(s.charAt(i)));
                    } else if (i == 1) {
                        new_pin_2.setText(String.valueOf(s.charAt(i)));
                    } else if (i == 2) {
                        new_pin_3.setText(String.valueOf(s.charAt(i)));
                    } else if (i == 3) {
                        new_pin_4.setText(String.valueOf(s.charAt(i)));
                    } else if (i == 4) {
                        new_pin_5.setText(String.valueOf(s.charAt(i)));
                    } else if (i == 5) {
                        new_pin_6.setText(String.valueOf(s.charAt(i)));
                    }
                }

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Hides the keyboard only when the length is exactly six, using the hidden field's
                // window token.
                if (pin_hide_2.length() == 6) {
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(pin_hide_2.getWindowToken(), 0);
                }
            }
        });


        //Confirm PIN: mirror the hidden input into the digit boxes
        pin_hide_3.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            // Same mirroring as the new-PIN watcher, but into the six confirm boxes.
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                confirm_pin_1.setText("");
                confirm_pin_2.setText("");
                confirm_pin_3.setText("");
                confirm_pin_4.setText("");
                confirm_pin_5.setText("");
                confirm_pin_6.setText("");

                for (int i = 0; i < s.length(); i++) {

                    if (i == 0) {
                        confirm_pin_1.setText(String.valueOf(s.charAt(i)));
                    } else if (i == 1) {
                        confirm_pin_2.setText(String.valueOf(s.charAt(i)));
                    } else if (i == 2) {
                        confirm_pin_3.setText(String.valueOf(s.charAt(i)));
                    } else if (i == 3) {
                        confirm_pin_4.setText(String.valueOf(s.charAt(i)));
                    } else if (i == 4) {
                        confirm_pin_5.setText(String.valueOf(s.charAt(i)));
                    } else if (i == 5) {
                        confirm_pin_6.setText(String.valueOf(s.charAt(i)));
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Dismisses the keyboard once the confirmation reaches exactly six characters.
                if (pin_hide_3.length() == 6) {
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(pin_hide_3.getWindowToken(), 0);
                }
            }


        });
    }

    /*
     * Event Action
     * */
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Only gaining focus is handled; losing focus is ignored. Every new_pin box hands focus to
        // pin_hide_2 and every confirm_pin box to pin_hide_3, so typing always lands in a hidden
        // field.
        switch (v.getId()) {
            case R.id.new_pin_1:
                if (hasFocus) {
                    // Box 1 calls requestFocus directly rather than setFocus. initView already
                    // made the field focusable, so the outcome matches the other boxes.
                    pin_hide_2.requestFocus();
                    showSoftKeyboard(pin_hide_2);
                }
                break;
            case R.id.new_pin_2:
                if (hasFocus) {
                    setFocus(pin_hide_2);
                    showSoftKeyboard(pin_hide_2);
                }
                break;
            case R.id.new_pin_3:
                if (hasFocus) {
                    setFocus(pin_hide_2);
                    showSoftKeyboard(pin_hide_2);
                }
                break;
            case R.id.new_pin_4:
                if (hasFocus) {
                    setFocus(pin_hide_2);
                    showSoftKeyboard(pin_hide_2);
                }
                break;
            case R.id.new_pin_5:
                if (hasFocus) {
                    setFocus(pin_hide_2);
                    showSoftKeyboard(pin_hide_2);
                }
                break;
            case R.id.new_pin_6:
                if (hasFocus) {
                    setFocus(pin_hide_2);
                    showSoftKeyboard(pin_hide_2);
                }
                break;


            // Confirm boxes redirect to pin_hide_3 in the same way the new-PIN boxes redirect to
            // pin_hide_2.
            case R.id.confirm_pin_1:
                if (hasFocus) {
                    setFocus(pin_hide_3);
                    showSoftKeyboard(pin_hide_3);
                }
                break;
            case R.id.confirm_pin_2:
                if (hasFocus) {
                    setFocus(pin_hide_3);
                    showSoftKeyboard(pin_hide_3);
                }
                break;
            case R.id.confirm_pin_3:
                if (hasFocus) {
                    setFocus(pin_hide_3);
                    showSoftKeyboard(pin_hide_3);
                }
                break;
            case R.id.confirm_pin_4:
                if (hasFocus) {
                    setFocus(pin_hide_3);
                    showSoftKeyboard(pin_hide_3);
                }
                break;
            case R.id.confirm_pin_5:
                if (hasFocus) {
                    setFocus(pin_hide_3);
                    showSoftKeyboard(pin_hide_3);
                }
                break;
            case R.id.confirm_pin_6:
                if (hasFocus) {
                    setFocus(pin_hide_3);
                    showSoftKeyboard(pin_hide_3);
                }
                break;
        }
    }

    /**
     * Static helper that does nothing on null. It re-enables both focusability flags before
     * requesting focus, so the request still works if the field was made non-focusable.
     */
    public static void setFocus(EditText editText) {
        if (editText == null) return;
        editText.setFocusable(true);
        editText.setFocusableInTouchMode(true);
        editText.requestFocus();
    }

    /**
     * Before showing the keyboard, clears the matching hidden field, so tapping any digit box
     * restarts entry of that PIN. The clearing fires the TextWatcher, which blanks all six boxes.
     * Fields with other ids skip the clearing. getActivity() is used, so this runs only while the
     * fragment is attached.
     */
    public void showSoftKeyboard(EditText editText) {
        if (editText == null) return;
        switch (editText.getId()) {
            case R.id.pin_hide_2:
                if (pin_hide_2.getText().toString().length() > 0) {
                    pin_hide_2.setText("");
                }
                break;
            case R.id.pin_hide_3:
                if (pin_hide_3.getText().toString().length() > 0) {
                    pin_hide_3.setText("");
                }
                break;
        }

        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
        imm.showSoftInput(editText, 0);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.done_btn:
                // Both hidden fields need at least six characters. If either is shorter, the same
                // new-PIN message is shown without saying which field is short.
                if (pin_hide_2.length() < 6 || pin_hide_3.length() < 6)
                    AppInstance.AlertDialog().showAlert(getString(R.string.pin_new_incorrect));
                else {
                    // Reusing the current PIN is rejected before the match check is done. This
                    // relies on currentPIN having been set by the old-PIN step.
                    if (AppInstance.ProfileAndSettingInstance.currentPIN.equals(pin_hide_2.getText().toString())) {
                        AppInstance.AlertDialog().showAlert(getString(R.string.pin_noting_change));
                    } else if (pin_hide_2.getText().toString().equals(pin_hide_3.getText().toString())) {
                        // Sends the session GROUP_TOKEN, or an empty string if none is stored,
                        // along with the validated old PIN and the new PIN. The reply comes back
                        // through the callback.
                        APIConnection.UpdatePIN(AppInstance.getSession().getString("GROUP_TOKEN", ""),
                                AppInstance.ProfileAndSettingInstance.currentPIN, pin_hide_2.getText().toString(),
                                new APIConnection.CallbackAPI() {
                                    @Override
                                    public void callbackAPI(String apiName, int status_code, String status_msg, JSONObject responseObj) {
                                        // -50100 is left unanswered here
                                        if (status_code != -50100) {
                                            // Status 1 shows a success alert whose action calls
                                            // clearViewAndSetView with a new
                                            // FragmentProfileAndSetting.
                                            if (status_code == 1) {
                                                AppInstance.AlertDialog().showAlertWithIcon(status_msg, "SUCCESS", new AlertDialog.SetEventAction() {
                                                    @Override
                                                    public void action(View v2) {
                                                        profileAndSettingsMain.clearViewAndSetView(new FragmentProfileAndSetting());
                                                    }
                                                });
                                            } else if (status_code == -18000) {
                                                // Code -18000 uses the alert overload with an extra
                                                // true argument. Any other code shows the plain
                                                // failure alert with the server's message.
                                                AppInstance.AlertDialog().showAlertWithIcon(status_msg, "FAIL", true);
                                            } else {
                                                AppInstance.AlertDialog().showAlertWithIcon(status_msg, "FAIL");
                                            }
                                        }
                                    }
                                });
                    } else {
                        // Reached when both entries are six or more characters and differ from the
                        // current PIN, but do not match each other.
                        AppInstance.AlertDialog().showAlert(getString(R.string.pin_not_match));
                    }
                }
                break;


            case R.id.back_btn:
                // Delegates to the activity's back handling, so leaving this screen follows the
                // host's navigation.
                getActivity().onBackPressed();
                break;
        }
    }
}
