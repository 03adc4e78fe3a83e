package com.t2p.developer.citymart;

import android.app.Activity;
import android.content.Intent;

import com.t2p.developer.citymart.controller.AppInstance;
import com.t2p.developer.citymart.controller.utils.api.APIConnection;
import com.t2p.developer.citymart.views.FirstActivity;

import org.json.JSONObject;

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
        // the login's answer must be stored before the launch's delayed session check runs
        AppInstance.getSession().setLoginData(login(phone, password));
        Host.settle(3000);
        return Host.top();
    }

    /** What the server answers the app's own login client: the member's data, or null when it refuses. */
    public static JSONObject login(String phone, String password) {
        JSONObject[] answer = {null};
        boolean[] answered = {false};
        APIConnection.PhoneLogin(phone, password, true, (api, code, message, data) -> {
            answer[0] = code == 1 ? data : null;
            answered[0] = true;
        });
        Host.settleUntil(() -> answered[0]);
        return answer[0];
    }
}
