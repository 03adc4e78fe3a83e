/*
 * Feeds messages straight into MyFirebaseMessagingService and checks what
 * SilentNotificationsPreference keeps. Each check runs on the app's shared instance and on a new
 * one built on the same context, so stored values must reach storage, not only memory. One test
 * expects a known name saved with its value and an unknown name refused. The other signs a member
 * in first and expects the saved string to carry that account's signature. The stub server runs
 * for the whole class.
 */
package com.t2p.developer.citymart.controller.utils.services;

import com.google.firebase.messaging.RemoteMessage;
import com.t2p.developer.citymart.SignedIn;
import com.t2p.developer.citymart.controller.AppInstance;
import com.t2p.developer.citymart.controller.utils.notifications.SilentNotificationsPreference;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;

import host.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MyFirebaseMessagingServiceTest {
    @BeforeClass
    public static void server() throws Exception {
        Host.startServer();
    }

    @AfterClass
    public static void stop() {
        Host.stopServer();
    }

    private static void push(String name, String value, RemoteMessage.Notification notification) {
        // Each message carries the preference key under "name" and the value under "value".
        Map<String, String> data = new HashMap<>();
        data.put("name", name);
        data.put("value", value);
        // setupService creates the service and runs its onCreate. onMessageReceived is then called
        // directly with a topic message.
        Robolectric.setupService(MyFirebaseMessagingService.class)
                .onMessageReceived(new RemoteMessage("/topics/all", data, notification));
    }

    /** The instance the app made at start, and one read afresh from what it saved. */
    private static SilentNotificationsPreference[] preferences() {
        SilentNotificationsPreference shared = SilentNotificationsPreference.Companion.getInstance(RuntimeEnvironment.getApplication());
        // The second instance is built on the same context, so matching answers show the values
        // were written out.
        return new SilentNotificationsPreference[]{shared, new SilentNotificationsPreference(shared.getContext())};
    }

    @Test
    public void publicMessageIsStoredAndUnknownNameRefused() {
        push("UPDATE_OFFERS", "offers-7", new RemoteMessage.Notification("New offers", "See what is new"));
        // A null notification makes this a data-only message.
        push("UPDATE_EVERYTHING", "x", null);

        for (SilentNotificationsPreference preference : preferences()) {
            assertEquals("offers-7", preference.<String>get("UPDATE_OFFERS").getValue());
            assertFalse(preference.has("UPDATE_EVERYTHING"));
            assertEquals(null, preference.get("UPDATE_EVERYTHING"));
        }
    }

    @Test
    public void privateMessageIsStoredUnderTheSignedInAccount() throws Exception {
        // Signing in first gives a current card, and the private message is filed under its
        // account.
        SignedIn.open("+959111111111", "pass1234");
        assertNotNull(AppInstance.CardFragmentInstance.currentCard);

        push("EXPIRED_QR", "qr-expired", null);

        for (SilentNotificationsPreference preference : preferences()) {
            assertTrue(preference.has("EXPIRED_QR"));
            assertEquals("qr-expired", preference.<String>get("EXPIRED_QR").getValue());
        }
        // Reads the raw stored string (mode 0 is MODE_PRIVATE) to check that it is keyed by the
        // account signature.
        String saved = preferences()[0].getContext().getSharedPreferences("preference_notifications", 0)
                .getString("notifications_silent", "");
        assertTrue(saved, saved.contains(AppInstance.CardFragmentInstance.currentCard.getAccountModel().getAccountSignature()));
    }
}
