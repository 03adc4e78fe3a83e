/*
 * Covers the forgotten-PIN flow, against a server started once for the class. The flow is reached
 * both from SignUpMain launched with the "pinaccess" goto extra and from the PINAccess activity.
 * Both tests sign in first through SignedIn, confirm the forgotten-PIN prompt, enter the one-time
 * code the server recorded for the member's phone, and reach FragmentForceUpdatePIN. The first
 * test goes on to set a new PIN, then checks on a fresh launch that another PIN is refused and the
 * new one opens MainView.
 */
package com.t2p.developer.citymart.views.forget.pin;

import android.content.Intent;
import android.widget.EditText;

import com.t2p.developer.citymart.R;
import com.t2p.developer.citymart.SignedIn;
import com.t2p.developer.citymart.views.PINAccess;
import com.t2p.developer.citymart.views.forceupdate.FragmentForceUpdatePIN;
import com.t2p.developer.citymart.views.main.MainView;
import com.t2p.developer.citymart.views.signup.SignUpMain;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import host.Host;

import static com.t2p.developer.citymart.views.FirstActivityTest.shown;
import static com.t2p.developer.citymart.views.main.topup.Shown.alert;
import static com.t2p.developer.citymart.views.main.topup.Shown.confirmAlert;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ForgetPINTest {
    @BeforeClass
    public static void server() throws Exception {
        Host.startServer();
    }

    @AfterClass
    public static void stop() {
        Host.stopServer();
    }

    private static SignUpMain signUpMain(String go) throws Exception {
        // SignUpMain is launched with its goto extra set to the given value; the tests here pass
        // only "pinaccess".
        return Host.launch(SignUpMain.class, new Intent().putExtra("goto", go));
    }

    private static void enterPin(SignUpMain screen, String pin) {
        ((EditText) screen.findViewById(R.id.pin_hide)).setText(pin);
        // Setting the hidden field's text is the only input given. The half-second settle lets the
        // screen react before the next entry or assert.
        Host.settle(500);
    }

    private static boolean started(SignUpMain screen) {
        // peekNextStartedActivity reads the next started activity without taking it off the queue,
        // so the check can be polled repeatedly while waiting.
        return shadowOf(screen.getApplication()).peekNextStartedActivity() != null;
    }

    @Test
    public void codeFromThePinScreenSetsANewPinThatOpensTheApp() throws Exception {
        SignedIn.open("+959111111111", "pass1234");
        SignUpMain screen = signUpMain("pinaccess");
        screen.findViewById(R.id.forget_pin_btn).performClick();
        assertEquals(screen.getString(R.string.forget_pin_message), alert());
        confirmAlert();
        Host.settleUntil(() -> shown(screen) instanceof FragmentForgetPIN);

        assertEquals(FragmentForgetPIN.class, shown(screen).getClass());
        ((EditText) screen.findViewById(R.id.otp_input)).setText(Host.server().lastOtp("+959111111111"));
        screen.findViewById(R.id.submit_btn).performClick();
        Host.settleUntil(() -> shown(screen) instanceof FragmentForceUpdatePIN);
        assertEquals(FragmentForceUpdatePIN.class, shown(screen).getClass());
        // The same PIN is entered twice, the second entry matching the first, before the
        // confirming alert is expected.
        enterPin(screen, "246810");
        enterPin(screen, "246810");
        Host.settleUntil(() -> alert() != null);
        confirmAlert();
        assertEquals(MainView.class, Host.top().getClass());

        SignUpMain again = signUpMain("pinaccess");
        // A fresh launch asks for the PIN again. A value other than the one just set must be
        // refused before the new one gets through.
        enterPin(again, "123456");
        Host.settleUntil(() -> alert() != null);
        assertEquals("The PIN is incorrect.", alert());
        confirmAlert();
        enterPin(again, "246810");
        Host.settleUntil(() -> started(again));
        assertEquals(MainView.class, Host.top().getClass());
    }

    /** The PIN activity's forgotten-PIN request sends the code to the member's phone, then asks for it. */
    @Test
    public void forgetPinOnThePinActivityAsksForTheCodeSentToThePhone() throws Exception {
        SignedIn.open("+959111111111", "pass1234");
        PINAccess screen = Host.launch(PINAccess.class, new Intent());
        screen.findViewById(R.id.forget_pin_btn).performClick();
        confirmAlert();
        // The code screen comes up in a newly started SignUpMain, so the wait is for an activity
        // start rather than for a fragment change.
        Host.settleUntil(() -> shadowOf(screen.getApplication()).peekNextStartedActivity() != null);
        SignUpMain next = (SignUpMain) Host.top();
        assertEquals(FragmentForgetPIN.class, shown(next).getClass());
        // No alert may be showing when the code screen opens.
        assertNull(alert());
        ((EditText) next.findViewById(R.id.otp_input)).setText(Host.server().lastOtp("+959111111111"));
        next.findViewById(R.id.submit_btn).performClick();
        Host.settleUntil(() -> shown(next) instanceof FragmentForceUpdatePIN);
        assertEquals(FragmentForceUpdatePIN.class, shown(next).getClass());
    }
}
