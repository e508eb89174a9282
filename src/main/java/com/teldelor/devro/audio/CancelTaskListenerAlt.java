package com.teldelor.devro.audio;

import android.content.DialogInterface;

/**
 * Cancels the track info loading task.
 */

final class CancelTaskListenerAlt implements DialogInterface.OnCancelListener {

    final Audio87376 activity;

    CancelTaskListenerAlt(Audio87376 audio)
    {
        activity = audio;
    }

    @Override
    public final void onCancel(DialogInterface dialog)
    {
        // Does nothing when no task is pending; cancel(true) lets a running task be interrupted.
        if(activity.infoLoadTask != null)
        {
            activity.infoLoadTask.cancel(true);
            activity.clearInfoLoadTask();
            activity.stopInfoLoading();
            activity.removeDialog(3);
        }
    }
}
