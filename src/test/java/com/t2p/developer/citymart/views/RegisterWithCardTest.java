/*
 * Walks the login screen's card tab through sign-up using the helpers statically imported from
 * SignUpTest, which act on the current activity held in a. The gift card test first has a short
 * number refused and a registered card turned away. It then scans a code through the camera,
 * checks the serial number and collects ID, phone, profile and a new PIN. Finally a login to the
 * server confirms the stored card. The reward card test checks that the ID step comes first and
 * that a matching ID moves on to the phone number step. cardTab prepares both tests.
 */
package com.t2p.developer.citymart.views;

import android.Manifest;
import android.widget.Button;

import com.budiyev.android.codescanner.CodeScanner;
import com.reginald.editspinner.EditSpinner;
import com.t2p.developer.citymart.R;
import com.t2p.developer.citymart.SignedIn;
import com.t2p.developer.citymart.views.main.MainView;
import com.t2p.developer.citymart.views.main.topup.Scanner;
import com.t2p.developer.citymart.views.signup.FragmentCreateSecurityPIN;
import com.t2p.developer.citymart.views.signup.FragmentSignUpAskPhoneNumber;
import com.t2p.developer.citymart.views.signup.FragmentSignUpNRCOrPassport;
import com.t2p.developer.citymart.views.signup.FragmentSignupAskSerialNumber;
import com.t2p.developer.citymart.views.signup.SignUpMain;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import host.Host;

import static com.t2p.developer.citymart.views.signup.SignUpTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The login screen's card tab: sign-up with a card number, typed or scanned. */
@RunWith(RobolectricTestRunner.class)
public class RegisterWithCardTest {
    @BeforeClass
    public static void server() throws Exception {
        Host.startServer();
    }

    @AfterClass
    public static void stop() {
        Host.stopServer();
    }

    @Test
    public void scannedGiftCardAsksSerialThenSignsUpWithIt() throws Exception {
        cardTab();
        // Fifteen digits, one fewer than the sixteen of the accepted numbers below, draw the
        // invalid-number alert.
        type(R.id.card_number_input, "600920000000001");
        tap(R.id.done_btn);
        assertEquals("Please enter a valid card number.", alert());
        ok();
        type(R.id.card_number_input, "6009000000000001");      // Aung Min's card, already in the app
        tap(R.id.done_btn);
        assertEquals("This card is already registered. Please log in.", alert());
        ok();
        // After the registered-card alert the button reads Log in, so the screen has moved to its
        // login tab.
        assertEquals("Log in", ((Button) a.findViewById(R.id.done_btn)).getText().toString());

        tap(R.id.card_regis_btn);
        // Camera permission is granted before the scan tap so that it can reach the Scanner
        // activity.
        shadowOf(a.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        tap(R.id.scan_btn);
        assertEquals(Scanner.class, a.getClass());
        // The decoded text holds the card number and the serial joined by "-"; only
        // "6009200000000011", the part before the dash, lands in the card field.
        CodeScanner.last().decode("6009200000000011-2000000000011");
        await(() -> a instanceof SignUpMain);
        assertEquals("6009200000000011", text(R.id.card_number_input));
        tap(R.id.done_btn);

        assertEquals(FragmentSignupAskSerialNumber.class, screen());
        // Eight digits draw the enter-serial alert; "2000000000012", off by its last digit from
        // the scanned serial, is refused; the scanned "2000000000011" passes.
        type(R.id.serial_number_input, "12345678");
        tap(R.id.done_btn);
        assertEquals("Please enter the serial number.", alert());
        ok();
        type(R.id.serial_number_input, "2000000000012");
        tap(R.id.done_btn);
        assertEquals("The serial number is incorrect.", alert());
        ok();
        type(R.id.serial_number_input, "2000000000011");
        tap(R.id.done_btn);

        assertEquals(FragmentSignUpNRCOrPassport.class, screen());
        // Tapping the third NRC field opens a picker dialog, and submit keeps its preselected
        // choice.
        tap(R.id.nrc_input_3);
        ShadowDialog.getLatestDialog().findViewById(R.id.submit_btn).performClick();
        type(R.id.nrc_input_4, "424242");
        tap(R.id.done_btn);
        phoneAndOtp("09666000222", "gift123");
        type(R.id.firstname_input, "Nilar");
        ((EditSpinner) a.findViewById(R.id.gender_input)).selectItem(1);
        pickBirthday(1992, 2, 3);
        tap(R.id.signup_btn);
        assertEquals(FragmentCreateSecurityPIN.class, screen());   // the gift card had no PIN
        // The PIN is typed twice, once as entry and once as confirmation.
        pin("135790");
        pin("135790");
        await(() -> alert().equals("Success"));
        ok();
        assertEquals(MainView.class, a.getClass());

        // Logging in with the new phone and password reads back the stored card: its number, the
        // ID built from the NRC picks and the typed digits, and credits containing 10000.
        JSONObject card = SignedIn.login("+959666000222", "gift123").getJSONArray("CardTokens").getJSONObject(0);
        assertEquals("6009200000000011", card.getString("CardNumber"));
        assertEquals("9/MAHTANA(N)424242", card.getJSONObject("Account").getString("IdentityNumber"));
        assertTrue(card.getJSONArray("Credits").toString().contains("10000"));
    }

    @Test
    public void rewardCardChecksTheIdAgainstTheCard() throws Exception {
        cardTab();
        type(R.id.card_number_input, "6009290000000007");
        tap(R.id.done_btn);
        assertEquals(FragmentSignUpNRCOrPassport.class, screen());
        // A reward card goes straight to the ID step, titled "Confirm your ID".
        assertEquals("Confirm your ID", text(R.id.title_text));
        tap(R.id.nrc_input_3);
        ShadowDialog.getLatestDialog().findViewById(R.id.submit_btn).performClick();
        type(R.id.nrc_input_4, "515151");
        tap(R.id.done_btn);
        assertEquals(FragmentSignUpAskPhoneNumber.class, screen());
    }

    /**
     * Starts from the welcome screen's member button; the assertion makes sure the card tab, not
     * the login tab, is the active one.
     */
    static void cardTab() throws Exception {
        welcome();
        tap(R.id.member_btn);
        tap(R.id.card_regis_btn);
        assertEquals("Register with your card", ((Button) a.findViewById(R.id.done_btn)).getText().toString());
    }
}
