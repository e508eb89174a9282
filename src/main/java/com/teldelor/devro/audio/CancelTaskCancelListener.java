/*
 * When the dialog is cancelled, it aborts the pending track-info lookup, clears the task and the
 * pending track, and removes dialog 3.
 */
package com.teldelor.devro.audio;

import android.content.DialogInterface;

final class CancelTaskCancelListener
  implements DialogInterface.OnCancelListener
{

    final Audio87382 audio;

    CancelTaskCancelListener(Audio87382 owner)
    {
        audio = owner;
    }

    public final void onCancel(DialogInterface dialog)
    {
        // If no lookup is in flight, cancelling does nothing.
        if(audio.trackInfoTask != null)
        {
            audio.trackInfoTask.cancel(true);
            audio.trackInfoTask = null;
            audio.pendingTrack = null;
            audio.removeDialog(3);
        }
    }
}
