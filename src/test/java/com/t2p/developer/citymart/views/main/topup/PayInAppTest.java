/*
 * Checks the screen for paying inside the app, which opens from the pay/top-up screen's
 * pay_yourself button. The main test enters cash and points, confirms with the PIN, and then
 * checks three things: the receipt QR, the lowered balances on the first card, and the cards tab
 * after going back. The second test checks how the amount fields clamp and clean their input, and
 * when Submit is enabled. Both tests go through openPayInApp, which builds on
 * QrPayTest.openPayOrTopup, so they share its signed-in account and server.
 */
package com.t2p.developer.citymart.views.main.topup;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.t2p.developer.citymart.R;
import com.t2p.developer.citymart.controller.AppInstance;
import com.t2p.developer.citymart.model.CreditsModel;
import com.t2p.developer.citymart.views.main.MainView;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;

import host.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PayInAppTest {
    @Before
    public void server() throws Exception {
        Host.startServer();
    }

    @AfterClass
    public static void stop() {
        Host.stopServer();
    }

    /**
     * Takes the bottom-bar route, which skips the PIN, to the pay/top-up screen and presses the
     * pay-yourself button. It returns whatever activity is then on top, so callers can check that
     * it is PayInAppActivity.
     */
    private static Activity openPayInApp() throws Exception {
        Activity pay = QrPayTest.openPayOrTopup(false);
        pay.findViewById(R.id.pay_yourself).performClick();
        Host.settle(0);
        return Host.top();
    }

    @Test
    public void payingInTheAppTakesCashAndPointsAfterThePinAndShowsTheReceiptCode() throws Exception {
        Activity inApp = openPayInApp();
        assertEquals(PayInAppActivity.class, inApp.getClass());
        ((EditText) inApp.findViewById(R.id.cash_input)).setText("1500");
        ((EditText) inApp.findViewById(R.id.point_input)).setText("200");
        inApp.findViewById(R.id.Submit_btn).performClick();
        Host.settle(0);
        // The PIN is asked only after Submit, so it goes into the dialog that Submit opened.
        Shown.pin("123456");

        assertEquals(View.VISIBLE, inApp.findViewById(R.id.qr_view).getVisibility());
        assertEquals("You paid", ((TextView) inApp.findViewById(R.id.total_title_text)).getText().toString());
        assertFalse(inApp.findViewById(R.id.cash_input).isEnabled());
        // The decoded text doubles as the failure message. The receipt holds PAY with a ten-digit
        // reference, then the card number, then both amounts with two decimals.
        assertTrue(Shown.qr(inApp.findViewById(R.id.qr_img)), Shown.qr(inApp.findViewById(R.id.qr_img))
                .matches("PAY\\d{10}\\|6009000000000001\\|1500\\.00\\|200\\.00"));
        List<String> balances = new ArrayList<>();
        for (CreditsModel credit : AppInstance.CardFragmentInstance.Cards.get(0).getCredits())
            balances.add(credit.getCreditCode() + " " + credit.getCreditAmount());
        // The account starts at 50,000 cash and 1,200 points, so paying 1,500 and 200 leaves
        // 48,500.00 and 1,000.00, listed in the card's credit order.
        assertEquals("[CITYCASH 48500.00, CITYPOINT 1000.00]", balances.toString());

        // back through pay/top-up to the cards tab, which shows the reloaded balance
        inApp.onBackPressed();
        // Leaving the paid screen raises an alert, which must be confirmed before the pay/top-up
        // screen is on top again.
        Shown.confirmAlert();
        Host.top().onBackPressed();
        Activity main = Host.top();
        assertEquals(MainView.class, main.getClass());
        // The cards tab formats the reloaded cash with a grouping comma and Ks.
        assertTrue(Host.texts(main), Host.texts(main).contains("48,500 Ks"));
    }

    @Test
    public void amountsAreCappedAtTheBalancesAndSubmitNeedsMoreThanZero() throws Exception {
        Activity inApp = openPayInApp();
        EditText cash = inApp.findViewById(R.id.cash_input);
        EditText points = inApp.findViewById(R.id.point_input);
        View submit = inApp.findViewById(R.id.Submit_btn);
        cash.setText("60000");
        points.setText("5000");
        // Each field is clamped to its balance as it is typed: 60,000 becomes 50,000 and 5,000
        // becomes 1,200. The total is their sum, 51,200, shown with a grouping comma.
        assertEquals("50000 1200 51,200", cash.getText() + " " + points.getText() + " " + ((TextView) inApp.findViewById(R.id.total_text)).getText());
        assertTrue(submit.isEnabled());
        cash.setText("007");
        points.setText("0");
        // Leading zeros are dropped, so 007 reads 7, and a zero points amount clears that field to
        // empty.
        assertEquals("7 ", cash.getText() + " " + points.getText());
        cash.setText("");
        // With both fields empty the amount is zero, so Submit turns off.
        assertFalse(submit.isEnabled());
    }
}
