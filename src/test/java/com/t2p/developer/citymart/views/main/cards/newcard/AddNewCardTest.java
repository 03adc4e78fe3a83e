/*
 * Walks the add-card flow started from the last page of the MainView card pager. The member enters
 * a card number, then either an NRC or passport or, for the gift card number used here, a serial
 * number. The flow ends in a success alert that opens a reloaded MainView. The helpers act on
 * whatever step fragment currently sits in fragment_container, so the same type and done calls
 * serve every step. The server is started before each test and stopped once after the class. The
 * card and serial numbers held in AddNewCardInstance are cleared before each test, so a previous
 * test or scan leaves nothing behind.
 */
package com.t2p.developer.citymart.views.main.cards.newcard;

import android.Manifest;
import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.widget.EditText;

import com.budiyev.android.codescanner.CodeScanner;
import com.t2p.developer.citymart.R;
import com.t2p.developer.citymart.SignedIn;
import com.t2p.developer.citymart.controller.AppInstance;
import com.t2p.developer.citymart.model.CardModel;
import com.t2p.developer.citymart.views.main.MainView;
import com.t2p.developer.citymart.views.main.topup.Scanner;
import com.t2p.developer.citymart.views.main.topup.Shown;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import host.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AddNewCardTest {
    @Before
    public void server() throws Exception {
        Host.startServer();
        AppInstance.AddNewCardInstance.CardNumber = null;
        AppInstance.AddNewCardInstance.SerialNumber = null;
    }

    @AfterClass
    public static void stop() {
        Host.stopServer();
    }

    /** Aung Min signed in, swiped to the last page of the card pager and pressed "add card". */
    private static AppCompatActivity openAddNewCard() throws Exception {
        AppCompatActivity main = (AppCompatActivity) SignedIn.open("+959111111111", "pass1234");
        ViewPager pager = main.findViewById(R.id.CardPager);
        // A missing pager fails at once, with the activity and its texts in the message, instead
        // of a NullPointerException further down.
        if (pager == null) throw new AssertionError(main + "\n" + Host.texts(main));
        pager.setCurrentItem(pager.getAdapter().getCount() - 1);
        Host.settle(0);
        for (Fragment page : main.getSupportFragmentManager().getFragments()) {
            // Pages without arguments are skipped before the cast, and only the page whose card
            // number is "new" gets the click.
            if (page.getArguments() != null && ((CardModel) page.getArguments().get("Card")).getCardNumber().equals("new"))
                page.getView().findViewById(R.id.add_card_view_main).performClick();
        }
        Host.settle(0);
        return (AppCompatActivity) Host.top();
    }

    private static Fragment step(AppCompatActivity add) {
        // Each step of the flow sits in fragment_container, so this returns the current step for
        // typing and pressing done.
        return add.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    private static void type(AppCompatActivity add, int id, String text) {
        ((EditText) step(add).getView().findViewById(id)).setText(text);
    }

    private static void done(AppCompatActivity add) {
        step(add).getView().findViewById(R.id.done_btn).performClick();
        Host.settle(0);
    }

    /** After the success alert: the card pager of the MainView it opens, and the cards the app then holds. */
    private static String cardsAfterSuccess() throws Exception {
        assertEquals("Success", Shown.alert());
        Shown.confirmAlert();
        Activity main = Host.top();
        assertEquals(MainView.class, main.getClass());
        List<String> numbers = new ArrayList<>();
        // The card numbers are listed in the order AppInstance holds them. The tests therefore
        // check both which cards exist and where the new one lands, for example after the two
        // existing cards and before the two offers and the "new" page.
        for (CardModel card : AppInstance.CardFragmentInstance.Cards) numbers.add(card.getCardNumber());
        return numbers.toString();
    }

    @Test
    public void aBlankMemberCardIsAddedWithTheMembersNrc() throws Exception {
        AppCompatActivity add = openAddNewCard();
        assertEquals(AddNewCardMain.class, add.getClass());
        // Done with an empty card number is refused with the card-number message; the number typed
        // next moves on to the NRC or passport step.
        done(add);
        assertEquals("Please enter a valid card number.", Shown.alert());
        Shown.confirmAlert();
        type(add, R.id.card_number_input, "6009000000000010");
        done(add);
        assertEquals(FragmentAddNewCardNRCOrPassport.class, step(add).getClass());
        type(add, R.id.nrc_input_1, "12/");
        // Only the first NRC part is filled, which gives the full-NRC message. The passport form
        // left empty then gives its own message.
        done(add);
        assertEquals("Please enter your full NRC number.", Shown.alert());
        Shown.confirmAlert();
        step(add).getView().findViewById(R.id.passport_btn).performClick();
        done(add);
        assertEquals("Please enter your passport country and number.", Shown.alert());
        Shown.confirmAlert();
        // The form is switched back to NRC, and all four parts are typed again before done.
        step(add).getView().findViewById(R.id.nrc_btn).performClick();
        type(add, R.id.nrc_input_1, "12/");
        type(add, R.id.nrc_input_2, "OUKAMA");
        type(add, R.id.nrc_input_3, "(N)");
        type(add, R.id.nrc_input_4, "123456");
        done(add);
        assertEquals("[6009000000000001, 6009110000000002, 6009000000000010, special, special, new]", cardsAfterSuccess());
        AppCompatActivity main = (AppCompatActivity) Host.top();
        ((ViewPager) main.findViewById(R.id.CardPager)).setCurrentItem(2);
        Host.settle(0);
        assertTrue(main + Host.texts(main), Host.texts(main).contains("6009 0000 0000 0010\nAung Min"));
    }

    @Test
    public void aTypedGiftCardAsksForItsSerialNumber() throws Exception {
        AppCompatActivity add = openAddNewCard();
        type(add, R.id.card_number_input, "2000100000000011");
        // This card number leads to the serial-number step instead of the NRC step.
        done(add);
        assertEquals(FragmentAddNewCardAskSerialNumber.class, step(add).getClass());
        // A serial one digit shorter than the one accepted below is refused with the serial
        // message.
        type(add, R.id.serial_number_input, "555000000001");
        done(add);
        assertEquals("Please enter the serial number.", Shown.alert());
        Shown.confirmAlert();
        type(add, R.id.serial_number_input, "5550000000011");
        done(add);
        assertEquals("[6009000000000001, 6009110000000002, 2000100000000011, special, special, new]", cardsAfterSuccess());
        // After the reload, the first credit of the first card in the list must read "70000.00".
        assertEquals("70000.00", AppInstance.CardFragmentInstance.Cards.get(0).getCredits().get(0).getCreditAmount());
    }

    @Test
    public void aScannedGiftCardIsAddedWithoutAskingItsSerialNumber() throws Exception {
        AppCompatActivity add = openAddNewCard();
        // Camera permission is granted on the shadow application beforehand, so the scan button
        // goes on to open Scanner.
        shadowOf(add.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        step(add).getView().findViewById(R.id.scan_btn).performClick();
        Host.settle(0);
        assertEquals(Scanner.class, Host.top().getClass());
        // The scanned text holds the card number and the serial joined by a hyphen. The flow
        // returns to the add-card screen with only the card number in its field, and done then
        // adds the card with no serial step.
        CodeScanner.last().decode("2000100000000011-5550000000011");
        Host.settle(0);
        add = (AppCompatActivity) Host.top();
        assertEquals("2000100000000011", ((EditText) step(add).getView().findViewById(R.id.card_number_input)).getText().toString());
        done(add);
        assertEquals("[6009000000000001, 6009110000000002, 2000100000000011, special, special, new]", cardsAfterSuccess());
    }
}
