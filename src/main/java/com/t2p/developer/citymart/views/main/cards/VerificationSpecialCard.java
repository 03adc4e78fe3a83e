/*
 * Collects one or two verification values for a special card offer and sends them to the card
 * activation API. onCreate looks up the offer model, binds the NRC and normal input panels, then
 * setDataView chooses which panels are visible from the offer's validate keys. The done button
 * reads only the visible panels, maps each value to the slot of its validate key (Value or Value2)
 * and calls APIConnection.ActivateSpecialCard. The NRC panel has a segmented form fed by one
 * shared DataPickerDialog and an older two-field form; the visibility of nrc_btn_highlight records
 * which form is active, and nrcEditing records which picker field the dialog is filling.
 */
package com.t2p.developer.citymart.views.main.cards;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.reginald.editspinner.EditSpinner;
import com.t2p.developer.citymart.R;
import com.t2p.developer.citymart.controller.AppInstance;
import com.t2p.developer.citymart.controller.utils.Util;
import com.t2p.developer.citymart.controller.utils.api.APIConnection;
import com.t2p.developer.citymart.controller.utils.dialog.AlertDialog;
import com.t2p.developer.citymart.controller.utils.dialog.DataPickerDialog;
import com.t2p.developer.citymart.model.CardSpecialModel;
import com.t2p.developer.citymart.views.main.MainView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VerificationSpecialCard extends AppCompatActivity implements View.OnClickListener, View.OnFocusChangeListener, TextView.OnEditorActionListener{
    /**
     * Offer being verified, set in onCreate before setDataView and read again on every done click
     * for its validate keys, display names, ID and success message.
     */
    CardSpecialModel cardSpecialModel;
    View normal_input_view_main;
    View nrc_input_view_main;
    TextView normal_input_title;
    EditText normal_input_text;

    View normal_input_view_main_2;
    TextView normal_input_title_2;
    EditText normal_input_text_2;

    List<String> stateNames;
    List<String> descriptionNames;
    List<String> typeNames;
    EditSpinner
            nrc_input_1,nrc_input_2,nrc_input_3;
    TextView nrc_btn,old_nrc_btn;

    View nrc_btn_highlight,old_nrc_btn_highlight;
    EditText nrc_input_4,
            old_nrc_input_1,old_nrc_input_2;

    DataPickerDialog dataPickerDialog;
    RelativeLayout nrc_input_view,old_nrc_input_view;
    Button back_btn,done_btn;
    /**
     * View id of the picker field the shared dialog currently targets; it must be set before
     * show() so that selected() and onItemClick write to the right field.
     */
    int nrcEditing;
    /**
     * Parsed state array kept after initNRCView so that onItemClick can read the nested
     * "Description" array of the tapped row by index.
     */
    JSONArray State;
    ArrayAdapter<String>
            adapter=null,adapter2=null,adapter3=null;

    /**
     * Values sent with the first and second validate key; they are fields, so they persist between
     * done clicks until overwritten or defaulted to empty strings.
     */
    String Value,Value2;
    /**
     * When true, the next focus gain on nrc_input_1 skips opening the picker; onFocusChange resets
     * it to false after every focus gain on that field.
     */
    boolean isClickNRC=false;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // The order matters: the three init methods find the views that setDataView hides or
        // shows, and setEvent attaches listeners to buttons found in initNRCView.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.verification_special_card);
        AppInstance.setActivity(this);
        // The offer is looked up by the current card's special offer ID, so the card fragment
        // instance must already hold both the list and the current card.
        cardSpecialModel = AppInstance.CardFragmentInstance.CardSpecials.get(
                AppInstance.CardFragmentInstance.currentCard.getCardSpecialOfferID()
        );
        initNRCView();
        initNormalView();
        initNormalView2();
        setDataView();
        setEvent();
    }
    private void setDataView() {
        // Only the first key set: an "identitynumber" key shows just the NRC panel; any other key
        // shows just the first normal panel, titled with the key's display name.
        if(cardSpecialModel.getValidateKey2()==null){
            if(cardSpecialModel.getValidateKey().toLowerCase().equals("identitynumber")){
                this.nrc_input_view_main.setVisibility(View.VISIBLE);
                this.normal_input_view_main.setVisibility(View.GONE);
                this.normal_input_view_main_2.setVisibility(View.GONE);
            }else{
                this.nrc_input_view_main.setVisibility(View.GONE);
                this.normal_input_view_main.setVisibility(View.VISIBLE);
                this.normal_input_view_main_2.setVisibility(View.GONE);
                this.normal_input_title.setText(cardSpecialModel.getValidateKeyDisplay());
            }
        }else{
            // Two keys, one of them "identitynumber" (compared lowercased, so "IdentityNumber"
            // matches): the NRC panel plus the first normal panel for the other key.
            if(cardSpecialModel.getValidateKey().toLowerCase().equals("identitynumber") ||
                    cardSpecialModel.getValidateKey2().toLowerCase().equals("identitynumber")){
                this.nrc_input_view_main.setVisibility(View.VISIBLE);
                this.normal_input_view_main.setVisibility(View.VISIBLE);
                this.normal_input_view_main_2.setVisibility(View.GONE);
                // The title names the non-NRC key, e.g. key "IdentityNumber" with key2 "Phone"
                // titles the normal field with the second display name.
                if(cardSpecialModel.getValidateKey().toLowerCase().equals("identitynumber"))
                    this.normal_input_title.setText(cardSpecialModel.getValidateKeyDisplay2());
                if(cardSpecialModel.getValidateKey2().toLowerCase().equals("identitynumber"))
                    this.normal_input_title.setText(cardSpecialModel.getValidateKeyDisplay());
            }else{
                // Neither key is an identity number, so each key gets its own normal panel, first
                // key on top.
                this.nrc_input_view_main.setVisibility(View.GONE);
                this.normal_input_view_main.setVisibility(View.VISIBLE);
                this.normal_input_view_main_2.setVisibility(View.VISIBLE);
                this.normal_input_title.setText(cardSpecialModel.getValidateKeyDisplay());
                this.normal_input_title_2.setText(cardSpecialModel.getValidateKeyDisplay2());
            }
        }
    }
    /**
     * The activity itself handles all four buttons; onClick dispatches on the view id.
     */
    private void setEvent() {
        this.back_btn.setOnClickListener(this);
        nrc_btn.setOnClickListener(this);
        old_nrc_btn.setOnClickListener(this);
        done_btn.setOnClickListener(this);
    }

    private void initNRCView() {
        this.nrc_input_view = findViewById(R.id.nrc_input_view);
        this.old_nrc_input_view = findViewById(R.id.old_nrc_input_view);
        this.nrc_input_1 = findViewById(R.id.nrc_input_1);
        this.nrc_input_4 = findViewById(R.id.nrc_input_4);
        this.old_nrc_input_1 = findViewById(R.id.old_nrc_input_1);
        this.old_nrc_input_2 = findViewById(R.id.old_nrc_input_2);
        this.nrc_input_2 = findViewById(R.id.nrc_input_2);
        this.nrc_input_3 = findViewById(R.id.nrc_input_3);
        this.back_btn = findViewById(R.id.back_btn);
        this.done_btn = findViewById(R.id.done_btn);
        this.nrc_btn = findViewById(R.id.nrc_btn);
        this.old_nrc_btn = findViewById(R.id.old_nrc_btn);

        this.nrc_btn_highlight = findViewById(R.id.nrc_btn_highlight);
        this.old_nrc_btn_highlight = findViewById(R.id.old_nrc_btn_highlight);
        this.nrc_input_view_main = findViewById(R.id.nrc_input_view_main);

        // Only the three picker fields get the medium font; nrc_input_4 and the old form keep the
        // layout's font.
        Util.initTypFaceRobotoMedium(nrc_input_1);
        Util.initTypFaceRobotoMedium(nrc_input_2);
        Util.initTypFaceRobotoMedium(nrc_input_3);

        dataPickerDialog = new DataPickerDialog();

        stateNames = new ArrayList<>();
        typeNames = new ArrayList<>();
        try {
            // Both prefix lists come from configuration JSON arrays of objects with "State" or
            // "Type" keys. A missing state setting gives an empty list. A malformed entry throws
            // JSONException, which is only logged, and the lists keep whatever was added before
            // it. A failure in the state list also skips the type list.
            State = new JSONArray(AppInstance.getConfiguration().getString("NRCPREFIX_STATE","[]"));
            for (int i=0;i<State.length();i++)
                stateNames.add(State.getJSONObject(i).getString("State"));
            // Unlike the state setting, the default here is an empty string, which org.json
            // rejects with a JSONException, so a missing type setting leaves typeNames empty.
            JSONArray TYPE = new JSONArray(AppInstance.getConfiguration().getString("NRCPREFIX_TYPE",""));
            for (int i=0;i<TYPE.length();i++)
                typeNames.add(TYPE.getJSONObject(i).getString("Type"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        adapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_dropdown_item, stateNames);
        adapter3 = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_dropdown_item, typeNames);

        nrc_input_1.setAdapter(adapter);
        nrc_input_3.setAdapter(adapter3);

        // Descriptions start as those of the first state, matching the selectItem(0) on
        // nrc_input_1 below; an empty state array throws JSONException here, which is logged and
        // leaves no descriptions.
        descriptionNames = new ArrayList<>();
        try {
            JSONArray Description = State.getJSONObject(0).getJSONArray("Description");
            for (int i=0;i<Description.length();i++)
                descriptionNames.add(Description.getJSONObject(i).getString("Description"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        adapter2 = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_dropdown_item, descriptionNames);

        nrc_input_2.setAdapter(adapter2);

        // The form opens with the first state and its first description already chosen, so the
        // user only has to pick a type and type the number.
        nrc_input_1.selectItem(0);
        nrc_input_2.selectItem(0);

        // The form starts in segmented mode with the same view states the nrc_btn click sets;
        // onClick later reads nrc_btn_highlight's visibility to tell which form is active.
        nrc_btn.setTextColor(ContextCompat.getColor(this,R.color.white));
        old_nrc_btn.setTextColor(ContextCompat.getColor(this,R.color.text_color_black_soft));
        nrc_btn_highlight.setVisibility(View.VISIBLE);
        nrc_input_view.setVisibility(View.VISIBLE);
        old_nrc_input_view.setVisibility(View.INVISIBLE);
        old_nrc_btn_highlight.setVisibility(View.INVISIBLE);


        // nrcEditing decides which field receives the picked value. Picking a state also resets
        // nrc_input_2 to the first description of the tapped state, which onItemClick just loaded
        // into descriptionNames.
        dataPickerDialog.setOnSelected(new DataPickerDialog.onSelected() {
            @Override
            public void selected(String value) {
                dataPickerDialog.hide();
                switch (nrcEditing) {
                    case R.id.nrc_input_1:
                        nrc_input_1.setText(value);
                        nrc_input_2.setText("");
                        nrc_input_2.setText(descriptionNames.get(0));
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

        // Tapping a state row rebuilds descriptionNames from that state's nested "Description"
        // array before the choice is confirmed. The nrc_input_2 picker is passed descriptionNames
        // when shown, so replacing the list here is what changes its choices; adapter2 still holds
        // the list built at start.
        dataPickerDialog.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // For description and type, a tap only marks the row; nothing else depends on the
                // position.
                if(nrcEditing!=R.id.nrc_input_1){
                    dataPickerDialog.setPositionSelected(i);
                    return;
                }
                descriptionNames = new ArrayList<>();
                try {
                    JSONArray Description = State.getJSONObject(i).getJSONArray("Description");
                    for (int j=0;j<Description.length();j++)
                        descriptionNames.add(Description.getJSONObject(j).getString("Description"));
                    // Reached only when the nested array parses; on JSONException the row is not
                    // marked and descriptionNames stays the new empty list.
                    dataPickerDialog.setPositionSelected(i);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

        // Both click and focus gain set nrcEditing and open the dialog with that field's list, so
        // the three fields are filled only through the picker.
        nrc_input_1.setOnClickListener(this);
        nrc_input_1.setOnFocusChangeListener(this);

        nrc_input_2.setOnClickListener(this);
        nrc_input_2.setOnFocusChangeListener(this);

        nrc_input_3.setOnClickListener(this);
        nrc_input_3.setOnFocusChangeListener(this);

        // Enter or the IME done action on the last field of either NRC form submits through the
        // done button.
        nrc_input_4.setOnEditorActionListener(this);
        old_nrc_input_2.setOnEditorActionListener(this);
    }
    private void initNormalView() {
        normal_input_view_main = findViewById(R.id.normal_input_view_main);
        normal_input_title = findViewById(R.id.normal_input_title);
        normal_input_text = findViewById(R.id.normal_input_text);
    }

    private void initNormalView2() {
        normal_input_view_main_2 = findViewById(R.id.normal_input_view_main_2);
        normal_input_title_2 = findViewById(R.id.normal_input_title_2);
        normal_input_text_2 = findViewById(R.id.normal_input_text_2);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.back_btn:
                Util.hideKeybroad(this);
                onBackPressed();
                break;
            case R.id.done_btn:
                Util.hideKeybroad(this);
                // Panels are checked in order NRC, first normal, second normal; the first failure
                // shows its alert and sets isDone false, which skips the later checks and the API
                // call.
                boolean isDone = true;
                String nrcValue = null;
                if(nrc_input_view_main.getVisibility()==View.VISIBLE) {
                    if(nrc_btn_highlight.getVisibility()==View.VISIBLE) {
                        // The segmented form needs all four parts non-empty and joins them in
                        // on-screen order, e.g. "A", "B", "C" and "123" give "ABC123"; any empty
                        // part yields "".
                        if (nrc_input_1.getText().length() == 0 ||
                                nrc_input_2.getText().length() == 0 ||
                                nrc_input_3.getText().length() == 0 ||
                                nrc_input_4.getText().length() == 0 )
                            nrcValue = "";
                        else
                            nrcValue = nrc_input_1.getText().toString() +
                                    nrc_input_2.getText().toString() +
                                    nrc_input_3.getText().toString() +
                                    nrc_input_4.getText().toString();
                    }else{
                        // The old form needs at least three characters in the first field and any
                        // in the second, e.g. "12" fails, while "123" and "45" give "12345".
                        if (old_nrc_input_1.getText().length() < 3 ||
                                old_nrc_input_2.getText().length() == 0)
                            nrcValue = "";
                        else
                            nrcValue = old_nrc_input_1.getText().toString() +
                                    old_nrc_input_2.getText().toString();
                    }
                    // An empty nrcValue is the failure signal from both forms.
                    if(nrcValue.equals("")){
                        AppInstance.AlertDialog().showAlert(getString(R.string.nrc_input_incorrect));
                        isDone = false;
                    }else if(cardSpecialModel.getValidateKey2()==null)
                        Value = nrcValue;
                    else{
                        if(cardSpecialModel.getValidateKey().toLowerCase().equals("identitynumber"))
                            Value = nrcValue;
                        else Value2 = nrcValue;
                    }
                }
                // The first normal field takes the slot the NRC did not: Value2 when the first key
                // is "identitynumber", otherwise Value.
                if(isDone && normal_input_view_main.getVisibility()==View.VISIBLE){
                    if(normal_input_text.getText().length()==0) {
                        AppInstance.AlertDialog().showAlert(getString(R.string.input_incorrect)+" "+normal_input_title.getText().toString());
                        isDone = false;
                    }else if(cardSpecialModel.getValidateKey2()==null)
                        Value = normal_input_text.getText().toString();
                    else{
                        if(cardSpecialModel.getValidateKey().toLowerCase().equals("identitynumber"))
                            Value2 = normal_input_text.getText().toString();
                        else Value = normal_input_text.getText().toString();
                    }
                }
                // The second normal panel is visible only when neither key is an identity number,
                // so its text always fills Value2.
                if(isDone && normal_input_view_main_2.getVisibility()==View.VISIBLE){
                    if(normal_input_text_2.getText().length()==0) {
                        AppInstance.AlertDialog().showAlert(getString(R.string.input_incorrect) + " "+normal_input_title_2.getText().toString());
                        isDone = false;
                    }else
                        Value2 = normal_input_text_2.getText().toString();
                }
                // Slots left unset become empty strings, e.g. a single-key offer sends Value2 as
                // ""; this runs even when validation failed.
                if(Value == null) Value = "";
                if(Value2 == null) Value2 = "";
                if(isDone) {
                    // The group token comes from the session, the offer ID is sent as a string,
                    // and the second key is passed as the model returns it, null for single-key
                    // offers.
                    APIConnection.ActivateSpecialCard(true,
                            AppInstance.getSession().getString("GROUP_TOKEN", ""),
                            String.valueOf(cardSpecialModel.getCardSpecialOfferID()),
                            cardSpecialModel.getValidateKey(),
                            Value,
                            cardSpecialModel.getValidateKey2(),
                            Value2, new APIConnection.CallbackAPI() {
                                @Override
                                public void callbackAPI(String apiName, int error_code, String error_message, JSONObject data) {
                                    // Code 1 is success: the offer's success message is shown, and
                                    // its action reloads card data and only then leaves through
                                    // onBackPressed so MainView starts with fresh cards.
                                    switch (error_code) {
                                        case 1:
                                            AppInstance.AlertDialog().showAlert(
                                                    cardSpecialModel.getSuccessMessage(),
                                                    new AlertDialog.SetEventAction() {
                                                        @Override
                                                        public void action(View view) {
                                                            AppInstance.reloadCardData(new AppInstance.AppinstanceCallback() {
                                                                @Override
                                                                public void onCardReloaded(int code, String message) {
                                                                    onBackPressed();
                                                                }
                                                            });
                                                        }
                                                    });
                                            break;
                                        // -18000 uses the two-argument showAlert with true, -50100
                                        // shows nothing here, and every other code shows the
                                        // server's message.
                                        case -18000:
                                            AppInstance.AlertDialog().showAlert(
                                                    error_message,
                                                    true);
                                            break;
                                        case -50100:
                                            break;
                                        default:
                                            AppInstance.AlertDialog().showAlert(error_message);
                                            break;
                                    }
                                }
                            });
                }
                break;
            // Switching from the old form resets the segmented fields to the first state and
            // description and clears type and number; tapping while already in segmented mode
            // keeps the entries.
            case R.id.nrc_btn:
                Util.hideKeybroad(this);
                if(old_nrc_btn_highlight.getVisibility()==View.VISIBLE) {
                    nrc_input_1.selectItem(0);
                    nrc_input_2.selectItem(0);
                    nrc_input_3.setText("");
                    nrc_input_4.setText("");
                }
                nrc_btn.setTextColor(ContextCompat.getColor(this,R.color.white));
                old_nrc_btn.setTextColor(ContextCompat.getColor(this,R.color.text_color_black_soft));
                nrc_btn_highlight.setVisibility(View.VISIBLE);
                nrc_input_view.setVisibility(View.VISIBLE);
                old_nrc_input_view.setVisibility(View.INVISIBLE);
                old_nrc_btn_highlight.setVisibility(View.INVISIBLE);
                break;
            // Old-form fields are cleared only when coming from the segmented form, mirroring the
            // nrc_btn case.
            case R.id.old_nrc_btn:
                Util.hideKeybroad(this);
                if(nrc_btn_highlight.getVisibility()==View.VISIBLE) {
                    old_nrc_input_1.setText("");
                    old_nrc_input_2.setText("");
                }
                nrc_btn.setTextColor(ContextCompat.getColor(this,R.color.text_color_black_soft));
                old_nrc_btn.setTextColor(ContextCompat.getColor(this,R.color.white));
                nrc_btn_highlight.setVisibility(View.INVISIBLE);
                nrc_input_view.setVisibility(View.INVISIBLE);
                old_nrc_input_view.setVisibility(View.VISIBLE);
                old_nrc_btn_highlight.setVisibility(View.VISIBLE);
                break;
            // nrcEditing is set before show so selected() writes the picked value into this field.
            case R.id.nrc_input_1:
                Util.hideKeybroad(this);
                nrcEditing = R.id.nrc_input_1;
                dataPickerDialog.show("Select NRC prefixes","SELECT","CANCEL",stateNames);
                break;
            case R.id.nrc_input_2:
                Util.hideKeybroad(this);
                nrcEditing = R.id.nrc_input_2;
                // descriptionNames is read at show time, so the list shown is the one onItemClick
                // last rebuilt for the tapped state.
                dataPickerDialog.show("Select NRC prefixes","SELECT","CANCEL",descriptionNames);
                break;
            case R.id.nrc_input_3:
                Util.hideKeybroad(this);
                nrcEditing = R.id.nrc_input_3;
                dataPickerDialog.show("Select NRC prefixes","SELECT","CANCEL",typeNames);
                break;
        }
    }

    /**
     * Leaving always starts MainView and finishes this activity rather than returning to the
     * previous screen; both the back button and the success path go through here.
     */
    @Override
    public void onBackPressed() {
        startActivity(new Intent(VerificationSpecialCard.this,MainView.class));
        finish();
    }

    @Override
    public void onFocusChange(View view, boolean b) {
        switch (view.getId()){
            case R.id.nrc_input_1:
                if(b) {
                    Util.hideKeybroad(this);
                    nrcEditing = R.id.nrc_input_1;
                    // When isClickNRC is set, focus still updates nrcEditing but the dialog is not
                    // opened.
                    if(!isClickNRC)
                        dataPickerDialog.show("Select NRC prefixes", "SELECT", "CANCEL", stateNames);
                    isClickNRC=false;
                }
                break;
            case R.id.nrc_input_2:
                if(b) {
                    Util.hideKeybroad(this);
                    nrcEditing = R.id.nrc_input_2;
                    dataPickerDialog.show("Select NRC prefixes", "SELECT", "CANCEL", descriptionNames);
                }
                break;
            case R.id.nrc_input_3:
                if(b) {
                    Util.hideKeybroad(this);
                    nrcEditing = R.id.nrc_input_3;
                    dataPickerDialog.show("Select NRC prefixes", "SELECT", "CANCEL", typeNames);
                }
                break;
        }
    }

    @Override
    public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
        // A hardware Enter key event or the IME done action both submit; returning false leaves
        // the event unconsumed, so the editor's default handling still runs.
        if ((keyEvent != null && (keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER)) || i == EditorInfo.IME_ACTION_DONE)
            done_btn.performClick();
        return false;
    }
}
