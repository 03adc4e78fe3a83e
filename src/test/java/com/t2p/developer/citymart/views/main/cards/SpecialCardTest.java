/*
 * Checks the special-card offers in the first member's card pager. The verify button on an offer
 * page opens VerificationSpecialCard, whose done button first checks the input and then gets the
 * server's answer. verify signs in, jumps the pager to a page and presses verify, and done presses
 * done and returns the text of the alert that follows. The server is restarted and the card
 * statics reset before each test, with the gift check off.
 */
package com.t2p.developer.citymart.views.main.cards;

import android.app.Activity;
import android.app.Dialog;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.t2p.developer.citymart.R;
import com.t2p.developer.citymart.SignedIn;
import com.t2p.developer.citymart.controller.AppInstance;
import com.t2p.developer.citymart.model.CardModel;
import com.t2p.developer.citymart.views.main.MainView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import host.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SpecialCardTest {
    @Before
    public void server() throws Exception {
        Host.startServer();
        CardsTabTest.freshProcess();
        AppInstance.CardFragmentInstance.IsCheckGift = false;
    }

    @After
    public void stop() {
        Host.stopServer();
    }

    /** The verification screen of the given special page (cards 0 and 1 are real, 2 and 3 the two offers). */
    private static Activity verify(int page) throws Exception {
        return verify(page, true);
    }

    /** As above; without the NRC prefixes when the launch could not store them. */
    private static Activity verify(int page, boolean prefixes) throws Exception {
        Activity main = SignedIn.open("+959111111111", "pass1234");
        // Removing NRCPREFIX_STATE from the CONFIGURATION_LOCALSTORAGE preferences leaves the app
        // without the stored NRC state prefixes, the case the third test checks. commit writes the
        // change before the pager moves.
        if (!prefixes) main.getSharedPreferences("CONFIGURATION_LOCALSTORAGE", 0).edit().remove("NRCPREFIX_STATE").commit();
        ((ViewPager) main.findViewById(R.id.CardPager)).setCurrentItem(page, false);
        Host.settle(500);
        CardsTabTest.click(main, R.id.verify_special_card_btn);
        return Host.top();
    }

    private static String done(Activity screen) {
        CardsTabTest.click(screen, R.id.done_btn);
        // The alert is taken as the latest shown dialog. It is dismissed so the screen can take
        // the next input, and its text is returned for comparing.
        Dialog alert = ShadowDialog.getLatestDialog();
        String text = ((TextView) alert.findViewById(R.id.dialog_text)).getText().toString();
        alert.dismiss();
        return text;
    }

    @Test
    public void staffIdOfferChecksItsInputThenAddsTheCard() throws Exception {
        Activity screen = verify(2);
        String shown = Host.texts(screen);
        assertTrue(shown, shown.contains("Staff ID"));
        // Done with the field empty gives the generic input message followed by the field's label,
        // here " Staff ID".
        assertEquals(screen.getString(R.string.input_incorrect) + " Staff ID", done(screen));

        ((TextView) screen.findViewById(R.id.normal_input_text)).setText("E9999");
        // A well-formed but unknown staff ID goes to the server and is refused with the
        // offer-mismatch message.
        assertEquals("The details you entered do not match this offer.", done(screen));

        ((TextView) screen.findViewById(R.id.normal_input_text)).setText("E1001");
        CardsTabTest.click(screen, R.id.done_btn);
        Dialog success = ShadowDialog.getLatestDialog();
        assertEquals("Your staff card has been added.", ((TextView) success.findViewById(R.id.dialog_text)).getText().toString());
        success.findViewById(R.id.dialog_btn).performClick();
        Host.settle(1000);
        assertEquals(MainView.class, Host.top().getClass());
        // the reloaded cards hold the new staff card, and only the other offer is left
        int staff = 0, specials = 0;
        // The reloaded list must hold one card with CardTypeID 1400 and one card still numbered
        // "special", the other offer.
        for (CardModel card : AppInstance.CardFragmentInstance.Cards) {
            if (card.getCardTypeID() == 1400) staff++;
            if (card.getCardNumber().equals("special")) specials++;
        }
        assertEquals(1, staff);
        assertEquals(1, specials);
    }

    @Test
    public void networkOfferTakesThePhoneAndTheNrcBlock() throws Exception {
        Activity screen = verify(3);
        String shown = Host.texts(screen);
        assertTrue(shown, shown.contains("Phone number"));
        ((TextView) screen.findViewById(R.id.normal_input_text)).setText("+959111111111");
        // A phone number alone is not enough for this offer; without an NRC the alert asks for
        // one.
        assertEquals(screen.getString(R.string.nrc_input_incorrect), done(screen));

        // The old-format NRC form takes the state part and the number in two fields.
        CardsTabTest.click(screen, R.id.old_nrc_btn);
        ((TextView) screen.findViewById(R.id.old_nrc_input_1)).setText("12/OUKAMA(N)");
        ((TextView) screen.findViewById(R.id.old_nrc_input_2)).setText("123456");
        assertEquals("Your network card has been added.", done(screen));
    }

    @Test
    public void theNrcBlockOpensWithoutTheStatePrefixes() throws Exception {
        // Without the prefixes, the verification screen must still open and show its phone field.
        Activity screen = verify(3, false);
        assertEquals(VerificationSpecialCard.class, screen.getClass());
        assertTrue(Host.texts(screen).contains("Phone number"));
    }
}
