/*
 * Collects an identity document for the card being added, validates it against the card number in
 * AppInstance.AddNewCardInstance, and then adds the card. There are three tabs: a new-style NRC
 * built from three picker fields and a typed number, an old-style NRC with a prefix and a number,
 * or a passport number with a country code. onCreateView runs initView, which loads the prefix
 * lists from configuration JSON, then setEvent, which wires the listeners, and then opens the NRC
 * tab. The done button builds AccountType and AccountValue for the chosen tab and calls
 * CardValidate. On success, callbackAPI maps the returned CardType to a card kind and calls
 * addCard, which reloads card data and restarts MainView. The three NRC pickers share one dialog
 * and use nrcEditing to route each selection to the right field.
 */
package com.t2p.developer.citymart.views.main.cards.newcard;

import android.content.Intent;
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
import com.t2p.developer.citymart.controller.utils.api.APIConnection;
import com.t2p.developer.citymart.controller.utils.dialog.AlertDialog;
import com.t2p.developer.citymart.controller.utils.dialog.DataPickerDialog;
import com.t2p.developer.citymart.views.main.MainView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FragmentAddNewCardNRCOrPassport extends Fragment implements View.OnClickListener,
        APIConnection.CallbackAPI,
        View.OnFocusChangeListener, TextView.OnEditorActionListener {


    Button back_btn;
    Button done_btn;

    RelativeLayout passport_input_view;
    RelativeLayout nrc_input_view;
    RelativeLayout old_nrc_input_view;

    EditSpinner nrc_input_1;
    EditSpinner nrc_input_2;
    EditSpinner nrc_input_3;
    EditText nrc_input_4;
    EditText passport_name_input;
    EditText passport_number_input;
    EditText old_nrc_input_1;
    EditText old_nrc_input_2;
    EditSpinner country_code_input;

    TextView title_text;
    TextView nrc_btn;
    TextView passport_btn;
    TextView old_nrc_btn;

    View nrc_btn_highlight;
    View passport_btn_highlight;
    View old_nrc_btn_highlight;

    /**
     * One dialog serves all three NRC pickers, and nrcEditing decides which field a selection
     * fills.
     */
    DataPickerDialog dataPickerDialog;

    /**
     * Holds "NRC", "OLD-NRC" or "Passport", set by the tab clicks in onClick; it picks the branch
     * that done_btn runs.
     */
    String dataType;
    /**
     * View id of the spinner whose picker was opened last; the selected callback in setEvent
     * switches on it.
     */
    int nrcEditing;

    /**
     * AccountType and AccountValue are stored when done is tapped, because CardValidate answers
     * asynchronously and callbackAPI then passes them on to addCard.
     */
    String AccountType;
    String AccountValue;

    /**
     * Parsed NRCPREFIX_STATE array; each entry has a "State" string and a "Description" array of
     * objects, each with its own "Description" string.
     */
    JSONArray State;
    /**
     * Lists shown in the picker; stateNames and typeNames are filled once in initView, and
     * descriptionNames is rebuilt whenever a state is chosen.
     */
    List<String> stateNames, descriptionNames, typeNames;

    /**
     * Country chooser for the passport tab, shown from both the click and the focus listeners of
     * country_code_input.
     */
    CountryPicker picker;

    // Set when the NRC tab is clicked so the focus landing on nrc_input_1 does not open the picker
    boolean isClickNRC = false;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_signup_nrc_or_passport, container, false);

        // initView must run before setEvent, because setEvent attaches listeners to the views and
        // to the dialog and picker that initView creates.
        initView(view);
        setEvent();

        // Start on the NRC tab
        nrc_btn.performClick();

        return view;
    }

    private void initView(View view) {

        passport_input_view = (RelativeLayout) view.findViewById(R.id.passport_input_view);
        nrc_input_view = (RelativeLayout) view.findViewById(R.id.nrc_input_view);
        old_nrc_input_view = (RelativeLayout) view.findViewById(R.id.old_nrc_input_view);

        nrc_input_1 = (EditSpinner) view.findViewById(R.id.nrc_input_1);
        nrc_input_4 = (EditText) view.findViewById(R.id.nrc_input_4);
        passport_name_input = (EditText) view.findViewById(R.id.passport_name_input);
        passport_number_input = (EditText) view.findViewById(R.id.passport_number_input);
        old_nrc_input_1 = (EditText) view.findViewById(R.id.old_nrc_input_1);
        old_nrc_input_2 = (EditText) view.findViewById(R.id.old_nrc_input_2);
        nrc_input_2 = (EditSpinner) view.findViewById(R.id.nrc_input_2);
        nrc_input_3 = (EditSpinner) view.findViewById(R.id.nrc_input_3);
        country_code_input = (EditSpinner) view.findViewById(R.id.country_code_input);

        back_btn = (Button) view.findViewById(R.id.back_btn);
        done_btn = (Button) view.findViewById(R.id.done_btn);

        nrc_btn = (TextView) view.findViewById(R.id.nrc_btn);
        passport_btn = (TextView) view.findViewById(R.id.passport_btn);
        old_nrc_btn = (TextView) view.findViewById(R.id.old_nrc_btn);
        title_text = (TextView) view.findViewById(R.id.title_text);

        nrc_btn_highlight = view.findViewById(R.id.nrc_btn_highlight);
        passport_btn_highlight = view.findViewById(R.id.passport_btn_highlight);
        old_nrc_btn_highlight = view.findViewById(R.id.old_nrc_btn_highlight);


        // setFilters replaces any filters defined in the layout; AllCaps uppercases passport name
        // and number while they are typed.
        passport_name_input.setFilters(new InputFilter[]{new InputFilter.AllCaps()});
        passport_number_input.setFilters(new InputFilter[]{new InputFilter.AllCaps()});

        Util.initTypFaceRobotoMedium(nrc_input_1);
        Util.initTypFaceRobotoMedium(nrc_input_2);
        Util.initTypFaceRobotoMedium(nrc_input_3);
        Util.initTypFaceRobotoMedium(country_code_input);


        dataPickerDialog = new DataPickerDialog();

        title_text.setText(R.string.signup_title_confirm_text);


        stateNames = new ArrayList<>();
        typeNames = new ArrayList<>();
        try {
            // Reads a JSON array string from configuration and keeps it in State so the selected
            // callback can later find the descriptions for any chosen state.
            JSONArray jState = new JSONArray(AppInstance.getConfiguration().getString("NRCPREFIX_STATE", ""));
            State =jState;
            for (int i=0;i<jState.length();i++){
                stateNames.add(jState.getJSONObject(i).getString("State"));
            }

            // NRCPREFIX_TYPE is an array of objects, each read through its "Type" key, and these
            // feed the nrc_input_3 picker.
            JSONArray jtype = new JSONArray(AppInstance.getConfiguration().getString("NRCPREFIX_TYPE", ""));
            for (int i=0;i<jtype.length();i++){
                typeNames.add(jtype.getJSONObject(i).getString("Type"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        descriptionNames = new ArrayList<>();
        try {
            // The first description list comes from the first state, which matches the state that
            // nrc_input_1 is set to below.
            JSONArray jDescription =  State.getJSONObject(0).getJSONArray("Description");
            for (int i=0;i<jDescription.length();i++){
                descriptionNames.add(jDescription.getJSONObject(i).getString("Description"));

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Pre-fills the first state and that state's first description, so the two linked fields
        // start out consistent.
        nrc_input_1.setText(stateNames.get(0));
        nrc_input_2.setText(descriptionNames.get(0));

        // The passport country starts as "MMR"; choosing a country replaces it with the value
        // stored in AppInstance.countryCodeMap for the picker's code.
        country_code_input.setText("MMR");


        picker = CountryPicker.newInstance("Select Country");
        // Shows the country list from CountryCustom in the picker instead of the library's own
        // list.
        picker.setCountriesList(CountryCustom.getAllCountries());


        picker.setListener(new CountryPickerListener() {
            @Override
            public void onSelectCountry(String name, String code, String dialCode, int flagDrawableResId) {
                // Closes the picker first, then logs the picked values and writes the mapped code
                // into the field.
                picker.dismiss();
                Log.i("TEST name", name);
                Log.i("TEST code", code);
                Log.i("TEST dialCode", dialCode);
                Log.i("TEST flagDrawableResID", String.valueOf(flagDrawableResId));
                country_code_input.setText( AppInstance.countryCodeMap.get(code));

            }
        });


    }

    private void setEvent() {
        back_btn.setOnClickListener(this);
        nrc_btn.setOnClickListener(this);
        passport_btn.setOnClickListener(this);
        old_nrc_btn.setOnClickListener(this);
        done_btn.setOnClickListener(this);

        // Runs when a value is confirmed in the shared dialog; it hides the dialog and writes the
        // value into the field recorded in nrcEditing.
        dataPickerDialog.setOnSelected(new DataPickerDialog.onSelected() {
            @Override
            public void selected(String value) {
                dataPickerDialog.hide();
                switch (nrcEditing) {
                    // Choosing a state clears the description, rebuilds descriptionNames from that
                    // state's entry and then selects its first description, so the description
                    // never belongs to a different state.
                    case R.id.nrc_input_1:
                        nrc_input_1.setText(value);
                        nrc_input_2.setText("");
                        descriptionNames = new ArrayList<>();
                        try {
                            // obs starts at the first state, so if no "State" name equals the
                            // value, the first state's descriptions are used; if value equals the
                            // third entry's "State", obs becomes that entry and its "Description"
                            // array fills the list.
                            JSONObject obs = State.getJSONObject(0);
                            for (int i=0;i<State.length();i++){
                                if (State.getJSONObject(i).getString("State").equals(value)){
                                      obs = State.getJSONObject(i);
                                    break;
                                }
                            }
                            JSONArray jDescription = obs.getJSONArray("Description");
                            for (int i=0;i<jDescription.length();i++){
                                descriptionNames.add(jDescription.getJSONObject(i).getString("Description"));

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
                }
            }
        });

        // Tapping a row only records the position in the dialog; the text reaches a field through
        // the selected callback above.
        dataPickerDialog.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                dataPickerDialog.setPositionSelected(position);
            }
        });

        // Each picker field gets both listeners, so the picker opens when the field gains focus
        // and also when an already focused field is tapped again.
        nrc_input_1.setOnClickListener(this);
        nrc_input_1.setOnFocusChangeListener(this);
        nrc_input_2.setOnClickListener(this);
        nrc_input_2.setOnFocusChangeListener(this);
        nrc_input_3.setOnClickListener(this);
        nrc_input_3.setOnFocusChangeListener(this);
        country_code_input.setOnClickListener(this);
        country_code_input.setOnFocusChangeListener(this);

        // Enter or Done on the last field of each form reaches onEditorAction, which presses
        // done_btn.
        nrc_input_4.setOnEditorActionListener(this);
        old_nrc_input_2.setOnEditorActionListener(this);
        passport_number_input.setOnEditorActionListener(this);

        // When the prefix field gains or loses focus, the number field is emptied; when it loses
        // focus, the prefix is uppercased and the number length limit is set.
        old_nrc_input_1.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                // Clearing here means a number typed under one prefix's length limit is not kept
                // after the prefix may have changed.
                old_nrc_input_2.setText("");

                if (!hasFocus){
                    old_nrc_input_1.setText(old_nrc_input_1.getText().toString().toUpperCase());

                    // The limit is 12 characters when the uppercased prefix is "MMG" and 6
                    // otherwise; for example "mmg" becomes "MMG" and allows 12 characters.
                    if (old_nrc_input_1.getText().toString().equals("MMG")) {
                        old_nrc_input_2.setFilters(new InputFilter[]{new InputFilter.LengthFilter(12)});
                    } else {
                        old_nrc_input_2.setFilters(new InputFilter[]{new InputFilter.LengthFilter(6)});
                    }
                }

            }
        });

    }


    @Override
    public void onClick(View view) {
        // Dispatches on the id of the tapped view; the three NRC spinners, country_code_input, the
        // tabs, done and back all share this listener.
        switch (view.getId()) {
            case R.id.nrc_input_1:
                Util.hideKeybroad(getActivity());
                // nrcEditing is set before the dialog opens, so the selected callback knows which
                // spinner to fill.
                nrcEditing = R.id.nrc_input_1;
                dataPickerDialog.show("Select NRC prefixes", "SELECT", "CANCEL", stateNames);
                break;
            case R.id.nrc_input_2:
                Util.hideKeybroad(getActivity());
                nrcEditing = R.id.nrc_input_2;
                // Shows the current descriptionNames, which is the list for the state chosen last.
                dataPickerDialog.show("Select NRC prefixes", "SELECT", "CANCEL", descriptionNames);
                break;
            case R.id.nrc_input_3:
                Util.hideKeybroad(getActivity());
                nrcEditing = R.id.nrc_input_3;
                dataPickerDialog.show("Select NRC prefixes", "SELECT", "CANCEL", typeNames);
                break;
            case R.id.nrc_btn:
                // Each tab case colours its own label white and the other two soft black, shows
                // its own input view and highlight, hides the other two, and sets dataType.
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
                dataType = "NRC";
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
                dataType = "OLD-NRC";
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
                dataType = "Passport";
                break;

            case R.id.country_code_input:
                Util.hideKeybroad(getActivity());
                // The picker is a dialog fragment shown through the activity's fragment manager
                // under the tag "COUNTRY_PICKER".
                picker.show(getActivity().getSupportFragmentManager(), "COUNTRY_PICKER");
                break;
            case R.id.done_btn:


                Util.hideKeybroad(getActivity());

                // dataType is already set by nrc_btn.performClick() in onCreateView before
                // done_btn can be tapped.
                switch (dataType) {
                    case "NRC":
                        // All four NRC parts must be non-empty; they are joined with no separator,
                        // so "A", "B", "C" and "123" give "ABC123".
                        if (nrc_input_1.getText().length() != 0 && nrc_input_2.getText().length() != 0 && nrc_input_3.getText().length() != 0 && nrc_input_4.getText().length() != 0) {

                            String resultNRC = nrc_input_1.getText().toString() + nrc_input_2.getText().toString() + nrc_input_3.getText().toString() + nrc_input_4.getText().toString();

                            // The loading alert stays open while the request runs; callbackAPI and
                            // addCard later change its icon and text instead of opening a new
                            // dialog.
                            AppInstance.AlertDialog().showAlertWithIcon(getString(R.string.add_card_loading_text), "LOADING");


                            AccountType ="identitynumber";
                            AccountValue = resultNRC;
                            APIConnection.hideAlertOnce();
                            // CardValidate takes the NRC in the third argument and the passport in
                            // the fourth; the unused one is passed as an empty string.
                            APIConnection.CardValidate(AppInstance.getSession().getString("GROUP_TOKEN", ""), AppInstance.AddNewCardInstance.CardNumber, resultNRC, "", this);


                        } else {
                            AppInstance.AlertDialog().showAlert(getString(R.string.nrc_input_incorrect));
                        }
                        break;
                    case "Passport":
                        if (country_code_input.getText().length() != 0 && passport_number_input.getText().length() != 0) {

                            // The country code and the number are joined with a comma, so "MMR"
                            // and "AB123" give "MMR,AB123"; passport_name_input is not sent.
                            String resultPassport = country_code_input.getText().toString() + "," + passport_number_input.getText().toString();


                            AppInstance.AlertDialog().showAlertWithIcon(getString(R.string.add_card_loading_text), "LOADING");

                            AccountType ="passportnumber";
                            AccountValue = resultPassport;

                            APIConnection.hideAlertOnce();
                            APIConnection.CardValidate(AppInstance.getSession().getString("GROUP_TOKEN", ""), AppInstance.AddNewCardInstance.CardNumber,"", resultPassport, this);
                        } else {
                            AppInstance.AlertDialog().showAlert(getString(R.string.passport_input_incorrect));
                        }

                        break;
                    case "OLD-NRC":
                        // The old NRC needs a prefix of at least three characters and a non-empty
                        // number, joined directly, so "MMG" and "123456" give "MMG123456".
                        if (old_nrc_input_1.getText().length() >= 3 && old_nrc_input_2.getText().length() != 0) {
                            String resultNRC = old_nrc_input_1.getText().toString() + old_nrc_input_2.getText().toString();


                            AppInstance.AlertDialog().showAlertWithIcon(getString(R.string.add_card_loading_text), "LOADING");
                            AccountType ="identitynumber";
                            AccountValue = resultNRC;
                            APIConnection.hideAlertOnce();
                            APIConnection.CardValidate(AppInstance.getSession().getString("GROUP_TOKEN", ""), AppInstance.AddNewCardInstance.CardNumber, resultNRC, "", this);
                        } else {
                            AppInstance.AlertDialog().showAlert(getString(R.string.nrc_input_incorrect));
                        }
                        break;
                }

                break;
            case R.id.back_btn:
                Util.hideKeybroad(getActivity());
                // Hands navigation back to the activity's back handling.
                getActivity().onBackPressed();
                break;
        }
    }

    @Override
    public void callbackAPI(String apiName, int resultCode, String errorMessage, JSONObject data) {

        // Result code -50100 ends handling without changing the open dialog.
        if (resultCode == -50100) return;

        switch (apiName) {


            case "CardValidate":
                if (resultCode == 1) {

                    try {
                        int cardType = data.getInt("CardType");

                        // CardType 1000 and 1900 become "card", 1100 and 1200 become "vipcard",
                        // and 2000 and 2900 become "giftcard"; any other value shows a failure
                        // alert and no card is added.
                        switch (cardType) {
                            case 1000:
                            case 1100:
                            case 1200:
                            case 1900:
                                String addNewCardType = "card";
                                if (cardType == 1100 || cardType == 1200) {
                                    addNewCardType = "vipcard";
                                }
                                // AccountType and AccountValue are the ones stored when done was
                                // tapped for this request.
                                addCard(AppInstance.AddNewCardInstance.CardNumber, addNewCardType, AccountType, AccountValue);
                                break;
                            case 2000:
                            case 2900:
                                addCard(AppInstance.AddNewCardInstance.CardNumber, "giftcard", AccountType, AccountValue);
                                break;
                            default:
                                AppInstance.AlertDialog().showAlertWithIcon("Unknow Card Type", "FAIL");
                        }

                    } catch (JSONException e) {
                        // If "CardType" is missing or not a number, only the stack trace is
                        // printed and the loading alert stays as it is.
                        e.printStackTrace();
                    }

                } else {




                    // On failure, the shared alert's earlier actions are dropped and clearText is
                    // registered as its action, then the loading alert switches to a FAIL icon
                    // with the server's message.
                    AppInstance.AlertDialog().resetAction();
                    AppInstance.AlertDialog().setNewAction(new AlertDialog.SetEventAction() {
                        @Override
                        public void action(View view) {
                            clearText();
                        }
                    });



                    AppInstance.AlertDialog().setDialogIconMode("FAIL");
                    AppInstance.AlertDialog().setText(errorMessage);

                }

                break;

        }

    }

    /**
     * Sends the add request with the session's GROUP_TOKEN; on success it reloads card data and
     * then shows a success alert, and on failure it shows the error.
     */
    public void addCard(String cardNumber, String cardType, String accountType, String accountValue) {

        APIConnection.hideAlertOnce();
        APIConnection.AddNewCard(AppInstance.getSession().getString("GROUP_TOKEN", ""), cardNumber, cardType, accountType, accountValue, new APIConnection.CallbackAPI() {
            @Override
            public void callbackAPI(String apiName, int resultCode, String errorMessage, JSONObject data) {
                // As in callbackAPI, -50100 returns without touching the dialog.
                if (resultCode == -50100) return;
                if (resultCode == 1) {
                    try {

                        // The success alert is only set up after AppInstance finishes reloading
                        // card data, using the message that the reload returns.
                        AppInstance.reloadCardData(new AppInstance.AppinstanceCallback() {
                            @Override
                            public void onCardReloaded(int result, String message) {
                                AppInstance.AlertDialog().resetAction();
                                // The success action starts MainView and finishes the current
                                // activity; the cancel button is hidden so this is the only choice
                                // offered.
                                AppInstance.AlertDialog().setNewAction(view -> {
                                    getActivity().startActivity(new Intent(getActivity(),MainView.class));
                                    getActivity().finish();
                                });
                                AppInstance.AlertDialog().setCancelButtonVisible(View.GONE);

                                AppInstance.AlertDialog().setDialogIconMode("SUCCESS");
                                AppInstance.AlertDialog().setText(message);
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } else {
                    // The failure path matches CardValidate's, except that the cancel button is
                    // also hidden.
                    AppInstance.AlertDialog().resetAction();
                    AppInstance.AlertDialog().setNewAction(new AlertDialog.SetEventAction() {
                        @Override
                        public void action(View view) {
                            clearText();
                        }
                    });
                    AppInstance.AlertDialog().setCancelButtonVisible(View.GONE);
                    AppInstance.AlertDialog().setDialogIconMode("FAIL");
                    AppInstance.AlertDialog().setText(errorMessage);
                }
            }
        });

    }

    /**
     * Empties the NRC and passport inputs; the old NRC fields and country_code_input are left as
     * they are. After this, nrc_input_1 and nrc_input_2 no longer hold the defaults set in
     * initView.
     */
    public void clearText() {
        nrc_input_1.setText("");
        nrc_input_2.setText("");
        nrc_input_3.setText("");
        nrc_input_4.setText("");
        passport_name_input.setText("");
        passport_number_input.setText("");
    }

    @Override
    public void onStop() {
        super.onStop();
        // Entered identity data is cleared every time the fragment stops.
        clearText();
    }

    @Override
    public void onFocusChange(View view, boolean b) {
        switch (view.getId()) {
            case R.id.nrc_input_1:
                if (b) {
                    Util.hideKeybroad(getActivity());
                    nrcEditing = R.id.nrc_input_1;
                    // isClickNRC is reset after the first focus gain, whether or not it suppressed
                    // the picker, so only one focus event after a tab click is skipped.
                    if (!isClickNRC) {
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
                    // Gaining focus opens the country picker just as a click does.
                    picker.show(getActivity().getSupportFragmentManager(), "COUNTRY_PICKER");
                }
                break;
        }
    }


    @Override
    public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
        // Either a hardware Enter key event or the IME Done action triggers done; keyEvent is null
        // for most soft-keyboard actions, so both checks are needed.
        if ((keyEvent != null && (keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER)) || (i == EditorInfo.IME_ACTION_DONE)) {
           done_btn.performClick();
        }
        // Returning false leaves the event unconsumed, so the system's default handling for the
        // action still runs.
        return false;
    }
}
