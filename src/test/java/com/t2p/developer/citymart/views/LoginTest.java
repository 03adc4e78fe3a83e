/*
 * Logs in through the UI against the local server. loginScreen launches FirstActivity with no
 * session, presses the welcome screen's member button and switches SignUpMain to its login tab.
 * logIn fills the phone and password fields and then waits until either an alert or a newly
 * started activity appears. facebookAnswers stands in for the result of Facebook's login activity:
 * it builds an access token for exactly the permissions the SDK requested and delivers it as the
 * activity result. The helpers are public and static, and loginScreen must run first, since the
 * other two act on the screen it returns.
 */
package com.t2p.developer.citymart.views;

import android.app.Activity;
import android.content.Intent;
import android.os.Parcelable;
import android.widget.EditText;

import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;
import com.facebook.FacebookActivity;
import com.facebook.FacebookSdk;
import com.t2p.developer.citymart.R;
import com.t2p.developer.citymart.views.main.MainView;
import com.t2p.developer.citymart.views.signup.SignUpMain;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.lang.reflect.Method;
import java.util.Collection;

import host.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.t2p.developer.citymart.views.main.topup.Shown.alert;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    @BeforeClass
    public static void server() throws Exception {
        Host.startServer();
    }

    @AfterClass
    public static void stop() {
        Host.stopServer();
    }

    /** The launch with no session, then the welcome screen's member button. */
    public static SignUpMain loginScreen() throws Exception {
        Host.launch(FirstActivity.class, new Intent(Intent.ACTION_MAIN));
        // Settles 3000 ms before the top activity is read as the welcome screen.
        Host.settle(3000);
        Activity welcome = Host.top();
        welcome.findViewById(R.id.member_btn).performClick();
        Host.settle(0);
        SignUpMain screen = (SignUpMain) Host.top();
        // the screen keeps the tab last used, maybe by another test's card registration
        screen.findViewById(R.id.login_btn).performClick();
        return screen;
    }

    /** Types the number after the "09" the field puts in front, and the password, then Log in. */
    public static Activity logIn(SignUpMain screen, String number, String password) throws Exception {
        EditText phone = screen.findViewById(R.id.phone_number_input);
        phone.performClick();
        // append keeps the "09" that the field puts in front on click, so callers pass the rest,
        // e.g. "111111111" ends as "09111111111".
        phone.append(number);
        ((EditText) screen.findViewById(R.id.password_number_input)).setText(password);
        screen.findViewById(R.id.done_btn).performClick();
        // Waits for whichever comes first: an alert for a refused login, or a started activity for
        // a good one. The same helper thus serves both outcomes, and peek leaves the started
        // intent queued.
        Host.settleUntil(() -> alert() != null || shadowOf(screen.getApplication()).peekNextStartedActivity() != null);
        return Host.top();
    }

    /** What Facebook's login screen hands back to the screen that opened it: a token for the permissions asked. */
    @SuppressWarnings("unchecked")
    public static void facebookAnswers(Activity screen, String token) throws Exception {
        // The intent the screen started for a result is the Facebook login request.
        ShadowActivity.IntentForResult login = shadowOf(screen).getNextStartedActivityForResult();
        // The request object and its getPermissions are reached through reflection with
        // setAccessible, so the fake token grants exactly what the app asked for.
        Object request = login.intent.getBundleExtra("com.facebook.LoginFragment:Request").getParcelable("request");
        Class<?> requestClass = Class.forName("com.facebook.login.LoginClient$Request");
        Method permissions = requestClass.getDeclaredMethod("getPermissions");
        permissions.setAccessible(true);
        // The token carries the SDK's configured application id and a fixed user id "100001"; the
        // nulls leave declined permissions and the expiry and refresh times unset.
        AccessToken accessToken = new AccessToken(token, FacebookSdk.getApplicationId(), "100001",
                (Collection<String>) permissions.invoke(request), null, AccessTokenSource.FACEBOOK_APPLICATION_WEB, null, null, null);
        Method result = Class.forName("com.facebook.login.LoginClient$Result").getDeclaredMethod("createTokenResult", requestClass, AccessToken.class);
        result.setAccessible(true);
        // Delivers RESULT_OK with the token result under the key the login fragment reads, then
        // settles so the app's callback runs.
        shadowOf(screen).receiveResult(login.intent, Activity.RESULT_OK,
                new Intent().putExtra("com.facebook.LoginFragment:Result", (Parcelable) result.invoke(null, request, accessToken)));
        Host.settle(0);
    }

    @Test
    public void phoneAndPasswordOpenTheApp() throws Exception {
        Activity top = logIn(loginScreen(), "111111111", "pass1234");
        assertEquals(MainView.class, top.getClass());
        // The main screen's texts hold the card number and the holder's name joined by a newline.
        assertTrue(Host.texts(top).contains("6009 0000 0000 0001\nAung Min"));
    }

    @Test
    public void facebookTokenOpensTheApp() throws Exception {
        SignUpMain screen = loginScreen();
        screen.findViewById(R.id.facebook_login_btn).performClick();
        Host.settle(0);
        Intent facebook = shadowOf(screen).getNextStartedActivity();
        assertEquals(FacebookActivity.class.getName(), facebook.getComponent().getClassName());

        facebookAnswers(screen, "fb-token-aung");
        // Waits until the app, having received the token, starts its next activity.
        Host.settleUntil(() -> shadowOf(screen.getApplication()).peekNextStartedActivity() != null);

        Activity top = Host.top();
        assertEquals(MainView.class, top.getClass());
        assertTrue(Host.texts(top).contains("6009 0000 0000 0001\nAung Min"));
    }

    @Test
    public void phoneAndPasswordRules() throws Exception {
        SignUpMain screen = loginScreen();
        // an untouched phone field sends nothing
        screen.findViewById(R.id.done_btn).performClick();
        Host.settle(0);
        assertNull(alert());

        EditText phone = screen.findViewById(R.id.phone_number_input);
        phone.setText("0811");
        // "0811" is not kept: the field holds only its "09" prefix.
        assertEquals("09", phone.getText().toString());
        phone.requestFocus();
        // The separators typed while focused are dropped when focus moves away, leaving the digits
        // "09111111111".
        phone.setText("09-111:111-111");
        screen.findViewById(R.id.password_number_input).requestFocus();
        assertEquals("09111111111", phone.getText().toString());

        EditText password = screen.findViewById(R.id.password_number_input);
        // A "#" disables the login button and shows the special-character error on the password
        // field.
        password.setText("pass#1234");
        assertFalse(screen.findViewById(R.id.login_btn).isEnabled());
        assertEquals(screen.getString(R.string.error_input_special_character), password.getError().toString());
    }
}
