/*
 * Cancel listener that calls cancel(true) on the running track info task, clears trackInfoTask and
 * pendingInfoItem, and removes dialog 3.
 */
package com.teldelor.devro.audio;

import android.content.DialogInterface;

/**
 * Cancels the track info loading task.
 */

final class CancelTaskListenerAlt implements DialogInterface.OnCancelListener {

    final Audio87375 activity;

    CancelTaskListenerAlt(Audio87375 audio)
    {
        activity = audio;
    }

    @Override
    public final void onCancel(DialogInterface dialog)
    {
        // A null task means a result already arrived and its callback cleared it, so nothing is
        // done.
        if(activity.trackInfoTask != null)
        {
            activity.trackInfoTask.cancel(true);
            activity.trackInfoTask = null;
            activity.pendingInfoItem = null;
            activity.removeDialog(3);
        }
    }
}
