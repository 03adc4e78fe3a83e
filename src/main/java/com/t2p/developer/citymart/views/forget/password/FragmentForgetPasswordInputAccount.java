/*
 * Asks which account a forgotten password belongs to and starts recovery for it. The account is
 * given as a new-style NRC (three picker fields plus a number), a passport (country code plus
 * number) or an old NRC (two text fields). Three tab buttons switch the visible input group and
 * store the tab name in AppInstance.ForgetPasswordInstance.AccountField. On continue, that name
 * selects a validation branch, which replaces AccountField with the API field name, fills
 * AccountValue and calls APIConnection.PasswordRecovery. Picker fields open DataPickerDialog or
 * CountryPicker on click or focus, and the shared nrcEditing field records which one the picked
 * value belongs to. A successful response stores the OTP details in ForgetPasswordInstance and
 * moves to FragmentForgetPasswordVerifyOTP.
 */
package com.t2p.developer.citymart.views.forget.password;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.text.InputFilter;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mukesh.countrypicker.CountryPicker;
import com.mukesh.countrypicker.CountryPickerListener;
import com.reginald.editspinner.EditSpinner;
import com.t2p.developer.citymart.R;
import com.t2p.developer.citymart.controller.AppInstance;
import com.t2p.developer.citymart.controller.utils.Util;
import com.t2p.developer.citymart.controller.utils.api.APIConnection;
import com.t2p.developer.citymart.controller.utils.dialog.DataPickerDialog;
import com.t2p.developer.citymart.views.signup.SignUpMain;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FragmentForgetPasswordInputAccount extends Fragment implements View.OnClickListener, View.OnFocusChangeListener, TextView.OnEditorActionListener {

    Button back_btn, continue_btn;
    EditSpinner nrc_input_1, nrc_input_2, nrc_input_3, country_code_input;
    EditText old_nrc_input_1, old_nrc_input_2, nrc_input_4, passport_name_input, passport_number_input;
    TextView nrc_btn, passport_btn, old_nrc_btn;
    DataPickerDialog dataPickerDialog;
    RelativeLayout nrc_input_view, old_nrc_input_view, passport_input_view;
    View nrc_btn_highlight, passport_btn_highlight, old_nrc_btn_highlight;
    SignUpMain signUpMain;
    /**
     * Parsed NRCPREFIX_STATE configuration. It is also read again whenever a state is picked, to
     * reload that state's descriptions.
     */
    JSONArray states;
    CountryPicker picker;
    /**
     * Option lists shown by the picker dialog. descriptionNames is replaced whenever the state in
     * nrc_input_1 changes.
     */
    List<String> stateNames, descriptionNames, typeNames;
    /**
     * Set by the NRC tab press and cleared on nrc_input_1's next focus gain, so that one focus
     * gain does not open the picker.
     */
    boolean isClickNRC = false;
    /**
     * Holds the view id of the field whose picker is open. The dialog's selected callback uses it
     * to route the chosen value.
     */
    int nrcEditing;
    /**
     * The tab name saved at the moment continue is pressed, before AccountField is overwritten.
     */
    String selectedTab;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_forget_password_input_account, container, false);
        signUpMain = (SignUpMain) getActivity();
        initView(view);
        setEvent();
        // Selects the NRC tab at start, which sets AccountField to "NRC" and isClickNRC to true.
        nrc_btn.performClick();
        return view;
    }

    private void initView(View view) {
        back_btn = view.findViewById(R.id.back_btn);
        continue_btn = view.findViewById(R.id.continue_btn);
        nrc_input_view = view.findViewById(R.id.nrc_input_view);
        old_nrc_input_view = view.findViewById(R.id.old_nrc_input_view);
        passport_input_view = view.findViewById(R.id.passport_input_view);
        nrc_input_4 = view.findViewById(R.id.nrc_input_4);
        passport_name_input = view.findViewById(R.id.passport_name_input);
        passport_number_input = view.findViewById(R.id.passport_number_input);
        old_nrc_input_1 = view.findViewById(R.id.old_nrc_input_1);
        old_nrc_input_2 = view.findViewById(R.id.old_nrc_input_2);
        nrc_input_1 = view.findViewById(R.id.nrc_input_1);
        nrc_input_2 = view.findViewById(R.id.nrc_input_2);
        nrc_input_3 = view.findViewById(R.id.nrc_input_3);
        nrc_btn = view.findViewById(R.id.nrc_btn);
        passport_btn = view.findViewById(R.id.passport_btn);
        old_nrc_btn = view.findViewById(R.id.old_nrc_btn);
        nrc_btn_highlight = view.findViewById(R.id.nrc_btn_highlight);
        passport_btn_highlight = view.findViewById(R.id.passport_btn_highlight);
        old_nrc_btn_highlight = view.findViewById(R.id.old_nrc_btn_highlight);
        country_code_input = view.findViewById(R.id.country_code_input);

        passport_name_input.setFilters(new InputFilter[]{new InputFilter.AllCaps()});
        passport_number_input.setFilters(new InputFilter[]{new InputFilter.AllCaps()});

        Util.initTypFaceRobotoMedium(nrc_input_1);
        Util.initTypFaceRobotoMedium(nrc_input_2);
        Util.initTypFaceRobotoMedium(nrc_input_3);
        Util.initTypFaceRobotoMedium(country_code_input);

        dataPickerDialog = new DataPickerDialog();

        stateNames = new ArrayList<>();
        typeNames = new ArrayList<>();

        try {
            // Expects a JSON array of objects that each have a "State" string and a "Description"
            // array. NRCPREFIX_TYPE is expected to be an array of objects with a "Type" string.
            states = new JSONArray(AppInstance.getConfiguration().getString("NRCPREFIX_STATE", ""));
            for (int i = 0; i < states.length(); i++) {
                stateNames.add(states.getJSONObject(i).getString("State"));
            }

            JSONArray Type = new JSONArray(AppInstance.getConfiguration().getString("NRCPREFIX_TYPE", ""));
            for (int i = 0; i < Type.length(); i++) {
                typeNames.add(Type.getJSONObject(i).getString("Type"));
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        descriptionNames = new ArrayList<>();
        try {
            // The initial description list comes from the first state, matching the state that
            // nrc_input_1 shows below.
            JSONArray Description = states.getJSONObject(0).getJSONArray("Description");
            for (int i = 0; i < Description.length(); i++) {
                descriptionNames.add(Description.getJSONObject(i).getString("Description"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // get(0) needs both lists to be non-empty. An empty configuration array makes these calls
        // throw.
        nrc_input_1.setText(stateNames.get(0));
        nrc_input_2.setText(descriptionNames.get(0));
        country_code_input.setText("MMR");

        picker = CountryPicker.newInstance("Select Country");

        picker.setListener(new CountryPickerListener() {
            @Override
            public void onSelectCountry(String name, String code, String dialCode, int flagDrawableResID) {
                picker.dismiss();
                Log.i("TEST name", name);
                Log.i("TEST code", code);
                Log.i("TEST dialCode", dialCode);
                Log.i("TEST flagDrawableResID", String.valueOf(flagDrawableResID));
                // The picker's country code is translated through AppInstance.countryCodeMap
                // before it is shown. The passport branch later sends this shown text as the
                // country part.
                country_code_input.setText(AppInstance.countryCodeMap.get(code));
            }
        });

    }

    private void setEvent() {

        back_btn.setOnClickListener(this);
        continue_btn.setOnClickListener(this);
        nrc_btn.setOnClickListener(this);
        passport_btn.setOnClickListener(this);
        old_nrc_btn.setOnClickListener(this);

        dataPickerDialog.setOnSelected(new DataPickerDialog.onSelected() {
            @Override
            public void selected(String value) {

                dataPickerDialog.hide();

                // nrcEditing was set by the click or focus handler that opened the dialog, so the
                // value goes to that same field.
                switch (nrcEditing) {
                    case R.id.nrc_input_1:
                        nrc_input_1.setText(value);
                        // A new state invalidates the current description, so it is cleared and
                        // then refilled from the chosen state's list.
                        nrc_input_2.setText("");

                        descriptionNames = new ArrayList<>();
                        JSONObject Description_Obj;
                        try {
                            // Falls back to the first state when no name matches. For example,
                            // picking the third state name loads that state's "Description" array
                            // and puts its first entry in nrc_input_2.
                            Description_Obj = states.getJSONObject(0);
                            for (int i = 0; i < states.length(); i++) {
                                JSONObject temp = states.getJSONObject(i);
                                if (temp.getString("State").equals(value)) {
                                    Description_Obj = temp;
                                    break;
                                }
                            }

                            JSONArray Description = Description_Obj.getJSONArray("Description");
                            for (int i = 0; i < Description.length(); i++) {
                                descriptionNames.add(Description.getJSONObject(i).getString("Description"));
                            }
                            nrc_input_2.setText(descriptionNames.get(0));

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        break;
                    case R.id.nrc_input_2:
                        nrc_input_2.setText(value);
                        break;
                    case R.id.nrc_input_3:
                        nrc_input_3.setText(value);
                        break;
                    default:
                        break;
                }

            }
        });

        dataPickerDialog.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                dataPickerDialog.setPositionSelected(i);
            }
        });

        // Each picker field gets both a click and a focus listener, so the picker opens whether
        // the touch arrives as a focus gain or as a click.
        nrc_input_1.setOnClickListener(this);
        nrc_input_1.setOnFocusChangeListener(this);
        nrc_input_2.setOnClickListener(this);
        nrc_input_2.setOnFocusChangeListener(this);
        nrc_input_3.setOnClickListener(this);
        nrc_input_3.setOnFocusChangeListener(this);
        country_code_input.setOnClickListener(this);
        country_code_input.setOnFocusChangeListener(this);

        // Pressing enter or done in the last field of each tab submits through the continue
        // button.
        nrc_input_4.setOnEditorActionListener(this);
        old_nrc_input_2.setOnEditorActionListener(this);
        passport_number_input.setOnEditorActionListener(this);

    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {

            case R.id.nrc_btn:

                // Only the NRC tab sets this flag, so the picker is suppressed only for
                // nrc_input_1's next focus gain.
                isClickNRC = true;
                Util.hideKeybroad(getActivity());
                nrc_btn.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
                passport_btn.setTextColor(ContextCompat.getColor(getContext(), R.color.text_color_black_soft));
                old_nrc_btn.setTextColor(ContextCompat.getColor(getContext(), R.color.text_color_black_soft));
                nrc_btn_highlight.setVisibility(View.VISIBLE);
                passport_btn_highlight.setVisibility(View.INVISIBLE);
                nrc_input_view.setVisibility(View.VISIBLE);
                passport_input_view.setVisibility(View.INVISIBLE);
                old_nrc_input_view.setVisibility(View.INVISIBLE);
                old_nrc_btn_highlight.setVisibility(View.INVISIBLE);

                // AccountField holds the tab name here. The continue handler turns it into the API
                // field name.
                AppInstance.ForgetPasswordInstance.AccountField = "NRC";

                break;

            case R.id.passport_btn:

                Util.hideKeybroad(getActivity());
                nrc_btn.setTextColor(ContextCompat.getColor(getContext(), R.color.text_color_black_soft));
                passport_btn.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
                old_nrc_btn.setTextColor(ContextCompat.getColor(getContext(), R.color.text_color_black_soft));
                nrc_btn_highlight.setVisibility(View.INVISIBLE);
                passport_btn_highlight.setVisibility(View.VISIBLE);
                nrc_input_view.setVisibility(View.INVISIBLE);
                passport_input_view.setVisibility(View.VISIBLE);
                old_nrc_input_view.setVisibility(View.INVISIBLE);
                old_nrc_btn_highlight.setVisibility(View.INVISIBLE);

                AppInstance.ForgetPasswordInstance.AccountField = "Passport";

                break;

            case R.id.old_nrc_btn:

                Util.hideKeybroad(getActivity());
                nrc_btn.setTextColor(ContextCompat.getColor(getContext(), R.color.text_color_black_soft));
                passport_btn.setTextColor(ContextCompat.getColor(getContext(), R.color.text_color_black_soft));
                old_nrc_btn.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
                nrc_btn_highlight.setVisibility(View.INVISIBLE);
                passport_btn_highlight.setVisibility(View.INVISIBLE);
                nrc_input_view.setVisibility(View.INVISIBLE);
                passport_input_view.setVisibility(View.INVISIBLE);
                old_nrc_input_view.setVisibility(View.VISIBLE);
                old_nrc_btn_highlight.setVisibility(View.VISIBLE);

                AppInstance.ForgetPasswordInstance.AccountField = "OLD-NRC";

                break;

            case R.id.nrc_input_1:
                Util.hideKeybroad(getActivity());
                nrcEditing = R.id.nrc_input_1;
                dataPickerDialog.show("Select NRC prefixes", "SELECT", "CANCEL", stateNames);
                break;
            case R.id.nrc_input_2:
                Util.hideKeybroad(getActivity());
                nrcEditing = R.id.nrc_input_2;
                // The description list shown belongs to the state most recently picked in
                // nrc_input_1.
                dataPickerDialog.show("Select NRC prefixes", "SELECT", "CANCEL", descriptionNames);
                break;
            case R.id.nrc_input_3:
                Util.hideKeybroad(getActivity());
                nrcEditing = R.id.nrc_input_3;
                dataPickerDialog.show("Select NRC prefixes", "SELECT", "CANCEL", typeNames);
                break;

            case R.id.country_code_input:

                Util.hideKeybroad(getActivity());
                picker.show(getActivity().getSupportFragmentManager(), "COUNTRY_PICKER");

                break;

            case R.id.back_btn:
                Util.hideKeybroad(getActivity());
                getActivity().onBackPressed();
                break;

            case R.id.continue_btn:

                Util.hideKeybroad(getActivity());
                // Saves the tab value ("NRC", "Passport" or "OLD-NRC"), because each branch
                // overwrites AccountField with the API field name. The generic failure branch
                // restores the value saved for its own request, so the next press matches a case
                // again.
                selectedTab = AppInstance.ForgetPasswordInstance.AccountField;

                // Only the three tab names match a case. After a successful request, or a -18000
                // or -50100 response, AccountField still holds the API name, so a press does
                // nothing until a tab button resets it.
                switch (AppInstance.ForgetPasswordInstance.AccountField) {
                    case "NRC":
                        if (nrc_input_1.getText().length() != 0 && nrc_input_2.getText().length() != 0 && nrc_input_3.getText().length() != 0 && nrc_input_4.getText().length() != 0) {

                            // The four parts are joined without separators. For example, "A", "B",
                            // "C" and "D" become "ABCD", which is sent as identitynumber.
                            AppInstance.ForgetPasswordInstance.AccountValue = nrc_input_1.getText().toString() + nrc_input_2.getText().toString() + nrc_input_3.getText().toString() + nrc_input_4.getText().toString();
                            AppInstance.ForgetPasswordInstance.AccountField = "identitynumber";

                            callPasswordRecovery();

                        } else {
                            AppInstance.AlertDialog().showAlert(getString(R.string.nrc_input_incorrect));
                        }
                        break;

                    case "Passport":
                        if (passport_number_input.getText().length() != 0) {


                            // The country and passport number are joined with a comma. For
                            // example, "MMR" and "M1234567" become "MMR,M1234567", which is sent
                            // as passportnumber.
                            AppInstance.ForgetPasswordInstance.AccountValue = country_code_input.getText().toString() + "," + passport_number_input.getText().toString();
                            AppInstance.ForgetPasswordInstance.AccountField = "passportnumber";

                            callPasswordRecovery();

                        } else {
                            AppInstance.AlertDialog().showAlert(getString(R.string.passport_input_incorrect));
                        }
                        break;

                    case "OLD-NRC":
                        // The first old-NRC field needs at least 3 characters and the second must
                        // be non-empty. Both values are then sent joined, under the same
                        // identitynumber field as the new NRC.
                        if (old_nrc_input_1.getText().length() >= 3 && old_nrc_input_2.getText().length() != 0) {

                            AppInstance.ForgetPasswordInstance.AccountValue = old_nrc_input_1.getText().toString() + old_nrc_input_2.getText().toString();
                            AppInstance.ForgetPasswordInstance.AccountField = "identitynumber";

                            callPasswordRecovery();

                        } else {
                            AppInstance.AlertDialog().showAlert(getString(R.string.nrc_input_incorrect));
                        }
                        break;

                }

                break;
            default:
                break;
        }

    }

    private void callPasswordRecovery() {

        // Captured per request, so the failure branch restores the tab that was active when this
        // request was sent, even if continue is pressed again meanwhile.
        final String tab = selectedTab;
        APIConnection.PasswordRecovery(AppInstance.ForgetPasswordInstance.AccountField, AppInstance.ForgetPasswordInstance.AccountValue, new APIConnection.CallbackAPI() {
            @Override
            public void callbackAPI(String tag, int status, String msg, JSONObject data) {
                // status -50100 shows no alert here
                if (status != -50100) {
                    if (status == 1) {

                        try {

                            // Stores the OTP details in the shared instance, where the next
                            // fragment can read them. If any key is missing, the JSONException is
                            // caught and no navigation happens.
                            AppInstance.ForgetPasswordInstance.send_to = data.getString("SendTo");
                            AppInstance.ForgetPasswordInstance.Action = data.getString("Action");
                            AppInstance.ForgetPasswordInstance.OTPRef = data.getString("OTPRef");
                            AppInstance.ForgetPasswordInstance.Signature = data.getString("Signature");
                            AppInstance.ForgetPasswordInstance.Token = data.getString("Token");

                            signUpMain.setView(new FragmentForgetPasswordVerifyOTP());

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    } else if (status == -18000) {
                        // -18000 shows its message through the two-argument showAlert and leaves
                        // AccountField holding the API name.
                        AppInstance.AlertDialog().showAlert(msg, true);
                    } else {
                        AppInstance.AlertDialog().showAlert(msg);
                        AppInstance.ForgetPasswordInstance.AccountField = tab;
                    }
                }
            }
        });


    }

    @Override
    public void onFocusChange(View view, boolean b) {

        switch (view.getId()) {

            case R.id.nrc_input_1:

                if (b) {
                    Util.hideKeybroad(getActivity());
                    nrcEditing = R.id.nrc_input_1;
                    // A focus gain right after the NRC tab press only clears the flag. Any later
                    // focus gain opens the state picker.
                    if(!isClickNRC){
                        dataPickerDialog.show("Select NRC prefixes", "SELECT", "CANCEL", stateNames);
                    }
                    isClickNRC = false;
                }
                break;

            case R.id.nrc_input_2:

                if (b) {
                    Util.hideKeybroad(getActivity());
                    nrcEditing = R.id.nrc_input_2;
                    dataPickerDialog.show("Select NRC prefixes", "SELECT", "CANCEL", descriptionNames);
                }

                break;

            case R.id.nrc_input_3:

                if (b) {
                    Util.hideKeybroad(getActivity());
                    nrcEditing = R.id.nrc_input_3;
                    dataPickerDialog.show("Select NRC prefixes", "SELECT", "CANCEL", typeNames);
                }
                break;
            case R.id.country_code_input:
                if (b) {
                    Util.hideKeybroad(getActivity());
                    picker.show(getActivity().getSupportFragmentManager(), "COUNTRY_PICKER");
                }
                break;
        }

    }

    @Override
    public boolean onEditorAction(TextView textView, int i, KeyEvent e) {

        // Submits on an enter key event or on the IME done action. Returning false leaves the
        // event to the editor's default handling.
        if ((e != null && (e.getKeyCode() == KeyEvent.KEYCODE_ENTER)) || (i == EditorInfo.IME_ACTION_DONE)) {
            continue_btn.performClick();
        }
        return false;
    }
}
