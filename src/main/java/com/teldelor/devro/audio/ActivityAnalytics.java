/*
 * Static lifecycle hooks the screens call from their own lifecycle methods. dispatch runs the
 * given launcher at once. onCreate starts a new AdFallbackManager from the beginning of its order
 * on the screen's content layout. onStart, onPause and onStop pass the event to
 * AdFallbackManager's static dispatchers, and the other hooks are empty, so calling them has no
 * effect.
 */
package com.teldelor.devro.audio;

import android.app.Activity;
import android.widget.LinearLayout;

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

    /** The ads start over in the fallback order, into the screen's content layout. */
    static void onCreate(Activity activity, LinearLayout contentLayout) {
        AdFallbackManager manager = new AdFallbackManager();
        manager.resetFallback();
        manager.showNextFallback(activity, contentLayout);
    }

    static void onStart(Activity activity) {
        AdFallbackManager.dispatchStart(activity);
    }

    static void onResume(Activity activity) {
    }

    static void onPause(Activity activity) {
        AdFallbackManager.dispatchPause(activity);
    }

    static void onStop(Activity activity) {
        AdFallbackManager.dispatchStop(activity);
    }

    static void onRestart() {
    }

    static void onDestroy(Activity activity) {
    }

    static void onBackPressed(Activity activity) {
    }
}
