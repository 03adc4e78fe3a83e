/*
 * Collects the identity document for a sign-up flow as a new-style NRC, an old-style NRC or a
 * passport, shown as three tabs over one form. Selecting a tab sets registerWith. The done button
 * then uses it to validate the matching fields, write the value into
 * AppInstance.SignupInstance.AccountModel and send one validation request through APIConnection.
 * callbackAPI then moves SignUpMain to the next fragment or shows the server message. The new-NRC
 * picker lists come from configuration JSON, the description list is rebuilt for each chosen
 * state, and nrcEditing tells the one shared DataPickerDialog which field to fill. initView must
 * bind the views before setEvent wires them and preInputData restores earlier entries from the
 * account model.
 */
package com.t2p.developer.citymart.views.signup;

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
import com.t2p.developer.citymart.controller.utils.CountryCustom;
import com.t2p.developer.citymart.controller.utils.Util;
import com.t2p.developer.citymart.controller.utils.adjust.AdjustEventHelper;
import com.t2p.developer.citymart.controller.utils.api.APIConnection;
import com.t2p.developer.citymart.controller.utils.dialog.AlertDialog;
import com.t2p.developer.citymart.controller.utils.dialog.DataPickerDialog;
import com.t2p.developer.citymart.views.FragmentLoginOrSignupWithCard;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fragment is its own click, focus, editor-action and API listener, so each handler below
 * switches on the view id or the API name to pick its case.
 */
public class FragmentSignUpNRCOrPassport extends Fragment implements View.OnClickListener, APIConnection.CallbackAPI,View.OnFocusChangeListener, TextView.OnEditorActionListener {

    // NRC Field
    RelativeLayout nrc_input_view;
    RelativeLayout old_nrc_input_view;
    EditSpinner nrc_input_1;
    EditText nrc_input_4;

    // Passport Field
    RelativeLayout passport_input_view;
    EditText passport_name_input;
    EditText passport_number_input;

    // Old NRC Field
    EditText old_nrc_input_1;
    EditText old_nrc_input_2;

    DataPickerDialog dataPickerDialog;
    CountryPicker picker;

    EditSpinner nrc_input_2;
    EditSpinner nrc_input_3;
    EditSpinner country_code_input;

    Button back_btn;
    Button done_btn;

    /**
     * Holds "NRC", "Passport" or "OLD-NRC" and is set only by the three tab clicks. The done
     * button reads it to choose which fields to validate, and the passport callback copies it into
     * the sign-up state.
     */
    String registerWith;

    TextView nrc_btn, passport_btn, old_nrc_btn ,title_text;

    View nrc_btn_highlight, passport_btn_highlight, old_nrc_btn_highlight;

    SignUpMain signUpMain;

    // Data Tab
    List<String> stateNames;
    /**
     * Descriptions for the currently chosen state; setNRCInput2 replaces this list with a new one
     * whenever the state changes.
     */
    List<String> descriptionNames;
    List<String> typeNames;

    /**
     * View id of the NRC field the shared picker dialog is filling; it is set before each show so
     * the selected callback knows where the value goes.
     */
    int nrcEditing;
    /**
     * Set by the NRC tab click and cleared by the next focus gain on nrc_input_1, so that single
     * focus event does not open the state picker.
     */
    boolean isClickNRC = false;

    /**
     * Parsed NRCPREFIX_STATE configuration. Each entry has a "State" name and a "Description"
     * array of objects with a "Description" string, and setNRCInput2 reads it again on every state
     * change.
     */
    JSONArray states;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Runs once per fragment creation, so a recreated fragment records another attempt.
        AdjustEventHelper.Companion.trackAttemptRegisterEvent();

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_signup_nrc_or_passport, container, false);
        // The host activity must be SignUpMain or the cast throws; callbackAPI navigates through
        // this reference.
        this.signUpMain = (SignUpMain)getActivity();
        // initView must run first because setEvent attaches listeners to the fields it binds and
        // ends with preInputData, which reads the picker lists it builds.
        this.initView(view);
        this.setEvent();

        return view;
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Reapplies the saved account values each time the fragment comes back to the foreground,
        // for example when returning from a later step; on first display this follows the call at
        // the end of setEvent.
        preInputData();
    }

    private void initView(View v)
    {
        this.passport_input_view = v.findViewById(R.id.passport_input_view);
        this.nrc_input_view = v.findViewById(R.id.nrc_input_view);
        this.old_nrc_input_view = v.findViewById(R.id.old_nrc_input_view);

        this.nrc_input_1 = v.findViewById(R.id.nrc_input_1);
        this.nrc_input_4 = v.findViewById(R.id.nrc_input_4);

        this.passport_name_input = v.findViewById(R.id.passport_name_input);
        this.passport_number_input = v.findViewById(R.id.passport_number_input);

        this.old_nrc_input_1 = v.findViewById(R.id.old_nrc_input_1);
        this.old_nrc_input_2 = v.findViewById(R.id.old_nrc_input_2);

        this.nrc_input_2 = v.findViewById(R.id.nrc_input_2);
        this.nrc_input_3 = v.findViewById(R.id.nrc_input_3);
        this.country_code_input = v.findViewById(R.id.country_code_input);

        this.back_btn = v.findViewById(R.id.back_btn);
        this.done_btn = v.findViewById(R.id.done_btn);

        this.nrc_btn = v.findViewById(R.id.nrc_btn);
        this.passport_btn = v.findViewById(R.id.passport_btn);
        this.old_nrc_btn = v.findViewById(R.id.old_nrc_btn);
        this.title_text = v.findViewById(R.id.title_text);



        this.nrc_btn_highlight = v.findViewById(R.id.nrc_btn_highlight);
        this.passport_btn_highlight = v.findViewById(R.id.passport_btn_highlight);
        this.old_nrc_btn_highlight = v.findViewById(R.id.old_nrc_btn_highlight);

        // Setting the AllCaps filter array replaces any filters from the layout, so passport name
        // and number are typed upper case.
        passport_name_input.setFilters(new InputFilter[] {new InputFilter.AllCaps()});
        passport_number_input.setFilters(new InputFilter[] {new InputFilter.AllCaps()});

        Util.initTypFaceRobotoMedium(nrc_input_1);
        Util.initTypFaceRobotoMedium(nrc_input_2);
        Util.initTypFaceRobotoMedium(nrc_input_3);
        Util.initTypFaceRobotoMedium(country_code_input);

        dataPickerDialog = new DataPickerDialog();
        // When the flow came from a card that carries a reward, the screen gets a confirmation
        // title; the same condition makes the done button call CardValidate.
        if(AppInstance.SignupInstance.registerWith != null && AppInstance.SignupInstance.registerWith.equals("Card")
                && AppInstance.SignupInstance.IsHasReward) {
            title_text.setText(R.string.signup_title_confirm_text);
        }
        // Add Data to NRC Tab
        stateNames = new ArrayList<>();
        typeNames = new ArrayList<>();


        try {
            // The configuration must yield at least one state with a non-empty description list,
            // because the first state and its first description become the defaults below. A
            // JSONException here is caught and printed, leaving the lists filled only as far as
            // parsing got.
            states = new JSONArray(AppInstance.getConfiguration().getString("NRCPREFIX_STATE", ""));
            for(int i = 0;i < states.length();i++) {
                stateNames.add(states.getJSONObject(i).getString("State"));
            }

            JSONArray Types = new JSONArray(AppInstance.getConfiguration().getString("NRCPREFIX_TYPE", ""));
            for(int i = 0;i < Types.length();i++) {
                typeNames.add(Types.getJSONObject(i).getString("Type"));
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        descriptionNames = new ArrayList<>();
        try {
            // Seeds descriptionNames from the first state so it matches the default text put into
            // nrc_input_1 below.
            JSONArray description = states.getJSONObject(0).getJSONArray("Description");
            for (int i = 0; i < description.length(); i++)
                descriptionNames.add(description.getJSONObject(i).getString("Description"));

        } catch (JSONException e) {
            e.printStackTrace();
        }

        this.nrc_input_1.setText(stateNames.get(0));
        this.nrc_input_2.setText(descriptionNames.get(0));
        // The passport country defaults to MMR until the country picker or preInputData replaces
        // it.
        this.country_code_input.setText("MMR");

        picker = CountryPicker.newInstance("Select Country");
        picker.setCountriesList(CountryCustom.getAllCountries());

        picker.setListener(new CountryPickerListener() {
            @Override
            public void onSelectCountry(String name, String code, String dialCode, int flagDrawableResID) {
                picker.dismiss();
                Log.i("TEST name", name);
                Log.i("TEST code", code);
                Log.i("TEST dialCode", dialCode);
                Log.i("TEST flagDrawableResID", String.valueOf(flagDrawableResID));

                // The picker's country code is translated through AppInstance.countryCodeMap
                // before display, so the field holds the mapped value rather than the picker's own
                // code.
                country_code_input.setText(AppInstance.countryCodeMap.get(code));

            }
        });
    }

    private void setEvent()
    {
        this.back_btn.setOnClickListener(this);
        this.nrc_btn.setOnClickListener(this);
        this.passport_btn.setOnClickListener(this);
        this.old_nrc_btn.setOnClickListener(this);
        this.done_btn.setOnClickListener(this);

        // Shared picker result handler: nrcEditing, set when the dialog was opened, chooses which
        // field receives the value.
        this.dataPickerDialog.setOnSelected(new DataPickerDialog.onSelected() {
            @Override
            public void selected(String value) {
                FragmentSignUpNRCOrPassport.this.dataPickerDialog.hide();
                switch (nrcEditing) {
                    case R.id.nrc_input_1:
                        nrc_input_1.setText(value);
                        // A new state invalidates the description, so the list is rebuilt for that
                        // state and its first entry becomes the default, or the field stays empty
                        // if the state has none. The type field is left unchanged.
                        nrc_input_2.setText("");
                        setNRCInput2(value);
                        if (descriptionNames.size() > 0)
                            nrc_input_2.setText(descriptionNames.get(0));
                        else
                            nrc_input_2.setText("");

                        break;
                    case R.id.nrc_input_2:
                        nrc_input_2.setText(value);
                        break;
                    case R.id.nrc_input_3:
                        nrc_input_3.setText(value);
                        break;
                }
            }
        });

        this.dataPickerDialog.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Only records the tapped row position in the dialog; the field itself is written
                // in the selected callback above.
                dataPickerDialog.setPositionSelected(i);
            }
        });

        // An old NRC is a letter prefix plus a number, and any focus change on the prefix clears
        // the number. On losing focus the prefix is upper-cased and sets the number's length
        // limit: 12 for MMG and 6 for anything else. For example, typing "mmg" and leaving gives
        // "MMG" and a 12-character limit.
        old_nrc_input_1.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                old_nrc_input_2.setText("");
                if (!hasFocus){
                    old_nrc_input_1.setText(old_nrc_input_1.getText().toString().toUpperCase());
                    if(old_nrc_input_1.getText().toString().equals("MMG")){
                        old_nrc_input_2.setFilters(new InputFilter[]{new InputFilter.LengthFilter(12)});
                    } else{
                        old_nrc_input_2.setFilters(new InputFilter[]{new InputFilter.LengthFilter(6)});

                    }
                }
            }
        });

        // Each picker field opens the dialog both on click and on focus gain, and both paths set
        // nrcEditing before showing it.
        this.nrc_input_1.setOnClickListener(this);
        this.nrc_input_1.setOnFocusChangeListener(this);

        this.nrc_input_2.setOnClickListener(this);
        this.nrc_input_2.setOnFocusChangeListener(this);

        this.nrc_input_3.setOnClickListener(this);
        this.nrc_input_3.setOnFocusChangeListener(this);

        this.country_code_input.setOnClickListener(this);
        this.country_code_input.setOnFocusChangeListener(this);

        // Enter or Done on the last field of each tab submits through done_btn.
        this.nrc_input_4.setOnEditorActionListener(this);
        this.old_nrc_input_2.setOnEditorActionListener(this);
        this.passport_number_input.setOnEditorActionListener(this);

        // Runs last because preInputData clicks tab buttons whose listeners are attached above.
        preInputData();
    }

    private void preInputData () {

        // A passport is stored as "COUNTRY,NUMBER", built by the done button, for example
        // "MMR,AB123". Only the country part goes back into the form and the passport tab is
        // clicked; a value without a comma is ignored.
        String passport = AppInstance.SignupInstance.AccountModel.getPassportNumber();

        if (passport  != null && !AppInstance.SignupInstance.AccountModel.getPassportNumber().equals("")) {
            String passportNumber = AppInstance.SignupInstance.AccountModel.getPassportNumber();
            if (passportNumber.contains(",")) {
                country_code_input.setText(passportNumber.split(",")[0]);
                // Set Passport Tab
                passport_btn.performClick();
            }
        }

        if(AppInstance.SignupInstance.AccountModel.getIdentityNumber() != null &&
            !AppInstance.SignupInstance.AccountModel.getIdentityNumber().equals("")) {

            String NRCValue = AppInstance.SignupInstance.AccountModel.getIdentityNumber();

            // An identity number of three characters or fewer is left alone, and no tab is clicked
            // in this branch.
            if(NRCValue.length() > 3) {
                // Check is Old NRC
                String prefix3 = NRCValue.substring(0, 3);
                String suffix = NRCValue.substring(3);

                // Three letters followed only by digits is read as an old NRC: "ABC123456" gives
                // prefix "ABC" and suffix "123456". Only the prefix is restored, and the early
                // return skips the new-NRC matching and the NRC tab click.
                if (prefix3.matches("[a-zA-Z]*") && suffix.matches("[0-9]*")) {
                    old_nrc_input_1.setText(prefix3.toUpperCase());
                    old_nrc_btn.performClick();
                    return;
                }

                // Check New NRC
                for (int i = 0; i < stateNames.size();i++) {
                    if (NRCValue.startsWith(stateNames.get(i))) {
                        nrc_input_1.setText(stateNames.get(i));
                        setNRCInput2(stateNames.get(i));
                        String newValue = NRCValue.replace(stateNames.get(i), "");
                        for (int j = 0; j < descriptionNames.size(); j++) {
                            if (newValue.startsWith(descriptionNames.get(j))) {
                                nrc_input_2.setText(descriptionNames.get(j));
                                newValue = newValue.replace(descriptionNames.get(j),"");
                                for (int k = 0; k < typeNames.size(); k++) {
                                    if (newValue.startsWith(typeNames.get(k))) {
                                        nrc_input_3.setText(typeNames.get(k));
                                        nrc_input_4.requestFocus();
                                        break;
                                    }
                                }
                                break;
                            }
                        }
                        break;

                    }
                }
                // The NRC tab is shown whether or not any part matched.
                this.nrc_btn.performClick();
            }
        } else {
            // With no identity number saved, the form shows the NRC tab.
            this.nrc_btn.performClick();
        }

    }

    /**
     * Rebuilds descriptionNames for the named state, using the first state when no "State"
     * matches; a JSON error leaves the new list partly filled. Both the picker callback and
     * preInputData call this before descriptions are chosen.
     */
    public void setNRCInput2(String value) {
        descriptionNames = new ArrayList<>();
        try {
            JSONObject selectedState = this.states.getJSONObject(0);
            for (int i = 0; i < this.states.length(); i++) {
                if (this.states.getJSONObject(i).getString("State").equals(value)) {
                    selectedState = states.getJSONObject(i);
                    break;
                }
            }

            JSONArray descriptionJson = selectedState.getJSONArray("Description");

            for (int i = 0; i < descriptionJson.length(); i++)
                descriptionNames.add(descriptionJson.getJSONObject(i).getString("Description"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View view) {

        switch (view.getId())
        {

            case R.id.back_btn:
            {
                this.getActivity().onBackPressed();
                break;
            }

            case R.id.done_btn:
            {
                Util.hideKeybroad(getActivity());
                // Validate
                switch (this.registerWith)
                {
                    case "NRC":

                        // All four NRC parts must be non-empty. They are joined with no separator,
                        // so "A", "B", "C" and "123" give "ABC123", which preInputData later
                        // splits by matching known prefixes.
                        if(nrc_input_1.getText().length() == 0 ||
                                nrc_input_2.getText().length() == 0 ||
                                nrc_input_3.getText().length() == 0 ||
                                nrc_input_4.getText().length() == 0	) {
                            AppInstance.AlertDialog().showAlert(getString(R.string.nrc_input_incorrect));
                        }else {
                            // Send Validate
                            String nrc = nrc_input_1.getText().toString() + nrc_input_2.getText().toString()
                                    + nrc_input_3.getText().toString() + nrc_input_4.getText().toString();
                            AppInstance.SignupInstance.AccountModel.setIdentityNumber(nrc);
                            // The passport is cleared so the account model holds one kind of
                            // identity; the passport branch clears the identity number the same
                            // way.
                            AppInstance.SignupInstance.AccountModel.setPassport("");
                            if(AppInstance.SignupInstance.registerWith != null && AppInstance.SignupInstance.registerWith.equals("Card")
                                    && AppInstance.SignupInstance.IsHasReward) {
                                // With a rewarded card, the card number is validated together with
                                // the NRC. Otherwise a null card number is first turned into an
                                // empty string before the NRC-only call.
                                APIConnection.CardValidate(null, AppInstance.SignupInstance.CardNumber, nrc, "",this);
                            }else {
                                if (AppInstance.SignupInstance.CardNumber == null) AppInstance.SignupInstance.CardNumber = "";
                                APIConnection.NRCNumberValidate(nrc, this);
                            }
                        }
                        break;

                    case "Passport":

                        // A passport needs a country code and a number; the name is not checked
                        // and may be empty.
                        if(country_code_input.getText().length() == 0 ||
                                passport_number_input.getText().length() == 0) {
                            AppInstance.AlertDialog().showAlert(getString(R.string.passport_input_incorrect));
                        }else {
                            String passportFullName = passport_name_input.getText().toString();
                            String firstName = "";
                            String lastName = "";

                            // Whitespace anywhere means the name is split at its last space: "AA
                            // BB CC" gives first name "AA BB" and last name "CC". A single word
                            // becomes the first name with an empty last name.
                            Pattern pattern = Pattern.compile("\\s+?");
                            Matcher matcher = pattern.matcher(passportFullName);
                            boolean found = matcher.find();
                            if (found) {
                                firstName = passportFullName.substring(0, passportFullName.lastIndexOf(' '));
                                lastName = passportFullName.substring(passportFullName.lastIndexOf(' ') + 1);
                            } else {
                                firstName = passportFullName;
                            }
                            Log.i("PASSPORT", "firstname: " + firstName + "\nlastname: " + lastName);

                            // Send Validate
                            String passportNumber = country_code_input.getText().toString() + "," +
                                    passport_number_input.getText().toString();
                            // This comma-joined form, for example "MMR,AB123", is what
                            // preInputData splits on the comma to restore the country code.
                            AppInstance.SignupInstance.AccountModel.setIdentityNumber("");
                            AppInstance.SignupInstance.AccountModel.setPassport(passportNumber);
                            AppInstance.SignupInstance.AccountModel.setFirstName(firstName);
                            AppInstance.SignupInstance.AccountModel.setLastName(lastName);

                            if(AppInstance.SignupInstance.registerWith != null && AppInstance.SignupInstance.registerWith.equals("Card")
                                    && AppInstance.SignupInstance.IsHasReward) {
                                APIConnection.CardValidate(null, AppInstance.SignupInstance.CardNumber, "", passportNumber,this);
                            }else {
                                if (AppInstance.SignupInstance.CardNumber == null) AppInstance.SignupInstance.CardNumber = "";
                                APIConnection.PassportNumberValidate(passportNumber, this);
                            }
                        }
                        break;
                    case "OLD-NRC":
                        // The old NRC prefix needs at least three characters and the number at
                        // least one.
                        if(old_nrc_input_1.getText().length() < 3 || old_nrc_input_2.getText().length() == 0) {
                            AppInstance.AlertDialog().showAlert(getString(R.string.nrc_input_incorrect));
                        }else {
                            // Send Validate
                            String nrc = old_nrc_input_1.getText().toString() + old_nrc_input_2.getText().toString();
                            AppInstance.SignupInstance.AccountModel.setIdentityNumber(nrc);
                            AppInstance.SignupInstance.AccountModel.setPassport("");

                            if(AppInstance.SignupInstance.registerWith != null && AppInstance.SignupInstance.registerWith.equals("Card")
                                    && AppInstance.SignupInstance.IsHasReward) {
                                APIConnection.CardValidate(null, AppInstance.SignupInstance.CardNumber, nrc, "",this);
                            }else {
                                // An old NRC is validated through the same NRC call, and the
                                // callback records the sign-up as NRC.
                                if (AppInstance.SignupInstance.CardNumber == null) AppInstance.SignupInstance.CardNumber = "";
                                APIConnection.NRCNumberValidate(nrc, this);
                            }
                        }

                        break;
                }

                break;
            }
            case R.id.nrc_btn:
            {
                // Tells onFocusChange to let the next focus gain on nrc_input_1 pass without
                // opening the state picker.
                this.isClickNRC = true;
                Util.hideKeybroad(getActivity());
                // Each tab click recolours the three labels, shows only its own highlight and
                // input group and sets registerWith. The other groups are made INVISIBLE rather
                // than GONE, so they still take layout space.
                nrc_btn.setTextColor(ContextCompat.getColor(getContext(),R.color.white));
                passport_btn.setTextColor(ContextCompat.getColor(getContext(),R.color.text_color_black_soft));
                old_nrc_btn.setTextColor(ContextCompat.getColor(getContext(),R.color.text_color_black_soft));
                nrc_btn_highlight.setVisibility(View.VISIBLE);
                passport_btn_highlight.setVisibility(View.INVISIBLE);

                nrc_input_view.setVisibility(View.VISIBLE);
                passport_input_view.setVisibility(View.INVISIBLE);
                old_nrc_input_view.setVisibility(View.INVISIBLE);
                old_nrc_btn_highlight.setVisibility(View.INVISIBLE);
                this.registerWith = "NRC";

                break;
            }
            case R.id.passport_btn:
            {
                Util.hideKeybroad(getActivity());
                nrc_btn.setTextColor(ContextCompat.getColor(getContext(),R.color.text_color_black_soft));
                passport_btn.setTextColor(ContextCompat.getColor(getContext(),R.color.white));
                old_nrc_btn.setTextColor(ContextCompat.getColor(getContext(),R.color.text_color_black_soft));

                nrc_btn_highlight.setVisibility(View.INVISIBLE);
                passport_btn_highlight.setVisibility(View.VISIBLE);

                nrc_input_view.setVisibility(View.INVISIBLE);
                passport_input_view.setVisibility(View.VISIBLE);
                old_nrc_input_view.setVisibility(View.INVISIBLE);
                old_nrc_btn_highlight.setVisibility(View.INVISIBLE);
                this.registerWith = "Passport";

            	break;

            }
            case R.id.old_nrc_btn:
            {
                Util.hideKeybroad(getActivity());
                nrc_btn.setTextColor(ContextCompat.getColor(getContext(),R.color.text_color_black_soft));
                passport_btn.setTextColor(ContextCompat.getColor(getContext(),R.color.text_color_black_soft));
                old_nrc_btn.setTextColor(ContextCompat.getColor(getContext(),R.color.white));

                nrc_btn_highlight.setVisibility(View.INVISIBLE);
                passport_btn_highlight.setVisibility(View.INVISIBLE);

                nrc_input_view.setVisibility(View.INVISIBLE);
                passport_input_view.setVisibility(View.INVISIBLE);
                old_nrc_input_view.setVisibility(View.VISIBLE);
                old_nrc_btn_highlight.setVisibility(View.VISIBLE);
                this.registerWith = "OLD-NRC";
                break;
            }
            case R.id.nrc_input_1:
            {
                Util.hideKeybroad(getActivity());
                nrcEditing = R.id.nrc_input_1;

                this.dataPickerDialog.show("Select NRC prefixes", "SELECT", "CANCEL", this.stateNames);
                break;
            }
            case R.id.nrc_input_2:
            {
                Util.hideKeybroad(getActivity());
                nrcEditing = R.id.nrc_input_2;
                // The list is read when the dialog opens, so it reflects the state last chosen
                // through the picker or preInputData.
                this.dataPickerDialog.show("Select NRC prefixes", "SELECT", "CANCEL", this.descriptionNames);
                break;
            }
            case R.id.nrc_input_3:
            {
                Util.hideKeybroad(getActivity());
                nrcEditing = R.id.nrc_input_3;
                this.dataPickerDialog.show("Select NRC prefixes", "SELECT", "CANCEL", this.typeNames);
                break;
            }
            case R.id.country_code_input: {
                Util.hideKeybroad(getActivity());
                // Shown on the activity's fragment manager under the tag COUNTRY_PICKER; the
                // listener set in initView writes the result.
                this.picker.show(getActivity().getSupportFragmentManager(), "COUNTRY_PICKER");
                break;
            }

        }
    }

    @Override
    public void callbackAPI(String apiName, int code, String message, JSONObject data)
    {
        // Code -50100 ends the callback with no alert and no navigation.
        if (code == -50100)
            return;

        switch (apiName)
        {
            case "NRCNumberValidate":
            {
                if (code == 1) {// SUCCESS
                    // registerWith is committed only when the server accepts the value or routes
                    // to card entry, never on failure. A new or an old NRC is recorded as NRC.
                    AppInstance.SignupInstance.registerWith = "NRC";
                    signUpMain.setView(new FragmentSignUpAskPhoneNumber());

                } else if (code == -17026) {
                    // Unlike success, which uses setView, this route to card-number entry goes
                    // through clearFragmentAndSetView.
                    AppInstance.SignupInstance.registerWith = "NRC";
                    signUpMain.clearFragmentAndSetView(new FragmentSignupAskCardNumber());

                } else if (code == -17020) {
                    // The server message is shown, and the dialog action sends the user to
                    // FragmentLoginOrSignupWithCard. Every other code only shows the message and
                    // leaves the form as it is.
                    AppInstance.AlertDialog().showAlertWithIcon(message, "FAIL", new AlertDialog.SetEventAction() {
                        @Override
                        public void action(View v) {
                            signUpMain.clearFragmentAndSetView(new FragmentLoginOrSignupWithCard());
                        }
                    });

                } else {
                    AppInstance.AlertDialog().showAlertWithIcon(message, "FAIL");
                }

                break;
            }
            case "PassportNumberValidate":
            {
                if (code == 1) {// SUCCESS
                    // registerWith is copied rather than a literal, so the stored kind follows
                    // whichever tab is current when the response arrives.
                    AppInstance.SignupInstance.registerWith = registerWith;
                    signUpMain.setView(new FragmentSignUpAskPhoneNumber());

                } else if (code == -17022) {
                    // The passport codes differ from the NRC branch: -17022 leads to
                    // FragmentLoginOrSignupWithCard and -17027 to card-number entry.
                    AppInstance.AlertDialog().showAlertWithIcon(message, "FAIL", new AlertDialog.SetEventAction() {
                        @Override
                        public void action(View v) {
                            signUpMain.clearFragmentAndSetView(new FragmentLoginOrSignupWithCard());
                        }
                    });

                } else if (code == -17027) {
                    AppInstance.SignupInstance.registerWith = registerWith;
                    signUpMain.clearFragmentAndSetView(new FragmentSignupAskCardNumber());

                } else {
                    AppInstance.AlertDialog().showAlertWithIcon(message, "FAIL");
                }
                break;
            }
            case "CardValidate":
            {
                if (code == 1)
                {// SUCCESS
                    // A successful card check records the sign-up as card-based, whichever
                    // identity was entered.
                    AppInstance.SignupInstance.registerWith = "Card";
                    signUpMain.setView(new FragmentSignUpAskPhoneNumber());

                }
                else if (code == -16006)
                {
                    AppInstance.AlertDialog().showAlertWithIcon(message, "FAIL", new AlertDialog.SetEventAction() {
                        @Override
                        public void action(View v) {
                            // Code -16006 returns to the previous screen when the alert's action
                            // fires.
                            getActivity().onBackPressed();
                        }
                    });

                }
                else
                {
                    // Other failures show the alert with its cancel button made visible first.
                    AppInstance.AlertDialog().setCancelButtonVisible(View.VISIBLE);
                    AppInstance.AlertDialog().showAlertWithIcon(message, "FAIL");

                }
                break;
            }

        }

    }
    @Override
    public void onStop(){
        super.onStop();

    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        switch (view.getId())
        {
            case R.id.nrc_input_1:
            {
                if (hasFocus) {
                    Util.hideKeybroad(getActivity());
                    this.nrcEditing = R.id.nrc_input_1;
                    if (!this.isClickNRC)
                        this.dataPickerDialog.show("Select NRC prefixes", "SELECT", "CANCEL", this.stateNames);
                    // The flag is cleared after one use, so later focus gains open the state
                    // picker again.
                    this.isClickNRC = false;
                }
                break;
            }
            case R.id.nrc_input_2:
            {
                if (hasFocus) {
                    Util.hideKeybroad(getActivity());
                    this.nrcEditing = R.id.nrc_input_2;
                    this.dataPickerDialog.show("Select NRC prefixes", "SELECT", "CANCEL", this.descriptionNames);
                }
                break;
            }
            case R.id.nrc_input_3:
            {
                if (hasFocus) {
                    Util.hideKeybroad(getActivity());
                    this.nrcEditing = R.id.nrc_input_3;
                    this.dataPickerDialog.show("Select NRC prefixes", "SELECT", "CANCEL", this.typeNames);
                }
                break;
            }
            case R.id.country_code_input: {
                if (hasFocus) {
                    Util.hideKeybroad(getActivity());
                    this.picker.show(getActivity().getSupportFragmentManager(), "COUNTRY_PICKER");
                }
                break;
            }
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // An Enter key event or the Done IME action submits the form. Returning false leaves the
        // event unconsumed, so the framework's default handling still runs.
        if ((event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) || (actionId == EditorInfo.IME_ACTION_DONE))
            done_btn.performClick();

        return false;
    }
}
