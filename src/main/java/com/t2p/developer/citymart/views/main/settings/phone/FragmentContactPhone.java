/*
 * Shows the account's primary contact phone and a list of its other contact phones, and lets the
 * user add a number through an OTP request, act on a listed phone, or delete listed phones. The
 * phone list and primary phone live in the shared AppInstance.ProfileAndSettingInstance state:
 * onResume fetches them from the server when the list is null, and otherwise renders the cached
 * copy. initContactPhoneData pulls the primary entry out of the shared list, builds the adaptor
 * over the rest and attaches a footer holding the add-phone inputs. The edit button switches
 * between a select mode and a delete mode, and the adaptor callback reads that mode to choose an
 * UpdatePhone, OTP or DeletePhone request. createOTP stores the OTP reference, signature and
 * target number in AppInstance before switching to FragmentAddNewContactPhone.
 */
package com.t2p.developer.citymart.views.main.settings.phone;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.t2p.developer.citymart.R;
import com.t2p.developer.citymart.controller.AppInstance;
import com.t2p.developer.citymart.controller.utils.Util;
import com.t2p.developer.citymart.controller.utils.adaptor.ContactPhoneAdaptor;
import com.t2p.developer.citymart.controller.utils.api.APIConnection;
import com.t2p.developer.citymart.controller.utils.dialog.PINAccessDialog;
import com.t2p.developer.citymart.model.AccountContactPhonesModel;
import com.t2p.developer.citymart.views.main.settings.ProfileAndSettingsMain;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FragmentContactPhone extends Fragment implements View.OnClickListener{
    /**
     * Host activity, cast in onCreateView, so hosting this fragment in any other activity type
     * throws ClassCastException; createOTP uses it to switch to the next screen.
     */
    ProfileAndSettingsMain profileAndSettingsMain;
    TextView edit_btn,phone_number_text,select_phone_title_text;
    Button back_btn;
    View primary_phone_view;
    ListView phone_listview;
    ContactPhoneAdaptor contactPhoneAdaptor;
    /**
     * Footer holding the add-phone inputs; the same view is removed on entering delete mode and
     * added back on leaving it.
     */
    View footer;
    EditText phone_account_kit_input,phone_number_input;
    TextView add_new_phone_btn;
    View alert_text_view;
    ContactPhoneAdaptor.CallbackAdaptor callbackAdaptor;
    /**
     * Starts false for each new fragment instance and is set true only by the PIN dialog's success
     * listener; the adaptor callback checks it before sending UpdatePhone.
     */
    boolean isPINaccessVerify = false;

    /**
     * setCallbackAdaptor must run before anything builds a ContactPhoneAdaptor, because
     * initContactPhoneData and onClick pass callbackAdaptor to every new adaptor.
     */
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_contract_phone,container,false);
        profileAndSettingsMain = (ProfileAndSettingsMain)getActivity();
        setCallbackAdaptor();
        initView(view);
        setEvent();
        return view;
    }

    /**
     * A null shared list means the phones are not loaded yet, so the server is asked; otherwise
     * the cached primary is shown first, since an earlier initContactPhoneData already removed it
     * from the list and the loop there will not find it again.
     */
    @Override
    public void onResume() {
        super.onResume();
        if(AppInstance.ProfileAndSettingInstance.accountContactPhonesModels==null){
            reloadContactData();
        }else{
            phone_number_text.setText(AppInstance.ProfileAndSettingInstance.accountContactPrimaryPhonesModels.getPhoneNumber());
            initContactPhoneData();
        }
    }

    private void initView(View v){
        back_btn = (Button)v.findViewById(R.id.back_btn);
        edit_btn = (TextView) v.findViewById(R.id.edit_btn);
        phone_number_text = (TextView) v.findViewById(R.id.phone_number_text);
        select_phone_title_text = (TextView) v.findViewById(R.id.select_phone_title_text);
        phone_listview = (ListView)v.findViewById(R.id.phone_listview);
        primary_phone_view=v.findViewById(R.id.primary_phone_view);
    }
    private void setEvent(){
        back_btn.setOnClickListener(this);
        edit_btn.setOnClickListener(this);
    }
    private void initContactPhoneData(){
        // Takes the first entry marked primary, shows its number, stores it as the shared primary
        // and removes it, so the adaptor lists only the other phones; for [A, B(primary), C] the
        // primary becomes B and the list [A, C]. Removing inside the loop is fine because break
        // follows at once.
        for(int i=0;i<AppInstance.ProfileAndSettingInstance.accountContactPhonesModels.size();i++){
            AccountContactPhonesModel accountContactPhonesModel = AppInstance.ProfileAndSettingInstance.accountContactPhonesModels.get(i);
            if(accountContactPhonesModel.IsPrimary()){
                phone_number_text.setText(accountContactPhonesModel.getPhoneNumber());
                AppInstance.ProfileAndSettingInstance.accountContactPrimaryPhonesModels = accountContactPhonesModel;
                AppInstance.ProfileAndSettingInstance.accountContactPhonesModels.remove(i);
                break;
            }
        }
        contactPhoneAdaptor = new ContactPhoneAdaptor(AppInstance.ProfileAndSettingInstance.accountContactPhonesModels,callbackAdaptor);
        phone_listview.setAdapter(contactPhoneAdaptor);

        // A resume that kept the view keeps the footer the list shows, so the fields below point
        // into it.
        if(phone_listview.getFooterViewsCount()==0){
            // Inflated only when the list has no footer yet, so a resumed view keeps one footer
            // instead of stacking copies.
            footer = LayoutInflater.from(getActivity()).inflate(R.layout.contact_phone_footer_item,null,false);
        }
        add_new_phone_btn = (TextView)footer.findViewById(R.id.add_new_phone_btn);
        phone_account_kit_input = (EditText)footer.findViewById(R.id.phone_account_kit_input);
        phone_number_input = (EditText)footer.findViewById(R.id.phone_number_input);
        alert_text_view = footer.findViewById(R.id.alert_text_view);

        // Adds the footer only once; the field lookups above must run first either way so they
        // point at the attached footer.
        if(phone_listview.getFooterViewsCount()==0){
            phone_listview.addFooterView(footer);
        }

        add_new_phone_btn.setOnClickListener(FragmentContactPhone.this);

        phone_number_input.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // On losing focus, ':' and '-' are stripped, e.g. "81-23:45" becomes "812345".
                if(!hasFocus) {
                    if (phone_number_input.getText().toString().length() > 0) {
                        String temp= phone_number_input.getText().toString().replace(":","").replace("-","");
                        phone_number_input.setText(temp);
                    }
                }
            }
        });
        phone_number_input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any text containing "X" clears the whole field.
                if(String.valueOf(s).contains("X")){
                    phone_number_input.setText("");
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // A leading zero is dropped. setText re-enters this watcher, so repeated zeros go
                // one per pass: "0081" becomes "081", then "81".
                if(String.valueOf(s).startsWith("0")){
                    phone_number_input.setText(s.toString().substring(1));

                }
            }
        });

        // With no non-primary phones there is nothing to select or delete, so the title and edit
        // button are hidden.
        if(contactPhoneAdaptor.getCount()==0){
            select_phone_title_text.setVisibility(View.GONE);
            edit_btn.setVisibility(View.GONE);
        }else {
            select_phone_title_text.setVisibility(View.VISIBLE);
            edit_btn.setVisibility(View.VISIBLE);
        }
    }

    private void reloadContactData(){
        // Sends the current card's token with an empty second argument. Code -50100 returns with
        // no alert, code 1 loads the list, and any other code shows the server message.
        APIConnection.GetPhone(AppInstance.CardFragmentInstance.currentCard.getToken(), "", new APIConnection.CallbackAPI() {
            @Override
            public void callbackAPI(String apiName, int code, String msg, JSONObject jsonBody) {
                if(code==-50100){
                    return;
                }

                if(code==1){
                    // Parses into a local list first, so a JSONException part way through leaves
                    // the shared list unchanged and initContactPhoneData is not called.
                    List<AccountContactPhonesModel> tempList = new ArrayList<>();
                    try {
                        Gson gson = new Gson();
                        JSONArray accountContactPhones = jsonBody.getJSONArray("AccountContactPhones");
                        for(int i=0;i<accountContactPhones.length();i++){
                            tempList.add(gson.fromJson(accountContactPhones.getJSONObject(i).toString(), AccountContactPhonesModel.class));
                        }

                        AppInstance.ProfileAndSettingInstance.accountContactPhonesModels = tempList;
                        initContactPhoneData();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }else{
                    AppInstance.AlertDialog().showAlert(msg);
                }
            }
        });
    }

    private void setCallbackAdaptor(){
        callbackAdaptor = new ContactPhoneAdaptor.CallbackAdaptor() {
            @Override
            public void onActionClick(int position, AccountContactPhonesModel accountContactPhonesModel) {
                // The tapped phone is recorded in shared state before any branch, including the
                // PIN prompt and delete paths.
                AppInstance.ProfileAndSettingInstance.currentContactPhoneSeleted = accountContactPhonesModel;

                // Button text tells the mode apart: the edit label means select mode, and any
                // other label (done) means delete mode.
                if(edit_btn.getText().toString().equals(getString(R.string.edit_btn_text))){

                    // Not PIN confirmed -> show confirm popup
                    if(isPINaccessVerify==false){
                        // The tap is not replayed after the PIN succeeds; the user must tap the
                        // phone again once the flag is set.
                        showPINConfirmDialog();
                        return;
                    }

                    // PIN confirmed already
                    if(accountContactPhonesModel.IsPhoneNumberVerify()){//verify
                        // A verified phone is sent to UpdatePhone by its ID, and on success the
                        // list is rebuilt from the returned AccountContactPhones.
                        APIConnection.UpdatePhone(AppInstance.CardFragmentInstance.currentCard.getToken(), String.valueOf(accountContactPhonesModel.getContactPhoneID()), true, true, new APIConnection.CallbackAPI() {
                            @Override
                            public void callbackAPI(String apiName, int code, String msg, JSONObject jsonBody) {
                                if(code==1){
                                    List<AccountContactPhonesModel> temp = new ArrayList<AccountContactPhonesModel>();
                                    Gson gson = new Gson();
                                    try {
                                        JSONArray accountContactPhones = jsonBody.getJSONArray("AccountContactPhones");
                                        for(int i=0;i<accountContactPhones.length();i++){
                                            temp.add(gson.fromJson(accountContactPhones.getJSONObject(i).toString(), AccountContactPhonesModel.class));
                                        }

                                        AppInstance.ProfileAndSettingInstance.accountContactPhonesModels = temp;
                                        // Same primary extraction as initContactPhoneData: the new
                                        // primary is shown and removed from the shared list before
                                        // the new adaptor is built.
                                        for(int i=0;i<AppInstance.ProfileAndSettingInstance.accountContactPhonesModels.size();i++){
                                            AccountContactPhonesModel accountContactPhonesModel = AppInstance.ProfileAndSettingInstance.accountContactPhonesModels.get(i);
                                            if(accountContactPhonesModel.IsPrimary()){
                                                phone_number_text.setText(accountContactPhonesModel.getPhoneNumber());
                                                AppInstance.ProfileAndSettingInstance.accountContactPrimaryPhonesModels = accountContactPhonesModel;
                                                AppInstance.ProfileAndSettingInstance.accountContactPhonesModels.remove(i);
                                                break;
                                            }
                                        }


                                        contactPhoneAdaptor = new ContactPhoneAdaptor(AppInstance.ProfileAndSettingInstance.accountContactPhonesModels,callbackAdaptor);
                                        phone_listview.setAdapter(contactPhoneAdaptor);

                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }else {
                                    // Code -18000 uses the three-argument alert with true; other
                                    // failures use the two-argument form.
                                    if(code==-18000){
                                        AppInstance.AlertDialog().showAlertWithIcon(msg,"FAIL",true);
                                    }else{
                                        AppInstance.AlertDialog().showAlertWithIcon(msg,"FAIL");
                                    }
                                }
                            }
                        });
                    }else{
                        // An unverified phone goes through OTP instead; the flag is true here and
                        // false on the add-new-phone path, recording which path started the OTP.
                        AppInstance.ProfileAndSettingInstance.verifyFromContactlist = true;
                        createOTP(accountContactPhonesModel.getPhoneNumber());
                    }
                }else{//delete

                    APIConnection.DeletePhone(AppInstance.CardFragmentInstance.currentCard.getToken(), String.valueOf(accountContactPhonesModel.getContactPhoneID()), new APIConnection.CallbackAPI() {
                        @Override
                        public void callbackAPI(String apiName, int code, String msg, JSONObject jsonBody) {
                            // Code -50100 returns silently, as in the other requests; only code 1
                            // changes the list.
                            if(code==-50100){
                                return;
                            }

                            if(code==1){
                                // Removes the row by the position the adaptor reported. When the
                                // list becomes empty, performClick runs the done branch of
                                // onClick, which leaves delete mode and hides the edit controls.
                                contactPhoneAdaptor.removeData(position);
                                if(contactPhoneAdaptor.getCount()==0){
                                    edit_btn.performClick();
                                }
                            }else{
                                if(code==-18000){
                                    AppInstance.AlertDialog().showAlertWithIcon(msg,"FAIL",true);
                                }else{
                                    AppInstance.AlertDialog().showAlertWithIcon(msg,"FAIL");
                                }
                            }
                        }
                    });
                }
            }
        };
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()){
            case R.id.back_btn:
                // The keyboard is hidden before going back, because the footer inputs may still
                // hold focus.
                Util.hideKeybroad(getActivity());
                getActivity().onBackPressed();
                break;
            case R.id.edit_btn:
                // Entering delete mode hides the primary phone and title, shows the list through a
                // delete-mode adaptor (true) and removes the footer. Leaving it restores them and
                // adds the footer before setAdapter, the order older ListView versions require.
                if(edit_btn.getText().toString().equals(getString(R.string.edit_btn_text))){
                    edit_btn.setText(getString(R.string.done_button_text));
                    primary_phone_view.setVisibility(View.GONE);
                    select_phone_title_text.setVisibility(View.GONE);
                    contactPhoneAdaptor = new ContactPhoneAdaptor(AppInstance.ProfileAndSettingInstance.accountContactPhonesModels,true,callbackAdaptor);
                    phone_listview.setAdapter(contactPhoneAdaptor);
                    phone_listview.removeFooterView(footer);
                }else{
                    edit_btn.setText(getString(R.string.edit_btn_text));
                    primary_phone_view.setVisibility(View.VISIBLE);
                    select_phone_title_text.setVisibility(View.VISIBLE);
                    phone_listview.addFooterView(footer);
                    contactPhoneAdaptor = new ContactPhoneAdaptor(AppInstance.ProfileAndSettingInstance.accountContactPhonesModels,false,callbackAdaptor);
                    phone_listview.setAdapter(contactPhoneAdaptor);
                    if(contactPhoneAdaptor.getCount()==0){
                        select_phone_title_text.setVisibility(View.GONE);
                        edit_btn.setVisibility(View.GONE);
                    }
                }

                break;
            case R.id.add_new_phone_btn:
                AppInstance.ProfileAndSettingInstance.verifyFromContactlist = false;
                // The combined length of both fields is checked before ':' and '-' are stripped.
                // For example, "66" plus "1234" is 6 and shows the alert, while "66" plus "81234"
                // is 7 and sends an OTP to "6681234".
                if((phone_account_kit_input.getText().length() + phone_number_input.getText().length()) < 7){
                    alert_text_view.setVisibility(View.VISIBLE);
                }else{

                    alert_text_view.setVisibility(View.GONE);
                    String sendto = phone_account_kit_input.getText().toString() + phone_number_input.getText().toString();
                    sendto = sendto.replace(":","").replace("-","");
                    createOTP(sendto);
                }
                break;
        }
    }

    /**
     * Request OTP Create
     */

    public void createOTP(final String sendto) {
        // Requests a "VerifyMobilePhone" OTP for the given number. On code 1 the reference,
        // signature and number are stored in AppInstance before the view switches, and a
        // JSONException on either key stops the switch.
        APIConnection.OTPCreate("VerifyMobilePhone", sendto, new APIConnection.CallbackAPI() {
            @Override
            public void callbackAPI(String apiName, int code, String msg, JSONObject jsonBody) {

                if(code==-50100){
                    return;
                }

                if(code==1){
                    try {
                        AppInstance.OTPRef = jsonBody.getString("OTPRef");
                        AppInstance.OTPSignature = jsonBody.getString("Signature");
                        AppInstance.OTPSendTo = sendto;
                        profileAndSettingsMain.setView(new FragmentAddNewContactPhone());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }else{
                    AppInstance.AlertDialog().showAlertWithIcon(msg,"FAIL");
                }
            }
        });
    }

    /**
     * Shows the PIN dialog with an empty tag and attaches the listener right after show. Success
     * only sets isPINaccessVerify, and nothing here runs on cancel or failure.
     */
    private void showPINConfirmDialog(){

        if(isPINaccessVerify==false){
            PINAccessDialog pinAccessDialog = PINAccessDialog.newInstanceForQRAccess(getString(R.string.pinaccess_message_to_continue));
            pinAccessDialog.show(getActivity().getSupportFragmentManager(), "");
            pinAccessDialog.setOnVerifyPINSuccessListener(new PINAccessDialog.OnVerifyPINSuccessListener() {
                @Override
                public void onVerifyPINSuccess(String pin) {
                    // Mark PIN confirmed
                    isPINaccessVerify = true;
                }
            });
        }
    }

}
