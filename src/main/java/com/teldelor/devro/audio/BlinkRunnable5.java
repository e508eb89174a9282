package com.teldelor.devro.audio;

import android.view.View;

/**
 * Each run flips blinkView between visible and invisible. This class does not reschedule itself.
 */
final class BlinkRunnable5 implements Runnable {
    final Audio87398 owner;

    BlinkRunnable5(Audio87398 owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        // A missing view leaves the flag unflipped.
        if (owner.blinkView != null) {
            if (owner.blinkVisible) {
                owner.blinkView.setVisibility(View.VISIBLE);
            } else {
                owner.blinkView.setVisibility(View.INVISIBLE);
            }
            owner.blinkVisible = !owner.blinkVisible;
        }
    }
}
