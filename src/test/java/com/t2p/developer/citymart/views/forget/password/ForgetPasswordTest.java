/*
 * Drives the forgotten-password flow of SignUpMain end to end under Robolectric. Host starts a
 * server once before the class's tests and stops it once after them. Each test opens the login
 * screen and asks for a reset. It then identifies the member by NRC or passport, enters the
 * one-time code read back from the server for the member's phone, and sets a new password. The
 * click helper waits after each press until the shown fragment changes or an alert appears, so the
 * asserts that follow see the result of the server's answer.
 */
package com.t2p.developer.citymart.views.forget.password;

import android.widget.EditText;

import com.t2p.developer.citymart.R;
import com.t2p.developer.citymart.views.FragmentLoginOrSignupWithCard;
import com.t2p.developer.citymart.views.main.MainView;
import com.t2p.developer.citymart.views.signup.SignUpMain;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import host.Host;

import static com.t2p.developer.citymart.views.FirstActivityTest.shown;
import static com.t2p.developer.citymart.views.LoginTest.logIn;
import static com.t2p.developer.citymart.views.LoginTest.loginScreen;
import static com.t2p.developer.citymart.views.main.topup.Shown.alert;
import static com.t2p.developer.citymart.views.main.topup.Shown.confirmAlert;
import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class ForgetPasswordTest {
    @BeforeClass
    public static void server() throws Exception {
        Host.startServer();
    }

    @AfterClass
    public static void stop() {
        Host.stopServer();
    }

    private static void type(SignUpMain screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    /** Types an NRC of state 12/OUKAMA(N) with the given number. */
    private static void typeNrc(SignUpMain screen, String number) {
        type(screen, R.id.nrc_input_1, "12/");
        type(screen, R.id.nrc_input_2, "OUKAMA");
        type(screen, R.id.nrc_input_3, "(N)");
        type(screen, R.id.nrc_input_4, number);
    }

    /** Clicks, then waits for the next screen or an alert. */
    private static void click(SignUpMain screen, int id) {
        // The fragment shown before the press is kept by reference, so the wait ends on a
        // different fragment object, not only on a different class.
        Object before = shown(screen);
        screen.findViewById(id).performClick();
        // performClick starts work that answers later, and without this wait the next assert would
        // still see the old screen. The boolean that settleUntil returns is ignored here, so a
        // wait that runs out shows up as a failing assert afterwards.
        Host.settleUntil(() -> shown(screen) != before || alert() != null);
    }

    @Test
    public void nrcCodeAndNewPasswordReplaceTheOldOne() throws Exception {
        SignUpMain screen = loginScreen();
        click(screen, R.id.forget_pass_btn);
        typeNrc(screen, "123456");
        click(screen, R.id.continue_btn);

        assertEquals(FragmentForgetPasswordVerifyOTP.class, shown(screen).getClass());
        // The code is the one the server recorded for the member's phone, not a fixed value, so
        // the test follows whatever code the server generated.
        type(screen, R.id.otp_input, Host.server().lastOtp("+959111111111"));
        click(screen, R.id.submit_btn);

        assertEquals(FragmentForgetPasswordCreatNew.class, shown(screen).getClass());
        type(screen, R.id.password_number_input, "newpass1");
        type(screen, R.id.password_number_con_input, "newpass1");
        click(screen, R.id.done_btn);
        assertEquals(screen.getString(R.string.reset_pass_seccess), alert());
        confirmAlert();

        assertEquals(FragmentLoginOrSignupWithCard.class, shown(screen).getClass());
        // The old password must now fail with the server's message, so the reset replaced it
        // rather than leaving it usable.
        logIn(screen, "111111111", "pass1234");
        assertEquals("The phone number or password is incorrect.", alert());
        confirmAlert();
        // The phone argument is empty here, and the test expects a sign-in with only the new
        // password to reach MainView.
        assertEquals(MainView.class, logIn(screen, "", "newpass1").getClass());
    }

    @Test
    public void continueTwiceOrBackWhileTheServerAnswersLeavesTheFlowWorking() throws Exception {
        SignUpMain screen = loginScreen();
        click(screen, R.id.forget_pass_btn);
        typeNrc(screen, "999999");                                // no such member
        // This first press is not waited on, so the second press on the next line lands while the
        // lookup for the unknown number is still open. The flow must still end in the not-found
        // alert and then accept a corrected number.
        screen.findViewById(R.id.continue_btn).performClick();
        click(screen, R.id.continue_btn);                          // again before the answer
        assertEquals("No account was found for this ID number.", alert());
        confirmAlert();
        type(screen, R.id.nrc_input_4, "123456");
        click(screen, R.id.continue_btn);
        assertEquals(FragmentForgetPasswordVerifyOTP.class, shown(screen).getClass());

        type(screen, R.id.otp_input, Host.server().lastOtp("+959111111111"));
        click(screen, R.id.submit_btn);
        type(screen, R.id.password_number_input, "newpass2");
        type(screen, R.id.password_number_con_input, "newpass2");
        // Done is pressed and back is pressed at once, without waiting. The reset must still
        // finish with the success alert and return to the login-or-card screen.
        screen.findViewById(R.id.done_btn).performClick();
        screen.onBackPressed();                                    // back before the answer
        Host.settleUntil(() -> alert() != null);
        assertEquals(screen.getString(R.string.reset_pass_seccess), alert());
        confirmAlert();
        assertEquals(FragmentLoginOrSignupWithCard.class, shown(screen).getClass());
    }

    @Test
    public void emptyFieldsShortAndUnequalPasswords() throws Exception {
        SignUpMain screen = loginScreen();
        click(screen, R.id.forget_pass_btn);
        // Continue with every field empty is refused with the NRC message. After switching to the
        // passport form, the same press gives the passport message.
        click(screen, R.id.continue_btn);
        assertEquals(screen.getString(R.string.nrc_input_incorrect), alert());
        confirmAlert();
        screen.findViewById(R.id.passport_btn).performClick();
        click(screen, R.id.continue_btn);
        assertEquals(screen.getString(R.string.passport_input_incorrect), alert());
        confirmAlert();

        type(screen, R.id.passport_number_input, "MA1234567");
        click(screen, R.id.continue_btn);
        // Submit is pressed on the code screen before any code is typed, so the empty-code message
        // is expected.
        click(screen, R.id.submit_btn);
        assertEquals(screen.getString(R.string.otp_input_incorrect), alert());
        confirmAlert();
        String otp = Host.server().lastOtp("+959222222222");
        // Picks a wrong code that cannot equal the real one: if the server's code is "000000" the
        // test types "111111", otherwise it types "000000".
        type(screen, R.id.otp_input, otp.equals("000000") ? "111111" : "000000");
        click(screen, R.id.submit_btn);
        assertEquals("The OTP is incorrect.", alert());
        confirmAlert();
        type(screen, R.id.otp_input, otp);
        click(screen, R.id.submit_btn);

        // A five-character password, the same in both fields, gets the new-password message. The
        // pair below is six characters each but differs in its last character, so it passes that
        // check and fails on the match instead.
        type(screen, R.id.password_number_input, "abc12");
        type(screen, R.id.password_number_con_input, "abc12");
        click(screen, R.id.done_btn);
        assertEquals(screen.getString(R.string.pass_new_input_incorrect), alert());
        confirmAlert();
        type(screen, R.id.password_number_con_input, "abc124");
        type(screen, R.id.password_number_input, "abc123");
        click(screen, R.id.done_btn);
        assertEquals(screen.getString(R.string.pass_not_match), alert());
    }
}
