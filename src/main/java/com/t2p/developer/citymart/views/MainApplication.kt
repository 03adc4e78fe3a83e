/*
 * Sets up app-wide services once at process start: crash reporting, Adjust with its config, and
 * the silent-notification preference store. It then hooks every activity's resume and pause into
 * Adjust's session tracking.
 */
package com.t2p.developer.citymart.views

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Application
import android.os.Bundle
import com.adjust.sdk.Adjust
import com.adjust.sdk.AdjustConfig
import com.adjust.sdk.LogLevel
import com.crashlytics.android.Crashlytics
import com.t2p.developer.citymart.controller.utils.notifications.SilentNotificationsPreference
import io.fabric.sdk.android.Fabric

@SuppressLint("Registered")
class MainApplication : Application() {

    override fun onCreate() {
        super.onCreate()

        Fabric.with(this, Crashlytics())

        // Adjust is started before the lifecycle callbacks are registered, so the resume and pause
        // reports reach an Adjust that is already configured.
        Adjust.onCreate(initAdjustConfig())
        // The returned instance is discarded, so this call is only for its side effect of creating
        // the shared instance with the application context instead of an activity context.
        SilentNotificationsPreference.getInstance(applicationContext)

        registerActivityLifecycleCallbacks(AdjustLifecycleCallbacks())
    }

    private fun initAdjustConfig(): AdjustConfig {
        return AdjustConfig(this, "YOUR_ADJUST_APP_TOKEN", AdjustConfig.ENVIRONMENT_PRODUCTION)
                .apply { setLogLevel(LogLevel.VERBOSE) }
    }

    // Reports activity resume/pause to Adjust for session tracking
    private class AdjustLifecycleCallbacks : ActivityLifecycleCallbacks {
        override fun onActivityCreated(activity: Activity?, savedInstanceState: Bundle?) {}
        override fun onActivityDestroyed(activity: Activity?) {}
        override fun onActivitySaveInstanceState(activity: Activity?, outState: Bundle?) {}
        override fun onActivityStarted(activity: Activity?) {}
        override fun onActivityStopped(activity: Activity?) {}

        /**
         * Only these two callbacks do any work, and the rest are empty.
         */
        override fun onActivityResumed(activity: Activity) = Adjust.onResume()
        override fun onActivityPaused(activity: Activity) = Adjust.onPause()
    }
}
