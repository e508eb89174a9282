/*
 * Runnable that removes dialog 3 and shows a long toast with the unable_to_get_track_info text. It
 * leaves pendingInfoItem and trackInfoTask unchanged.
 */
package com.teldelor.devro.audio;

import android.widget.Toast;

/**
 * Callback for info error.
 */

final class ShowTrackInfoError implements Runnable {

    final Audio87375 activity;

    ShowTrackInfoError(Audio87375 audio)
    {
        activity = audio;
    }

    @Override
    public final void run()
    {
        activity.removeDialog(3);
        Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
