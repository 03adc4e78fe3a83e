/*
 * Checks the welcome screen reached on a launch with no credentials: its language buttons, the
 * benefits panel and where each button leads. welcome() relaunches through FirstActivityTest and
 * asserts that MemberOrSignup is on top, so each call gives a fresh screen. The AppInstance
 * configuration carries over between calls, and the language test relies on that: the LANGUAGE
 * stored on one launch decides the labels of the next.
 */
package com.t2p.developer.citymart.views;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.t2p.developer.citymart.R;
import com.t2p.developer.citymart.controller.AppInstance;
import com.t2p.developer.citymart.views.signup.SignUpMain;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import host.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MemberOrSignupTest {
    @BeforeClass
    public static void server() throws Exception {
        Host.startServer();
    }

    @AfterClass
    public static void stop() {
        Host.stopServer();
    }

    private static MemberOrSignup welcome() throws Exception {
        Activity top = FirstActivityTest.launch(null, null, 1901, false);
        assertEquals(MemberOrSignup.class, top.getClass());
        return (MemberOrSignup) top;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void theLanguageButtonsRelabelTheScreenAndAreRemembered() throws Exception {
        MemberOrSignup welcome = welcome();
        assertEquals("I am a member", text(welcome, R.id.member_btn));
        welcome.findViewById(R.id.language_zawgyi_btn).performClick();
        // Under the zawgyi and unicode choices each label starts with a tag such as "[my-z] ", so
        // startsWith checks the relabel without fixing the full text.
        assertTrue(text(welcome, R.id.member_btn).startsWith("[my-z] "));
        assertTrue(text(welcome, R.id.benefits_text_6).startsWith("[my-z] "));
        assertEquals("my-z", AppInstance.getConfiguration().getString("LANGUAGE", ""));
        welcome.findViewById(R.id.language_unicode_btn).performClick();
        assertTrue(text(welcome, R.id.signup_btn).startsWith("[my-u] "));
        assertEquals("my-u", AppInstance.getConfiguration().getString("LANGUAGE", ""));
        // the next launch opens in the language chosen
        MemberOrSignup again = welcome();
        assertTrue(text(again, R.id.learn_more_btn).startsWith("[my-u] "));
        again.findViewById(R.id.language_eng_btn).performClick();
        // Back to English, the labels lose their tag and LANGUAGE is stored as "en".
        assertEquals("Learn more", text(again, R.id.learn_more_btn));
        assertEquals("en", AppInstance.getConfiguration().getString("LANGUAGE", ""));
    }

    @Test
    public void learnMoreOpensAndClosesTheBenefitsAndTheButtonsOpenTheirScreens() throws Exception {
        MemberOrSignup welcome = welcome();
        View benefits = welcome.findViewById(R.id.bottom_view);
        assertEquals(View.GONE, benefits.getVisibility());
        welcome.findViewById(R.id.learn_more_btn).performClick();
        assertEquals(View.VISIBLE, benefits.getVisibility());
        assertTrue(Host.texts(welcome).contains("Find the stores near you."));
        // A back press closes the open benefits panel instead of leaving the screen.
        welcome.onBackPressed();
        assertEquals(View.GONE, benefits.getVisibility());

        welcome.findViewById(R.id.signup_btn).performClick();
        Activity signup = Host.top();
        // Sign-up opens a screen that shows the store-use notice.
        assertTrue(Host.texts(signup).contains("Points and cash on your card are for use in our stores only."));

        welcome = welcome();
        welcome.findViewById(R.id.member_btn).performClick();
        // Member leads to a host activity whose shown fragment is FragmentLoginOrSignupWithCard.
        assertEquals(FragmentLoginOrSignupWithCard.class, FirstActivityTest.shown(Host.top()).getClass());

        welcome = welcome();
        welcome.findViewById(R.id.help_icon).performClick();
        // Help only records an intent with goto set to hotline, since Robolectric records starts
        // rather than performing them; the intent is then launched on SignUpMain by hand.
        Intent hotline = shadowOf(welcome.getApplication()).getNextStartedActivity();
        assertEquals("hotline", hotline.getStringExtra("goto"));
        Host.launch(SignUpMain.class, hotline);
        // the dialer over the welcome screen (the device hands on the latest start first)
        assertEquals("tel:+9510000000", shadowOf(welcome.getApplication()).getNextStartedActivity().getDataString());
        // After the dialer, the next recorded start goes back to MemberOrSignup.
        assertEquals(MemberOrSignup.class.getName(), shadowOf(welcome.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }
}
