/*
 * Shows details of the card held in shared CardFragmentInstance state: holder, type, status,
 * number, image, the CITYPOINT expiry date and a switch for the physical-card setting. onCreate
 * registers the activity, then binds views, fills them and attaches listeners in that order.
 * Toggling the switch sends the new setting to the server, and ready_editting with a disabled
 * switch blocks a second change until the reply arrives. The expiry button loads the first page of
 * point-expiry entries into PointExpireInstance and opens PointExpiry; back always returns to
 * MainView.
 */
package com.t2p.developer.citymart.views.main.cards;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.t2p.developer.citymart.R;
import com.t2p.developer.citymart.controller.AppInstance;
import com.t2p.developer.citymart.controller.utils.Util;
import com.t2p.developer.citymart.controller.utils.api.APIConnection;
import com.t2p.developer.citymart.model.CardModel;
import com.t2p.developer.citymart.model.CreditExpireModel;
import com.t2p.developer.citymart.model.CreditsModel;
import com.t2p.developer.citymart.views.main.MainView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CardInformation extends AppCompatActivity {

    //control section
    Button back_btn;
    ImageView card_img;
    SwitchCompat physical_card_switch;
    TextView
            card_type_text,
            card_status_text,
            point_expire_text,
            physical_card,
            card_number,
            card_carrier_name,
            card_holder_text;
    View point_expire_btn;
    /**
     * True while no setting update is waiting for the server; UpdateStatus clears it and its
     * callback sets it back.
     */
    Boolean ready_editting = true;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.card_information);
        AppInstance.setActivity(this);
        initView();
        setDataView();
        // Listeners are attached after setDataView, so the setChecked calls that set the switch's
        // first state do not reach UpdateStatus or send a request.
        setEvent();
    }


    private void initView(){
        back_btn = (Button) findViewById(R.id.back_btn);
        card_img = (ImageView) findViewById(R.id.card_img);
        physical_card_switch = (SwitchCompat) findViewById(R.id.physical_card_switch);

        card_type_text = (TextView) findViewById(R.id.card_type_text);
        card_status_text = (TextView) findViewById(R.id.card_status_text);
        point_expire_text = (TextView) findViewById(R.id.point_expire_text);
        physical_card = (TextView) findViewById(R.id.physical_card);
        card_number = (TextView) findViewById(R.id.card_number);
        card_carrier_name = (TextView) findViewById(R.id.card_carrier_name);
        card_holder_text = (TextView) findViewById(R.id.card_holder_text);
        point_expire_btn = findViewById(R.id.point_expire_btn);
    }
    private void setDataView(){
        CardModel card = AppInstance.CardFragmentInstance.currentCard;
        card_holder_text.setText(card.getAccountModel().getFirstName()+" "+card.getAccountModel().getLastName());
        card_type_text.setText(card.getCardType());
        card_status_text.setText(card.getCardStatus());
        card_number.setText(card.getCardNumberForDisplay());
        List<CreditsModel> creditsModel = card.getCredits();
        // The loop stops at the first CITYPOINT credit and shows its expiry date; each earlier
        // credit hides the button. For credits [A, CITYPOINT] the button is hidden, then shown.
        // With null or empty credits the button keeps its layout visibility.
        if (creditsModel != null && creditsModel.size() > 0){
            for (int i = 0; i < creditsModel.size(); i++) {
                if (creditsModel.get(i).getCreditCode().equals("CITYPOINT")){
                    point_expire_btn.setVisibility(View.VISIBLE);
                    point_expire_text.setText(creditsModel.get(i).getCreditExpireDateForDisplay());
                    break;
                }else{
                    point_expire_btn.setVisibility(View.GONE);
                }
            }
        }

        // Same image URL form as the card list, but loaded straight into the view without the
        // Base64 cache.
        String url = APIConnection.getHost()+"/images/sysid3/mobile/cards/android/"+card.getCardGraphicCode() + "@" + Util.checkScreenDPI()+".png";

        Glide.with(this).load(url).into(card_img);
        // Only the PhysicalCard category can be toggled, and its start state comes from
        // IsAllowCardPresent. Any other category gets an unchecked, disabled switch with its label
        // at 30% opacity.
        if(card.getCardSystemCategory().equals("PhysicalCard")){

            physical_card_switch.setChecked(AppInstance.CardFragmentInstance.IsAllowCardPresent);
        }else{
            physical_card_switch.setChecked(false);
            physical_card_switch.setEnabled(false);
            physical_card.setAlpha(0.3F);
        }
    }

    private void setEvent(){
        back_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        physical_card_switch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                UpdateStatus(isChecked);
            }
        });
        point_expire_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Asks for page "1" with page size "20" of CITYPOINT expiry entries for the
                // current card's token. Code 1 stores the paging values and parsed entries in
                // PointExpireInstance and only then opens PointExpiry, which reads them. Code
                // -50100 does nothing, and any other code shows an alert.
                APIConnection.GetPointExpiryList(AppInstance.CardFragmentInstance.currentCard.getToken(), "CITYPOINT", "1", "20", new APIConnection.CallbackAPI() {
                    @Override
                    public void callbackAPI(String name, int code, String msg, JSONObject result) {
                        switch (code){
                            case -50100:
                                break;
                            case 1:
                                Gson gson = new Gson();
                                try {
                                    AppInstance.PointExpireInstance.PageNo = result.getInt("PageNo");
                                    AppInstance.PointExpireInstance.PageSize = result.getInt("PageSize");
                                    AppInstance.PointExpireInstance.TotalPage = result.getInt("TotalPage");
                                    JSONArray creditExpireArr = result.getJSONArray("CreditExpire");
                                    List<CreditExpireModel> creditExpireModels = new ArrayList<>();
                                    for (int i = 0; i < creditExpireArr.length(); i++) {
                                        // Each array element is turned back into text and mapped
                                        // to a CreditExpireModel by Gson.
                                        CreditExpireModel creditExpireModel = gson.fromJson(creditExpireArr.getJSONObject(i).toString(), CreditExpireModel.class);
                                        creditExpireModels.add(creditExpireModel);
                                    }
                                    AppInstance.PointExpireInstance.creditExpireModels = creditExpireModels;
                                    startActivity(new Intent(CardInformation.this, PointExpiry.class));
                                    finish();
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }


                                break;
                            default:
                                AppInstance.AlertDialog().showAlert(msg);
                                break;
                        }
                    }

                });
            }
        });


    }

    @Override
    public void onBackPressed() {
        // Back always opens MainView and finishes this activity, rather than returning to an
        // earlier entry on the back stack.
        startActivity(new Intent(this, MainView.class));
        finish();
    }

    /**
     * b is the switch's new checked state. While a request is in flight, further toggles are
     * ignored here, and the switch is also disabled so the user cannot make them.
     */
    private void UpdateStatus(boolean b){
        if (ready_editting) {
            ready_editting =false;
            physical_card_switch.setEnabled(false);
            CardModel card = AppInstance.CardFragmentInstance.currentCard;
            APIConnection.hideAlertOnce();
            APIConnection.UpdateAllowCardUsageStatus(card.getToken(), card.getCardNumber(), b, true, new APIConnection.CallbackAPI() {
                @Override
                public void callbackAPI(String name, int code, String msg, JSONObject result) {
                    // A change the server did not save is undone; the listener skips it while
                    // ready_editting is false.
                    if (code == 1) {
                        // Keeps the shared flag in step with the saved server value, so
                        // setDataView shows it the next time this screen is built.
                        AppInstance.CardFragmentInstance.IsAllowCardPresent = b;
                    } else {
                        physical_card_switch.setChecked(!b);
                        AppInstance.AlertDialog().showAlert(msg);
                    }
                    // Runs after both outcomes, so the switch is usable again whether the update
                    // was saved or undone.
                    physical_card_switch.setEnabled(true);
                    ready_editting =true;
                }
            });
        }
    }

}
