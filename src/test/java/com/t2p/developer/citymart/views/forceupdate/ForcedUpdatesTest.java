/*
 * Follows a member whose sign-in leads through forced updates before the cards: terms renewal,
 * then a password change, then a PIN change, each shown as a fragment in the same host activity.
 * ok dismisses the latest dialog and settles; type sets a field's text directly. At the end the
 * test calls APIConnection itself, with each callback recording the answer code, to check that the
 * server now takes the new password and PIN.
 */
package com.t2p.developer.citymart.views.forceupdate;

import android.app.Activity;
import android.widget.TextView;

import com.t2p.developer.citymart.R;
import com.t2p.developer.citymart.SignedIn;
import com.t2p.developer.citymart.controller.AppInstance;
import com.t2p.developer.citymart.controller.utils.api.APIConnection;
import com.t2p.developer.citymart.views.main.MainView;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import host.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.t2p.developer.citymart.views.FirstActivityTest.alertText;
import static com.t2p.developer.citymart.views.FirstActivityTest.shown;

@RunWith(RobolectricTestRunner.class)
public class ForcedUpdatesTest {
    @BeforeClass
    public static void server() throws Exception {
        Host.startServer();
    }

    @AfterClass
    public static void stop() {
        Host.stopServer();
    }

    /**
     * Settling after the click lets the dialog's follow-up work run before the next check.
     */
    private static void ok() {
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_btn).performClick();
        Host.settle(0);
    }

    private static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    /** Mya Thu must accept the renewed terms, then set a new password, then a new PIN, before she reaches her cards. */
    @Test
    public void aMemberWhoMustUpdateGoesThroughTermsPasswordAndPin() throws Exception {
        Activity host = SignedIn.open("+959444444444", "temp1234");
        assertEquals(FragmentTermRenew.class, shown(host).getClass());
        assertTrue(Host.texts(host).contains("Keep your PIN secret."));
        // The accept button stays disabled until the box is ticked.
        assertFalse(host.findViewById(R.id.dialog_btn).isEnabled());
        host.findViewById(R.id.accept_box).performClick();
        host.findViewById(R.id.dialog_btn).performClick();
        Host.settle(0);
        assertTrue(AppInstance.getSession().getBoolean("IS_RENEWS_TERMS", false));

        assertEquals(FragmentForceUpdatePassword.class, shown(host).getClass());
        // "abc12" fails the new-password rule; then a mismatched confirmation draws the not-match
        // alert, and only the confirmation field is retyped.
        type(host, R.id.password_number_input, "abc12");
        type(host, R.id.password_number_con_input, "abc12");
        host.findViewById(R.id.done_btn).performClick();
        assertEquals(host.getString(R.string.pass_new_input_incorrect), alertText());
        ok();
        type(host, R.id.password_number_input, "newpass1");
        type(host, R.id.password_number_con_input, "newpass2");
        host.findViewById(R.id.done_btn).performClick();
        assertEquals(host.getString(R.string.pass_not_match), alertText());
        ok();
        type(host, R.id.password_number_con_input, "newpass1");
        host.findViewById(R.id.done_btn).performClick();
        // Settles so the server answers, then the success alert is dismissed.
        Host.settle(0);
        ok();

        assertEquals(FragmentForceUpdatePIN.class, shown(host).getClass());
        // The new PIN is typed once, then cleared and a different one typed as confirmation, which
        // draws the incorrect alert; the second round repeats "246810" twice and succeeds.
        type(host, R.id.pin_hide, "246810");
        Host.settle(300);
        type(host, R.id.pin_hide, "");
        type(host, R.id.pin_hide, "246811");
        Host.settle(300);
        assertEquals(host.getString(R.string.pin_incorrect), alertText());
        ok();
        type(host, R.id.pin_hide, "");
        type(host, R.id.pin_hide, "246810");
        Host.settle(300);
        ok();
        assertEquals(MainView.class, Host.top().getClass());

        // the server now takes the new password and PIN
        List<String> answers = new ArrayList<>();
        // Both calls queue requests, and settling delivers the answers; "[1, 1]" means two
        // answers, each with code 1.
        APIConnection.PhoneLogin("+959444444444", "newpass1", true, (api, code, message, data) -> answers.add(String.valueOf(code)));
        APIConnection.ValidatePIN(AppInstance.getSession().getString("GROUP_TOKEN", ""), "246810", (api, code, message, data) -> answers.add(String.valueOf(code)));
        Host.settle(0);
        assertEquals("[1, 1]", answers.toString());
    }
}
