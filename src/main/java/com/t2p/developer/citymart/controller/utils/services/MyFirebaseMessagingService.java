/*
 * Handles incoming push messages: it logs the sender, and if the data payload carries a "name" key
 * it stores that name with its "value" entry in SilentNotificationsPreference. It then logs the
 * title and body of any notification payload. Nothing else is done with the notification payload.
 */
package com.t2p.developer.citymart.controller.utils.services;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.t2p.developer.citymart.controller.utils.notifications.SilentNotificationsPreference;

import java.util.Map;

import timber.log.Timber;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    SilentNotificationsPreference notificationsPreference;

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Timber.i("onMessageReceived");

        // The preference instance is fetched again on every message, before the null check, so the
        // field always holds the instance from the latest call.
        notificationsPreference = SilentNotificationsPreference.Companion.getInstance(this);

        if (remoteMessage == null)
            return;


        Timber.i("TEST " + "From: %s", remoteMessage.getFrom());
        // Check if message contains a data payload.
        if (remoteMessage.getData() != null) {

            Map<String, String> data = remoteMessage.getData();
            Timber.i("Data: %s", remoteMessage.getData().toString());

            // Store the name/value pair carried by the data payload
            if (data.get("name") != null) {

                // If the data has no "value" key, put receives null as the value.
                try {
                    notificationsPreference.put(data.get("name"), data.get("value"));

                } catch (IllegalArgumentException e) {

                    // A rejected pair is only logged as a warning, so the rest of the message,
                    // including the notification payload, is still handled.
                    Timber.w(e);
                }
            }
        }

        // Check if message contains a notification payload.
        if (remoteMessage.getNotification() != null) {
            Timber.i("Notification Title: %s", remoteMessage.getNotification().getTitle());
            Timber.i("Notification Body: %s", remoteMessage.getNotification().getBody());
        }


    }

}
