package com.t2p.developer.citymart;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.t2p.developer.citymart.controller.AppInstance;
import com.t2p.developer.citymart.controller.utils.api.APIConnection;
import com.t2p.developer.citymart.views.FirstActivity;

import host.Host;

import static org.robolectric.Shadows.shadowOf;

/** A member of stubs/server/data.json logged in by the app's own client, then the app launched as it resumes a session. */
public final class SignedIn {
    private SignedIn() {
    }

    /**
     * Returns the screen on top once the launch has restored the session (MainView for an ordinary
     * member), as when the app comes back soon after it was stopped, so no PIN is asked.
     */
    public static Activity open(String phone, String password) throws Exception {
        Host.launch(FirstActivity.class, new Intent(Intent.ACTION_MAIN));
        AppInstance.getConfiguration().setAppStopDateTime();
        boolean[] in = {false};
        APIConnection.PhoneLogin(phone, password, true, (api, code, message, data) -> {
            AppInstance.getSession().setLoginData(data);
            in[0] = true;
        });
        // the answer, however slow, comes before the launch's delayed session check
        for (int i = 0; i < 1000 && !in[0]; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        Host.settle(0);
        Host.settle(3000);
        return Host.top();
    }
}
