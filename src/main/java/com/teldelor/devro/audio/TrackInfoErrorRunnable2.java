/*
 * Removes dialog 3 and shows a long toast saying the track info could not be fetched.
 */
package com.teldelor.devro.audio;

import android.widget.Toast;

final class TrackInfoErrorRunnable2 implements Runnable {
    final Audio87399 owner;

    TrackInfoErrorRunnable2(Audio87399 owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        owner.removeDialog(3);
        Toast.makeText(owner, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
