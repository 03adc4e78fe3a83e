package com.t2p.developer.citymart.controller.utils;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Tracks whether any activity of the app is started. Listeners hear when the count of started
 * activities leaves zero (foreground) or returns to it (background).
 */
public class Foreground implements Application.ActivityLifecycleCallbacks {

    public interface Listener {
        void onBecameForeground();

        void onBecameBackground();
    }

    private static Foreground instance;
    private static Application application;

    private final List<Listener> listeners = new CopyOnWriteArrayList<>();
    private int startedActivities = 0;

    /**
     * Registers the tracker with the application once; later calls return the same tracker. A new
     * application (a new process) gets a new tracker.
     */
    public static Foreground init(Application application) {
        if (instance == null || Foreground.application != application) {
            instance = new Foreground();
            Foreground.application = application;
            application.registerActivityLifecycleCallbacks(instance);
        }
        return instance;
    }

    public static Foreground get() {
        if (instance == null) {
            throw new IllegalStateException("Foreground is not initialised, call init(Application) first");
        }
        return instance;
    }

    /** A listener takes the place of an earlier one of its class: a new launch's activity replaces the last one's. */
    public void addListener(Listener listener) {
        for (Listener earlier : listeners) {
            if (earlier.getClass() == listener.getClass()) {
                listeners.remove(earlier);
            }
        }
        listeners.add(listener);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        startedActivities++;
        if (startedActivities == 1) {
            for (Listener listener : listeners) {
                listener.onBecameForeground();
            }
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        if (startedActivities > 0) {
            startedActivities--;
            if (startedActivities == 0) {
                for (Listener listener : listeners) {
                    listener.onBecameBackground();
                }
            }
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
