/*
 * Keeps the login session in one private SharedPreferences file and rebuilds the in-memory card
 * list from it. setLoginData parses a login response, commits its flags and strings under the
 * public key constants, starts an asynchronous download of the group image, and stores the card
 * and special-offer arrays as raw JSON text. setCardsFromStorage later parses that text with Gson
 * into AppInstance.CardFragmentInstance, drops some card types when others are present, appends
 * placeholder entries and selects currentCard. Cards only appear after setLoginData has stored
 * them, and clear() wipes every key, including the card text.
 */
package com.t2p.developer.citymart.controller.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.v7.app.AppCompatActivity;

import com.google.gson.Gson;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import com.t2p.developer.citymart.controller.AppInstance;
import com.t2p.developer.citymart.model.CardModel;
import com.t2p.developer.citymart.model.CardSpecialModel;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Session {
    // Sharedpreference name
    private static final String SESSION_LOCALSTORAGE = "SESSION_LOCALSTORAGE";

    /**
     * Keys written by setLoginData; they are public so callers can read the values back through
     * getString and getBoolean.
     */
    public static final String GROUP_TOKEN = "GROUP_TOKEN";
    public static final String IS_APP_ACTIVATE = "IS_APP_ACTIVATE";
    public static final String IS_RENEWS_TERMS = "IS_RENEWS_TERMS";
    public static final String IS_FORCE_UPDATE_PASSWORD = "IS_FORCE_UPDATE_PASSWORD";
    public static final String IS_FORCE_UPDATE_PIN = "IS_FORCE_UPDATE_PIN";
    public static final String IS_VERIFY = "IS_VERIFY";

    public static final String GROUP_IMG = "GROUP_IMG";

    public static final String HAS_FACEBOOK_ACCOUNT = "HAS_FACEBOOK_ACCOUNT";

    public static final String GROUP_EMAIL = "GROUP_EMAIL";

    /**
     * These two keys hold whole JSON array texts, not single values; setCardsFromStorage parses
     * them back into model lists.
     */
    public static final String CARD_JSON_STRING = "CARD_JSON_STRING";
    public static final String CARD_SPECIAL_JSON_STRING = "CARD_SPECIAL_JSON_STRING";

    public static final String IS_LOGIN = "IS_LOGIN";

    public static final String SHOW_DISCOUNT_PRIVILEGES = "SHOW_DISCOUNT_PRIVILEGES";


    // Shared Preferences and its editor
    SharedPreferences session;
    /**
     * One editor is reused for every write, and each write commits at once, so no uncommitted
     * change carries over between calls.
     */
    SharedPreferences.Editor sessionEditor;
    AppCompatActivity activity;

    // Constructor
    public Session(AppCompatActivity activity) {
        // Every instance opens the same named file, so all Session objects see the same data
        // whichever activity created them.
        this.activity = activity;
        // Shared Preferences
        session = activity.getSharedPreferences(SESSION_LOCALSTORAGE, Context.MODE_PRIVATE);
        // Shared Preferences Editor
        sessionEditor = session.edit();
    }

    public void putString(String tag, String data) {
        // commit() writes synchronously before it returns; its success flag is ignored here and in
        // the other put methods.
        sessionEditor.putString(tag, data).commit();
    }

    public void putBoolean(String tag, boolean data) {
        sessionEditor.putBoolean(tag, data).commit();
    }

    public void putInt(String tag, int data) {
        sessionEditor.putInt(tag, data).commit();
    }

    /**
     * The default is returned when the key is absent, so callers choose what "not logged in yet"
     * looks like.
     */
    public String getString(String tag, String default_value) {
        return session.getString(tag, default_value);
    }

    public boolean getBoolean(String tag, boolean default_value) {
        return session.getBoolean(tag, default_value);
    }

    public int getInt(String tag, int default_value) {
        return session.getInt(tag, default_value);
    }

    /**
     * Rebuilds CardFragmentInstance.Cards and CardSpecials from the stored JSON, prunes some card
     * types, appends placeholders and picks the current card.
     */
    public void setCardsFromStorage() {
        try {
            // When no cards were stored the default "" is not a valid array, so JSONException
            // jumps to the catch: Cards keeps whatever it held before and CardSpecials becomes
            // null.
            JSONArray cardsJsonArray = new JSONArray(this.getString(Session.CARD_JSON_STRING, ""));
            Gson gson = new Gson();
            List<CardModel> _cards = new ArrayList<>();

            for (int i = 0; i < cardsJsonArray.length(); i++) {
                JSONObject loopedJSON = cardsJsonArray.getJSONObject(i);
                String jsonString = loopedJSON.toString();
                // Each element is turned back into text so Gson can map it onto the model class.
                CardModel card = gson.fromJson(jsonString, CardModel.class);
                _cards.add(card);
            }
            // Cards is assigned before the specials are parsed, so a failure on the specials text
            // still leaves the freshly parsed Cards in place.
            AppInstance.CardFragmentInstance.Cards = _cards;

            JSONArray cardSpecialsJsonArray = new JSONArray(this.getString(Session.CARD_SPECIAL_JSON_STRING, ""));
            List<CardSpecialModel> _cardSpecials = new ArrayList<>();

            for (int i = 0; i < cardSpecialsJsonArray.length(); i++) {
                JSONObject loopedJSON = cardSpecialsJsonArray.getJSONObject(i);
                String jsonString = loopedJSON.toString();
                CardSpecialModel cardSpecial = gson.fromJson(jsonString, CardSpecialModel.class);
                _cardSpecials.add(cardSpecial);
            }
            AppInstance.CardFragmentInstance.CardSpecials = _cardSpecials;

        } catch (JSONException e) {
            e.printStackTrace();
            AppInstance.CardFragmentInstance.CardSpecials = null;
        }

        // First pass: once a type 1900 card and any of types 1000, 1100, 1200, 1300 or 1400 have
        // both been seen, the 1900 entry is removed and the scan stops, so at most one entry goes.
        int demoAndNetworkCardIndex = -1;
        boolean hasDemoCard = false;
        boolean hasRealCard = false;

        if (AppInstance.CardFragmentInstance.Cards != null) {
            for (int i = 0; i < AppInstance.CardFragmentInstance.Cards.size(); i++) {
                int cardTypeID = AppInstance.CardFragmentInstance.Cards.get(i).getCardTypeID();
                if (cardTypeID == 1900) {
                    demoAndNetworkCardIndex = i;
                    hasDemoCard = true;
                } else if (cardTypeID == 1000 || cardTypeID == 1100 || cardTypeID == 1200 || cardTypeID == 1300 || cardTypeID == 1400)
                    hasRealCard = true;

                // Example: types [1900, 1100] give index 0 at i=0, a match at i=1, and removal of
                // index 0, leaving [1100].
                if (hasDemoCard && hasRealCard && demoAndNetworkCardIndex >= 0) {
                    AppInstance.CardFragmentInstance.Cards.remove(demoAndNetworkCardIndex);
                    break;
                }
            }

            // Second pass over the already pruned list: one type 1300 card is dropped when a type
            // 1100 card is also present.
            int networkCardIndex = -1;
            boolean hasNetworkCard = false;
            hasRealCard = false;
            for (int i = 0; i < AppInstance.CardFragmentInstance.Cards.size(); i++) {
                int cardTypeID = AppInstance.CardFragmentInstance.Cards.get(i).getCardTypeID();
                if (cardTypeID == 1300) {
                    hasNetworkCard = true;
                    networkCardIndex = i;
                } else if (cardTypeID == 1100)
                    hasRealCard = true;

                if (hasNetworkCard && hasRealCard && networkCardIndex >= 0) {
                    AppInstance.CardFragmentInstance.Cards.remove(networkCardIndex);
                    break;
                }
            }

            // Third pass: one type 1400 card is dropped when a type 1200 card is also present.
            int greenPosCardIndex = -1;
            boolean hasGreenPosCard = false;
            hasRealCard = false;
            for (int i = 0; i < AppInstance.CardFragmentInstance.Cards.size(); i++) {
                int cardTypeID = AppInstance.CardFragmentInstance.Cards.get(i).getCardTypeID();
                if (cardTypeID == 1400) {
                    hasGreenPosCard = true;
                    greenPosCardIndex = i;
                } else if (cardTypeID == 1200)
                    hasRealCard = true;

                if (hasGreenPosCard && hasRealCard && greenPosCardIndex >= 0) {
                    AppInstance.CardFragmentInstance.Cards.remove(greenPosCardIndex);
                    break;
                }
            }


        }

        // Placeholders are appended only when at least one real card survived, so an empty card
        // list gets neither specials nor the "new" entry.
        if (AppInstance.CardFragmentInstance.Cards != null && AppInstance.CardFragmentInstance.Cards.size() > 0) {
            if (AppInstance.CardFragmentInstance.CardSpecials != null && AppInstance.CardFragmentInstance.CardSpecials.size() > 0) {
                for (int i = 0; i < AppInstance.CardFragmentInstance.CardSpecials.size(); i++) {
                    CardModel specialCard = new CardModel();
                    // The offer ID holds the index into CardSpecials, which is how each "special"
                    // placeholder points to its offer.
                    specialCard.setCardSpecialOfferID(i);
                    specialCard.setCardNumber("special");
                    AppInstance.CardFragmentInstance.Cards.add(specialCard);
                }
            }

            // The "new" placeholder is always added after every real and special entry, so it is
            // last in the list.
            CardModel newCard = new CardModel();
            newCard.setCardNumber("new");
            AppInstance.CardFragmentInstance.Cards.add(newCard);

            // Example: two cards plus one special plus "new" make size 4; a saved position of 5
            // falls back to index 0.
            if (AppInstance.CardFragmentInstance.currentCardPosition < AppInstance.CardFragmentInstance.Cards.size()) {
                AppInstance.CardFragmentInstance.currentCard = AppInstance.CardFragmentInstance.Cards.get(AppInstance.CardFragmentInstance.currentCardPosition);
            } else {
                AppInstance.CardFragmentInstance.currentCard = AppInstance.CardFragmentInstance.Cards.get(0);
            }
        }
    }

    /**
     * Copies a login response into the store and the card JSON text for setCardsFromStorage.
     */
    public void setLoginData(JSONObject data) {
        try {
            String groupToken = data.getString("GroupToken");
            boolean isAppActivate = data.getBoolean("IsAppActivate");
            boolean isRenewTerms = data.getBoolean("IsRenewTerms");
            boolean isForceUpdatePassword = data.getBoolean("IsForceUpdatePassword");
            boolean isForceUpdatePin = data.getBoolean("IsForceUpdatePin");
            boolean isVerify = data.getBoolean("IsVerify");
            String groupImg = data.getString("GroupImg");
            String groupEmail = data.getString("GroupEmail");
            boolean hasFacebookAccount = data.getBoolean("HasFacebookAccount");
            boolean isShowDiscountPrivileges = data.getBoolean("IsShowDiscountPrivileges");
            // Every field is read before anything is written, so a missing or wrongly typed key
            // throws and leaves the stored session unchanged.
            JSONArray cardTokensJsonArray = data.getJSONArray("CardTokens");

            groupToken = CheckNullString.get(groupToken, "");
            groupImg = CheckNullString.get(groupImg, "");
            groupEmail = CheckNullString.get(groupEmail, "");


            // Each value is committed on its own, so a crash partway leaves the earlier keys
            // written.
            sessionEditor.putString(Session.GROUP_TOKEN, groupToken).commit();
            sessionEditor.putBoolean(Session.IS_APP_ACTIVATE, isAppActivate).commit();
            sessionEditor.putBoolean(Session.IS_RENEWS_TERMS, isRenewTerms).commit();
            sessionEditor.putBoolean(Session.IS_FORCE_UPDATE_PASSWORD, isForceUpdatePassword).commit();
            sessionEditor.putBoolean(Session.IS_FORCE_UPDATE_PIN, isForceUpdatePin).commit();
            sessionEditor.putBoolean(Session.IS_VERIFY, isVerify).commit();
            sessionEditor.putString(Session.GROUP_IMG, groupImg).commit();
            sessionEditor.putString(Session.GROUP_EMAIL, groupEmail).commit();
            sessionEditor.putBoolean(Session.HAS_FACEBOOK_ACCOUNT, hasFacebookAccount).commit();

            sessionEditor.putBoolean(Session.SHOW_DISCOUNT_PRIVILEGES, isShowDiscountPrivileges).commit();

            // An empty image URL skips the download; otherwise Picasso loads it asynchronously and
            // the callbacks below run later.
            if (!"".equals(groupImg))
            Picasso.with(AppInstance.getActivity()).load(groupImg).into(new Target() {
                @Override
                public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                    // The bitmap is shared through AppInstance rather than stored in preferences,
                    // so it is lost when the process ends.
                    AppInstance.ProfileAndSettingInstance.GroupImgBitmap = bitmap;
                }

                @Override
                public void onBitmapFailed(Drawable errorDrawable) {
                    AppInstance.ProfileAndSettingInstance.GroupImgBitmap = null;
                }

                @Override
                public void onPrepareLoad(Drawable placeHolderDrawable) {

                }
            });
            // if there are cards
            if (cardTokensJsonArray != null || cardTokensJsonArray.length() > 0) {
                // The array is stored as its JSON text and is parsed only when setCardsFromStorage
                // runs.
                this.putString(Session.CARD_JSON_STRING, cardTokensJsonArray.toString());
            }

            // When "CardSpecial" is absent or JSON null nothing is written, so text stored by an
            // earlier login stays in place.
            if(!data.isNull("CardSpecial")) {
                JSONArray cardSpecialTokensJsonArray = data.getJSONArray("CardSpecial");
                // if there are cardspecial
                if (cardSpecialTokensJsonArray != null || cardSpecialTokensJsonArray.length() > 0) {
                    this.putString(Session.CARD_SPECIAL_JSON_STRING, cardSpecialTokensJsonArray.toString());
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Clear session details
     */
    public void clear() {
        // Clearing all data from Shared Preferences
        sessionEditor.clear().commit();

    }
}
