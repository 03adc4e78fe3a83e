/*
 * Collects a card number and decides the next step of the add-card flow. Done takes one of two
 * paths, based on whether AppInstance.AddNewCardInstance already holds a serial number. With no
 * serial, it asks the server to validate the number and picks the next fragment from the returned
 * card type and reward flag. With a serial, it verifies that serial and adds the card through
 * addCard. Server results come back in callbacks that reuse the shared AlertDialog for loading,
 * failure and success. Scan opens the Scanner activity with Action "addNewCard" and finishes this
 * activity.
 */
package com.t2p.developer.citymart.views.main.cards.newcard;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.t2p.developer.citymart.R;
import com.t2p.developer.citymart.controller.AppInstance;
import com.t2p.developer.citymart.controller.utils.Util;
import com.t2p.developer.citymart.controller.utils.api.APIConnection;
import com.t2p.developer.citymart.controller.utils.dialog.AlertDialog;
import com.t2p.developer.citymart.views.main.MainView;
import com.t2p.developer.citymart.views.main.topup.Scanner;

import org.json.JSONException;
import org.json.JSONObject;

public class FragmentAddNewCard extends Fragment{

    View scan_btn;
    Button back_btn, done_btn;
    EditText card_number_input;

    /**
     * Host activity, cast in onCreateView so that validated cards can push the next fragment; a
     * host of any other type fails that cast.
     */
    AddNewCardMain addNewCardMain;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_add_new_card, container, false);
        addNewCardMain = (AddNewCardMain) getActivity();
        initView(view);
        setEvent();

        return view;
    }

    private void initView(View v){
        back_btn = (Button)v.findViewById(R.id.back_btn);
        done_btn = (Button)v.findViewById(R.id.done_btn);
        scan_btn = v.findViewById(R.id.scan_btn);
        card_number_input = (EditText)v.findViewById(R.id.card_number_input);

        // Prefills a card number kept from an earlier pass. The text is set before the watcher is
        // attached, so the prefill itself does not clear the serial. Any later edit clears
        // SerialNumber, so a serial stored for the old number sends Done back to validating the
        // edited number.
        if(AppInstance.AddNewCardInstance.CardNumber != null){
            card_number_input.setText(AppInstance.AddNewCardInstance.CardNumber);
            card_number_input.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    AppInstance.AddNewCardInstance.SerialNumber = null;
                }
            });
        }

    }

    private void setEvent(){

        back_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Util.hideKeybroad(getActivity());
                // Goes through the activity's back handling so the fragment pop and the exit to
                // MainView on an empty stack both apply.
                getActivity().onBackPressed();
            }
        });

        scan_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Util.hideKeybroad(getActivity());
                // The current activity is finished after Scanner starts, so this screen is not
                // left underneath it.
                Intent intent = new Intent(getActivity().getApplicationContext(), Scanner.class);
                intent.putExtra("Action", "addNewCard");
                getActivity().startActivity(intent);
                getActivity().finish();
            }
        });

        done_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Util.hideKeybroad(getActivity());

                // Only an empty field is rejected here; any non-empty text is left for the server
                // to judge.
                if(card_number_input.getText().length() == 0){
                    AppInstance.AlertDialog().showAlert(getString(R.string.card_number_input_incorrect));
                }
                else{

                    // A null or empty stored serial means the card has not been validated with a
                    // serial yet, so the number is validated first.
                    if(AppInstance.AddNewCardInstance.SerialNumber == null || AppInstance.AddNewCardInstance.SerialNumber.isEmpty()){
                        // The two null arguments leave the last request fields unset for a plain
                        // number check.
                        APIConnection.CardValidate(AppInstance.getSession().getString("GROUP_TOKEN", ""), card_number_input.getText().toString(), null, null, new APIConnection.CallbackAPI() {
                            @Override
                            public void callbackAPI(String apiName, int code, String message, JSONObject json) {

                                // For code -50100 the callback does nothing: no dialog, no
                                // navigation, and the field is left as typed.
                                if(code != -50100){

                                    if(code == 1)
                                    {

                                        // Stored before the switch so the next fragment can read
                                        // the validated number from the shared instance.
                                        AppInstance.AddNewCardInstance.CardNumber = card_number_input.getText().toString();

                                        try {
                                            Boolean hasReward = json.getBoolean("IsHasReward");

                                            // For example, CardType 1100 always goes to the
                                            // NRC/passport screen. CardType 2000 goes there only
                                            // when IsHasReward is true, and to the serial-number
                                            // screen when it is false. Any other type shows a
                                            // failure alert. A missing key throws JSONException,
                                            // which is only printed, so there is no navigation and
                                            // the field is not cleared.
                                            switch(json.getInt("CardType")){
                                                case 1000:
                                                case 1100:
                                                case 1200:
                                                case 1900:
                                                    addNewCardMain.setFragment(new FragmentAddNewCardNRCOrPassport());
                                                    break;

                                                case 2000:
                                                case 2900:
                                                    if(hasReward)
                                                        addNewCardMain.setFragment(new FragmentAddNewCardNRCOrPassport());
                                                    else
                                                        addNewCardMain.setFragment(new FragmentAddNewCardAskSerialNumber());
                                                    break;

                                                default:
                                                    AppInstance.AlertDialog().showAlertWithIcon("Unknow Card Type", "FAIL");
                                                    break;

                                            }

                                            // Runs for known and unknown types alike, once the
                                            // switch finishes without an exception.
                                            card_number_input.setText("");

                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                    else{
                                        // The alert's action clears the field so the user can type
                                        // a new number.
                                        AppInstance.AlertDialog().showAlertWithIcon(message, "FAIL", new AlertDialog.SetEventAction() {
                                            @Override
                                            public void action(View view) {
                                                card_number_input.setText("");
                                            }
                                        });
                                    }
                                }
                            }
                        });
                    }
                    else{

                        // Verify serial number
                        AppInstance.AlertDialog().showAlertWithIcon(getString(R.string.add_card_loading_text), "LOADING");
                        // The stored CardNumber is sent, not the field text; the loading dialog
                        // shown just before stays up while the request runs.
                        APIConnection.SerialVerify(
                                AppInstance.AddNewCardInstance.CardNumber,
                                AppInstance.AddNewCardInstance.SerialNumber,
                                new APIConnection.CallbackAPI() {
                                    @Override
                                    public void callbackAPI(String apiName, int code, String message, JSONObject json) {

                                        // A verified serial adds the card as a gift card keyed by
                                        // serial number.
                                        if(code == 1){
                                            addCard(AppInstance.AddNewCardInstance.CardNumber, "giftcard", "serialnumber", AppInstance.AddNewCardInstance.SerialNumber);
                                        }
                                        else{

                                            // The open loading dialog is turned into a failure
                                            // message in place: old actions are dropped, Cancel is
                                            // hidden, and confirming clears the card field.
                                            AppInstance.AlertDialog().resetAction();
                                            AppInstance.AlertDialog().setNewAction(new AlertDialog.SetEventAction() {
                                                @Override
                                                public void action(View view) {
                                                    card_number_input.setText("");
                                                }
                                            });
                                            AppInstance.AlertDialog().setCancelButtonVisible(View.GONE);
                                            AppInstance.AlertDialog().setDialogIconMode("FAIL");
                                            AppInstance.AlertDialog().setText(message);
                                        }
                                    }
                                }
                        );
                    }
                }

            }
        });
    }

    /**
     * Sends the add request with the session group token and the given values unchanged. On code 1
     * it reloads card data, then switches the open dialog to a success message whose action
     * returns to MainView. Any other code except -50100 switches it to a failure message that
     * clears the card field. For -50100 nothing changes.
     */
    public void addCard(String card_number, String card_type, String input_key, String serial_number)
    {

        APIConnection.hideAlertOnce();
        APIConnection.AddNewCard(AppInstance.getSession().getString("GROUP_TOKEN", ""), card_number, card_type, input_key, serial_number, new APIConnection.CallbackAPI() {
            @Override
            public void callbackAPI(String apiName, int code, String message, JSONObject json) {

                if(code != -50100){

                    if(code == 1){

                        try{

                            // The try block only covers exceptions thrown while starting the
                            // reload, not ones raised later inside the callback.
                            AppInstance.reloadCardData(new AppInstance.AppinstanceCallback() {
                                @Override
                                public void onCardReloaded(int code, String message) {
                                    AppInstance.AlertDialog().resetAction();
                                    AppInstance.AlertDialog().setNewAction(new AlertDialog.SetEventAction() {
                                        @Override
                                        public void action(View view) {
                                            // Confirming success replaces this activity with
                                            // MainView rather than going back through the fragment
                                            // stack.
                                            getActivity().startActivity(new Intent(getActivity(), MainView.class));
                                            getActivity().finish();
                                        }
                                    });
                                    AppInstance.AlertDialog().setCancelButtonVisible(View.GONE);
                                    AppInstance.AlertDialog().setDialogIconMode("SUCCESS");
                                    AppInstance.AlertDialog().setText(message);
                                }
                            });

                        }catch (Exception ex){
                            ex.printStackTrace();
                        }
                    }
                    else{
                        AppInstance.AlertDialog().resetAction();
                        AppInstance.AlertDialog().setNewAction(new AlertDialog.SetEventAction() {
                            @Override
                            public void action(View view) {
                                card_number_input.setText("");
                            }
                        });
                        AppInstance.AlertDialog().setCancelButtonVisible(View.GONE);
                        AppInstance.AlertDialog().setDialogIconMode("FAIL");
                        AppInstance.AlertDialog().setText(message);
                    }

                }
            }
        });
    }

}
