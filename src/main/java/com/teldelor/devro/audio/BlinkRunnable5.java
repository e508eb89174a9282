package com.teldelor.devro.audio;

import android.view.View;

/**
 * Each run shows or hides the current time view in turn. It does not reschedule itself.
 */
final class BlinkRunnable5 implements Runnable {
    final Audio87399 owner;

    BlinkRunnable5(Audio87399 owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        // A missing view leaves the flag unflipped.
        if (owner.currentTimeView != null) {
            if (owner.timeVisible) {
                owner.currentTimeView.setVisibility(View.VISIBLE);
            } else {
                owner.currentTimeView.setVisibility(View.INVISIBLE);
            }
            owner.timeVisible = !owner.timeVisible;
        }
    }
}
