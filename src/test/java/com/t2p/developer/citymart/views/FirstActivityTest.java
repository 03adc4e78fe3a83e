/*
 * Runs FirstActivity's launch against the stub server and checks where it ends. With no session it
 * ends on the welcome screen, with a session on SignUpMain showing PIN access or renewed terms by
 * security level. A rejected token gives a forced logout, a failed fetch the server's message, and
 * a newer forced version the update prompt. launch stores the configuration and session just after
 * starting the activity, Host.settle then lets its delayed checks run, and the top activity is
 * returned. shown and alertText let other tests read the container's fragment and the latest
 * dialog's text.
 */
package com.t2p.developer.citymart.views;

import android.app.Activity;
import android.app.Dialog;
import android.app.Instrumentation;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.t2p.developer.citymart.R;
import com.t2p.developer.citymart.SignedIn;
import com.t2p.developer.citymart.controller.AppInstance;
import com.t2p.developer.citymart.views.forceupdate.FragmentTermRenew;
import com.t2p.developer.citymart.views.main.MainView;
import com.t2p.developer.citymart.views.signup.SignUpMain;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;

import java.lang.reflect.Field;

import host.Host;

import static com.t2p.developer.citymart.views.main.settings.ProfileAndSettingsTest.field;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FirstActivityTest {
    /**
     * Set by launch, so tests can still read the launcher's views after the launch has moved on.
     */
    static FirstActivity first;

    @Before
    public void server() throws Exception {
        Host.startServer();
    }

    @AfterClass
    public static void stop() {
        Host.stopServer();
    }

    /** The launcher run to its next screen, with the member's session stored as a login leaves it (null: none) and the given security level. */
    static Activity launch(String phone, String password, int security, boolean stoppedJustNow) throws Exception {
        first = Host.launch(FirstActivity.class, new Intent(Intent.ACTION_MAIN));
        // Written after the launch starts but before the settle below, so the launch's delayed
        // checks read these values.
        AppInstance.getConfiguration().putInt("SECURITY_SETTING", security);
        // An empty APP_STOP_DATE stands for a stop that was not recorded. setAppStopDateTime
        // records the present.
        if (stoppedJustNow) AppInstance.getConfiguration().setAppStopDateTime();
        else AppInstance.getConfiguration().putString("APP_STOP_DATE", "");
        // A null phone leaves no login data, which is the no-session case.
        if (phone != null) AppInstance.getSession().setLoginData(SignedIn.login(phone, password));
        Host.settle(3000);
        return Host.top();
    }

    public static Fragment shown(Activity activity) {
        // Reads the fragment in R.id.fragment_container, the container that SignUpMain fills.
        return ((AppCompatActivity) activity).getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    public static String alertText() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_text)).getText().toString();
    }

    @Test
    public void withNoSessionTheLaunchStoresServerDataAndOpensTheWelcomeScreen() throws Exception {
        // No session, security 1901 and no recorded stop. The launch still fetches and stores the
        // server data checked below.
        Activity top = launch(null, null, 1901, false);
        assertEquals(MemberOrSignup.class, top.getClass());
        assertEquals("copyright © 2018 City rewards app version A1.0.0 server CMPS",
                ((TextView) first.findViewById(R.id.copy_right_text)).getText().toString());
        // Server data saved by the launch: the NRC prefix lists and the server time in the form
        // yyyy-MM-dd HH:mm:ss.
        assertTrue(AppInstance.getConfiguration().getString("NRCPREFIX_STATE", "").contains("MAHTANA"));
        assertTrue(AppInstance.getConfiguration().getString("NRCPREFIX_TYPE", "").contains("(N)"));
        assertTrue(AppInstance.getConfiguration().getString("SERVER_DATE_TIME", "").matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
    }

    @Test
    public void aStoredSessionRestoresTheCardsThenAsksForThePinByTheSecurityLevel() throws Exception {
        // At level 1902 the PIN is asked even though the app stopped just now.
        Activity top = launch("+959111111111", "pass1234", 1902, true);
        assertEquals(SignUpMain.class, top.getClass());
        assertEquals(FragmentPINAccess.class, shown(top).getClass());
        // the member's two cards and the "new card" page
        assertEquals("6009000000000001", AppInstance.CardFragmentInstance.Cards.get(0).getCardNumber());
        assertEquals("new", AppInstance.CardFragmentInstance.Cards.get(AppInstance.CardFragmentInstance.Cards.size() - 1).getCardNumber());
        // The level is kept per account from its first launch on. 1901: only after the app has
        // been stopped long enough (here: never recorded)
        assertEquals(FragmentPINAccess.class, shown(launch("+959222222222", "pass5678", 1901, false)).getClass());
        // 1900: never at launch; the login status check shows this member her renewed terms
        assertEquals(FragmentTermRenew.class, shown(launch("+959444444444", "temp1234", 1900, false)).getClass());
    }

    @Test
    public void comingBackToTheForegroundUnderTheHighLevelLocksTheAppAgain() throws Exception {
        launch("+959222222222", "pass5678", 1901, true); // the app launched before in this process
        Activity pin = launch("+959111111111", "pass1234", 1902, true);
        ((TextView) pin.findViewById(R.id.pin_hide)).setText("123456");
        // Entering six digits into pin_hide is enough to submit. The settle gives the check time
        // to finish and MainView time to start.
        Host.settle(500);
        Activity main = Host.top();
        assertEquals(MainView.class, main.getClass());
        // the user leaves the app (the screen on top stops) and comes back to it: one PIN screen
        Instrumentation device = ShadowInstrumentation.getInstrumentation();
        // Pause, stop, restart and start imitate leaving the app and coming back without
        // destroying MainView.
        device.callActivityOnPause(main);
        device.callActivityOnStop(main);
        device.callActivityOnRestart(main);
        device.callActivityOnStart(main);
        Host.settle(1500);
        // Exactly one activity is expected to start: SignUpMain with goto set to pinaccess, and
        // nothing after it.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(SignUpMain.class.getName(), next.getComponent().getClassName());
        assertEquals("pinaccess", next.getStringExtra("goto"));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void anExpiredSessionIsAForcedLogout() throws Exception {
        Host.launch(FirstActivity.class, new Intent(Intent.ACTION_MAIN));
        // Stored after the launch starts and before the settle, so the token check uses it. The
        // stub rejects "expired-token".
        AppInstance.getSession().putString("GROUP_TOKEN", "expired-token");
        Host.settle(3000);
        assertEquals("Your session has expired. Please log in again.", alertText());
        // Confirming the alert must lead to the login screen and leave the stored token empty.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_btn).performClick();
        Activity top = Host.top();
        assertEquals(FragmentLoginOrSignupWithCard.class, shown(top).getClass());
        assertEquals("", AppInstance.getSession().getString("GROUP_TOKEN", ""));
    }

    /** A failed token check or card fetch says so instead of leaving the launch screen up. */
    @Test
    public void aFailedTokenCheckOrCardFetchShowsTheServersMessage() throws Exception {
        Host.launch(FirstActivity.class, new Intent(Intent.ACTION_MAIN));
        AppInstance.getSession().putString("GROUP_TOKEN", "expired-token");
        AppInstance.getSession().putBoolean("IS_LOGIN", true);     // as the main view leaves it: the token check alone
        Host.settle(3000);
        assertEquals("Your session has expired. Please log in again.", alertText());
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_btn).performClick();
        assertEquals(FragmentLoginOrSignupWithCard.class, shown(Host.top()).getClass());

        Host.launch(FirstActivity.class, new Intent(Intent.ACTION_MAIN));
        AppInstance.getSession().setLoginData(SignedIn.login("+959111111111", "pass1234"));
        // Reflection reaches the stub's data object. The null is set after login, so only the
        // later card fetch is affected.
        Object data = field(Host.server().state(), "data");         // the server then fails on the card fetch
        Field specials = data.getClass().getDeclaredField("cardSpecials");
        specials.setAccessible(true);
        specials.set(data, null);
        Host.settle(3000);
        assertEquals("The server could not handle the request.", alertText());
    }

    /** The server's version against the app's 1.0.0: only a newer one, when forced, stops the launch. */
    @Test
    public void onlyANewerForcedVersionStopsTheLaunch() throws Exception {
        // Expected results: newer forced versions open the URL, a missing URL gives the link
        // message, and an equal, older, two-part or unforced version reaches the welcome screen.
        assertEquals("update:https://example.com/app", launchAgainst("1.0.1", true, "https://example.com/app"));
        assertEquals("update:https://example.com/app", launchAgainst("1.1.0", true, "https://example.com/app"));
        assertEquals("Link is not Available.", launchAgainst("2.0.0", true, null));
        assertEquals("welcome", launchAgainst("1.0.0", true, "u"));
        assertEquals("welcome", launchAgainst("0.9.9", true, "u"));
        assertEquals("welcome", launchAgainst("2.0", true, "u"));
        assertEquals("welcome", launchAgainst("1.0.1", false, "u"));
    }

    private static String launchAgainst(String version, boolean forced, String url) throws Exception {
        // Each call starts the stub with the App block of its JSON edited to the given version,
        // flag and URL.
        Host.startServer(json -> {
            JsonObject app = json.getAsJsonObject("App");
            app.addProperty("CurrentVersion", version);
            app.addProperty("ForceUpdate", forced);
            app.addProperty("Url", url);
        });
        // Reset so that a dialog from an earlier case is not read as this case's alert.
        ShadowDialog.reset();
        Activity first = Host.launch(FirstActivity.class, new Intent(Intent.ACTION_MAIN));
        Host.settle(3000);
        Dialog alert = ShadowDialog.getLatestDialog();
        // No dialog showing means the launch went on, so the welcome screen must be on top.
        if (alert == null || !alert.isShowing()) {
            assertEquals(MemberOrSignup.class, Host.top().getClass());
            return "welcome";
        }
        // While the alert is up, no activity has been started.
        assertNull(shadowOf(first.getApplication()).peekNextStartedActivity());
        // Any other alert text, such as the missing-link message, is returned as it is.
        if (!alertText().equals(first.getString(R.string.force_update_app_text))) return alertText();
        alert.findViewById(R.id.dialog_btn).performClick();
        // Pressing the alert's button starts an ACTION_VIEW intent for the server's URL.
        Intent link = shadowOf(first.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        return "update:" + link.getDataString();
    }
}
