/*
 * Shows one card taken from the fragment arguments in one of three layouts: a special-offer card,
 * an "add new card" tile, or a regular card image with its number and holder name. newInstance
 * packs the card into the arguments, and onCreateView inflates the layout and runs initView only
 * while the current activity is MainView. A card image is fetched with Glide only while no cached
 * string exists under its key; once loaded it is stored as Base64 in the app configuration, and
 * later views decode that string instead. Tapping a regular card asks the server for the card's
 * usage setting, stores it in shared state and opens CardInformation.
 */
package com.t2p.developer.citymart.views.main.cards;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.t2p.developer.citymart.R;
import com.t2p.developer.citymart.controller.AppInstance;
import com.t2p.developer.citymart.controller.utils.Util;
import com.t2p.developer.citymart.controller.utils.api.APIConnection;
import com.t2p.developer.citymart.model.CardModel;
import com.t2p.developer.citymart.model.CardSpecialModel;
import com.t2p.developer.citymart.views.main.MainView;
import com.t2p.developer.citymart.views.main.cards.newcard.AddNewCardMain;

import org.json.JSONException;
import org.json.JSONObject;

public class Card extends Fragment {
    MainView mainView;
    /**
     * Stores the card under the "Card" key, which initView reads back through getArguments;
     * Fragment.instantiate rebuilds the fragment from its class name with these arguments.
     */
    public static Fragment newInstance(Parcelable card){
        Bundle args = new Bundle();
        args.putParcelable("Card",card);
        return Fragment.instantiate(AppInstance.getApplicationContext(),Card.class.getName(),args);
    }

    /**
     * Only one of these three containers is made visible per card, chosen by the card number in
     * initView.
     */
    RelativeLayout add_card_view_main,card_view_main,speacial_card_view_main;
    ImageView card_view;
    TextView card_name,card_carrier_name;
    //for speacial Card
    ImageView card_special_img;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.card_item, container, false);

        // The class must match MainView exactly, so a subclass does not pass; otherwise null is
        // returned, the fragment has no view and mainView stays unset.
        if (AppInstance.getActivity().getClass().equals(MainView.class)){
            mainView = (MainView) AppInstance.getActivity();
            initView(root);
            return root;
        }
        return null;
    }
    private void initView(View root){
        card_name = (TextView) root.findViewById(R.id.card_name);
        card_carrier_name = (TextView) root.findViewById(R.id.card_carrier_name);

        add_card_view_main = (RelativeLayout) root.findViewById(R.id.add_card_view_main);
        card_view_main = (RelativeLayout) root.findViewById(R.id.card_view_main);
        speacial_card_view_main = (RelativeLayout) root.findViewById(R.id.speacial_card_view_main);

        card_view = (ImageView) root.findViewById(R.id.card_view);

        card_special_img = (ImageView) root.findViewById(R.id.card_special_img);


        // The argument is cast to CardModel, so newInstance must receive a CardModel. The card
        // numbers "special" and "new" pick the other two layouts, and any other number is shown as
        // a regular card.
        CardModel card = (CardModel) getArguments().get("Card");
        if (card.getCardNumber().equals("special")){
            // The special-offer details come from the shared CardSpecials collection, looked up by
            // this card's special offer ID.
            CardSpecialModel cardSpecial = AppInstance.CardFragmentInstance.CardSpecials.get(card.getCardSpecialOfferID());
            speacial_card_view_main.setVisibility(View.VISIBLE);
            card_view_main.setVisibility(View.GONE);
            add_card_view_main.setVisibility(View.GONE);
            String url = APIConnection.getHost()+"/images/sysid3/mobile/cards/android/"+cardSpecial.getCardGraphicCode() + "@" + Util.checkScreenDPI()+".png";

            // The cache key is the image file name without host and extension, the same form the
            // regular branch uses, so one graphic at one density shares a single cache entry.
            final String configImgKey = cardSpecial.getCardGraphicCode() + "@" + Util.checkScreenDPI();
            // An empty stored string means the image has not been cached yet.
            if (AppInstance.getConfiguration().getString(configImgKey, "").equals("")){
                Glide.with(mainView)
                        .load(url)
                        .asBitmap()
                        .into(new SimpleTarget<Bitmap>() {
                            @Override
                            public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                                card_special_img.setImageBitmap(resource);
                                // Caching the Base64 form lets the next view of this card skip the
                                // download and decode the string in the else branch.
                                AppInstance.getConfiguration().putString(configImgKey, Util.encodeTobase64(resource));
                            }
                        });
            }else{
                Log.i("TEST image", "set image from string");
                card_special_img.setImageBitmap(Util.decodeBase64(AppInstance.getConfiguration().getString(configImgKey,"")));
            }
        }else if (card.getCardNumber().equals("new")){
            card_view_main.setVisibility(View.GONE);
            speacial_card_view_main.setVisibility(View.GONE);
            add_card_view_main.setVisibility(View.VISIBLE);
            // Opening AddNewCardMain also finishes MainView, so leaving that screen does not come
            // back to this one on the back stack.
            add_card_view_main.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mainView.startActivity(new Intent(mainView, AddNewCardMain.class));
                    mainView.finish();
                }
            });
        }else{

            String url = APIConnection.getHost()+"/images/sysid3/mobile/cards/android/"+card.getCardGraphicCode() + "@" + Util.checkScreenDPI()+".png";

            final String configImgKey = card.getCardGraphicCode() + "@" + Util.checkScreenDPI();
            if (AppInstance.getConfiguration().getString(configImgKey, "").equals("")){
                Glide.with(mainView)
                        .load(url)
                        .asBitmap()
                        .into(new SimpleTarget<Bitmap>() {
                            @Override
                            public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                                card_view.setImageBitmap(resource);
                                AppInstance.getConfiguration().putString(configImgKey, Util.encodeTobase64(resource));
                            }
                        });
            }else{
                Log.i("TEST image", "set image from string");
                card_view.setImageBitmap(Util.decodeBase64(AppInstance.getConfiguration().getString(configImgKey, "")));
            }

            card_view_main.setVisibility(View.VISIBLE);
            add_card_view_main.setVisibility(View.GONE);
            speacial_card_view_main.setVisibility(View.GONE);


            card_name.setText(card.getCardNumberForDisplay());
            // The holder line joins first and last name from the card's account with one space.
            card_carrier_name.setText( card.getAccountModel().getFirstName() + " " + card.getAccountModel().getLastName());

            card_view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The request uses the card token. Code 1 copies
                    // CardSetting.IsAllowCardPresent into shared state, which CardInformation uses
                    // for its switch, then opens CardInformation and finishes MainView. Code
                    // -50100 does nothing, -18000 shows the message with the extra true flag, and
                    // any other code shows a plain alert.
                    APIConnection.GetAllowCardUsageStatus(card.getToken(), new APIConnection.CallbackAPI() {
                        @Override
                        public void callbackAPI(String name, int code, String msg, JSONObject result) {
                            switch (code){
                                case -50100:
                                    break;
                                case 1:
                                    try {
                                        AppInstance.CardFragmentInstance.IsAllowCardPresent = result.getJSONObject("CardSetting").getBoolean("IsAllowCardPresent");
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    mainView.startActivity(new Intent(mainView, CardInformation.class));
                                    mainView.finish();
                                    break;
                                case -18000:
                                    AppInstance.AlertDialog().showAlert(msg, true);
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
    }
}
