/*
 * Declares only the calls; which network comes next is decided by the implementation.
 */
package com.teldelor.devro.audio;

import android.app.Activity;
import android.view.View;

/**
 * Told by a network whose ad failed, so the next network in the fallback order gets its turn.
 */
interface FallbackListener {
    void showNextFallback(Activity activity, View view);

    void resetFallback();
}
