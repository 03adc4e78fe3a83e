/*
 * Runs the sign-in screen inside the SignUpMain activity, where the user either logs in with a
 * phone number and password or starts registration by validating a card number. The two modes are
 * tabs toggled by login_btn and card_regis_btn, and the chosen mode is kept in
 * AppInstance.SignupInstance.loginState so it survives re-creation. The done button sends the
 * matching APIConnection request, and replies come back through callbackAPI keyed by API name. A
 * successful phone or Facebook login chains UpdateMobileToken, then GetNewsList, then the host's
 * checkLoginStatus. A valid card hands the user to the next signup fragment chosen by card type.
 */
package com.t2p.developer.citymart.views;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.t2p.developer.citymart.R;
import com.t2p.developer.citymart.controller.AppInstance;
import com.t2p.developer.citymart.controller.utils.Util;
import com.t2p.developer.citymart.controller.utils.adjust.AdjustEventHelper;
import com.t2p.developer.citymart.controller.utils.api.APIConnection;
import com.t2p.developer.citymart.controller.utils.dialog.AlertDialog;
import com.t2p.developer.citymart.controller.utils.notifications.SilentNotificationsPreference;
import com.t2p.developer.citymart.model.InternationalPrefixes;
import com.t2p.developer.citymart.model.NewsHeadersModel;
import com.t2p.developer.citymart.views.forget.password.FragmentForgetPasswordInputAccount;
import com.t2p.developer.citymart.views.main.topup.Scanner;
import com.t2p.developer.citymart.views.signup.FragmentSignUpNRCOrPassport;
import com.t2p.developer.citymart.views.signup.FragmentSignupAskSerialNumber;
import com.t2p.developer.citymart.views.signup.SignUpMain;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the click listener for every button and as the APIConnection callback, so all network
 * replies except the news request land in callbackAPI.
 */
public class FragmentLoginOrSignupWithCard extends Fragment implements View.OnClickListener, APIConnection.CallbackAPI {

    Button back_btn;
    Button done_btn;
    View login_input_view;
    View card_regis_input_view;
    View login_input_view_2;
    View facebook_login_btn;

    EditText phone_number_input;
    EditText password_number_input;
    EditText card_number_input;

    TextView login_btn;
    TextView card_regis_btn;
    TextView forget_pass_btn;
    RelativeLayout scan_btn;

    /**
     * These highlight views mark the active tab: nrc_btn_highlight shows with the login tab,
     * passport_btn_highlight with the card tab.
     */
    View nrc_btn_highlight;
    View passport_btn_highlight;

    /**
     * Set by casting the host activity in onCreateView, so this fragment throws ClassCastException
     * if hosted by anything other than SignUpMain.
     */
    SignUpMain signUpMain;
    EditText phone_account_kit_input;
    SilentNotificationsPreference silentNotificationsPreference;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_login_or_register_card, container, false);
        signUpMain = (SignUpMain) getActivity();
        // The shared session is cleared each time the view is built, before either flow starts.
        AppInstance.getSession().clear();

        // initView must run first because setEvent and setAccountKit read the fields it assigns;
        // reversing the order would throw NullPointerException.
        initView(view);
        setEvent();
        setAccountKit();

        silentNotificationsPreference = SilentNotificationsPreference.Companion.getInstance(getActivity().getApplicationContext());

        silentNotificationsPreference.ls();

        // performClick runs onClick, so restoring the tab goes through the same visibility changes
        // and loginState writes as a real tap. On the card tab, a card number stored by an earlier
        // CardValidate success is put back into the input.
        if (AppInstance.SignupInstance.loginState) {
            login_btn.performClick();
        } else {
            card_regis_btn.performClick();
            if(AppInstance.SignupInstance.CardNumber != null && !AppInstance.SignupInstance.CardNumber.equals("")) {
                card_number_input.setText(AppInstance.SignupInstance.CardNumber);
            }
        }

        return view;
    }

    private void setAccountKit() {
        try {
            // Reads each entry's "CallingCode" into a list; a JSONException ends the loop early
            // and is only printed.
            JSONArray internationalPrefixes = InternationalPrefixes.getInternationalPrefixes().getJSONArray("International_prefixes");
            List<String> listCC = new ArrayList<>();
            for (int i = 0; i < internationalPrefixes.length(); i++) {
                String callingCode = internationalPrefixes.getJSONObject(i).getString("CallingCode");
                listCC.add(callingCode);
            }

            ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_dropdown_item, listCC);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void initView(View view) {
        back_btn = view.findViewById(R.id.back_btn);
        done_btn = view.findViewById(R.id.done_btn);
        login_input_view = view.findViewById(R.id.login_input_view);
        card_regis_input_view = view.findViewById(R.id.card_regis_input_view);
        login_input_view_2 = view.findViewById(R.id.login_input_view_2);
        facebook_login_btn = view.findViewById(R.id.facebook_login_btn);

        phone_number_input = view.findViewById(R.id.phone_number_input);
        password_number_input = view.findViewById(R.id.password_number_input);
        card_number_input = view.findViewById(R.id.card_number_input);

        login_btn = view.findViewById(R.id.login_btn);
        card_regis_btn = view.findViewById(R.id.card_regis_btn);
        forget_pass_btn = view.findViewById(R.id.forget_pass_btn);

        scan_btn = view.findViewById(R.id.scan_btn);

        nrc_btn_highlight = view.findViewById(R.id.nrc_btn_highlight);
        passport_btn_highlight = view.findViewById(R.id.passport_btn_highlight);
        phone_account_kit_input = view.findViewById(R.id.phone_account_kit_input);

        Util.initTypFaceRobotoMedium(phone_account_kit_input);
    }

    private void setEvent() {
        back_btn.setOnClickListener(this);
        done_btn.setOnClickListener(this);
        login_btn.setOnClickListener(this);
        card_regis_btn.setOnClickListener(this);
        forget_pass_btn.setOnClickListener(this);
        facebook_login_btn.setOnClickListener(this);
        // Passing null removes any key listener set on this field.
        phone_account_kit_input.setOnKeyListener(null);

        scan_btn.setOnClickListener(this);
        phone_number_input.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping an empty phone field seeds it with "09" and moves the cursor to the end,
                // so typing continues after the prefix.
                if (phone_number_input.getText().length() == 0) {
                    phone_number_input.setText("09");
                    Selection.setSelection(phone_number_input.getText(), phone_number_input.getText().length());
                }
            }
        });

        // Keep the local "09" prefix in front of the phone number
        phone_number_input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Any edit that leaves text not starting with "09" resets it to "09"; for example,
                // deleting "0912" down to "0" or to empty gives "09". The setText call re-enters
                // this watcher, but the new text passes the check, so it stops after one extra
                // pass.
                if (!phone_number_input.getText().toString().startsWith("09")) {

                    phone_number_input.setText("09");
                    Selection.setSelection(phone_number_input.getText(), phone_number_input.getText().length());
                }
            }
        });

        phone_number_input.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                // On losing focus, colons and dashes are stripped; for example, "09-123:45"
                // becomes "0912345". Text that still begins with "09" passes the watcher
                // unchanged.
                if (!b) {
                    if (phone_number_input.getText().toString().length() > 0) {
                        String targetValue = phone_number_input.getText().toString().replace(":", "").replace("-", "");
                        phone_number_input.setText(targetValue);
                    }
                }
            }
        });

        password_number_input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Only letters, digits, dot, question mark and space are allowed. For example,
                // "abc!" fails, which dims and disables the login tab button and sets an error on
                // the field. Going back to allowed text re-enables it.
                if(!charSequence.toString().matches("[a-zA-Z0-9.? ]*")){
                    login_btn.setAlpha(0.5f);
                    login_btn.setEnabled(false);
                    password_number_input.setError(getString(R.string.error_input_special_character));

                }else{
                    login_btn.setAlpha(1.0f);
                    login_btn.setEnabled(true);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_btn:
                Util.hideKeybroad(getActivity());
                getActivity().onBackPressed();

                break;
            case R.id.done_btn:
                Util.hideKeybroad(getActivity());

                // loginState decides which request the done button sends: phone login on the login
                // tab, card validation otherwise.
                if (AppInstance.SignupInstance.loginState) {
                    // The request drops the first two characters, so "0912345678" is sent as
                    // "+95912345678"; an empty field sends nothing.
                    if (phone_number_input.getText().length() > 0) {
                        // Replace the local "09" prefix with the international "+959"
                        APIConnection.PhoneLogin("+959" + phone_number_input.getText().toString().substring(2), password_number_input.getText().toString(), true, this);
                    }
                } else {
                    // Only length is checked here, with 16 or more characters passed to the
                    // server; a shorter value shows an alert and sends no request.
                    if (card_number_input.getText().length() >= 16) {
                        // The reply arrives in callbackAPI under "CardValidate".
                        APIConnection.CardValidate(null, card_number_input.getText().toString(), null, null, this);
                    } else {
                        AppInstance.AlertDialog().showAlert(getString(R.string.card_number_input_incorrect));
                    }
                }
                break;
            case R.id.login_btn:
                Util.hideKeybroad(getActivity());

                login_btn.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
                card_regis_btn.setTextColor(ContextCompat.getColor(getContext(), R.color.text_color_black_soft));
                nrc_btn_highlight.setVisibility(View.VISIBLE);
                passport_btn_highlight.setVisibility(View.INVISIBLE);
                login_input_view.setVisibility(View.VISIBLE);
                card_regis_input_view.setVisibility(View.INVISIBLE);
                login_input_view_2.setVisibility(View.VISIBLE);
                done_btn.setText(getString(R.string.login_btn_text_));
                // The login tab sets registerWith to "NO"; the card tab leaves it alone until a
                // CardValidate success sets it to "Card".
                AppInstance.SignupInstance.loginState = true;
                AppInstance.SignupInstance.registerWith = "NO";
                break;
            case R.id.card_regis_btn:
                Util.hideKeybroad(getActivity());

                login_btn.setTextColor(ContextCompat.getColor(getContext(), R.color.text_color_black_soft));
                card_regis_btn.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
                nrc_btn_highlight.setVisibility(View.INVISIBLE);
                passport_btn_highlight.setVisibility(View.VISIBLE);
                login_input_view.setVisibility(View.INVISIBLE);
                card_regis_input_view.setVisibility(View.VISIBLE);
                login_input_view_2.setVisibility(View.INVISIBLE);
                done_btn.setText(getString(R.string.register_with_your_card_text));
                AppInstance.SignupInstance.loginState = false;
                break;

            case R.id.facebook_login_btn:
                Util.hideKeybroad(getActivity());

                signUpMain.loginWithFacebook();
                break;
            case R.id.forget_pass_btn:
                Util.hideKeybroad(getActivity());

                signUpMain.setView(new FragmentForgetPasswordInputAccount());
                break;
            case R.id.scan_btn:
                Util.hideKeybroad(getActivity());

                // The scanner is started with Action "regisWithCard" and the host activity is
                // finished, so this fragment goes away with it.
                Intent myIntent = new Intent(AppInstance.getActivity(), Scanner.class);
                myIntent.putExtra("Action", "regisWithCard");
                getActivity().startActivity(myIntent);
                getActivity().finish();
                break;
            case R.id.phone_account_kit_input:
                Util.hideKeybroad(getActivity());

                break;
        }
    }

    @Override
    public void callbackAPI(String API, int resultCode, String message, JSONObject data) {
        // Dispatches on the API name each APIConnection reply carries; names with no case are
        // ignored.
        switch (API) {
            case "CardValidate":
                if (resultCode == 1) {
                    AdjustEventHelper.Companion.trackAttemptRegisterEvent();
                    // The card number is saved to SignupInstance before the input is cleared,
                    // which lets onCreateView restore it when the card tab is shown again.
                    AppInstance.SignupInstance.CardNumber = card_number_input.getText().toString();
                    card_number_input.setText("");

                    try {
                        // getBoolean throws if "IsHasReward" is missing; the catch only prints, so
                        // no next screen is shown and registerWith is not set.
                        AppInstance.SignupInstance.IsHasReward = data.getBoolean("IsHasReward");
                        AppInstance.SignupInstance.registerWith = "Card";

                        // When the reply carries a non-null "Account", the whole reply object is
                        // passed to the host before routing.
                        if (!data.isNull("Account")) {
                            signUpMain.setAccountDetail(data);
                        }
                        // CardType 1000, 1100, 1200 or 1900 always goes to
                        // FragmentSignUpNRCOrPassport. 2000 or 2900 goes there only when
                        // IsHasReward is true, otherwise to FragmentSignupAskSerialNumber. Any
                        // other value shows an alert and stays here.
                        switch (data.getInt("CardType")) {
                            case 1000:
                            case 1100:
                            case 1200:
                            case 1900:
                                signUpMain.setView(new FragmentSignUpNRCOrPassport());
                                break;

                            case 2000:
                            case 2900:
                                if(AppInstance.SignupInstance.IsHasReward){
                                    signUpMain.setView(new FragmentSignUpNRCOrPassport());

                                }else {
                                    signUpMain.setView(new FragmentSignupAskSerialNumber());
                                }
                                break;
                            default:
                                AppInstance.AlertDialog().showAlertWithIcon("Unknow Card Type", "FAIL");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                } else {
                    // For result -16006 the alert's action clears the card input and switches to
                    // the login tab through performClick; other failures show a plain alert.
                    if (resultCode == -16006) {
                        AppInstance.AlertDialog().showAlertWithIcon(message, "FAIL", new AlertDialog.SetEventAction() {
                            @Override
                            public void action(View v) {
                                card_number_input.setText("");
                                login_btn.performClick();
                            }
                        });
                    } else {
                        AppInstance.AlertDialog().showAlertWithIcon(message, "FAIL");
                    }

                }
                break;
            case "PhoneLogin":
                if (resultCode == 1) {
                    // Login data and stored cards are loaded into the session first, because the
                    // next request reads GROUP_TOKEN from it, with "" as the default. Its reply
                    // returns here as "UpdateMobileToken".
                    AppInstance.getSession().setLoginData(data);
                    AppInstance.getSession().setCardsFromStorage();

                    APIConnection.UpdateMobileToken(AppInstance.getSession().getString("GROUP_TOKEN", ""), this);

                } else {
                    AppInstance.AlertDialog().showAlertWithIcon(message, "FAIL");
                }
                break;
            case "FacebookLogin":
                // Same success path as "PhoneLogin", started from onFacebookCallback.
                if (resultCode == 1) {
                    AppInstance.getSession().setLoginData(data);
                    AppInstance.getSession().setCardsFromStorage();
                    APIConnection.UpdateMobileToken(AppInstance.getSession().getString("GROUP_TOKEN", ""), this);

                } else {
                    AppInstance.AlertDialog().showAlertWithIcon(message, "FAIL");

                }
                break;

            case "UpdateMobileToken":
                // Runs whatever UpdateMobileToken returned, asking for page "1" of size "10" in
                // "specialoffers". The reply goes to this anonymous callback, not the outer
                // switch.
                APIConnection.GetNewsList(AppInstance.getSession().getString("GROUP_TOKEN", ""), "10", "1", "specialoffers", new APIConnection.CallbackAPI() {
                    @Override
                    public void callbackAPI(String API, int resultCode, String message, JSONObject data) {
                        // Fields are parsed only for result 1; -50100 and every other code skip
                        // parsing. checkLoginStatus below still runs in every case, including
                        // after a JSONException.
                        if (resultCode != -50100) {
                            if (resultCode == 1) {
                                try {
                                    // These two flags are set before parsing, so they stay true
                                    // even if a later getInt or getString throws.
                                    AppInstance.CardFragmentInstance.ShowSpecialCard = true;
                                    AppInstance.CardFragmentInstance.IsCheckGift = true;

                                    AppInstance.NewsHighlightInstance.PageNo = data.getInt("PageNo");

                                    AppInstance.NewsHighlightInstance.PageSize = data.getInt("PageSize");
                                    AppInstance.NewsHighlightInstance.TotalPage = data.getInt("TotalPage");
                                    AppInstance.NewsHighlightInstance.ImageUrl = data.getString("ImageUrl");

                                    JSONArray headersArray = data.getJSONArray("NewsHeaders");

                                    // The header list is replaced rather than appended to, so each
                                    // successful fetch holds only this page. Each entry is mapped
                                    // to NewsHeadersModel by Gson from its JSON text.
                                    AppInstance.NewsHighlightInstance.NewsHeaders = new ArrayList<>();
                                    Gson gson = new Gson();
                                    for (int i = 0; i < headersArray.length(); i++) {
                                        JSONObject jsonObject = headersArray.getJSONObject(i);
                                        NewsHeadersModel model = gson.fromJson(jsonObject.toString(), NewsHeadersModel.class);
                                        AppInstance.NewsHighlightInstance.NewsHeaders.add(model);
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                        signUpMain.checkLoginStatus();

                    }
                });

                break;
        }
    }

    /**
     * Called by the host with the Facebook access token; the reply arrives as "FacebookLogin".
     */
    public void onFacebookCallback(String accessToken, final JSONObject userInfo) {
        APIConnection.FacebookLogin(accessToken, this);
    }

    @Override
    public void onPause() {
        super.onPause();
    }


}
