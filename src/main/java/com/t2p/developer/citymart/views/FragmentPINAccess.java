/*
 * Shows a six-digit PIN entry screen for a user who already has a session, checks the PIN with the
 * server, and then hands control back to the host SignUpMain activity. Typed input goes into one
 * hidden field, pin_hide. Its text watcher mirrors each character into the six visible boxes. Once
 * six characters are present, it runs a chain of calls: ValidatePIN, then UpdateMobileToken, then
 * GetNewsList, and finally signUpMain.checkLoginStatus(). Focus on any visible box is redirected
 * to the hidden field, and the shared flag AppInstance.pinAccessIsAppear is true while this screen
 * shows and set false on the paths here that leave it.
 */
package com.t2p.developer.citymart.views;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.t2p.developer.citymart.R;
import com.t2p.developer.citymart.controller.AppInstance;
import com.t2p.developer.citymart.controller.utils.Util;
import com.t2p.developer.citymart.controller.utils.api.APIConnection;
import com.t2p.developer.citymart.controller.utils.dialog.AlertDialog;
import com.t2p.developer.citymart.controller.utils.dialog.ProgressBarDialog;
import com.t2p.developer.citymart.model.NewsHeadersModel;
import com.t2p.developer.citymart.views.forget.pin.FragmentForgetPIN;
import com.t2p.developer.citymart.views.signup.SignUpMain;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FragmentPINAccess extends Fragment implements View.OnFocusChangeListener {

    // object

    TextView another_account_btn;
    TextView forget_pin_btn;

    /**
     * Six display-only boxes. Focus on any of them is sent on to pin_hide, and their text is
     * written only through clearPINInput and the pin_hide watcher.
     */
    EditText pin_1;
    EditText pin_2;
    EditText pin_3;
    EditText pin_4;
    EditText pin_5;
    EditText pin_6;
    /**
     * Holds the actual PIN the user types; its length drives both the mirroring into pin_1 to
     * pin_6 and the validation request.
     */
    EditText pin_hide;

    /**
     * Host activity, used to swap fragments and to re-check login status after the PIN is
     * accepted.
     */
    SignUpMain signUpMain;

    public static Fragment getNewInstance() {
        return new FragmentPINAccess();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.pin_access, container, false);

        // The cast requires this fragment to be hosted by SignUpMain; any other activity throws
        // ClassCastException here.
        signUpMain = (SignUpMain) getActivity();
        AppInstance.pinAccessIsAppear = true;

        initView(view);
        setEvent();

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Set again on each resume so the flag is true whenever this screen is back in front, even
        // after a path below cleared it.
        AppInstance.pinAccessIsAppear = true;
    }

    // method

    private void initView(View view) {

        another_account_btn = view.findViewById(R.id.another_account_btn);
        forget_pin_btn = view.findViewById(R.id.forget_pin_btn);

        pin_1 = view.findViewById(R.id.pin_1);
        pin_2 = view.findViewById(R.id.pin_2);
        pin_3 = view.findViewById(R.id.pin_3);
        pin_4 = view.findViewById(R.id.pin_4);
        pin_5 = view.findViewById(R.id.pin_5);
        pin_6 = view.findViewById(R.id.pin_6);
        pin_hide = view.findViewById(R.id.pin_hide);

        // Lets the hidden field take focus from touch as well, since onFocusChange moves focus to
        // it from every visible box.
        pin_hide.setFocusable(true);
        pin_hide.setFocusableInTouchMode(true);
    }

    private void setEvent() {

        another_account_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Logs out of the current account: clears the session and blanks the three offer
                // caches in configuration, then opens MemberOrSignup and finishes this activity so
                // back cannot return here.
                AppInstance.getSession().clear();
                AppInstance.getConfiguration().putString("OFFERS_HIGHLIGHT_CACHE", "");
                AppInstance.getConfiguration().putString("OFFERS_PROMOTION_CACHE", "");
                AppInstance.getConfiguration().putString("OFFERS_PROMOTION_DETAILS_CACHE", "");

                Intent intent = new Intent(getActivity().getApplicationContext(), MemberOrSignup.class);
                startActivity(intent);
                getActivity().finish();

                AppInstance.pinAccessIsAppear = false;
            }
        });

        forget_pin_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Asks for confirmation first. Only the dialog's action starts the PINRecovery
                // request, using the stored GROUP_TOKEN or an empty token if none is stored.
                AppInstance.AlertDialog().showAlert(getString(R.string.forget_pin_message), new AlertDialog.SetEventAction() {
                    @Override
                    public void action(View view) {

                        APIConnection.PINRecovery(AppInstance.getSession().getString("GROUP_TOKEN", ""), new APIConnection.CallbackAPI() {
                            @Override
                            public void callbackAPI(String apiName, int errorCode, String message, JSONObject json_dict) {

                                // Code -50100 is ignored and 1 is success. For -18000 and any
                                // other code the server message is shown, with -18000 passing true
                                // to the alert.
                                switch (errorCode) {
                                    case -50100:
                                        break;
                                    case 1:
                                        try {

                                            // Stores the recovery data in the shared
                                            // ForgetPINInstance before switching to
                                            // FragmentForgetPIN. If any of the five keys is
                                            // missing, getString throws, the later fields stay
                                            // unset and the screen does not change.
                                            AppInstance.ForgetPINInstance.send_to = json_dict.getString("SendTo");
                                            AppInstance.ForgetPINInstance.Token = json_dict.getString("Token");
                                            AppInstance.ForgetPINInstance.Action = json_dict.getString("Action");
                                            AppInstance.ForgetPINInstance.OTPRef = json_dict.getString("OTPRef");
                                            AppInstance.ForgetPINInstance.Signature = json_dict.getString("Signature");

                                            signUpMain.setView(new FragmentForgetPIN());

                                            AppInstance.pinAccessIsAppear = false;

                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                        break;
                                    case -18000:
                                        AppInstance.AlertDialog().showAlert(message, true);
                                        break;
                                    default:
                                        AppInstance.AlertDialog().showAlert(message);
                                        break;
                                }
                            }
                        });
                    }
                }, true);
            }
        });

        pin_1.setOnFocusChangeListener(this);
        pin_2.setOnFocusChangeListener(this);
        pin_3.setOnFocusChangeListener(this);
        pin_4.setOnFocusChangeListener(this);
        pin_5.setOnFocusChangeListener(this);
        pin_6.setOnFocusChangeListener(this);
        pin_hide.setOnFocusChangeListener(this);

        pin_hide.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                // Rebuilds all six boxes from the whole current text on every change, so deletions
                // are handled too. For example, text "123" clears the boxes, then sets pin_1 to 1,
                // pin_2 to 2 and pin_3 to 3, leaving pin_4 to pin_6 empty; characters past the
                // sixth are not shown.
                clearPINInput();

                for (int j = 0; j < charSequence.length(); j++) {

                    if (j==0) {
                        pin_1.setText(String.valueOf(charSequence.charAt(j)));
                    } else if (j==1) {
                        pin_2.setText(String.valueOf(charSequence.charAt(j)));
                    } else if (j==2) {
                        pin_3.setText(String.valueOf(charSequence.charAt(j)));
                    } else if (j==3) {
                        pin_4.setText(String.valueOf(charSequence.charAt(j)));
                    } else if (j==4) {
                        pin_5.setText(String.valueOf(charSequence.charAt(j)));
                    } else if (j==5) {
                        pin_6.setText(String.valueOf(charSequence.charAt(j)));
                    }

                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

                // Validation starts only when the text is exactly six characters long; shorter
                // input just waits. The keyboard is hidden and the progress dialog stays up until
                // a later callback hides it.
                if (pin_hide.length() == 6) {

                    Util.hideKeybroad(getActivity());
                    final ProgressBarDialog progressBarDialog = new ProgressBarDialog();
                    progressBarDialog.showProgress();

                    APIConnection.hideAlertOnce();
                    APIConnection.ValidatePIN(AppInstance.getSession().getString("GROUP_TOKEN", ""), pin_hide.getText().toString(), new APIConnection.CallbackAPI() {
                        @Override
                        public void callbackAPI(String apiName, int errorCode, String message, JSONObject json_dict) {

                            // On code 1 the PIN is accepted and the chain continues. On -18000 and
                            // other codes the progress is hidden and the message is shown with a
                            // FAIL icon, leaving the user here to retry. -50100 only hides the
                            // progress.
                            switch (errorCode) {
                                case -50100:
                                    progressBarDialog.hideProgress();
                                    break;
                                case 1:

                                    APIConnection.hideAlertOnce();
                                    APIConnection.UpdateMobileToken(AppInstance.getSession().getString("GROUP_TOKEN", ""), new APIConnection.CallbackAPI() {
                                        @Override
                                        public void callbackAPI(String apiName, int errorCode, String message, JSONObject json_dict) {

                                            // Every result code hides the progress dialog the same
                                            // way, and the news request below runs whatever code
                                            // this call returned.
                                            switch (errorCode) {
                                                case -50100:
                                                    progressBarDialog.hideProgress();
                                                    break;
                                                case 1:
                                                    progressBarDialog.hideProgress();
                                                    break;
                                                default:
                                                    progressBarDialog.hideProgress();
                                                    break;
                                            }

                                            APIConnection.hideAlertOnce();
                                            // Loads the first page of ten specialoffers items into
                                            // NewsHighlightInstance, turning each NewsHeaders
                                            // entry into a NewsHeadersModel with Gson on code 1. A
                                            // JSONException stops loading at the failing key, so
                                            // the list may be partial or still hold an earlier
                                            // load.
                                            APIConnection.GetNewsList(AppInstance.getSession().getString("GROUP_TOKEN", ""), "10", "1", "specialoffers", new APIConnection.CallbackAPI() {
                                                @Override
                                                public void callbackAPI(String apiName, int errorCode, String message, JSONObject json_dict) {

                                                    switch (errorCode) {
                                                        case -50100:
                                                            break;
                                                        case 1:

                                                            try {
                                                                AppInstance.NewsHighlightInstance.PageNo = json_dict.getInt("PageNo");
                                                                AppInstance.NewsHighlightInstance.PageSize = json_dict.getInt("PageSize");
                                                                AppInstance.NewsHighlightInstance.TotalPage = json_dict.getInt("TotalPage");
                                                                AppInstance.NewsHighlightInstance.ImageUrl = json_dict.getString("ImageUrl");

                                                                JSONArray newsHeaders = json_dict.getJSONArray("NewsHeaders");
                                                                AppInstance.NewsHighlightInstance.NewsHeaders = new ArrayList<>();

                                                                Gson gson = new Gson();
                                                                for (int i = 0; i < newsHeaders.length(); i++) {
                                                                    AppInstance.NewsHighlightInstance.NewsHeaders.add(gson.fromJson(newsHeaders.getJSONObject(i).toString(), NewsHeadersModel.class));
                                                                }

                                                            } catch (JSONException e) {
                                                                e.printStackTrace();
                                                            }

                                                            break;
                                                        default:
                                                            break;
                                                    }

                                                    // Runs for every result code of the news request, so
                                                    // login goes on even when the offers did not load.
                                                    AppInstance.pinAccessIsAppear = false;
                                                    signUpMain.checkLoginStatus();

                                                }
                                            });
                                        }
                                    });

                                    break;
                                case -18000:
                                    progressBarDialog.hideProgress();
                                    AppInstance.AlertDialog().showAlertWithIcon(message, "FAIL", true);
                                    break;
                                default:
                                    progressBarDialog.hideProgress();
                                    AppInstance.AlertDialog().showAlertWithIcon(message, "FAIL");
                                    break;
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Empties only the six visible boxes; pin_hide keeps its text.
     */
    private void clearPINInput() {

        pin_1.setText("");
        pin_2.setText("");
        pin_3.setText("");
        pin_4.setText("");
        pin_5.setText("");
        pin_6.setText("");
    }


    @Override
    public void onFocusChange(View view, boolean b) {

        // Any visible box getting focus sends focus and the keyboard to pin_hide. When pin_hide
        // itself gets focus with text in it, the text is cleared, which through the watcher also
        // empties the boxes, so touching the PIN row starts entry over.
        switch (view.getId()) {

            case R.id.pin_1:

                if (b) {
                    pin_hide.requestFocus();
                    showSoftKeyboard(pin_hide);
                }
                break;
            case R.id.pin_2:

                if (b) {
                    setFocus(pin_hide);
                    showSoftKeyboard(pin_hide);
                }
                break;
            case R.id.pin_3:

                if (b) {
                    setFocus(pin_hide);
                    showSoftKeyboard(pin_hide);
                }
                break;
            case R.id.pin_4:

                if (b) {
                    setFocus(pin_hide);
                    showSoftKeyboard(pin_hide);
                }
                break;
            case R.id.pin_5:

                if (b) {
                    setFocus(pin_hide);
                    showSoftKeyboard(pin_hide);
                }
                break;
            case R.id.pin_6:

                if (b) {
                    setFocus(pin_hide);
                    showSoftKeyboard(pin_hide);
                }
                break;
            case R.id.pin_hide:
                if (b) {
                    if (pin_hide.length() > 0) {
                        pin_hide.setText("");
                    }
                }
                break;
        }

    }

    /**
     * Null is ignored. Turns on both focus flags before asking for focus, so the request works
     * even on a view that was not focusable.
     */
    public static void setFocus(EditText editText) {

        if (editText == null)
            return;

        editText.setFocusable(true);
        editText.setFocusableInTouchMode(true);
        editText.requestFocus();
    }

    /**
     * Null is ignored. Uses the activity's input method service, so the fragment must be attached
     * when this is called.
     */
    public void showSoftKeyboard(EditText editText) {

        if (editText == null)
            return;

        InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(editText, 0);
    }

}
