/*
 * Flips the current-time view between visible and invisible on each run, so repeated posting makes
 * it blink. timeVisible is the shared phase and inverts after every run, but only while the view
 * exists.
 */
package com.teldelor.devro.audio;

import android.view.View;

final class BlinkRunnable2 implements Runnable {
    final Audio87378 activity;

    BlinkRunnable2(Audio87378 activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        if (activity.currentTimeView != null) {
            if (activity.timeVisible) {
                activity.currentTimeView.setVisibility(View.VISIBLE);
            } else {
                activity.currentTimeView.setVisibility(View.INVISIBLE);
            }
            activity.timeVisible = !activity.timeVisible;
        }
    }
}
