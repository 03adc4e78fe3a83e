package com.t2p.developer.citymart;

import android.app.Activity;
import android.content.Intent;

import com.t2p.developer.citymart.controller.AppInstance;
import com.t2p.developer.citymart.controller.utils.api.APIConnection;
import com.t2p.developer.citymart.views.FirstActivity;

import host.Host;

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
        APIConnection.PhoneLogin(phone, password, true, (api, code, message, data) -> AppInstance.getSession().setLoginData(data));
        // the login's answer must be stored before the launch's delayed session check runs
        for (int i = 0; i < 100 && AppInstance.getSession().getString("GROUP_TOKEN", "").isEmpty(); i++) Host.settle(0);
        Host.settle(3000);
        return Host.top();
    }
}
