package com.teldelor.devro.audio;

import android.widget.Toast;

/**
 * Reports a failed track-info request and closes dialog 3.
 */
final class TrackInfoErrorRunnableAlt implements Runnable {
    final Audio87399 owner;

    TrackInfoErrorRunnableAlt(Audio87399 owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        owner.removeDialog(3);
        // Duration 1 is Toast.LENGTH_LONG.
        Toast.makeText(owner, R.string.unable_to_get_track_info, 1).show();
    }
}
