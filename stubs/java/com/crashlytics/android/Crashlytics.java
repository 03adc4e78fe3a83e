// Stand-in for Crashlytics, a crash-reporting service: it reports nothing.
package com.crashlytics.android;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {

    public static void setUserIdentifier(String identifier) {
    }

    public static void setUserName(String name) {
    }

    public static void setUserEmail(String email) {
    }
}
