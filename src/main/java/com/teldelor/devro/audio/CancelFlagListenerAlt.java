/*
 * Cancel listener that sets the activity's showingTrackInfo back to false, undoing what the track
 * info callbacks set before showing dialog 2.
 */
package com.teldelor.devro.audio;

import android.content.DialogInterface;

/**
 * Clears the track info flag on cancel.
 */

final class CancelFlagListenerAlt implements DialogInterface.OnCancelListener {

    final Audio87375 activity;

    CancelFlagListenerAlt(Audio87375 audio)
    {
        activity = audio;
    }

    @Override
    public final void onCancel(DialogInterface dialog)
    {
        activity.showingTrackInfo = false;
    }
}
