/*
 * Removes the fetching dialog and shows a long toast saying track info could not be obtained.
 * Unlike the handlers, it leaves pendingTrackInfoItem and trackInfoTask unchanged.
 */
package com.teldelor.devro.audio;

import android.widget.Toast;

final class UnableToGetInfoRunnable implements Runnable {
    final Audio87378 activity;

    UnableToGetInfoRunnable(Audio87378 activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        activity.removeDialog(Audio87378.GET_TRACK_INFO_DIALOG);
        Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
