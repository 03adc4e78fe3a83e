package com.t2p.developer.citymart.controller.utils;

import android.support.v7.app.AppCompatActivity;

import com.t2p.developer.citymart.controller.AppInstance;
import com.t2p.developer.citymart.model.CardModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class SessionCardsTest {

    /** The card list the cards tab gets from the stored login cards of the given types and the given number of special offers. */
    private static List<String> cards(int specials, int... types) {
        Session session = new Session(Robolectric.buildActivity(AppCompatActivity.class).get());
        StringBuilder json = new StringBuilder("[");
        for (int type : types) json.append(json.length() > 1 ? "," : "").append("{\"CardNumber\":\"").append(type).append("\",\"CardTypeID\":").append(type).append('}');
        session.putString(Session.CARD_JSON_STRING, json + "]");
        StringBuilder offers = new StringBuilder("[");
        for (int i = 0; i < specials; i++) offers.append(i > 0 ? "," : "").append("{\"CardSpecialOfferID\":").append(10 + i).append('}');
        session.putString(Session.CARD_SPECIAL_JSON_STRING, offers + "]");
        AppInstance.CardFragmentInstance.currentCardPosition = 0;
        session.setCardsFromStorage();
        List<String> out = new ArrayList<>();
        for (CardModel card : AppInstance.CardFragmentInstance.Cards)
            out.add(card.getCardNumber().equals("special") ? "special" + card.getCardSpecialOfferID() : card.getCardNumber());
        return out;
    }

    @Test
    public void partnerCardsHideTheirStandInsAndPlaceholdersFollow() {
        // a demo card goes once a real one is there, network before VIP, green POS before gold
        assertEquals(List.of("1000", "1100", "1200", "special0", "special1", "new"), cards(2, 1900, 1000, 1300, 1100, 1400, 1200));
        // without their partners they stay; a network card counts as real beside a demo card
        assertEquals(List.of("1300", "1000", "1400", "new"), cards(0, 1300, 1000, 1400));
        assertEquals(List.of("1300", "new"), cards(0, 1900, 1300));
        assertEquals(List.of("1900", "new"), cards(0, 1900));
        // no card: no placeholders
        assertEquals(List.of(), cards(1));
    }
}
