package com.teldelor.devro.audio;

import android.view.View;

final class BlinkRunnable implements Runnable {
    final Audio87375 audio;

    BlinkRunnable(Audio87375 audio) {
        this.audio = audio;
    }

    @Override
    public final void run() {
        if (this.audio.timeCurrent != null) {
            if (this.audio.timeVisible) {
                this.audio.timeCurrent.setVisibility(View.VISIBLE);
            } else {
                this.audio.timeCurrent.setVisibility(View.INVISIBLE);
            }
            // Each run flips timeVisible, so repeated runs alternate the current time between
            // visible and hidden.
            this.audio.timeVisible = !this.audio.timeVisible;
        }
    }
}
