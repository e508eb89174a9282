/*
 * When the dialog is cancelled with a track-info task pending, cancels that task with
 * interruption, clears the task and pending item, and removes dialog 3.
 */
package com.teldelor.devro.audio;

import android.content.DialogInterface;

final class CancelTaskOnDismissListenerAlt implements DialogInterface.OnCancelListener {
    final Audio87399 owner;

    CancelTaskOnDismissListenerAlt(Audio87399 owner) {
        this.owner = owner;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        if (owner.trackInfoTask != null) {
            owner.trackInfoTask.cancel(true);
            owner.trackInfoTask = null;
            owner.pendingTrackItem = null;
            owner.removeDialog(3);
        }
    }
}
