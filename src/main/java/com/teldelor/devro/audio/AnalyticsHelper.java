/*
 * Two static hooks, init and setup, both empty; calling either has no effect.
 */
package com.teldelor.devro.audio;

import android.app.Activity;

/**
 * No analytics service is configured, so there is nothing to start or set up.
 */
final class AnalyticsHelper {
    private AnalyticsHelper() {
    }

    static void init(Activity activity) {
    }

    static void setup() {
    }
}
