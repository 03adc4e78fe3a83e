/*
 * Checks the gift-card scanner screen through CodeScanner.last().decode, which feeds text in as if
 * the camera had read it. A good gift card scanned from the pay/top-up screen asks for
 * confirmation and then tops up the first card. Malformed or wrong-type codes each raise an alert
 * and restart the scan. A camera permission that was denied earlier is requested again. When the
 * scanner is opened with the forgetPassword action, the card number is handed to the sign-up
 * screen instead.
 */
package com.t2p.developer.citymart.views.main.topup;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;

import com.budiyev.android.codescanner.CodeScanner;
import com.t2p.developer.citymart.R;
import com.t2p.developer.citymart.controller.AppInstance;
import com.t2p.developer.citymart.views.main.MainView;
import com.t2p.developer.citymart.views.signup.SignUpMain;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import host.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ScannerTest {
    /**
     * A card number and a serial joined by a dash, the form the scanner accepts for a top-up.
     */
    static final String GIFT_CARD = "2000100000000011-5550000000011";

    @Before
    public void server() throws Exception {
        Host.startServer();
    }

    @AfterClass
    public static void stop() {
        Host.stopServer();
    }

    @Test
    public void aScannedGiftCardTopsUpTheBalance() throws Exception {
        Activity pay = QrPayTest.openPayOrTopup(false);
        // Camera permission is granted first, so the scanner can start without a permission
        // request.
        shadowOf(pay.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        pay.findViewById(R.id.scan_giftcard_btn).performClick();
        Host.settle(0);
        assertEquals(Scanner.class, Host.top().getClass());
        assertTrue(CodeScanner.last().decode(GIFT_CARD));
        Host.settle(0);
        // The confirmation splits the scanned text at the dash into card number and serial.
        assertEquals("Top up with gift card 2000100000000011 (serial number 5550000000011)?", Shown.alert());
        Shown.confirmAlert();
        Host.settle(1000);
        assertEquals("Success", Shown.alert());
        // The first credit went from 50,000 to 70,000, so this gift card adds 20,000.
        assertEquals("70000.00", AppInstance.CardFragmentInstance.Cards.get(0).getCredits().get(0).getCreditAmount());
        Shown.confirmAlert();
        assertEquals(MainView.class, Host.top().getClass());
    }

    @Test
    public void onlyCardNumberDashSerialOfAGiftCardIsTakenForTopUp() throws Exception {
        Host.launch(Scanner.class, new Intent());
        CodeScanner scanner = CodeScanner.last();
        String[][] cases = {
                {"6009200000000006", "This QR code cannot be read."},
                {"2000100000000011-55500A0000011", "This QR code cannot be read."},
                {"6009000000000010-10000010", "This card type cannot be used here."}};
        for (String[] scan : cases) {
            assertTrue(scan[0], scanner.decode(scan[0]));
            assertEquals(scan[0], scan[1], Shown.alert());
            // Each alert is confirmed before the next decode, so that decode reaches a running
            // scanner.
            Shown.confirmAlert(); // the scanner starts again
        }
    }

    @Test
    public void theCameraIsAskedForAgainAfterADenial() throws Exception {
        // Reporting that a rationale should be shown is how an earlier denial of the camera is set
        // up here.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true);
        Activity scanner = Host.launch(Scanner.class, new Intent());
        assertEquals(Manifest.permission.CAMERA, shadowOf(scanner).getLastRequestedPermission().requestedPermissions[0]);
    }

    @Test
    public void theForgottenPasswordScreenGetsTheScannedCardNumberBack() throws Exception {
        Activity scanner = Host.launch(Scanner.class, new Intent().putExtra("Action", "forgetPassword"));
        CodeScanner.last().decode(GIFT_CARD);
        Intent next = shadowOf(scanner.getApplication()).getNextStartedActivity();
        assertEquals(SignUpMain.class.getName(), next.getComponent().getClassName());
        assertEquals("forgetPassword", next.getStringExtra("goto"));
        // Only the part before the dash, the card number, is kept for the sign-up flow.
        assertEquals("2000100000000011", AppInstance.SignupInstance.CardNumber);
    }
}
