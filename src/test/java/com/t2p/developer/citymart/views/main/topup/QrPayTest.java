/*
 * Checks the pay/top-up screen, which shows a time-limited approval QR code for paying at the
 * cashier. openPayOrTopup, also used by the other top-up tests, signs in and reaches the screen
 * either through the cards tab's QR button plus a PIN, or through the bottom bar. The tests read
 * the QR payload back against AppInstance.ApproveCodeInstance. They then drive the code's life
 * from both sides: the main looper clock is advanced for the countdown, and the server state is
 * changed to use or end the code. After each change the screen must show success, the expired
 * state or a fresh code.
 */
package com.t2p.developer.citymart.views.main.topup;

import android.app.Activity;
import android.support.design.widget.BottomNavigationView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.t2p.developer.citymart.R;
import com.t2p.developer.citymart.SignedIn;
import com.t2p.developer.citymart.controller.AppInstance;
import com.t2p.developer.citymart.controller.utils.dialog.ShowQrDialog;
import com.t2p.developer.citymart.views.main.MainView;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.time.Instant;
import java.util.Map;

import host.Host;

import static android.os.Looper.getMainLooper;
import static com.t2p.developer.citymart.views.main.settings.ProfileAndSettingsTest.field;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class QrPayTest {
    @Before
    public void server() throws Exception {
        Host.startServer();
    }

    @AfterClass
    public static void stop() {
        Host.stopServer();
    }

    /**
     * Aung Min signed in, then under security level 1900 the cards tab's QR button and the PIN,
     * else the bottom bar's QR tab.
     */
    static Activity openPayOrTopup(boolean pinFirst) throws Exception {
        Activity main = SignedIn.open("+959111111111", "pass1234");
        if (pinFirst) {
            AppInstance.getConfiguration().putInt("SECURITY_SETTING", 1900);
            main.findViewById(R.id.show_qr_btn).performClick();
            Host.settle(0);
            Shown.pin("123456");
        } else {
            ((BottomNavigationView) main.findViewById(R.id.bottom_nav_view)).setSelectedItemId(R.id.item_tab_4);
            Host.settle(0);
        }
        return Host.top();
    }

    @Test
    public void qrButtonAsksThePinThenShowsTheCodeUntilTheCashierUsesIt() throws Exception {
        Activity pay = openPayOrTopup(true);
        assertEquals(PayOrTopup.class, pay.getClass());
        String texts = Host.texts(pay);
        // Host.texts joins the screen's texts with newlines. The fresh code's countdown starts
        // with 1 as its first minute digit, so roughly a quarter hour remains.
        assertTrue(texts, texts.contains("Aung Min\nAC00000001\nPoints: \n1,200\nCash: \n50,000 Ks\nCode expires in 1"));
        String ref = AppInstance.ApproveCodeInstance.approveRef;
        String code = Shown.qr(pay.findViewById(R.id.qr_image));
        // The QR payload is the card number, the approval reference and the approval code, joined
        // by pipes.
        assertEquals("6009000000000001|" + ref + "|" + AppInstance.ApproveCodeInstance.approveCode, code);

        pay.findViewById(R.id.qr_image).performClick();
        Host.settle(1000);
        ShowQrDialog full = (ShowQrDialog) ShadowDialog.getLatestDialog();
        assertEquals(code, Shown.qr(full.findViewById(R.id.card_img)));
        // The enlarged dialog shows the same payload and its own countdown, still at 14 or 15
        // minutes.
        assertTrue(((TextView) full.findViewById(R.id.timerShow)).getText().toString().matches("Code expires in 1[45]:\\d\\d"));

        // Marking the reference used on the server plays the cashier's scan; the app must react
        // within the two seconds settled next.
        Host.server().state().useApproveCode(ref);
        Host.settle(2000);
        assertEquals("Success", Shown.alert()); // the card data reloaded after the payment at the cashier
        Shown.confirmAlert();
        assertEquals(MainView.class, Host.top().getClass());
    }

    @Test
    public void theCountdownGoesOnFromWhatIsLeftAndStopsWhenTheServerEndsTheCode() throws Exception {
        Activity pay = openPayOrTopup(false);
        TextView timer = pay.findViewById(R.id.timerShow);
        // ten minutes on the gift-card scanner
        pay.findViewById(R.id.scan_giftcard_btn).performClick();
        Activity scanner = Host.top();
        // Ten minutes pass on the main looper while the scanner is on top, so the pay screen's
        // countdown has to account for time spent behind another screen.
        shadowOf(getMainLooper()).idleFor(Duration.ofMinutes(10));
        scanner.finish();
        Host.top();
        Host.settle(1000);
        // About 15 minutes less the 10 gone leaves 4 or 5, so the text must start with 04 or 05
        // rather than restart near 15.
        assertTrue(timer.getText().toString(), timer.getText().toString().matches("Code expires in 0[45]:\\d\\d"));

        // the server ends the code while the countdown still runs
        Object code = ((Map<?, ?>) field(Host.server().state(), "approveCodes")).get(AppInstance.ApproveCodeInstance.approveRef);
        Field expires = code.getClass().getDeclaredField("expires");
        expires.setAccessible(true);
        // Setting expiry to the epoch makes the server treat the code as long past, while the
        // app's own countdown still has minutes left.
        expires.set(code, Instant.EPOCH);
        Host.settle(4000);
        assertEquals("Code expired", timer.getText().toString());
        // The reload button appears once the code is reported ended.
        assertEquals(View.VISIBLE, pay.findViewById(R.id.reload_btn).getVisibility());
    }

    @Test
    public void anExpiredCodeIsGreyedOutAndReloadGivesANewOne() throws Exception {
        Activity pay = openPayOrTopup(false);
        String first = AppInstance.ApproveCodeInstance.approveRef;
        // Fifteen minutes covers the code's whole lifetime, so the countdown runs out without any
        // server change.
        shadowOf(getMainLooper()).idleFor(Duration.ofMinutes(15));
        Host.settle(0);
        ImageView image = pay.findViewById(R.id.qr_image);
        TextView timer = pay.findViewById(R.id.timerShow);
        assertEquals("Code expired", timer.getText().toString());
        // An expired code's image is disabled, which greys it out.
        assertFalse(image.isEnabled());

        pay.findViewById(R.id.reload_btn).performClick();
        Host.settle(1000);
        // Reload fetches a new code from the server, so the approval reference changes.
        assertNotEquals(first, AppInstance.ApproveCodeInstance.approveRef);
        assertTrue(image.isEnabled());
        assertEquals(View.GONE, pay.findViewById(R.id.reload_btn).getVisibility());
        assertTrue(timer.getText().toString(), timer.getText().toString().matches("Code expires in 1[45]:\\d\\d"));
        // The image must show exactly the payload string the app stored for the new code.
        assertEquals(AppInstance.ApproveCodeInstance.ApproveCodeImageString, Shown.qr(image));
    }
}
