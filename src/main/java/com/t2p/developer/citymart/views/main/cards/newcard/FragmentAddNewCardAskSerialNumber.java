/*
 * Second step for card types that need a serial number. The entered serial is verified against the
 * card number stored in AppInstance.AddNewCardInstance. If it passes, it is saved there and the
 * card is added. Both buttons share one onClick that switches on view id. The shared AlertDialog
 * is first shown in loading mode, and the callbacks turn it into a success or failure message in
 * place.
 */
package com.t2p.developer.citymart.views.main.cards.newcard;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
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

import org.json.JSONObject;

public class FragmentAddNewCardAskSerialNumber extends Fragment implements View.OnClickListener {

    EditText serial_number_input;
    Button back_btn, done_btn;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_signup_ask_serial_number, container, false);

        initView(view);
        setEvent();

        return view;
    }

    private void initView(View view) {
        back_btn = (Button) view.findViewById(R.id.back_btn);
        done_btn = (Button) view.findViewById(R.id.done_btn);
        serial_number_input = (EditText) view.findViewById(R.id.serial_number_input);
    }

    private void setEvent() {
        back_btn.setOnClickListener(this);
        done_btn.setOnClickListener(this);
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
                // Serials of fewer than 13 characters are rejected locally without a request; for
                // example, 12 characters show an alert, while 13 or more go to the server, with no
                // upper limit checked here.
                if (serial_number_input.getText().length() < 13) {
                    AppInstance.AlertDialog().showAlert(getString(R.string.serial_input_incorrect));
                } else {

                    // Verify serial number
                    AppInstance.AlertDialog().showAlertWithIcon(getString(R.string.add_card_loading_text), "LOADING");
                    APIConnection.SerialVerify(
                            AppInstance.AddNewCardInstance.CardNumber,
                            serial_number_input.getText().toString(),
                            new APIConnection.CallbackAPI() {
                                @Override
                                public void callbackAPI(String apiName, int code, String message, JSONObject json) {

                                    if(code == 1){
                                        // Saved only after verification, so FragmentAddNewCard's
                                        // Done later sees a non-empty serial and takes its
                                        // verify-and-add path instead of revalidating the number.
                                        AppInstance.AddNewCardInstance.SerialNumber = serial_number_input.getText().toString();
                                        // Cleared after the value is read into the shared instance
                                        // and before the add request is sent.
                                        serial_number_input.setText("");
                                        addCard(AppInstance.AddNewCardInstance.CardNumber, "giftcard", "serialnumber", AppInstance.AddNewCardInstance.SerialNumber);
                                    }
                                    else{

                                        // On failure the loading dialog is reused for the message,
                                        // Cancel is hidden, and confirming clears the serial field
                                        // for another try.
                                        AppInstance.AlertDialog().resetAction();
                                        AppInstance.AlertDialog().setNewAction(new AlertDialog.SetEventAction() {
                                            @Override
                                            public void action(View view) {
                                                serial_number_input.setText("");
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


                break;
        }
    }

    /**
     * Matches FragmentAddNewCard's addCard, except that a failed add clears the serial field
     * instead of a card field. Code 1 reloads card data, then shows success with an action that
     * opens MainView. For code -50100 the dialog is left as it is.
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

                            // Only exceptions thrown while starting the reload are caught; the
                            // success dialog is set up inside the reload callback.
                            AppInstance.reloadCardData(new AppInstance.AppinstanceCallback() {
                                @Override
                                public void onCardReloaded(int code, String message) {
                                    AppInstance.AlertDialog().resetAction();
                                    AppInstance.AlertDialog().setNewAction(new AlertDialog.SetEventAction() {
                                        @Override
                                        public void action(View view) {
                                            // Confirming success leaves the whole add-card
                                            // activity for MainView.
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
                                serial_number_input.setText("");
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
