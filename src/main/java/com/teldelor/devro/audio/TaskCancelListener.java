package com.teldelor.devro.audio;

import android.content.DialogInterface;

/**
 * Cancelling the dialog cancels trackInfoTask and may interrupt its thread. With no task, nothing is
 * undone and dialog 3 stays.
 */
final class TaskCancelListener implements DialogInterface.OnCancelListener {
    final Audio87378 activity;

    TaskCancelListener(Audio87378 activity) {
        this.activity = activity;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        if (activity.trackInfoTask != null) {
            activity.trackInfoTask.cancel(true);
            activity.trackInfoTask = null;
            activity.pendingTrackInfoItem = null;
            activity.removeDialog(Audio87378.GET_TRACK_INFO_DIALOG);
        }
    }
}
