/*
 * A single self-rescheduling Runnable drives the repetition: each run posts itself again, and
 * start() and stop() only add or remove that one callback.
 */
package com.teldelor.devro.audio;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs the runnable it is given on the main thread every half second between start() and stop();
 * the screens give it the runnable that blinks the current time while playback is paused.
 */
public class ProgressTicker {

    /**
     * Delay in milliseconds before the first run and between later runs.
     */
    private static final long INTERVAL = 500;

    private final Handler handler = new Handler(Looper.getMainLooper());

    private final Runnable tick;

    public ProgressTicker(final Runnable runnable) {
        tick = new Runnable() {
            @Override
            public void run() {
                runnable.run();
                // The repost comes after the callback, so each period is measured from the end of
                // a run.
                handler.postDelayed(this, INTERVAL);
            }
        };
    }

    public void start() {
        // Removing the callback first keeps a second start() from queuing a second chain, which
        // would tick twice per interval.
        handler.removeCallbacks(tick);
        // The first run comes one interval after start(), not at once.
        handler.postDelayed(tick, INTERVAL);
    }

    public void stop() {
        handler.removeCallbacks(tick);
    }
}
