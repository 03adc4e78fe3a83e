/*
 * Drives the PIN screens against the local server started through Host. pinScreen launches the app
 * signed in and fails at once unless the shown fragment is FragmentPINAccess. The tests then type
 * into the hidden PIN field and let queued work run with Host.settle, and they read the resulting
 * alert, the top activity or the static AppInstance state. The last test instead opens the main
 * screen and writes SECURITY_SETTING into the configuration. It then checks that the pay/top-up
 * tab asks for the PIN in a dialog once and not again on the next click. Each test begins with its
 * own launch or sign-in.
 */
package com.t2p.developer.citymart.views;

import android.app.Activity;
import android.app.Dialog;
import android.widget.EditText;
import android.widget.TextView;

import com.t2p.developer.citymart.R;
import com.t2p.developer.citymart.SignedIn;
import com.t2p.developer.citymart.controller.AppInstance;
import com.t2p.developer.citymart.controller.utils.dialog.AlertDialog;
import com.t2p.developer.citymart.views.main.MainView;
import com.t2p.developer.citymart.views.main.topup.PayOrTopup;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import host.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FragmentPINAccessTest {
    /**
     * Runs before every test, so the server is started anew for each one, while the class-level
     * stop runs once after all of them.
     */
    @Before
    public void server() throws Exception {
        Host.startServer();
    }

    @AfterClass
    public static void stop() {
        Host.stopServer();
    }

    /**
     * A wrong first screen fails here, so later failures in a test point at PIN handling rather
     * than at the launch.
     */
    private static Activity pinScreen() throws Exception {
        Activity pin = FirstActivityTest.launch("+959111111111", "pass1234", 1902, true);
        assertEquals(FragmentPINAccess.class, FirstActivityTest.shown(pin).getClass());
        return pin;
    }

    @Test
    public void aWrongPinShowsTheServersMessageAndTheRightOneOpensTheCards() throws Exception {
        Activity pin = pinScreen();
        TextView entry = pin.findViewById(R.id.pin_hide);
        // Five digits only fill the display: the fifth digit field shows "5", the last digit
        // typed, and nothing is submitted yet.
        entry.setText("12345");
        Host.settle(500);
        assertEquals("5", ((TextView) pin.findViewById(R.id.pin_5)).getText().toString());
        // The sixth digit submits the PIN, and a wrong PIN brings the server's message in an
        // alert, which is dismissed through its button before the next try.
        entry.setText("111111");
        Host.settle(500);
        assertEquals("The PIN is incorrect.", FirstActivityTest.alertText());
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_btn).performClick();
        entry.setText("123456");
        Host.settle(500);
        // The right PIN lands on MainView, and the pinAccessIsAppear flag is cleared.
        assertEquals(MainView.class, Host.top().getClass());
        // the special offers were fetched on the way
        assertTrue(AppInstance.NewsHighlightInstance.NewsHeaders.size() > 0);
        assertFalse(AppInstance.pinAccessIsAppear);
    }

    @Test
    public void anotherAccountClearsTheSessionAndGoesBackToTheWelcomeScreen() throws Exception {
        Activity pin = pinScreen();
        // Choosing another account empties GROUP_TOKEN in the session; reading it with an empty
        // default means a removed key also passes.
        pin.findViewById(R.id.another_account_btn).performClick();
        assertEquals(MemberOrSignup.class, Host.top().getClass());
        assertEquals("", AppInstance.getSession().getString("GROUP_TOKEN", ""));
    }

    @Test
    public void theForgottenPinQuestionCanBeAnsweredAfterALoadingAlert() throws Exception {
        Activity pin = pinScreen();
        // A loading alert is up before the click, so the check is that the latest dialog after it
        // has an enabled button and that the loading state does not block the question.
        AppInstance.AlertDialog().showAlertWithIcon("Please wait", AlertDialog.LOADING);
        pin.findViewById(R.id.forget_pin_btn).performClick();
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_btn).isEnabled());
    }

    /** Under the low level, the pay/top-up tab asks for the PIN in the dialog first. */
    @Test
    public void thePinDialogLetsTheRightPinThroughOnly() throws Exception {
        Activity main = SignedIn.open("+959111111111", "pass1234");
        AppInstance.getConfiguration().putInt("SECURITY_SETTING", 1900);
        main.findViewById(R.id.item_tab_4).performClick();
        Host.settle(0);
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView entry = dialog.findViewById(R.id.pin_enter_pin_edt);
        // A wrong six-digit PIN shows the error in the dialog's description text and clears the
        // field for another try.
        entry.setText("999999");
        Host.settle(0);
        assertEquals("The PIN is incorrect.", ((TextView) dialog.findViewById(R.id.lib_fragment_verification_pin_description_txtv)).getText().toString());
        assertEquals("", entry.getText().toString());
        // six digits in, the last one selected and typed over
        entry.setText("999990");
        ((EditText) entry).getText().replace(5, 6, "9");
        // The replace turns "999990" into "999999", still six wrong digits, so the field is
        // cleared again: an edit in place submits like fresh typing.
        Host.settle(0);
        assertEquals("", entry.getText().toString());
        entry.setText("123456");
        Host.settle(0);
        // The right PIN closes the dialog and starts PayOrTopup.
        assertFalse(dialog.isShowing());
        assertEquals(PayOrTopup.class.getName(), shadowOf(main.getApplication()).getNextStartedActivity().getComponent().getClassName());
        // the PIN is not asked again while the access lasts
        main.findViewById(R.id.item_tab_4).performClick();
        Host.settle(0);
        // The latest dialog is still the earlier one, so the second click opened no new PIN
        // dialog.
        assertEquals(dialog, ShadowDialog.getLatestDialog());
        assertEquals(PayOrTopup.class.getName(), shadowOf(main.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }
}
