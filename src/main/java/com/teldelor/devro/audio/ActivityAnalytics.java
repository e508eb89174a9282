package com.teldelor.devro.audio;

import android.app.Activity;

/**
 * Lifecycle hooks of the screens. No analytics service is configured, so the hooks only hand on
 * what the app itself needs.
 */
final class ActivityAnalytics {
    private ActivityAnalytics() {
    }

    /** Nothing to set up while no analytics service is configured. */
    static void prepare() {
    }

    /** Runs the launcher: the screen change it stands for goes ahead. */
    static void dispatch(Activity activity, IntentLauncher launcher) {
        launcher.run();
    }
}
