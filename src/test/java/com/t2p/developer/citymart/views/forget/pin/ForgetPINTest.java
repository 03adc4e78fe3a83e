package com.t2p.developer.citymart.views.forget.pin;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.t2p.developer.citymart.R;
import com.t2p.developer.citymart.SignedIn;
import com.t2p.developer.citymart.controller.AppInstance;
import com.t2p.developer.citymart.controller.utils.api.APIConnection;
import com.t2p.developer.citymart.views.FragmentPINAccess;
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
import static com.t2p.developer.citymart.views.LoginTest.until;
import static com.t2p.developer.citymart.views.main.topup.Shown.alert;
import static com.t2p.developer.citymart.views.main.topup.Shown.confirmAlert;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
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
        return Host.launch(SignUpMain.class, new Intent().putExtra("goto", go));
    }

    private static void enterPin(SignUpMain screen, String pin) {
        ((EditText) screen.findViewById(R.id.pin_hide)).setText(pin);
        Host.settle(500);
    }

    private static boolean started(SignUpMain screen) {
        return shadowOf(screen.getApplication()).peekNextStartedActivity() != null;
    }

    @Test
    public void codeFromThePinScreenSetsANewPinThatOpensTheApp() throws Exception {
        SignedIn.open("+959111111111", "pass1234");
        SignUpMain screen = signUpMain("pinaccess");
        screen.findViewById(R.id.forget_pin_btn).performClick();
        assertEquals(screen.getString(R.string.forget_pin_message), alert());
        confirmAlert();
        until(() -> shown(screen) instanceof FragmentForgetPIN);

        assertEquals(FragmentForgetPIN.class, shown(screen).getClass());
        ((EditText) screen.findViewById(R.id.otp_input)).setText(Host.server().lastOtp("+959111111111"));
        screen.findViewById(R.id.submit_btn).performClick();
        until(() -> shown(screen) instanceof FragmentForceUpdatePIN);
        assertEquals(FragmentForceUpdatePIN.class, shown(screen).getClass());
        enterPin(screen, "246810");
        enterPin(screen, "246810");
        until(() -> alert() != null);
        confirmAlert();
        assertEquals(MainView.class, Host.top().getClass());

        SignUpMain again = signUpMain("pinaccess");
        enterPin(again, "123456");
        until(() -> alert() != null);
        assertEquals("The PIN is incorrect.", alert());
        confirmAlert();
        enterPin(again, "246810");
        until(() -> started(again));
        assertEquals(MainView.class, Host.top().getClass());
    }

    @Test
    public void pinotpStartShowsTheCodeScreenOverThePinScreen() throws Exception {
        SignedIn.open("+959222222222", "pass5678");
        AppInstance.ForgetPINInstance.OTPRef = null;
        // what the standalone PIN screen keeps from PINRecovery before it opens "pinotp"
        APIConnection.PINRecovery(AppInstance.getSession().getString("GROUP_TOKEN", ""), (api, code, message, data) -> {
            AppInstance.ForgetPINInstance.send_to = data.optString("SendTo");
            AppInstance.ForgetPINInstance.Action = data.optString("Action");
            AppInstance.ForgetPINInstance.OTPRef = data.optString("OTPRef");
            AppInstance.ForgetPINInstance.Signature = data.optString("Signature");
        });
        until(() -> AppInstance.ForgetPINInstance.OTPRef != null);

        SignUpMain screen = signUpMain("pinotp");
        assertEquals(FragmentForgetPIN.class, shown(screen).getClass());
        assertTrue(((TextView) screen.findViewById(R.id.send_to)).getText().toString().contains("+959222222222"));
        screen.findViewById(R.id.submit_btn).performClick();
        assertEquals(screen.getString(R.string.otp_input_incorrect), alert());
        confirmAlert();
        screen.findViewById(R.id.back_btn).performClick();
        Host.settle(0);
        assertEquals(FragmentPINAccess.class, shown(screen).getClass());
    }
}
